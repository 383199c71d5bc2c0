/*
 * GPUImage filter. onInit looks up the zoom uniform, and onDrawArraysPre sends the field to it, so
 * setZoom applies from the next draw.
 */
package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Moves the image away from the viewer: zoom 0..100 shrinks it about the centre to 1 / (1 + zoom / 100) of its
 * size, so 100 gives half size, with black around it.
 */
public class ZoomFarFilter extends GPUImageFilter {

    private int zoomLocation;
    private float zoom = 0;

    public ZoomFarFilter() {
        // Each output coordinate is scaled outward from the centre by 1 + zoom/100, and anything
        // that lands outside 0..1 is black. For example, zoom 50 maps output x 0.9 to 1.1, which
        // is black.
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float zoom;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = (textureCoordinate - 0.5) * (1.0 + zoom / 100.0) + 0.5;\n" +
                "    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {\n" +
                "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        zoomLocation = GLES20.glGetUniformLocation(getProgram(), "zoom");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(zoomLocation, zoom);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
