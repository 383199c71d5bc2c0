package adjust;

/**
 * Told which adjustment the user picked, so the slider can show its value.
 */
public interface OnAdjustSelectedListener {
    void onAdjustSelected(AdjustAdapter.AdjustItem adjustItem);
}
