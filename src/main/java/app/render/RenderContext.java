package app.render;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one guard around image-handler work done off the GL view: the native handler needs a shared
 * render context, which only one thread may hold at a time.
 */
public final class RenderContext {
    private static final RenderContext INSTANCE = new RenderContext();
    private final ReentrantLock lock = new ReentrantLock();

    private RenderContext() {
    }

    public static RenderContext getInstance() {
        return INSTANCE;
    }

    public void begin() {
        lock.lock();
    }

    public void end() {
        lock.unlock();
    }
}
