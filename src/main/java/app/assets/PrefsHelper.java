package app.assets;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: tutorial flags, premium state, rating, the save-screen launch counter
 * and the ad settings. Premium state is also copied into AppConfig, which the screens read.
 */
public abstract class PrefsHelper {
    private static final String PREFS_NAME = "collage_maker_prefs";
    private static final String KEY_PREMIUM = "premium_owned";
    private static final String KEY_PREMIUM_PLAN = "premium_plan";
    private static final String KEY_RATED = "rated";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_SHOW_EXTRA_ADS = "show_extra_ads";
    private static final String KEY_AD_CONSENT_LEVEL = "ad_consent_level";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Tutorial flags ("first_..._tutorial") start out true: a tutorial shows once, then is put false. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, boolean value, String key) {
        putBoolean(context, value, key);
    }

    /** Plan 0 monthly, 1 yearly, 2 lifetime. */
    public static void savePremiumState(Context context, boolean owned, int plan) {
        prefs(context).edit().putBoolean(KEY_PREMIUM, owned).putInt(KEY_PREMIUM_PLAN, plan).apply();
        applyPremiumState(owned, plan);
    }

    public static void setPremiumPlan(Context context, boolean owned, int plan) {
        savePremiumState(context, owned, plan);
    }

    /** Copies the saved premium state into AppConfig. */
    public static void loadPremiumState(Context context) {
        applyPremiumState(prefs(context).getBoolean(KEY_PREMIUM, false), prefs(context).getInt(KEY_PREMIUM_PLAN, 0));
    }

    // AppConfig reads premium through both flags: premiumActive (home badge, isPremium) and
    // premiumExpired (isFreeTier, premium item locks).
    private static void applyPremiumState(boolean owned, int plan) {
        AppConfig.premiumActive = owned;
        AppConfig.premiumExpired = owned;
        AppConfig.currentPeriod = AppConfig.SubscriptionPeriod.values()[plan];
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void setRatedStatus(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    /** Counts one more opening of the save screen. */
    public static void recordLaunch(Context context) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount(context) + 1).apply();
    }

    public static void saveShowExtraAds(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_EXTRA_ADS, show).apply();
        AppConfig.showExtraAds = show;
    }

    public static boolean getShowExtraAds(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_EXTRA_ADS, false);
    }

    /** 1 non-personalized, 2 personalized, 3 not asked yet. */
    public static void saveAdConsentLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_AD_CONSENT_LEVEL, level).apply();
    }

    public static int getAdConsentLevel(Context context) {
        return prefs(context).getInt(KEY_AD_CONSENT_LEVEL, 3);
    }

    // The photo editor's names (common.Preferences): premium, tutorial flags and reward points.
    public static void setPremium(Context context, boolean owned, int plan) {
        savePremiumState(context, owned, plan);
    }

    public static void setFlag(Context context, boolean value, String key) {
        putBoolean(context, value, key);
    }

    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key);
    }

    public static int getPoints(Context context) {
        return prefs(context).getInt("points", 0);
    }

    public static void setPoints(Context context, int points) {
        prefs(context).edit().putInt("points", points).apply();
    }

    public static void setSpentPoints(Context context, int points) {
        prefs(context).edit().putInt("spent_points", points).apply();
    }
}
