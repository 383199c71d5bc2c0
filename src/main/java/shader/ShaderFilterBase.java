/*
 * Base for GPUImage filters whose fragment shader needs the output size in pixels. It supplies a
 * vertex shader that turns the texelWidth and texelHeight uniforms into a resolution varying, and
 * keeps those uniforms in step with the output size and a scale factor. onInit looks up the
 * uniform locations, setScale computes and sends the values, and onOutputSizeChanged reruns
 * setScale with the stored scale so a new size takes effect.
 */
package shader;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class ShaderFilterBase extends GPUImageFilter {
    private boolean scaleLocked = false;
    private int texelWidthLocation, texelHeightLocation;
    private float widthScale, heightScale;
    private float scale = 1f;

    public ShaderFilterBase(String fragment) {
        super("attribute vec4 position;" +
                "attribute vec4 inputTextureCoordinate;" +
                "uniform highp float texelWidth;" +
                "uniform highp float texelHeight;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "void main()" +
                "{" +
                "    gl_Position = position;" +
                "    resolution = vec2(1.0/texelWidth, 1.0/texelHeight);" +
                "    textureCoordinate = inputTextureCoordinate.xy;" +
                "}", fragment);
    }

    private void applyTexelSize() {
        setFloat(texelWidthLocation, widthScale);
        setFloat(texelHeightLocation, heightScale);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // widthScale stays 0 until setScale has run, so the uniforms are only pushed once there
        // are computed values to restore.
        if (widthScale != 0) {
            applyTexelSize();
        }
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        if (!scaleLocked) {
            setScale(scale);
        }
    }

    /**
     * texelWidth is scale divided by output width, and the shader inverts it. For example, a width
     * of 1080 with scale 1 gives a resolution of 1080, and scale 2 gives 540.
     */
    public void setScale(float scale) {
        this.scale = scale;
        widthScale = scale / getOutputWidth();
        heightScale = scale / getOutputHeight();
        applyTexelSize();
    }
}
