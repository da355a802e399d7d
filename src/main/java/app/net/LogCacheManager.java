package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects log files into the app's .logcache folder, one queued job at a time on its own thread,
 * and lists each file written as an entry.
 */
public class LogCacheManager {
    final Context context;
    /**
     * Guarded by this manager's lock; getEntries hands out copies.
     */
    final List<LogEntry> entries = new ArrayList<>();
    private final LinkedList<LogJob> jobs = new LinkedList<>();
    /**
     * True from when a job is posted until schedule finds the queue empty; collect starts the
     * chain only while it is false.
     */
    private boolean running;
    final Handler handler;

    public LogCacheManager(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("LogCacheManager");
        thread.start();
        // Jobs run on this thread, not the caller's.
        handler = new Handler(thread.getLooper());
    }

    /**
     * Queues a log file of at most limit lines logged from start to end.
     */
    public synchronized void collect(int limit, Date start, Date end, String tag, String label, boolean includeAll) {
        jobs.add(new LogFileTask(this, limit, start, end, tag, label, includeAll));
        // Only one job is posted at a time; the others wait in jobs until schedule is called
        // again.
        if (!running) schedule(0L);
    }

    /**
     * Runs the next queued job after the delay; with none left the manager is idle.
     */
    synchronized void schedule(long delay) {
        // poll gives null on an empty queue, which clears running.
        LogJob job = jobs.poll();
        running = job != null;
        if (running) handler.postDelayed(job, delay);
    }

    public synchronized List<LogEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    abstract class LogJob implements Runnable {
        public abstract void writeLogFile();

        public abstract void onComplete();

        @Override
        public void run() {
            // onComplete runs after the write, on the same handler thread.
            writeLogFile();
            onComplete();
        }
    }

    public class LogEntry {
        public final String tag;
        public final String label;
        public final File file;
        public final boolean includeAll;

        LogEntry(String tag, String label, File file, boolean includeAll) {
            this.tag = tag;
            this.label = label;
            this.file = file;
            this.includeAll = includeAll;
        }
    }
}
