/*
 * Fragment shader filter that draws 60 pseudo-random glowing points over the input image. It also
 * keeps a 3x3 float array that it looks up and sends as a uniform. onInit finds the uniform
 * location once the program exists, and onDrawArraysPre uploads the stored array before each draw,
 * so onInit must run before drawing.
 */
package app.filter;

import android.opengl.GLES20;

import shader.ShaderFilterBase;

public class ConvolutionFilter extends ShaderFilterBase {

    private float[] convolutionMatrix;
    private int convolutionMatrixLocation;

    public ConvolutionFilter() {
        // Default 3x3 kernel in row order; only the private constructor accepts other values.
        this(new float[]{
                0.0f, 1.0f, 0.0f,
                1.0f, -4.0f, 1.0f,
                0.0f, 1.0f, 0.0f
        });
    }

    private void setConvolutionMatrix(float[] convolutionMatrix) {
        this.convolutionMatrix = convolutionMatrix;
        setFloatArray(convolutionMatrixLocation, convolutionMatrix);
    }

    @Override
    public void onInit() {
        super.onInit();
        convolutionMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Re-uploads the matrix before every draw.
        setConvolutionMatrix(convolutionMatrix);
    }

    private ConvolutionFilter(float[] convolutionMatrix) {
        // iTime is fixed at 15, so each point i sits at fract(rand(i+(0.1,0.2)) +
        // (rand(i+(0.3,0.5))-0.5)*0.75), and the glow is static. Each point adds rand(i)/3000
        // divided by its distance to the texel. The sum is tinted (1, 0.6, 0.4) and pushed toward
        // white by its red value.
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "const float iTime = float(15.0);" +
                "vec2 rand(vec2 r){ return fract(4e4*sin(2e3*r));}" +
                "float rand(float r){ return fract(4e4*sin(2e3*r));}" +
                "void main()" +
                "{" +
                "   vec2 iResolution = 1.0/resolution.xy;" +
                "   vec4 fireFlies = vec4(0.0, 0.0, 0.0, 0.0);" +
                "   for (float i = 0.0; i < 60.0; i ++){" +
                "       fireFlies += rand(i)/3e3" +
                "          / length( fract( rand(i+vec2(0.1, 0.2)) + (rand(i+vec2(0.3, 0.5))-0.5) * iTime/20.0 ) " +
                "          - textureCoordinate);" +
                "   }" +
                "   fireFlies *= vec4(1.0,0.6,0.4, 1.0);" +
                "   fireFlies.xyz = mix(fireFlies.xyz, vec3(1.0), abs(fireFlies.x));" +
                "   vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
                "   gl_FragColor = textureColor + fireFlies;" +
                "}");
        this.convolutionMatrix = convolutionMatrix;
    }
}
