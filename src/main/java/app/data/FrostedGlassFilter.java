/*
 * Wraps an encoded fragment shader as a three-input GPUImage filter. The base two-input filter
 * feeds the image and the first glass bitmap. This class adds the third texture itself: it uploads
 * the second bitmap on the first draw that has one, binds it to texture unit 4 with intensity
 * before every draw, and deletes the texture when the filter is destroyed.
 */
package app.data;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.assets.StringCodec;
import app.effect.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Runs an encoded frosted-glass shader (see EncodedStrings) over three inputs: the image, the first glass texture
 * (inputImageTexture2) and the second (inputImageTexture3). Intensity 0..5 is sent as the "intensity" uniform.
 */
public class FrostedGlassFilter extends GPUImageTwoInputFilter {
    public final FilterFactory.FilterType type;
    private Bitmap secondBitmap;
    private int secondTextureId = OpenGlUtils.NO_TEXTURE;
    private int secondTextureLocation;
    private int intensityLocation;
    private float intensity = 1.0f;

    public FrostedGlassFilter(FilterFactory.FilterType type, String encoded) {
        super(StringCodec.decode(encoded));
        this.type = type;
    }

    public void setFirstBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setSecondBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        secondTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The upload happens here, during drawing, and only while no texture exists, so a bitmap
        // set after the first upload is not used until onDestroy clears the id. A missing or
        // recycled bitmap leaves NO_TEXTURE bound.
        if (secondTextureId == OpenGlUtils.NO_TEXTURE && secondBitmap != null && !secondBitmap.isRecycled()) {
            secondTextureId = OpenGlUtils.loadTexture(secondBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glUniform1i(secondTextureLocation, 4);
        setFloat(intensityLocation, intensity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (secondTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{secondTextureId}, 0);
            secondTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }
}
