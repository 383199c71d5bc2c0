/*
 * Keeps the app's settings as public static fields. The static initializer fills them in, and
 * since none is final any code can reassign them. Besides constants, it rebuilds encrypted bundled
 * files: decryptToFile decrypts one or more inputs in order into a single output file, and
 * mapCachedFile uses it to produce a cache file that it maps into memory and then deletes. The
 * billing section turns Play product details into price fields and labels. Small boolean helpers
 * derive the premium, ad and share decisions from shared flags. overlayResIds stays zero-filled
 * until initOverlayResIds runs.
 */
package app.assets;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.dravidex.collagemaker.ApiHelper;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract with only static members, so it works as a holder and cannot be instantiated directly.
 */
public abstract class AppConfig {
    public static int gridSpan;
    public static int columnCount;
    public static int rowCount;

    public static int maxCollageSize;
    public static float sliderOffset;

    public static String appPackageName;

    public static String photoBaseUrl;

    public static String stickerCategoriesUrl;
    public static String stickersUrl;

    public static  String photoCategoriesUrl;
    public static String dxPhotoCategoriesUrl;
    public static String photosUrl;
    public static String dxPhotosUrl;
    /** AES keys of the photo API's answers (premium stickers; placeholders: no valid AES length). */
    public static String photoCategoriesKey = "YOUR_CATEGORIES_KEY";
    public static String photosKey = "YOUR_PHOTOS_KEY";
    /** AES keys of the double-exposure photo API's answers (placeholders: no valid AES length). */
    public static String dxCategoriesKey = "YOUR_CATEGORIES_KEY";
    public static String dxPhotosKey = "YOUR_PHOTOS_KEY";
    /** Base of the painting server of the art-style panel (images/..., get_file.php). */
    public static String paintingsUrl;

    public static String defaultHighlightColor;

    public static boolean shareEnabled;

    public static int maxLayers;

    public static int maxUndoSteps;

    public static String showcaseSegmentKey;

    public static String fontCachePath;

    public static float canvasWidthLarge;
    public static float canvasHeightLarge;
    public static float canvasWidthMedium;

    public static int thumbHeight;
    public static int thumbWidth;

    public static int overlayColorCode;
    public static float titleTextSize;
    public static float subtitleTextSize;

    public static String cachedFontPath;
    public static String tempStickerPath;
    public static String tempDownloadPath;
    public static String filesDirPath;



    public static int downloadProgress;

    /**
     * Download file destination(s) folder.
     *
     * */
    public static String wingsFolder;
    public static String wingsThumbsFolder;
    public static String backgroundFolder;
    public static String backgroundThumbsFolder;
    public static String dxFolder;
    public static String dxThumbsFolder;
    public static String skyFolder;
    public static String skyThumbsFolder;
    public static String spiralBackFolder;
    public static String spiralFrontFolder;
    public static String spiralThumbsFolder;
    public static String artFolder;

    public static String stickersFolder;

    static {
        maxCollageSize = 100;
        columnCount = 3;
        rowCount    = 4;
        gridSpan    = 6;
        thumbWidth  = 600;
        thumbHeight = 600;
        defaultHighlightColor = "#ffef00";
        overlayColorCode = 16777217;
        titleTextSize     = 27;
        subtitleTextSize     = 25;

        canvasWidthLarge = 1920;
        canvasHeightLarge = 1080;
        canvasWidthMedium = 1280;
        filesDirPath = "/data/user/0/com.dravidex.collagemaker/files";

        // Folder values are relative and end in the separator, so a file name is appended
        // directly: wingsThumbsFolder + "a.png" gives "wings/thumbnails/a.png" where the separator
        // is "/".
        wingsFolder = "wings"+ File.separator;
        wingsThumbsFolder = "wings"+ File.separator +"thumbnails"+ File.separator;
        backgroundFolder = "bg"+ File.separator;
        backgroundThumbsFolder = "bg"+ File.separator +"thumbnails"+ File.separator;
        dxFolder = "dx"+ File.separator;
        dxThumbsFolder = "dx"+ File.separator +"thumbnails"+ File.separator;
        skyFolder = "sky"+ File.separator;
        skyThumbsFolder = "sky"+ File.separator +"thumbnails"+ File.separator;
        spiralBackFolder = "spiral"+ File.separator +"back"+ File.separator;
        spiralFrontFolder = "spiral"+ File.separator +"front"+ File.separator;
        spiralThumbsFolder = "spiral"+ File.separator +"thumbnails"+ File.separator;
        artFolder = "art"+ File.separator;

        stickersFolder = "stickers"+ File.separator;

        stickerCategoriesUrl = "https://content.example/dbox/api/json_categories.php";
        stickersUrl = "https://content.example/dbox/api/json_stickers.php";

        photoCategoriesUrl = "https://content.example/photos/api/app/v1_photo_categories_json.php";
        dxPhotoCategoriesUrl = "https://content.example/photos/api/app/v1_photo_categories_json_dx.php";
        photosUrl = "https://content.example/photos/api/app/v1_photos_json.php";
        dxPhotosUrl = "https://content.example/photos/api/app/v1_photos_json_dx.php";
        photoBaseUrl = "https://www.media.example/images/app/";
        paintingsUrl = "https://app-backend.example/api/paintings/";

        sliderOffset = 0;
        appPackageName = "com.dravidex.collagemaker";

        shareEnabled = false;
        maxLayers = 4;
        maxUndoSteps = 16;

        showcaseSegmentKey = "SHOWCASE_SEGMENT_BUTTONS";


    }

    public enum ImageFormat {
        JPEG,
        PNG
    }

    public enum LayerTarget {
        ALL,
        FOREGROUND,
        BACKGROUND
    }

    public static String instagramPackage = "com.instagram.android";
    public static String messengerPackage = "com.facebook.orca";
    public static String twitterPackage = "com.twitter.android";
    public static String whatsappPackage = "com.whatsapp";
    public static String facebookPackage = "com.facebook.katana";
    public static String gmailPackage = "com.google.android.gm";

    /**
     * Builds the ten texture asset names under text_texture/0/ and returns them as an array in the
     * order added; the array is sized to the list, so toArray fills it rather than allocating
     * another.
     */
    public static String[] textureKeys() {
        List<String> urls = new ArrayList<>();
        urls.add("text_texture/0/" + "bM8MkGm5c7DrJeLd");
        urls.add("text_texture/0/" + "5eTV07QYA9hqWSUV");
        urls.add("text_texture/0/" + "d5fqihQIzKYcwKq5");
        urls.add("text_texture/0/" + "ovpZVhlUJ6lTNxmd");
        urls.add("text_texture/0/" + "WgZJRyAlvZrKw7ho");
        urls.add("text_texture/0/" + "npV7thZadp3j6hZS");
        urls.add("text_texture/0/" + "5oYzpe39T57dzUTo");
        urls.add("text_texture/0/" + "7Uhph8SlmhXqVuoS");
        urls.add("text_texture/0/" + "vgrpAL9oeUy0OOEV");
        urls.add("text_texture/0/" + "fDUfgBtjOoV9Lt3C");
        String[] keys = new String[urls.size()];
        urls.toArray(keys);
        return keys;
    }

    /**
     * Decrypts every input in array order and appends the plain bytes to one output file, so
     * content stored as several parts comes back joined. With encrypted true the inputs are opened
     * as app assets, with false as file system paths, and both branches decrypt. The key is the
     * text from ImageFileUtils.decryptString on the JNI value, used as raw AES key bytes.
     */
    public static void decryptToFile(String[] inputKeys, String outKey, Context context, boolean encrypted) throws IOException,InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        final String secretKey = ImageFileUtils.decryptString(ApiHelper.baseUrlFromJNI());
        File file = new File(outKey);
        File cacheDir = file.getParentFile();
        // Only the direct parent is created (mkdir, not mkdirs), so if a deeper folder is also
        // absent the FileOutputStream below throws.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // Opening truncates any existing output; the outer finally closes it even when a read
        // throws, leaving a partial file in that case.
        FileOutputStream fos = new FileOutputStream(outKey);
        try {
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // One Cipher serves all inputs: CipherInputStream calls doFinal when each stream ends,
        // which returns the cipher to its initialized state for the next input.
        cipher.init(Cipher.DECRYPT_MODE, key);
        CipherInputStream cis = null;
        for (String inputKey : inputKeys) {
            if (encrypted) {
                InputStream fis = context.getAssets().open(inputKey);
                cis = new CipherInputStream(fis, cipher);
            } else {
                InputStream fis = new FileInputStream(inputKey);
                cis = new CipherInputStream(fis, cipher);
            }
            try {
                // Copies in 8-byte chunks; write uses the count b because a read can return fewer
                // bytes than the buffer holds.
                byte[] d = new byte[8];
                int b;
                while ((b = cis.read(d)) != -1) {
                    fos.write(d, 0,  b);
                }
            } finally {
                // Closing per input releases each asset or file stream before the next one is
                // opened.
                cis.close();
            }
        }
        fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Returns the decrypted content of the given assets as a read-only memory buffer. The cache
     * file name is fixed, so a complete file left from an earlier call is mapped without
     * decrypting again.
     */
    public static MappedByteBuffer mapCachedFile(Context context, String[] inputKeys) {
        try {
            String cacheFile = context.getCacheDir() + "/2uclf3bh3r9mssagfwm5";
            File file = new File(cacheFile);
            if (!file.exists()) {
                // Decrypting into a .tmp name and renaming afterwards means the final name only
                // holds a fully written file; a failed rename becomes an IOException.
                File partFile = new File(cacheFile + ".tmp");
                decryptToFile(inputKeys, partFile.getPath(), context, true);
                if (!partFile.renameTo(file)) {
                    throw new IOException("Cannot create " + cacheFile);
                }
            }
            FileInputStream inputStream = new FileInputStream(cacheFile);
            FileChannel fileChannel = inputStream.getChannel();
            MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            // Closing the stream leaves the buffer usable, since a mapping does not depend on the
            // channel that created it.
            inputStream.close();
            if (file.exists()) {
                // The cache file is removed right after mapping, so once it is gone the next call
                // decrypts again.
                file.delete();
            }
            return model;
        } catch (Throwable thrown) {
            // Any failure, checked ones such as IOException or InvalidKeyException included,
            // leaves as the original throwable through sneakyThrow, so the method needs no throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Has 42 slots that stay 0 until initOverlayResIds runs.
     */
    public static int[] overlayResIds = new int[42];

    /**
     * Fills every slot in order; from index 30 the drawable numbers jump, so index 29 holds mg30,
     * index 30 holds mg50, and index 41 holds mg61.
     */
    public static void initOverlayResIds() {
        overlayResIds[0] = R.drawable.mg1;
        overlayResIds[1] = R.drawable.mg2;
        overlayResIds[2] = R.drawable.mg3;
        overlayResIds[3] = R.drawable.mg4;
        overlayResIds[4] = R.drawable.mg5;
        overlayResIds[5] = R.drawable.mg6;
        overlayResIds[6] = R.drawable.mg7;
        overlayResIds[7] = R.drawable.mg8;
        overlayResIds[8] = R.drawable.mg9;
        overlayResIds[9] = R.drawable.mg10;
        overlayResIds[10] = R.drawable.mg11;
        overlayResIds[11] = R.drawable.mg12;
        overlayResIds[12] = R.drawable.mg13;
        overlayResIds[13] = R.drawable.mg14;
        overlayResIds[14] = R.drawable.mg15;
        overlayResIds[15] = R.drawable.mg16;
        overlayResIds[16] = R.drawable.mg17;
        overlayResIds[17] = R.drawable.mg18;
        overlayResIds[18] = R.drawable.mg19;
        overlayResIds[19] = R.drawable.mg20;
        overlayResIds[20] = R.drawable.mg21;
        overlayResIds[21] = R.drawable.mg22;
        overlayResIds[22] = R.drawable.mg23;
        overlayResIds[23] = R.drawable.mg24;
        overlayResIds[24] = R.drawable.mg25;
        overlayResIds[25] = R.drawable.mg26;
        overlayResIds[26] = R.drawable.mg27;
        overlayResIds[27] = R.drawable.mg28;
        overlayResIds[28] = R.drawable.mg29;
        overlayResIds[29] = R.drawable.mg30;
        overlayResIds[30] = R.drawable.mg50;
        overlayResIds[31] = R.drawable.mg51;
        overlayResIds[32] = R.drawable.mg52;
        overlayResIds[33] = R.drawable.mg53;
        overlayResIds[34] = R.drawable.mg54;
        overlayResIds[35] = R.drawable.mg55;
        overlayResIds[36] = R.drawable.mg56;
        overlayResIds[37] = R.drawable.mg57;
        overlayResIds[38] = R.drawable.mg58;
        overlayResIds[39] = R.drawable.mg59;
        overlayResIds[40] = R.drawable.mg60;
        overlayResIds[41] = R.drawable.mg61;
    }

    public static boolean premiumActive = false;
    public static boolean premiumExpired = false;
    public static AppConfig.SubscriptionPeriod currentPeriod = AppConfig.SubscriptionPeriod.MONTHLY;
    public static boolean adsEnabled = false;
    /**
     * True if either premiumActive or premiumExpired is set.
     */
    public static boolean isPremium() {
        return premiumActive || premiumExpired;
    }

    /**
     * Reads only premiumExpired; premiumActive alone leaves this true.
     */
    public static boolean isFreeTier() {
        return !premiumExpired;
    }

    /** Ads are loaded once the ads SDK has started (adsEnabled) and only for free users. */
    public static boolean shouldLoadAds() {
        return adsEnabled && isFreeTier();
    }

    /** Extra interstitials on the home screen entries: free users, when remote config asks for them. */
    public static boolean shouldShowInterstitial() {
        return isFreeTier() && showExtraAds;
    }

    public static boolean showExtraAds = false;
    /** False while the home screen opens a picker or another screen, so no app-open ad shows on return. */
    public static boolean resumeAdPending = true;
    /** Set by a watched rewarded ad. */
    public static boolean watermarkRemoved = false;

    /**
     * premiumExpired overrides shareEnabled, which the static initializer sets to false, so
     * sharing is off until shareEnabled is set true.
     */
    public static boolean isShareAllowed() {
        if (premiumExpired) return false;
        return shareEnabled;
    }


    public static boolean trialStarted = false;



    public enum SubscriptionPeriod {
        MONTHLY,
        YEARLY,
        LIFE_TIME
    }

    public static boolean restoreDone = false;
    public static String monthlyProductId = "premium_subscription_monthly";
    public static String yearlyProductId = "premium_subscription_yearly";
    public static String lifetimeProductId = "premium_one_time_purchase";

    // Dynamic prices fetched from Google Play
    public static double monthlyPrice = 2.99;
    public static double yearlyMonthlyPrice = 0.99; // per month when billed yearly
    public static String monthlyPriceLabel = "$2.99";
    public static String monthlyFormattedPrice = "$2.99";
    public static String yearlyFormattedPrice = "$0.99";
    /**
     * The defaults agree with the sample per-month amount: 12 × 0.99 gives 11.88.
     */
    public static String yearlyTotalLabel = "$11.88";
    public static int yearlySavingsPercent = 50;
    public static String lifetimePriceLabel = "$14.99";

    /**
     * Updates the price fields from the product details returned by the billing client.
     * */
    public static void updatePricesFromPurchases(java.util.List<ProductDetails> purchases,
                                                 android.content.Context context) {
        // For each product the matching case takes the first offer's first pricing phase, and ids
        // matched by no case are ignored. List order matters: the yearly savings read monthlyPrice
        // as it stands when the yearly entry is reached.
        for (ProductDetails purchase : purchases) {
            ProductDetails.PricingPhase pricingPhase;
            switch (purchase.getProductId()) {
                case "photomo_monthly":
                    pricingPhase = purchase.getSubscriptionOfferDetails()
                            .get(0)
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0);
                    // Micros are millionths of the currency unit, so 2,990,000 gives 2.99. The
                    // label joins the currency code, the double as Java prints it, "/" and the
                    // month string; a whole amount prints as 3.0.
                    monthlyPrice = (double) pricingPhase.getPriceAmountMicros() / 1000000;
                    monthlyPriceLabel = pricingPhase.getPriceCurrencyCode() + " " + monthlyPrice + "/" + context.getString(R.string.month);
                    monthlyFormattedPrice = pricingPhase.getFormattedPrice();
                    break;
                case "photomo_yearly":
                    pricingPhase = purchase.getSubscriptionOfferDetails()
                            .get(0)
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0);
                    // The yearly total is spread over 12 months: 11,880,000 micros gives 11.88,
                    // then 0.99 per month. %.2f uses the default locale, so the decimal separator
                    // follows it.
                    yearlyMonthlyPrice = ((double) pricingPhase.getPriceAmountMicros() / 1000000) / 12;
                    yearlyFormattedPrice = pricingPhase.getPriceCurrencyCode() + " " + String.format("%.2f", yearlyMonthlyPrice) + "/" + context.getString(R.string.month);
                    yearlyTotalLabel = pricingPhase.getFormattedPrice();
                    // Compares the monthly price with the yearly per-month price: with 2.99 and
                    // 0.99, (2.99 − 0.99) × 100 / 2.99 ≈ 66.9, rounded to 67.
                    yearlySavingsPercent = (int) Math.round((monthlyPrice - yearlyMonthlyPrice) * 100 / monthlyPrice);
                    break;
                case "one_time_purchase":
                    // Lifetime takes Play's formatted one-time price as it is, with no parsing.
                    lifetimePriceLabel = purchase.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    break;
            }
        }
    }

    public static void saveProductDetails(java.util.List<ProductDetails> productDetails, android.content.Context context) {
        // Only forwards to updatePricesFromPurchases; nothing is kept beyond the price fields it
        // sets.
        updatePricesFromPurchases(productDetails, context);
    }

    /**
     * Returns four font asset names as a raw ArrayList, a new list per call.
     */
    public static ArrayList getFontKeys(){
        ArrayList keys = new ArrayList<String>();
        keys.add("fonts/SL4Vx44I0rVkjet8TzQf");
        keys.add("fonts/Dmef9Tf3tJyT3XMuFcnT");
        keys.add("fonts/MUQe1HOh8ebIcEVlpDjT");
        keys.add("fonts/HRFWY9YWvslJpTD4ScR3");
        return keys;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable is
        // thrown. The declared RuntimeException return lets callers write throw sneakyThrow(...),
        // so the compiler sees that path end.
        throw (T) thrown;
    }
}
