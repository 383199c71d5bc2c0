/*
 * Contract for starting a timed animation, cancelling it, and reporting to one listener.
 */
package app.animation;

public interface AnimationDriver {
    void startWithDuration(long duration);

    void cancel();

    void setListener(AnimationCallback listener);
}
