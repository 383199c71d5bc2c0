/*
 * Fragment shader filter with one parameter, angle in degrees. onInit finds the uniform's
 * location, and onDrawArraysPre uploads the value before each draw.
 */
package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Spin blur about the centre: twelve samples spread over an arc of angle degrees (negative turns the other way) are
 * averaged. Angle 0 leaves the image as it is.
 */
public class RotationalBlurFilter extends GPUImageFilter {

    private int angleLocation;
    private float angle = 0;

    public RotationalBlurFilter() {
        // Sample i is rotated by angle times (i/11 - 0.5), which covers -angle/2 to +angle/2. For
        // angle 22, the samples run from -11 to 11 degrees in steps of 2.
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float angle;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 d = textureCoordinate - 0.5;\n" +
                "    vec4 sum = vec4(0.0);\n" +
                "    for (int i = 0; i < 12; i++) {\n" +
                "        float a = radians(angle) * (float(i) / 11.0 - 0.5);\n" +
                "        vec2 r = vec2(d.x * cos(a) - d.y * sin(a), d.x * sin(a) + d.y * cos(a));\n" +
                "        sum += texture2D(inputImageTexture, r + 0.5);\n" +
                "    }\n" +
                "    gl_FragColor = sum / 12.0;\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(angleLocation, angle);
    }

    /**
     * Given in degrees; the shader converts it to radians. It takes effect on the next draw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }
}
