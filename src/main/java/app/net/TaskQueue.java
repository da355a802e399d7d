package app.net;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

/**
 * Runs tasks one at a time on its own thread. A task is queued under its job id once; it leaves the
 * queue when it runs or is cancelled.
 */
public class TaskQueue {
    final Object lock = new Object();
    final HashMap<String, Task> tasks = new HashMap<>();
    final Handler handler;

    public TaskQueue() {
        HandlerThread thread = new HandlerThread("TaskQueue");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Queues the task unless one with its job id is already waiting.
     */
    public void add(RunnableTask task) {
        synchronized (lock) {
            // A duplicate id is dropped, not queued again, while the first one still waits.
            if (tasks.containsKey(task.getJobId())) return;
            Task queued = new RemoveTask(this, task);
            // Put into the map before posting, so the task finds its own entry when it runs.
            tasks.put(task.getJobId(), queued);
            handler.post(queued);
        }
    }

    public void cancel(String jobId) {
        Task queued;
        synchronized (lock) {
            queued = tasks.get(jobId);
        }
        // removeCallbacks removes only a task still waiting; one already running goes on.
        if (queued != null) {
            handler.removeCallbacks(queued);
            queued.removeFromQueue();
        }
    }

    public abstract static class RunnableTask implements Runnable {
        public abstract String getJobId();
    }

    abstract static class Task implements Runnable {
        final RunnableTask task;

        Task(RunnableTask task) {
            this.task = task;
        }

        abstract void removeFromQueue();

        @Override
        public void run() {
            // Leaves the queue before running, so the same job id can be queued again while this
            // one runs.
            removeFromQueue();
            task.run();
        }
    }
}
