/*
 * Holds the editing state of one photo: the original, an edit copy, an overlay and a preview
 * bitmap, the matrices that place them, and text, filter and quality settings. The constructor
 * stores the given bitmap as the original and a copy of it as the edit bitmap. reset recycles the
 * bitmaps and restores the crop, scale and draw matrices, text, font and quality. The later
 * accessors give the editor's layer names to the same fields: the foreground is overlayBitmap
 * placed by cropMatrix, the sky is previewBitmap placed by skyMatrix, and the exposure settings
 * share fontName, transform and orientation.
 */
package app.assets;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PhotoState {
    /**
     * Null until set; it also holds the double-exposure placement.
     */
    Matrix transform;
    Bitmap originalBitmap = null;
    Bitmap editBitmap = null;
    Bitmap overlayBitmap = null;
    Bitmap previewBitmap = null;

    Matrix cropMatrix = new Matrix();
    Matrix scaleMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();

    String imagePath;
    /**
     * Starts at AppConfig.overlayColorCode, and reset does not restore it.
     */
    int mode = AppConfig.overlayColorCode;
    String filterName;
    String text;
    String fontName;

    /**
     * 80 for a new state, but reset sets it to 100.
     */
    int quality = 80;
    /**
     * Also holds the double-exposure index written by setExposureIndex.
     */
    int orientation = 0;
    int alpha;
    int opacity;
    boolean locked = false;

    Matrix tempMatrix = new Matrix();
    Matrix overlayMatrix = new Matrix();
    Matrix maskMatrix = new Matrix();

    public PhotoState(Bitmap theInitialBitmap) {
        this.alpha = 255;
        this.opacity = 255;
        // The edit bitmap is a separate copy with the same config and mutability, so drawing on it
        // leaves the original unchanged; a null initial bitmap throws here.
        setEditBitmap(theInitialBitmap.copy(theInitialBitmap.getConfig(), theInitialBitmap.isMutable()));
        setOriginalBitmap(theInitialBitmap);
        setCropMatrix(new Matrix());
        setScaleMatrix(new Matrix());
    }

    /**
     * Each bitmap is recycled and cleared only if it is still usable. One already recycled, for
     * example when two fields held the same bitmap, is skipped and stays referenced. The sky and
     * overlay matrices, transform, mode and layer names are left as they are.
     */
    public void reset(){

        if (ImageUtils.isUsable(originalBitmap)) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (ImageUtils.isUsable(editBitmap)) {
            editBitmap.recycle();
            editBitmap = null;
        }
        if (ImageUtils.isUsable(overlayBitmap)) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (ImageUtils.isUsable(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        // New matrices replace the old ones rather than resetting them, so a caller still holding
        // an old matrix keeps its values.
        setCropMatrix(new Matrix());
        setScaleMatrix(new Matrix());
        setDrawMatrix(new Matrix());


        setText(null);
        setFontName(null);
        setQuality(100);

    }

    public void setOverlayBitmap(Bitmap bitmap) {
        this.overlayBitmap = bitmap;
    }

    public void setCropMatrix(Matrix matrix) {
        this.cropMatrix = matrix;
    }

    public void setScaleMatrix(Matrix matrix) {
        this.scaleMatrix = matrix;
    }

    public void setOriginalBitmap(Bitmap bitmap1) {
        this.originalBitmap = bitmap1;
    }

    public void setOpacity(int theProgress) {
        this.opacity = theProgress;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setAlpha(int theProgress) {
        this.alpha = theProgress;
    }


    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOverlayMatrix(Matrix matrix) {
        this.overlayMatrix = matrix;
    }


    public Bitmap getEditBitmap() {
        return editBitmap;
    }


    public Matrix getDrawMatrix() {
        return drawMatrix;
    }

    public int getMode() {
        return mode;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public int getQuality() {
        return quality;
    }

    public Matrix getTransform() {
        return transform;
    }



    public int getOrientation() {
        return orientation;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public Matrix getCropMatrix() {
        return cropMatrix;
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Matrix getTempMatrix() {
        return tempMatrix;
    }

    /**
     * True only when editBitmap is null, which reset causes only if that bitmap was still usable
     * at the time.
     */
    public boolean isEditBitmapMissing() {
        return editBitmap == null;
    }


    public boolean isLocked() {
        return locked;
    }

    public void setEditBitmap(Bitmap bitmap) {
        this.editBitmap=bitmap;
    }

    public void setDrawMatrix(Matrix matrix) {
        this.drawMatrix=matrix;
    }

    public void setMode(int theCurrentMode) {
        this.mode=theCurrentMode;
    }

    public void setText(String text) {
        this.text=text;
    }

    public void setFontName(String fontName) {
        this.fontName=fontName;
    }

    public void setQuality(int quality) {
        this.quality=quality;
    }

    public void setTransform(Matrix transform) {
        this.transform=transform;
    }


    public void setOrientation(int orientation) {
        this.orientation=orientation;
    }

    public void setLocked(boolean locked) {
        this.locked=locked;
    }

    // The photo editor's names for the layers above (common.ImageState), and its per-tool state.
    Matrix skyMatrix = new Matrix();
    /**
     * Unlike skyMatrix, these start as null, and their setters store null as given.
     */
    Matrix backgroundMatrix;
    Matrix backgroundImageMatrix;
    String backgroundName;
    String skyName;
    String skyEffect;
    String wingsName;
    int wingsIndex;

    public Bitmap getBitmap() {
        return getEditBitmap();
    }

    public void setBitmap(Bitmap bitmap) {
        setEditBitmap(bitmap);
    }

    public Bitmap getOriginal() {
        return getOriginalBitmap();
    }

    public void setOriginal(Bitmap bitmap) {
        setOriginalBitmap(bitmap);
    }

    /** The cut-out subject, placed on the photo by getForegroundMatrix. */
    public Bitmap getForeground() {
        return getOverlayBitmap();
    }

    public void setForeground(Bitmap bitmap) {
        setOverlayBitmap(bitmap);
    }

    /** The sky mask, placed on the photo by getSkyMatrix. */
    public Bitmap getSky() {
        return getPreviewBitmap();
    }

    public void setSky(Bitmap bitmap) {
        setPreviewBitmap(bitmap);
    }

    public Matrix getForegroundMatrix() {
        // Same field as getCropMatrix, so the crop and the foreground placement are one value.
        return getCropMatrix();
    }

    /** Null means identity. */
    public void setForegroundMatrix(Matrix matrix) {
        setCropMatrix(matrix != null ? matrix : new Matrix());
    }

    public Matrix getSkyMatrix() {
        return skyMatrix;
    }

    public void setSkyMatrix(Matrix matrix) {
        // Same null-as-identity rule as setForegroundMatrix.
        skyMatrix = matrix != null ? matrix : new Matrix();
    }

    public Matrix getBackgroundMatrix() {
        return backgroundMatrix;
    }

    public void setBackgroundMatrix(Matrix matrix) {
        backgroundMatrix = matrix;
    }

    public Matrix getBackgroundImageMatrix() {
        return backgroundImageMatrix;
    }

    public void setBackgroundImageMatrix(Matrix matrix) {
        backgroundImageMatrix = matrix;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String name) {
        backgroundName = name;
    }

    public String getSkyName() {
        return skyName;
    }

    public void setSkyName(String name) {
        skyName = name;
    }

    public String getSkyEffect() {
        return skyEffect;
    }

    public void setSkyEffect(String effect) {
        skyEffect = effect;
    }

    /** The double-exposure dialog keeps its source, placement and blend in fontName, transform, orientation. */
    public void setExposureName(String name) {
        // Writes fontName, so it and setFontName overwrite each other, and reset clears the value.
        setFontName(name);
    }

    public void setExposureMatrix(Matrix matrix) {
        setTransform(matrix);
    }

    public void setExposureIndex(int index) {
        // Writes orientation, the field shared with setOrientation and getOrientation.
        setOrientation(index);
    }

    public void setWingsName(String name) {
        wingsName = name;
    }

    public void setWingsIndex(int index) {
        wingsIndex = index;
    }

    public boolean isRecycled() {
        // Reports only whether editBitmap is null; the other bitmaps may still be live.
        return isEditBitmapMissing();
    }

    public void release() {
        // Same as reset.
        reset();
    }
}
