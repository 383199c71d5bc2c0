package color;

import base.EffectRenderTask;

/**
 * Hands the frame on as it is, as a second branch of the graph.
 */
public class ColorCopyFilter extends EffectRenderTask {
}
