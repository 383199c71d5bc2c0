package brush;

public interface OnColorSelectedListener {
    /** The tapped colour as "#RRGGBB". */
    void onColorChanged(String color);
}
