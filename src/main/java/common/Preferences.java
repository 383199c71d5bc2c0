package common;

import app.assets.PrefsHelper;

/** PrefsHelper under the name that the photo editor uses. */
public final class Preferences extends PrefsHelper {
    private Preferences() {
    }
}
