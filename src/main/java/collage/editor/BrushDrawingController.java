/*
 * Connects a PictureEditorView's brush DrawingView and GL surface to a BrushViewChangeListener.
 * Builder takes both views from the editor, and the constructor registers this object as the
 * DrawingView's change listener, so drawing events arrive in the overridden callbacks. onViewAdd
 * and onViewRemoved keep a drawn stack and an undone stack and report the drawn count, each
 * guarded because the listener stays null until setViewChangeListener. Brush settings, undo and
 * redo go to the DrawingView; filter calls go to the GL surface or the editor view.
 */
package collage.editor;

import android.content.Context;
import android.view.View;

import com.dravidex.collagemaker.v.DrawingView;
import com.dravidex.collagemaker.v.PictureEditorView;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.view.ImageGLSurfaceView;

public class BrushDrawingController implements brush.BrushViewListener {

    public PictureEditorView editorView;
    private final DrawingView drawingView;
    private final ImageGLSurfaceView glSurfaceView;
    private BrushViewChangeListener listener;
    /**
     * Stack of views reported by onViewAdd, newest last.
     */
    private final List<View> drawnViews;
    /**
     * Views popped from drawnViews by onViewRemoved, newest last.
     */
    private final List<View> undoneViews;

    @Override
    public void onViewAdd(DrawingView drawingView) {
        // An addition drops only the newest undone view rather than clearing the whole list; with
        // three undone views, two remain.
        if (undoneViews.size() > 0) {
            undoneViews.remove(undoneViews.size() - 1);
        }

        drawnViews.add(drawingView);
        if (listener != null) {
            // The position passed is the new count, so the first drawing reports 1.
            listener.onItemAdded(EditorItemType.BRUSH_DRAWING, drawnViews.size());
        }
    }

    @Override
    public void onStartDrawing() {
        if (listener != null) {
            listener.onDrawingStarted(EditorItemType.BRUSH_DRAWING);
        }
    }

    @Override
    public void onStopDrawing() {
        if (listener != null) {
            listener.onDrawingFinished(EditorItemType.BRUSH_DRAWING);
        }
    }

    @Override
    public void onViewRemoved(DrawingView drawingView) {
        // With nothing drawn, nothing is popped, yet the listener below is still told the count is
        // 0.
        if (drawnViews.size() > 0) {
            View remove = drawnViews.remove(drawnViews.size() - 1);
            // A popped DrawingView stays attached to the editor; any other view is detached from
            // editorView before being kept in undoneViews.
            if (!(remove instanceof DrawingView)) {
                editorView.removeView(remove);
            }
            undoneViews.add(remove);
        }
        if (listener != null) {
            listener.onItemCountChanged(drawnViews.size());
            listener.onItemRemoved(EditorItemType.BRUSH_DRAWING, drawnViews.size());
        }
    }

    /**
     * These brush methods forward to the DrawingView and do nothing when it is null.
     */
    public void enableEraser() {
        if (this.drawingView != null) {
            this.drawingView.enableEraser();
        }
    }
    public void clearAll() {
        if (this.drawingView != null) {
            this.drawingView.clearAll();
        }
    }
    public void undo() {
        if (this.drawingView != null) {
            this.drawingView.undo();
        }
    }
    public void setBrushColor(int i) {
        if (this.drawingView != null) {
            this.drawingView.setBrushColor(i);
        }
    }
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        if (this.drawingView != null) {
            this.drawingView.setBrushDrawingMode(brushDrawingMode);
        }
    }
    public void setBrushEraserSize(float f) {
        if (this.drawingView != null) {
            this.drawingView.setBrushEraserSize(f);
        }
    }
    public void setBrushSize(float f) {
        if (this.drawingView != null) {
            this.drawingView.setBrushSize(f);
        }
    }
    public void redo() {
        if (this.drawingView != null) {
            this.drawingView.redo();
        }
    }

    protected BrushDrawingController(Builder builder) {
        this.editorView = builder.editorView;
        this.drawingView = builder.drawingView;
        this.glSurfaceView = builder.glSurfaceView;
        // Registering here routes the DrawingView's add, remove and start/stop callbacks into this
        // controller.
        drawingView.setBrushViewChangeListener(this);
        this.drawnViews = new ArrayList<>();
        this.undoneViews = new ArrayList<>();
    }

    public static class Builder {
        public Context context;
        public boolean enabled = true;
        public PictureEditorView editorView;
        public DrawingView drawingView;
        public ImageGLSurfaceView glSurfaceView;

        public Builder(Context context, PictureEditorView editorView) {
            this.context = context;
            this.editorView = editorView;
            // The editor must already hold its brush view and GL surface, since both are taken at
            // this point.
            this.drawingView = editorView.getBrushDrawingView();
            this.glSurfaceView = editorView.getGLSurfaceView();
        }

        public BrushDrawingController build() {
            return new BrushDrawingController(this);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    public DrawingView getDrawingView() {
        return drawingView;
    }

    /**
     * Unlike the brush methods, this and the following forwards have no null check.
     */
    public void setFilterConfig(String jsonString) {
        this.glSurfaceView.setFilterWithConfig(jsonString);
    }

    public void setMagicBrush(BitmapLoader magicBrush) {
        this.drawingView.setCurrentMagicBrush(magicBrush);
    }

    public void setDrawMode(int drawMode) {
        drawingView.setDrawMode(drawMode);
    }

    public void setFilterEffect(String s) {
        editorView.setFilterEffect(s);
    }

    public void applyFilterEffect(float progress, int effectIndex, boolean isPreview) {
        glSurfaceView.setFilterIntensityForIndex(progress, effectIndex, isPreview);
    }

    public void setViewChangeListener(BrushViewChangeListener listener) {
        this.listener = listener;
    }
}
