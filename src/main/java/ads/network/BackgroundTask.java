package ads.network;

import com.google.android.gms.internal.ads.l73;
import com.google.android.gms.internal.ads.vc0;

public abstract class BackgroundTask {
    /**
     * Volatile so a thread stored through setThread is seen by other threads without locking.
     */
    private volatile Thread thread;
    private final Runnable runnable = new TaskRunnable(this);

    public abstract void execute();

    /**
     * Returns a {@link l73} representing the pending completion of the task.
     */
    public l73 executeAsync() {
        // Every call submits the same runnable instance.
        l73 future = vc0.a.g(runnable);
        return future;
    }

    static void setThread(BackgroundTask task, Thread thread) {
        task.thread = thread;
    }
}
