/*
 * Builds a GPUImage filter from a fragment shader passed in encoded form and decoded by
 * StringCodec before compilation, paired with the same pass-through vertex shader as the other
 * filters. Whenever the output size changes it writes the width and height, with 1.0 as the third
 * component, into the shader's iResolution uniform.
 */
package app.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.assets.StringCodec;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ResolutionFilter extends GPUImageFilter {

    public ResolutionFilter(String fragment_source) {
        super("" +
                "attribute vec4  position;\n" +
                "attribute vec4  inputTextureCoordinate;\n" +
                "varying vec2    textureCoordinate;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", StringCodec.decode(fragment_source));
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        float[] resArray = new float[]{width, height, 1.0f};
        // The location is looked up on each size change rather than cached in onInit.
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(getProgram(), "iResolution"), 1, FloatBuffer.wrap(resArray));
    }
}
