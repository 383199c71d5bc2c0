package threading;

/** async.AsyncRunner under the name that its callers here use. */
public final class AsyncRunner extends async.AsyncRunner {
    private AsyncRunner() {
    }
}
