package gpu;

import base.EffectRenderTask;

/**
 * The start of a preset graph: a source of frames that the render pipeline runs.
 */
public interface FilterChain {
    void addTarget(EffectRenderTask target);

    /** Sends the source's frame to every target. */
    void render();
}
