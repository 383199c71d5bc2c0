package effect;

import base.EffectRenderTask;

/**
 * Hands the frame on unchanged.
 */
public class PlainEffectFilter extends EffectRenderTask {
}
