/*
 * Adapts the BrushViewChangeListener callbacks to the older names. Each default method forwards
 * its arguments to one abstract method, so an implementer writes only the five ViewType methods.
 */
package editor;

import collage.editor.BrushViewChangeListener;
import collage.editor.EditorItemType;

/** BrushViewChangeListener under the names that PhotoEditorActivity implements. */
public interface OnPhotoEditorListener extends BrushViewChangeListener {
    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    /**
     * The EditorItemType is passed where a ViewType is expected, which requires EditorItemType to
     * be a ViewType. The position arrives as numberOfAddedViews.
     */
    @Override
    default void onItemAdded(EditorItemType type, int position) {
        onAddViewListener(type, position);
    }

    @Override
    default void onDrawingStarted(EditorItemType type) {
        onStartViewChangeListener(type);
    }

    @Override
    default void onDrawingFinished(EditorItemType type) {
        onStopViewChangeListener(type);
    }

    @Override
    default void onItemRemoved(EditorItemType type, int position) {
        onRemoveViewListener(type, position);
    }

    @Override
    default void onItemCountChanged(int itemCount) {
        onRemoveViewListener(itemCount);
    }
}
