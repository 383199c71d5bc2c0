/*
 * Builds a GPUImage halftone-dot filter: the image is cut into cells, each cell's centre color is
 * sampled, and only fragments within a circular dot around that centre keep the color while the
 * rest turn black. As in the other filters, onInit caches the three uniform locations and
 * onDrawArraysPre uploads the Java fields each frame. Only fractionalWidth has a setter here.
 */
package app.shader;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class PixelateFilter extends GPUImageFilter {

    int fractionalWidthLocation;
    /**
     * Cell width as a fraction of the texture; cell height is this divided by aspectRatio.
     */
    float fractionalWidth = 0.03f;

    int aspectRatioLocation;
    float aspectRatio = 1.0f;

    int dotScalingLocation;
    /**
     * Dot radius as a share of half the cell width: 0.03 * 0.5 * 0.9 gives a radius of 0.0135.
     */
    float dotScaling = 0.9f;

    public PixelateFilter() {
        super("" +
                "attribute vec4  position;\n" +
                "attribute vec4  inputTextureCoordinate;\n" +
                "varying vec2    textureCoordinate;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "" +
                "precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_FractionalWidth;\n" +
                "uniform float u_AspectRatio;\n" +
                "uniform highp float dotScaling;\n" +
                "void main(){\n" +
                "   highp vec2 sampleDivisor = vec2(u_FractionalWidth, u_FractionalWidth /  u_AspectRatio);\n" +
                "   highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
                "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
                "   highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
                "   highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" +
                "   lowp float checkForPresenceWithinDot = step(distanceFromSamplePoint, (u_FractionalWidth * 0.5) * dotScaling);\n" +
                "   gl_FragColor = vec4(texture2D(inputImageTexture, samplePos ).rgb * checkForPresenceWithinDot, 1.0);\n" +
                "}\n");
    }

    @Override
    public void onInit() {
        super.onInit();
        fractionalWidthLocation = GLES20.glGetUniformLocation(getProgram(), "u_FractionalWidth");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "u_AspectRatio");
        // Looked up after super.onInit so getProgram returns the linked program.
        dotScalingLocation = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(fractionalWidthLocation, fractionalWidth);
        setFloat(aspectRatioLocation, aspectRatio);
        setFloat(dotScalingLocation, dotScaling);
    }

    public void setFractionalWidth(float v) {
        fractionalWidth = v;
    }
}
