package common;

import app.assets.ImageUtils;

/** ImageUtils under the name that the photo editor uses. */
public final class AppUtils extends ImageUtils {
    private AppUtils() {
    }
}
