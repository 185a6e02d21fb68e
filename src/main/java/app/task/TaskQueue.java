/*
 * Runs Task2 instances one at a time, in arrival order, on a single-thread executor. enqueue makes
 * the queue each task's listener, and each finished task's callback starts the next one from the
 * pending deque.
 */
package app.task;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements Task2.TaskListener {

  private final ArrayDeque pending = new ArrayDeque();

  private Task2 current = null;

  private final BlockingQueue workQueue = new LinkedBlockingQueue();
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);

  private void runNext() {
    // poll yields null on an empty deque, which leaves current null so the next enqueue starts
    // work at once.
    current = (Task2) pending.poll();
    if (current != null) {
      current.executeOn(executor);
    }
  }

  @Override
  public void onTaskFinished(Task2 t) {
    current = null;
    runNext();
  }

  public void enqueue(Task2 task) {
    task.setListener(this);
    pending.add(task);
    // A task already running means the new one waits until onTaskFinished pulls it.
    if (current == null) {
      runNext();
    }
  }

}
