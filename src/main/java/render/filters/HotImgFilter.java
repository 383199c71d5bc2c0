package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Thermal-camera look: each pixel's luminance picks a colour along the middle row of the second input (a colour
 * ramp, set with setBitmap). Intensity 0..10 mixes from the image (0) to the full heat colours (10).
 */
public class HotImgFilter extends GPUImageTwoInputFilter {

    private int intensityLocation;
    private float intensity = 10.0f;

    public HotImgFilter() {
        super("" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float intensity;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    vec4 heat = texture2D(inputImageTexture2, vec2(luma, 0.5));\n" +
                "    gl_FragColor = vec4(mix(c.rgb, heat.rgb, intensity / 10.0), c.a);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(intensityLocation, intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
