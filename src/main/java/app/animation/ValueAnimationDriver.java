/*
 * Runs a ValueAnimator from 0 to 1 as a float and passes its lifecycle to one AnimationCallback.
 * The constructor registers this object as both lifecycle and update listener, so start, each
 * frame, and end or cancel all reach the callback. Both end and cancel map to onFinish.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class ValueAnimationDriver implements AnimationDriver, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;
    /**
     * No-op default, so callbacks that fire before setListener need no null checks.
     */
    private AnimationCallback listener = new AnimationCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onFinish() {

        }
    };

    public ValueAnimationDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void startWithDuration(long duration) {
        // A negative duration falls back to 150 ms.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationCallback listener) {
        // A null argument is ignored, and the current listener stays.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onFinish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // This is the fraction after the interpolator is applied, so progress follows the curve
        // given to the constructor.
        float progress = animation.getAnimatedFraction();
        listener.onProgress(progress);
    }
}
