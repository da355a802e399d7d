package sender;

import android.content.Context;

import app.net.UploadManager;

import event.LogEvent;
import event.StatEvent;

/**
 * Sends an event by handing it to the uploader, which passes it on with the next upload.
 */
public class EventSender {
    /**
     * Nothing is sent here: both kinds only join the uploader's pending data, and context is not
     * used.
     */
    public static void sendStat(Context context, StatEvent event) {
        UploadManager.getInstance().add(event);
    }

    public static void sendLog(Context context, LogEvent event) {
        UploadManager.getInstance().add(event);
    }
}
