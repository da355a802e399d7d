package app.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import event.BaseEvent;

/**
 * Keeps the events waiting to be uploaded and queues one upload for them; the listener does the
 * upload and takes out of pendingData what it sent.
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();
    public Listener listener;
    final List<BaseEvent> pendingData = new ArrayList<>();
    /** name -> when it was last recorded (epoch ms) */
    final HashMap<String, Long> timings = new HashMap<>();
    final TaskQueue queue = new TaskQueue();

    public static UploadManager getInstance() {
        return instance;
    }

    public void add(BaseEvent event) {
        // pendingData is guarded by its own monitor.
        synchronized (pendingData) {
            pendingData.add(event);
        }
        // TaskQueue drops this job when one with the same id is still waiting.
        queue.add(new UploadJobTask(this));
    }

    void recordTiming(String name) {
        // A later call for the same name overwrites the time.
        timings.put(name, System.currentTimeMillis());
    }

    public interface Listener {
        void onUploadStart(List<BaseEvent> data);
    }
}
