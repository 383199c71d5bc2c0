/*
 * Callbacks an animation driver fires at start, on each frame with progress, and at finish.
 */
package app.animation;

public interface AnimationCallback {
    void onStart();

    void onProgress(float progress);

    void onFinish();
}
