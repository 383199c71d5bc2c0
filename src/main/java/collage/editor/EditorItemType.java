package collage.editor;

public enum EditorItemType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE
}
