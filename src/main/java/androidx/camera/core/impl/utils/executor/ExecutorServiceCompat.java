/*
 * Closes an executor service by shutting it down and blocking until every task has finished, while
 * keeping the caller's interrupt status.
 */
package androidx.camera.core.impl.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

// Shuts down an executor service and waits for it to terminate.
public abstract class ExecutorServiceCompat {
    public static void close(ExecutorService executorService) {
        // The common pool cannot be shut down, so it is skipped.
        if (executorService == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = executorService.isTerminated();
        if (terminated) {
            return;
        }
        executorService.shutdown();
        boolean interrupted = false;
        // Loops until terminated; the first interrupt cancels running tasks via shutdownNow, later
        // ones just keep waiting.
        while (!terminated) {
            try {
                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executorService.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
