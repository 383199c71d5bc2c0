/*
 * Receives the brush tapped in the magic-brush list, after the adapter records it as selected.
 */
package brush;

import editor.MagicBrush;

public interface OnMagicBrushSelectedListener {
    void onMagicBrushSelected(MagicBrush magicBrush);
}
