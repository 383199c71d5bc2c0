package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Curls the page from the right edge: the part right of 1 - progress is folded back over the page, showing the mirrored, paler back of the page; what the fold uncovers is black.
 */
public class PageCurlFilter extends GPUImageFilter {

    private int progressLocation;
    /**
     * Runs from 0 (the whole image) to 1 (the transition finished).
     */
    private float progress = 0;

    public PageCurlFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float progress;\n" +
                "void main()\n" +
                "{\n" +
                "    float edge = 1.0 - progress;\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float back = 2.0 * edge - uv.x;\n" +
                "    if (uv.x > edge) {\n" +
                "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "    } else if (back < 1.0 && uv.x > edge - progress) {\n" +
                "        vec4 c = texture2D(inputImageTexture, vec2(back, uv.y));\n" +
                "        gl_FragColor = vec4(mix(c.rgb, vec3(1.0), 0.6), 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, uv);\n" +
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
