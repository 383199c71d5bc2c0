package async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on a worker executor or on the main thread. One class under several names:
 * concurrent.Tasks, concurrent.AsyncRunner, app.concurrent.AsyncRunner and threading.AsyncRunner
 * are this class.
 */
public class AsyncRunner {

    /** A unit of work for execute/runAsync (lambda target). */
    public interface Task {
        void run();
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected AsyncRunner() {
    }

    public static void execute(Task task, Executor executor) {
        executor.execute(task::run);
    }

    public static void runAsync(Task task, Executor executor) {
        execute(task, executor);
    }

    public static void runInBackground(Runnable runnable, Executor executor) {
        executor.execute(runnable);
    }

    /** Posts to the main looper, also when called from the main thread. */
    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }
}
