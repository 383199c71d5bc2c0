/*
 * Builds a chromatic-split GPUImage filter whose fragment shader takes red from a sample shifted
 * +offset on both axes, green from one shifted -offset, and blue and alpha from the unshifted
 * pixel. The uniform location is looked up once in onInit, after the program exists, and the
 * current offset is pushed in onDrawArraysPre before every draw, so setOffset takes effect on the
 * next frame.
 */
package app.shader;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ChromaticFilter extends GPUImageFilter {

    int offsetLocation;
    /**
     * Shift in texture coordinates, where 1.0 spans the whole texture, so 0.1 moves each sample a
     * tenth of the width and height.
     */
    float offset = 0.1f;

    public ChromaticFilter() {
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
                "\n" +
                "uniform float u_Offset;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 origin = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 green = texture2D(inputImageTexture, vec2(textureCoordinate.x - u_Offset,textureCoordinate.y - u_Offset));\n" +
                "    vec4 red = texture2D(inputImageTexture, vec2(textureCoordinate.x + u_Offset,textureCoordinate.y + u_Offset));\n" +
                "    gl_FragColor = vec4(red.x, green.y, origin.z, origin.w);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "u_Offset");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Resent on every draw because setOffset only changes the Java field and never touches GL
        // state.
        setFloat(offsetLocation, offset);
    }

    public void setOffset(float v) {
        offset = v;
    }
}
