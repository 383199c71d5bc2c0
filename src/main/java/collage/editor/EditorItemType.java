/*
 * Editor item kinds; BrushDrawingController reports only BRUSH_DRAWING.
 */
package collage.editor;

public enum EditorItemType implements editor.ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE
}
