package color;

import android.content.Context;

/** brush.ColorAdapter under the name that ColorOverlayDialog uses. */
public class ColorAdapter extends brush.ColorAdapter {
    public ColorAdapter(Context context, ColorSelectListener listener, boolean selectFirst) {
        super(context, listener, selectFirst);
    }
}
