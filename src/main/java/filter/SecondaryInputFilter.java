package filter;

import base.EffectRenderTask;

/**
 * The frame as the second input of a merge.
 */
public class SecondaryInputFilter extends EffectRenderTask {
}
