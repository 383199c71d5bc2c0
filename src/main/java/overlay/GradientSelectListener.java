/*
 * Callback that receives the drawable resource id of a tapped gradient swatch.
 */
package overlay;

public interface GradientSelectListener {
    void onGradientSelected(int i);
}
