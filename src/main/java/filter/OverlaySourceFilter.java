package filter;

import base.EffectRenderTask;

/**
 * The frame as the overlay input of a texture merge.
 */
public class OverlaySourceFilter extends EffectRenderTask {
}
