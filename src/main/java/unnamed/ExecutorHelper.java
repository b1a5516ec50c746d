/*
 * Runs a task on whatever executor the provider returns at call time.
 */
package unnamed;

public final class ExecutorHelper {

    public static void executeOn(ExecutorProvider provider, Runnable runnable) {
        provider.getExecutor().execute(runnable);
    }

}
