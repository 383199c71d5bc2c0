package app.effect;

/**
 * Reports the index of the preset the user tapped.
 */
public interface OnEffectSelectedListener {
    void onEffectSelected(int position);
}
