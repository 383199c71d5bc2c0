/*
 * Extends BrushDrawingController with its own Builder, so that build returns a PhotoEditor that
 * holds the editor view. It renames the controller's brush, eraser, filter and listener methods
 * for PhotoEditorActivity.
 */
package editor;

import android.content.Context;

import com.dravidex.collagemaker.v.DrawingView;
import com.dravidex.collagemaker.v.PictureEditorView;

import collage.editor.BrushDrawingController;

/** BrushDrawingController under the names that PhotoEditorActivity uses. */
public class PhotoEditor extends BrushDrawingController {

    public final PictureEditorView parentView;

    /**
     * The builder's editorView is kept as parentView after the superclass constructor has taken
     * the builder.
     */
    private PhotoEditor(Builder builder) {
        super(builder);
        parentView = builder.editorView;
    }

    public static class Builder extends BrushDrawingController.Builder {
        public Builder(Context context, PictureEditorView editorView) {
            super(context, editorView);
        }

        /**
         * Text scaling maps onto the builder's setEnabled flag, and the builder returns itself so
         * calls can be chained.
         */
        public Builder setTextScalable(boolean textScalable) {
            setEnabled(textScalable);
            return this;
        }

        @Override
        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        setViewChangeListener(listener);
    }

    /** 1 pen, 2 neon, 3 magic stamps. */
    public void setBrushMode(int mode) {
        setDrawMode(mode);
    }

    /** The size setter re-enters drawing mode, so the eraser is turned back on after it. */
    public void setEraserSize(float size) {
        setBrushEraserSize(size);
        enableEraser();
    }

    public void brushEraser() {
        enableEraser();
    }

    public void clearBrushDrawing() {
        clearAll();
    }

    public DrawingView getBrushDrawingView() {
        return getDrawingView();
    }

    public void setAdjustFilter(String config) {
        setFilterConfig(config);
    }
}
