// Stand-in for the rewards (offer-wall points) service, an ad network that can't be had here. It connects to nothing,
// so no points are ever earned or spent and the listener is never called.
package points;

import android.app.Activity;

public class PointsManager {

    public interface OnPointsChangedListener {
        void onPointsChanged(int points);
    }

    private OnPointsChangedListener listener;

    public PointsManager(Activity activity) {
    }

    public void setOnPointsChangedListener(OnPointsChangedListener listener) {
        this.listener = listener;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
