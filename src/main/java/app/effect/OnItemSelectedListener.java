package app.effect;

/**
 * The second argument tells whether the selection came from a long press.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position, boolean longPress);
}
