package common;

import android.content.res.Resources;

import app.assets.AppConfig;

/** AppConfig under the name that the photo editor uses, with the editor's own settings. */
public final class AppConstants extends AppConfig {
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static int densityDpi;
    /** Longest side of the photo for the art-style network and for editing. */
    public static float misaRoSize = 1024f;
    public static float maxImageSize = 1920f;
    /** The watermark's height is the photo's longer side divided by this. */
    public static float watermarkRatio = 10f;
    public static int premiumStickerColumns = 4;
    public static int stickerColumns = 4;
    public static int adjustColumns = 5;
    public static String categoriesUrl;
    public static String connectionErrorMessage;
    public static String fetchErrorMessage;
    public static String foregroundErrorMessage;

    private AppConstants() {
    }

    /** Takes the server addresses from AppConfig (premium stickers use the photo API). */
    public static void initialize() {
        categoriesUrl = photoCategoriesUrl;
    }
}
