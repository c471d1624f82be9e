/*
 * Runs the scheduled hint checks one after another until none is left.
 */
package gcpu.frontend;

import java.util.List;

public class WorkerThread implements Runnable {
    private final List<HighlightTask> tasks;

    public WorkerThread(List<HighlightTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void run() {
        while (true) {
            HighlightTask next;
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return;
                }
                next = tasks.remove(0);
            }
            next.run();
        }
    }
}
