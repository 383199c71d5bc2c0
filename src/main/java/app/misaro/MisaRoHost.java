package app.misaro;

/**
 * What the art-style lists ask of their dialog: pick a style (0 the original, -1 the downloaded
 * painting, n an artwork), open the painting panel, ask for premium, show work in progress.
 */
public interface MisaRoHost {
    void onEffectSelected(int position);

    void setSortShown(boolean sortShown);

    void onSaveRequested();

    void setLoading(boolean loading);

    void setBusy(boolean busy);

    default void onPaintingSelected(int position) {
        onEffectSelected(position);
    }

    default void onPremiumPaintingClicked() {
        onSaveRequested();
    }

    default void showLoading(boolean loading) {
        setLoading(loading);
    }
}
