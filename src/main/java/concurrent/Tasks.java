package concurrent;

/** async.AsyncRunner under the name that its callers here use. */
public final class Tasks extends async.AsyncRunner {
    private Tasks() {
    }
}
