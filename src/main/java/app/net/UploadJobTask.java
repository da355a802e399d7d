/*
 * Queue task with fixed id "10052"; when run, it hands the pending data to the uploader's listener
 * and records "upload_time", and does nothing if there is no listener.
 */
package app.net;

import logging.Logger;

class UploadJobTask extends TaskQueue.RunnableTask {
    final UploadManager uploader;

    UploadJobTask(UploadManager uploader) {
        this.uploader = uploader;
    }

    @Override
    public String getJobId() {
        return "10052";
    }

    @Override
    public void run() {
        Logger.debug("exec== mUploadJob");
        if (this.uploader.listener != null) {
            this.uploader.listener.onUploadStart(this.uploader.pendingData);
            this.uploader.recordTiming("upload_time");
        }
    }
}
