package app.concurrent;

/** async.AsyncRunner under the name that its callers here use. */
public final class AsyncRunner extends async.AsyncRunner {
    private AsyncRunner() {
    }
}
