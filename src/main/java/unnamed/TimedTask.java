/*
 * Wraps a Runnable as a queued task: running it always calls the queue's afterTask, even when the
 * runnable throws, and toString shows class name, hex address, submission time and queue.
 */
package unnamed;

public final class TimedTask extends BaseTask {
   public final Runnable task;

   public TimedTask(Runnable task, long submissionTime, TaskQueue taskQueue) {
      super(submissionTime, taskQueue);
      this.task = task;
   }

   @Override
   public void run() {
      try {
         this.task.run();
      } finally {
         this.taskQueue.afterTask();
      }

   }

   @Override
   public String toString() {
      Runnable runnable = this.task;
      String name = ObjectStrings.classSimpleName(runnable);
      String address = ObjectStrings.hexAddress(runnable);
      return "Task[" + name + "@" + address + ", " + this.submissionTime + ", " + this.taskQueue + "]";
   }
}
