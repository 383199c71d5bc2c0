package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Blacks out four pinwheel blades around the centre: in each quarter turn the part of the angle below progress times 90 degrees turns black.
 */
public class PinwheelFilter extends GPUImageFilter {

    private int progressLocation;
    /**
     * Runs from 0 (the whole image) to 1 (the transition finished).
     */
    private float progress = 0;

    public PinwheelFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float progress;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 d = textureCoordinate - vec2(0.5);\n" +
                "    float angle = atan(d.y, d.x) + 3.14159265;\n" +
                "    float blade = mod(angle, 1.5707963) / 1.5707963;\n" +
                "    if (blade < progress) {\n" +
                "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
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
