package brush;

import com.dravidex.collagemaker.v.DrawingView;

/** What a DrawingView reports about its strokes. */
public interface BrushViewListener {
    void onViewAdd(DrawingView drawingView);

    void onStartDrawing();

    void onStopDrawing();

    void onViewRemoved(DrawingView drawingView);
}
