package editor;

/** The kind of item an editor change is about; collage.editor.EditorItemType is the one in use. */
public interface ViewType {
}
