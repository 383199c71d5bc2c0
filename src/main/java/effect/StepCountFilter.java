package effect;

import base.EffectRenderTask;

/**
 * Groups the luminance into the given number of steps.
 */
public class StepCountFilter extends EffectRenderTask {
    private final int steps;

    public StepCountFilter(int steps) {
        this.steps = steps;
    }
}
