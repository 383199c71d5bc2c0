/*
 * Receives brush events: drawing start and finish, item additions and removals with a count, and
 * count changes.
 */
package collage.editor;

public interface BrushViewChangeListener {
    void onItemAdded(EditorItemType type, int position);

    void onDrawingFinished(EditorItemType type);

    void onItemRemoved(EditorItemType type, int position);

    void onItemCountChanged(int itemCount);

    void onDrawingStarted(EditorItemType type);
}
