/*
 * Log job that writes a log file for a time window into a hidden .logcache folder under the app's
 * external files directory. onComplete reads the file that writeLogFile stored, adds a LogEntry
 * only when that file exists, and reschedules the owner with zero delay.
 */
package app.net;

import java.io.File;
import java.util.Date;

class LogFileTask extends LogCacheManager.LogJob {
    File logFile;
    final int limit;
    final Date startTime;
    final Date endTime;
    final String tag;
    final String label;
    final boolean includeAll;
    final LogCacheManager owner;

    LogFileTask(LogCacheManager logCacheManager, int lim, Date start, Date end, String logTag, String logLabel, boolean all) {
        // LogJob is an inner class of LogCacheManager, so the super call needs this enclosing
        // instance.
        logCacheManager.super();
        owner = logCacheManager;
        limit = lim;
        startTime = start;
        endTime = end;
        tag = logTag;
        label = logLabel;
        includeAll = all;
    }

    @Override
    public void writeLogFile() {
        if (!StorageUtils.isWritable()) return;

        try {
            String dirPath = owner.context.getExternalFilesDir(null) + "/.logcache";
            File logDir = new File(dirPath);
            logDir.mkdirs();
            // mkdirs returns false when the folder already exists, so success is judged by
            // isDirectory instead.
            if (logDir.isDirectory()) {
                LogFileWriter logWriter = new LogFileWriter();
                logWriter.setLimit(limit);
                logFile = logWriter.write(owner.context, startTime, endTime, logDir);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onComplete() {
        if (logFile != null && logFile.exists()) {
            owner.entries.add(owner.new LogEntry(tag, label, logFile, includeAll));
        }
        owner.schedule(0L);
    }
}
