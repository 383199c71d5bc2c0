// Stand-in for android-gpuimage-plus (org.wysaid, native mesh deform filter, not served). The deform is drawn by the
// renderer, which is not rebuilt here: the calls are accepted and the image stays as it is.
package org.wysaid.nativePort;

public class CGEDeformFilterWrapper {
    private final int width;
    private final int height;
    private final float stride;
    private int undoSteps;

    private CGEDeformFilterWrapper(int width, int height, float stride) {
        this.width = width;
        this.height = height;
        this.stride = stride;
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper(width, height, stride);
    }

    public void setUndoSteps(int steps) {
        undoSteps = steps;
    }

    public long getNativeAddress() {
        return System.identityHashCode(this);
    }

    public void restore() {
    }

    public void release(boolean deleteNow) {
    }

    public void forwardDeform(float startX, float startY, float endX, float endY, float w, float h, float radius,
                              float intensity) {
    }

    public void bloatDeform(float x, float y, float w, float h, float radius, float intensity) {
    }

    public void wrinkleDeform(float x, float y, float w, float h, float radius, float intensity) {
    }
}
