package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared pool for short background jobs (list loads, cuts for preview). */
public class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
