package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Opens the image like a pair of doors: each half slides out toward its own edge by half the progress, leaving black in the middle.
 */
public class DoorwayFilter extends GPUImageFilter {

    private int progressLocation;
    /**
     * Runs from 0 (the whole image) to 1 (the transition finished).
     */
    private float progress = 0;

    public DoorwayFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float progress;\n" +
                "void main()\n" +
                "{\n" +
                "    float shift = 0.5 * progress;\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    if (uv.x < 0.5 - shift) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, vec2(uv.x + shift, uv.y));\n" +
                "    } else if (uv.x > 0.5 + shift) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, vec2(uv.x - shift, uv.y));\n" +
                "    } else {\n" +
                "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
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
