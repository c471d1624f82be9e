/*
 * Queues highlight requests into one synchronized list and starts a daemon worker thread that is
 * handed that list. Callers only call schedule; no other state is exposed.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates a thread that highlights code as the user types it.
 * The thread terminates when all tasks are completed.
 * A new thread is created when a task is scheduled and no thread is running.
 *
 */
public class ActiveTimer
{
	private List<HighlightTask> tasks;
	private Thread t;

	public ActiveTimer() {
		tasks = Collections.synchronizedList(new ArrayList<HighlightTask>());
	}

	public void schedule(AssemblerCodeEditor toUse, String content, int versionNumber, CodeFile file) {
		synchronized(tasks) {
			tasks.add(new HighlightTask(toUse, content, versionNumber, file));
		}

		// A live worker already holds this same list object, so a second thread is started only
		// when none has been created or the last one has finished.
		if(t == null || !t.isAlive()) {
			t = new Thread(new WorkerThread(tasks));
			// As a daemon, the worker does not keep the JVM running after the UI exits.
			t.setDaemon(true);
			t.start();
		}
	}
}
