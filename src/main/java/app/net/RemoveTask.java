/*
 * Task wrapper whose removal takes the wrapped task's job id out of the owning queue's tasks while
 * holding the queue lock.
 */
package app.net;

class RemoveTask extends TaskQueue.Task {
    final TaskQueue owner;

    RemoveTask(TaskQueue taskQueue, TaskQueue.RunnableTask task) {
        super(task);
        this.owner = taskQueue;
    }

    @Override
    void removeFromQueue() {
        synchronized (owner.lock) {
            owner.tasks.remove(task.getJobId());
        }
    }
}
