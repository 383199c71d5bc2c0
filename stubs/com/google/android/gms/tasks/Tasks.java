// Stand-in for Google Play services Tasks (not available here): finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(null);
    }
}
