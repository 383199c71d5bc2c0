// Stand-in for android-gpuimage-plus (org.wysaid, native, not served): the rectangle the GL view draws the image into.
package org.wysaid.common;

public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public Viewport() {
    }

    public Viewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
