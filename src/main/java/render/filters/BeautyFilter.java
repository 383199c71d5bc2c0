/*
 * Runs a GLSL fragment shader through GPUImage. onInit looks up the two uniform locations once the
 * program exists, and onDrawArraysPre uploads intensity and the one-pixel step before each draw,
 * so setIntensity takes effect on the next frame.
 */
package render.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Skin smoothing: a 3x3 average taken two pixels apart, used only where it is close to the pixel's own colour so
 * that edges stay sharp, and mixed in by intensity 0..1, with a slight brightening.
 */
public class BeautyFilter extends GPUImageFilter {

    private int intensityLocation;
    private int texelLocation;
    /**
     * At 0 the original colour comes back unbrightened; at 1 the full edge-aware blend is used and
     * brightened by 10%.
     */
    private float intensity = 0.5f;

    public BeautyFilter() {
        // keep rises from 0 to 1 as the distance between blur and pixel goes from 0.05 to 0.2. For
        // example, 0.03 gives full blur and 0.25 keeps the pixel. min clamps the brightened colour
        // at 1.
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float intensity;\n" +
                "uniform vec2 texel;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 sum = vec3(0.0);\n" +
                "    for (int x = -1; x <= 1; x++) {\n" +
                "        for (int y = -1; y <= 1; y++) {\n" +
                "            sum += texture2D(inputImageTexture, textureCoordinate + 2.0 * texel * vec2(x, y)).rgb;\n" +
                "        }\n" +
                "    }\n" +
                "    vec3 blurred = sum / 9.0;\n" +
                "    float keep = smoothstep(0.05, 0.2, distance(blurred, c.rgb));\n" +
                "    vec3 result = mix(mix(c.rgb, blurred, 1.0 - keep), c.rgb, 1.0 - intensity);\n" +
                "    gl_FragColor = vec4(min(result * (1.0 + 0.1 * intensity), 1.0), c.a);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        texelLocation = GLES20.glGetUniformLocation(getProgram(), "texel");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(intensityLocation, intensity);
        // One texel as a fraction of the output size, for example 1/1080 for a 1080 px width.
        // Math.max keeps the divisor at least 1 while the size is still 0.
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(getOutputWidth(), 1), 1.0f / Math.max(getOutputHeight(), 1)});
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
