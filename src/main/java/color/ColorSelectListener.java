package color;

import brush.OnColorSelectedListener;

/** OnColorSelectedListener under the name and method that ColorOverlayDialog uses. */
public interface ColorSelectListener extends OnColorSelectedListener {
    void applyColor(String color);

    @Override
    default void onColorChanged(String color) {
        applyColor(color);
    }
}
