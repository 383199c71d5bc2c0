package tracing;

import android.os.SystemClock;
import android.util.Log;

/** Times a piece of work (start to stop) and logs how long it took. */
public class PerformanceTracer {
    private static final PerformanceTracer INSTANCE = new PerformanceTracer();
    private long startTime;

    public static PerformanceTracer getInstance() {
        return INSTANCE;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d("PerformanceTracer", "took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
