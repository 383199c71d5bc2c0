package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Turns the image away like the face of a cube rotating about its right edge: the face narrows toward the right as progress grows, its far side shrinks in height and darkens, and the freed space is black.
 */
public class CubeFilter extends GPUImageFilter {

    private int progressLocation;
    /**
     * Runs from 0 (the whole image) to 1 (the transition finished).
     */
    private float progress = 0;

    public CubeFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float progress;\n" +
                "void main()\n" +
                "{\n" +
                "    float w = 1.0 - progress;\n" +
                "    float x = (textureCoordinate.x - progress) / max(w, 0.0001);\n" +
                "    float h = 1.0 - 0.3 * progress * (1.0 - x);\n" +
                "    float y = (textureCoordinate.y - 0.5) / h + 0.5;\n" +
                "    if (x < 0.0 || y < 0.0 || y > 1.0) {\n" +
                "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "    } else {\n" +
                "        vec4 c = texture2D(inputImageTexture, vec2(x, y));\n" +
                "        gl_FragColor = vec4(c.rgb * (1.0 - 0.5 * progress), c.a);\n" +
                "    }\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(progressLocation, progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
