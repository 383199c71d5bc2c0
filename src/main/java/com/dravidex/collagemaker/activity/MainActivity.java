/*
 * Home screen that routes the user into the collage, batch, template and editor flows and manages
 * premium purchases, ads and ad consent. onCreate loads the stored premium state and consent
 * level, asks for consent info, builds and connects the billing client, and fetches remote flags
 * whose success or failure leads to startAdsAndConsent. Once billing connects, Q1 queries product
 * details and owned purchases; each purchase callback writes premium state through PrefsHelper,
 * and V1 then reloads it and updates the premium views. The static adConsentLevel and
 * consentNeeded are shared with the consent listeners, and onResume re-checks purchases and may
 * show the app-open ad.
 */
package com.dravidex.collagemaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dravidex.collagemaker.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.assets.AppConfig;
import app.assets.ImageUtils;
import app.assets.PrefsHelper;
import app.assets.SubscriptionDialog;

public class MainActivity extends BaseActivity {

    /**
     * Consent choice: 1 is non-personalized and 2 is personalized, as ConsentFormHandler sets
     * them. 3 means no choice is recorded, which keeps ads off in startAdsAndConsent while consent
     * is needed. onCreate overwrites it from preferences.
     */
    public static int adConsentLevel = 3;
    /**
     * Set by ConsentInfoListener when the consent-info request returns; false until then.
     */
    public static boolean consentNeeded;
    ConsentForm consentForm;
    BillingClient billingClient;
    /**
     * Dialog from the last premium-button click; W1 switches it to the success state if it is
     * still showing.
     */
    SubscriptionDialog billingManager;
    LottieAnimationView subscribedAnimation;
    LinearLayout subscribeLayout, subscribedLayout;
    /**
     * The loaded app-open ad, or null after a failed load, set through setAdLoader.
     */
    private AppOpenAd adLoader;
    /**
     * Next interstitial to show: loadInterstitial fills it and showInterstitial consumes it once.
     */
    private InterstitialAd interstitialAd;
    /**
     * Entry button the user last tapped; it is replayed after the gallery permission is granted
     * and then cleared.
     */
    private View pendingEntry;
    private static final int GALLERY_PERMISSION_REQUEST = 10;

    /**
     * Product details from the latest queries. Each result replaces the list, and launchPurchase
     * reads it by position.
     */
    List inAppProductDetails = new ArrayList<>();
    List subscriptionProductDetails = new ArrayList<>();
    SubscriptionDialog.SubscriptionListener purchaseListener = new SubscriptionDialog.SubscriptionListener() {
        @Override
        public BillingResult launchPurchase(String purchaseItemId) {
            // Subscriptions are picked by position, index 0 for monthly and 1 for yearly, and only
            // when exactly two details were returned; the lifetime item needs exactly one. Any
            // other count, or an unknown id, falls through to the error path.
            switch (purchaseItemId) {
                case "photomo_monthly":
                    if (subscriptionProductDetails.size() == 2)
                        return P1((ProductDetails) subscriptionProductDetails.get(0));
                    break;
                case "photomo_yearly":
                    if (subscriptionProductDetails.size() == 2)
                        return P1((ProductDetails) subscriptionProductDetails.get(1));
                    break;
                case "one_time_purchase":
                    if (inAppProductDetails.size() == 1)
                        return P1((ProductDetails) inAppProductDetails.get(0));
                    break;
            }

            // With no matching details it records a non-fatal report naming the item id and
            // rebuilds the billing client through p1, so details are queried again after setup. It
            // then asks the user to retry and returns null instead of a launch result.
            FirebaseCrashlytics.getInstance().setCustomKey("LaunchPurchase", "Product List Empty, Purchase Item Id: " + purchaseItemId);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("LaunchPurchase Problem"));
            p1();

            ImageUtils.showToastOnUiThread(MainActivity.this, getString(R.string.try_again_purchasing_contact), Toast.LENGTH_LONG);
            return null;
        }

        @Override
        public void onDialogClosed(boolean purchaseSuccessful, SubscriptionDialog.DialogMode dialogMode) {
            // Premium state is reloaded and redrawn whether or not the purchase went through.
            V1();
        }
    };
    String logTag = "Sample Studio";

    /**
     * The list is replaced rather than appended to, so a repeat query after a reconnect still
     * leaves the two entries launchPurchase checks for. The result code is not checked, and the
     * list is also persisted through AppConfig.saveProductDetails.
     */
    private void handleSubscriptionDetails(BillingResult billingResult, List list) {
        Log.v("prodDetailsList", list.toString());
        subscriptionProductDetails = new ArrayList<>();
        subscriptionProductDetails.addAll(list);
        AppConfig.saveProductDetails(list, getApplicationContext());
    }

    /**
     * Same as for subscriptions, for the single lifetime item.
     */
    private void handleInAppDetails(BillingResult billingResult, List list) {
        Log.v("prodDetailsListInApp", list.toString());
        inAppProductDetails = new ArrayList<>();
        inAppProductDetails.addAll(list);
        AppConfig.saveProductDetails(list, getApplicationContext());
    }

    /**
     * Handles the owned-subscriptions query from Q1. Only the first product of each purchase is
     * read; if both ids are owned, monthly (plan 0) wins over yearly (plan 1). With neither owned
     * the stored state is left as it was, and a non-zero result code also skips the view refresh.
     */
    private void checkSubscriptionPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.getProducts().get(0));
            }
            if (productIds.contains("photomo_monthly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 0);
            } else if (productIds.contains("photomo_yearly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 1);
            }
            V1();
        }
    }

    /**
     * A lifetime purchase stores plan 2. Subscription and in-app results are saved separately, so
     * the plan left stored comes from whichever callback runs last.
     */
    private void checkInAppPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.getProducts().get(0));
            }
            if (productIds.contains("one_time_purchase")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 2);
            }
            V1();
        }
    }

    /**
     * Only a successful fetch is activated; the show_extra_ads flag is then persisted before ads
     * start. The activate listener runs whether or not activation succeeded. A failed fetch
     * reaches startAdsAndConsent through onRemoteConfigFailed instead.
     */
    private void handleRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Task task) {
        if (task.isSuccessful()) {
            remoteConfig.activate().addOnCompleteListener(this, activateTask -> {
                boolean showExtraAds = remoteConfig.getBoolean("show_extra_ads");
                PrefsHelper.saveShowExtraAds(getApplicationContext(), showExtraAds);
                startAdsAndConsent();
            });
        }
    }

    /**
     * Called from onResume's purchase re-query, with the same rules as checkInAppPurchases.
     */
    private void refreshInAppPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.getProducts().get(0));
            }
            if (productIds.contains("one_time_purchase")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 2);
            }
            V1();
        }
    }

    /**
     * Called from onResume's purchase re-query, with the same rules as checkSubscriptionPurchases.
     */
    private void refreshSubscriptionPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.getProducts().get(0));
            }
            if (productIds.contains("photomo_monthly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 0);
            } else if (productIds.contains("photomo_yearly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 1);
            }
            V1();
        }
    }

    /**
     * Reads AppConfig.premiumActive; V1 reloads the stored premium state just before posting this.
     * Premium users see the subscribed layout with its animation playing, others the subscribe
     * button.
     */
    private void updatePremiumViews() {
        if (AppConfig.premiumActive) {
            subscribeLayout.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.VISIBLE);
            subscribedAnimation = (LottieAnimationView) findViewById(R.id.btnPremiumSubscribedAnimation);
            subscribedAnimation.playAnimation();
        } else {
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only logs a successful acknowledgement; W1 has already granted premium before this arrives.
     */
    private void handleAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Log.d(logTag, "Purchase Acknowledged" + (String) purchase.getProducts().get(0));
        }
    }

    /**
     * Purchases-updated listener of the billing client. A null list or a non-zero code is ignored.
     * Each purchase not yet acknowledged is acknowledged and granted through W1, while
     * acknowledged ones are left to the purchase queries.
     */
    private void acknowledgePendingPurchases(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                if (!purchase.isAcknowledged()) {
                    Log.d(logTag, "verifyAcknowledgePurchase call #1");
                    W1(purchase);
                }
            }
        }
    }

    private void onCollageButtonClick(View view) {
        if (hasGalleryPermission()) {
            // Clearing the flag before leaving stops onResume from showing the app-open ad when
            // the user comes back from the picker.
            AppConfig.resumeAdPending = false;
            openPhotoPicker(10001);
            if (AppConfig.shouldShowInterstitial()) {
                showInterstitial(this);
            }
        } else {
            // Nothing opens here; the permission result replays this tap through pendingEntry.
            requestGalleryPermission();
        }
    }

    /**
     * Same flow as the collage button, but it opens the batch chooser screen instead of the
     * picker.
     */
    private void onBatchButtonClick(View view) {
        if (hasGalleryPermission()) {
            AppConfig.resumeAdPending = false;
            startActivity(new Intent(this, BatchPhotoChooserActivity.class));
            if (AppConfig.shouldShowInterstitial()) {
                showInterstitial(this);
            }
        } else {
            requestGalleryPermission();
        }
    }

    /**
     * No permission check is made here, because openPhotoPicker requests the permission and
     * returns when it is missing.
     */
    private void onTemplateButtonClick(View view) {
        AppConfig.resumeAdPending = false;
        openPhotoPicker(10002);
        if (AppConfig.shouldShowInterstitial()) {
            showInterstitial(this);
        }
    }

    /**
     * Picks one photo; onActivityResult forwards it to PhotoEditorActivity.
     */
    private void onEditorButtonClick(View view) {
        AppConfig.resumeAdPending = false;
        openPhotoPicker(10003);
        if (AppConfig.shouldShowInterstitial()) {
            showInterstitial(this);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onAdsInitialized(InitializationStatus status) {
        // No action needed.
    }

    private void onRemoteConfigFailed(Exception exception) {
        startAdsAndConsent();
    }

    /**
     * The dialog is kept so that W1 can show the success state after a purchase.
     */
    private void onPremiumButtonClick(View view) {
        billingManager = SubscriptionDialog.newInstance(this, purchaseListener, SubscriptionDialog.DialogMode.AFTER_EU_CONSENT);
    }

    private void onPremiumActiveClick(View view) {
        ImageUtils.showToastOnUiThread(this, getString(R.string.photomo_premium_subscription_active), Toast.LENGTH_SHORT);
    }

    // Photo picker: 10001 several photos (collage), 10002 one photo (template), 10003 one photo (editor).
    private void openPhotoPicker(int requestCode) {
        // Without permission it requests one and stops; onRequestPermissionsResult replays the
        // tapped button.
        if (!hasGalleryPermission()) {
            requestGalleryPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is allowed only for the collage request 10001.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == 10001);
        startActivityForResult(intent, requestCode);
    }

    // Static entry points forwarding to the private handlers above.
    public static void dispatchPremiumActiveClick(MainActivity activity, View view) {
        activity.onPremiumActiveClick(view);
    }

    public static void dispatchAdsInitialized(InitializationStatus status) {
        onAdsInitialized(status);
    }

    public static void dispatchTemplateButtonClick(MainActivity activity, View view) {
        activity.onTemplateButtonClick(view);
    }

    public static void dispatchSubscriptionDetails(MainActivity activity, BillingResult billingResult, List list) {
        activity.handleSubscriptionDetails(billingResult, list);
    }

    public static void dispatchBatchButtonClick(MainActivity activity, View view) {
        activity.onBatchButtonClick(view);
    }

    public static void dispatchAcknowledgeResult(MainActivity activity, Purchase purchase, BillingResult billingResult) {
        activity.handleAcknowledgeResult(purchase, billingResult);
    }

    public static void dispatchExitConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        activity.onExitConfirmed(dialog, which);
    }

    public static void dispatchSubscriptionPurchaseCheck(MainActivity activity, BillingResult billingResult, List list) {
        activity.checkSubscriptionPurchases(billingResult, list);
    }

    public static void dispatchPremiumButtonClick(MainActivity activity, View view) {
        activity.onPremiumButtonClick(view);
    }

    public static void dispatchEditorButtonClick(MainActivity activity, View view) {
        activity.onEditorButtonClick(view);
    }

    public static void dispatchRemoteConfigFailed(MainActivity activity, Exception exception) {
        activity.onRemoteConfigFailed(exception);
    }

    public static void dispatchSubscriptionPurchaseRefresh(MainActivity activity, BillingResult billingResult, List list) {
        activity.refreshSubscriptionPurchases(billingResult, list);
    }

    public static void dispatchInAppPurchaseRefresh(MainActivity activity, BillingResult billingResult, List list) {
        activity.refreshInAppPurchases(billingResult, list);
    }

    public static void dispatchInAppPurchaseCheck(MainActivity activity, BillingResult billingResult, List list) {
        activity.checkInAppPurchases(billingResult, list);
    }

    public static void dispatchPendingPurchases(MainActivity activity, BillingResult billingResult, List list) {
        activity.acknowledgePendingPurchases(billingResult, list);
    }

    public static void dispatchPremiumViewsUpdate(MainActivity activity) {
        activity.updatePremiumViews();
    }

    public static void dispatchRemoteConfigFetched(MainActivity activity, FirebaseRemoteConfig remoteConfig, Task task) {
        activity.handleRemoteConfigFetched(remoteConfig, task);
    }

    public static void dispatchExitCancelled(DialogInterface dialog, int which) {
        onExitCancelled(dialog, which);
    }

    public static void dispatchCollageButtonClick(MainActivity activity, View view) {
        activity.onCollageButtonClick(view);
    }

    public static void dispatchInAppDetails(MainActivity activity, BillingResult billingResult, List list) {
        activity.handleInAppDetails(billingResult, list);
    }

    /**
     * Package-level so AdLoadCallback can set the private ad field.
     */
    static void setAdLoader(MainActivity activity, AppOpenAd ad) {
        activity.adLoader = ad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSettings();
        setContentView(R.layout.activity_main);

        subscribeLayout = findViewById(R.id.subscribeLayout);
        subscribedLayout = findViewById(R.id.subscribedLayout);
        // Each entry button stores itself in pendingEntry before dispatch so it can be clicked
        // again after a permission grant.
        findViewById(R.id.btnCollage).setOnClickListener(v -> {
            pendingEntry = v;
            dispatchCollageButtonClick(this, v);
        });
        findViewById(R.id.btnBatch).setOnClickListener(v -> {
            pendingEntry = v;
            dispatchBatchButtonClick(this, v);
        });
        findViewById(R.id.btnTemplate).setOnClickListener(v -> {
            pendingEntry = v;
            dispatchTemplateButtonClick(this, v);
        });
        findViewById(R.id.btnEditor).setOnClickListener(v -> {
            pendingEntry = v;
            dispatchEditorButtonClick(this, v);
        });
        subscribeLayout.setOnClickListener(v -> dispatchPremiumButtonClick(this, v));
        subscribedLayout.setOnClickListener(v -> dispatchPremiumActiveClick(this, v));

        AppConfig.filesDirPath = getFilesDir().getAbsolutePath();
        AppConfig.fontCachePath = Locale.getDefault().getLanguage();
        // Message texts that the tool dialogs show under these names.
        AppConfig.tempDownloadPath = getString(R.string.foreground_cant_separated);
        AppConfig.tempStickerPath = getString(R.string.photo_categories_connection_problem_toast);
        AppConfig.cachedFontPath = getString(R.string.unable_to_fetch_data);

        // The stored premium state, consent level and extra-ads flag are loaded before the async
        // consent, billing and remote-config work below starts, since startAdsAndConsent reads
        // them.
        PrefsHelper.loadPremiumState(getApplicationContext());
        adConsentLevel = PrefsHelper.getAdConsentLevel(getApplicationContext());
        AppConfig.showExtraAds = PrefsHelper.getShowExtraAds(getApplicationContext());

        // Asynchronous: the listener sets consentNeeded when the result returns.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.consent_publisher_id)},
                new ConsentInfoListener(this, consentInformation));

        // Builds and connects billing; a successful setup triggers Q1.
        p1();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The complete listener fires on any outcome but acts only on success, and the failure
        // listener covers the other case, so startAdsAndConsent runs once per fetch.
        remoteConfig.fetch()
                .addOnCompleteListener(this, task -> dispatchRemoteConfigFetched(this, remoteConfig, task))
                .addOnFailureListener(e -> dispatchRemoteConfigFailed(this, e));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Premium views are refreshed once the layout is set up.
        V1();
    }

    /**
     * Each call builds a new billing client whose purchase updates go to
     * acknowledgePendingPurchases, then starts its connection through r1.
     */
    void p1() {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> dispatchPendingPurchases(this, billingResult, purchases))
                .build();
        r1();
    }

    void r1() {
        billingClient.startConnection(new BillingSetupListener(this));
    }

    // After the remote flags, either way: start the ads for free users whose consent allows it.
    private void startAdsAndConsent() {
        // Ads start only for free-tier users, and only if consent is not needed or a level is
        // recorded. Example: with consentNeeded true and level 3, ads stay off, and an UNKNOWN
        // status loads the form. After the user picks non-personalized, level 1 is saved and the
        // next launch starts ads.
        if (AppConfig.isFreeTier() && (!consentNeeded || adConsentLevel != 3)) {
            MobileAds.initialize(this, MainActivity::dispatchAdsInitialized);
            AppConfig.adsEnabled = true;
            // AdLoadCallback stores the app-open result so onResume can show it.
            AppOpenAd.load(this, getString(R.string.admob_app_open_id), new AdRequest.Builder().build(), new AdLoadCallback(this));
            loadInterstitial(this);
        }
        if (consentNeeded && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.UNKNOWN) {
            loadConsentForm();
        }
    }

    /**
     * A malformed privacy-policy URL returns without building a form. The form offers
     * personalized, non-personalized and ad-free choices; ConsentFormHandler shows it once loaded
     * and records the choice.
     */
    private void loadConsentForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormHandler(this))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app-open ad shows only when the flag is still set, an ad is loaded and the user is
        // on the free tier. Entry buttons clear the flag and this line resets it, so the first
        // resume after an entry flow skips the ad and later resumes may show it.
        if (AppConfig.resumeAdPending && adLoader != null && AppConfig.isFreeTier()) {
            adLoader.show(this);
        }
        AppConfig.resumeAdPending = true;
        // Purchases are re-queried on every resume once billing is connected, so premium views
        // follow purchase changes made outside this screen.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (billingResult, list) -> dispatchSubscriptionPurchaseRefresh(this, billingResult, list));
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (billingResult, list) -> dispatchInAppPurchaseRefresh(this, billingResult, list));
        }
    }

    @Override
    public void onDestroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Runs after each successful billing setup. The two product-details queries feed
     * launchPurchase, and the two owned-purchase queries update premium state. All four are
     * asynchronous and report back independently.
     */
    void Q1() {
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                        product("photomo_monthly", "subs"), product("photomo_yearly", "subs"))).build(),
                (billingResult, list) -> dispatchSubscriptionDetails(this, billingResult, list));
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                        product("one_time_purchase", "inapp"))).build(),
                (billingResult, list) -> dispatchInAppDetails(this, billingResult, list));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                (billingResult, list) -> dispatchSubscriptionPurchaseCheck(this, billingResult, list));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (billingResult, list) -> dispatchInAppPurchaseCheck(this, billingResult, list));
    }

    private static QueryProductDetailsParams.Product product(String productId, String productType) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build();
    }

    private String galleryPermission() {
        // From API level 33 the media-images read permission is used; older versions use
        // external-storage read.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public boolean hasGalleryPermission() {
        return ContextCompat.checkSelfPermission(this, galleryPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestGalleryPermission() {
        ActivityCompat.requestPermissions(this, new String[]{galleryPermission()}, GALLERY_PERMISSION_REQUEST);
    }

    // The user chose "ad-free" in the consent form: ads stay non-personalized unless premium is bought.
    public void onAdFreeChosen() {
        adConsentLevel = 1;
        PrefsHelper.saveAdConsentLevel(getApplicationContext(), adConsentLevel);
        dispatchPremiumButtonClick(this, null);
    }

    /**
     * Shows a cached ad at most once, then always starts loading the next one; with none cached it
     * only loads.
     */
    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        }
        loadInterstitial(activity);
    }

    /**
     * Reloads stored premium state, then updates the views on the UI thread whichever thread the
     * caller is on.
     */
    public void V1() {
        PrefsHelper.loadPremiumState(getApplicationContext());
        runOnUiThread(() -> dispatchPremiumViewsUpdate(this));
    }

    /**
     * Acknowledges asynchronously and grants premium at once without waiting for that result. The
     * plan comes from the first product id: yearly gives 1, lifetime gives 2, and monthly or any
     * other id gives 0. For example, one_time_purchase stores true with plan 2.
     */
    void W1(Purchase purchase) {
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> dispatchAcknowledgeResult(this, purchase, billingResult));
        int plan = 0; // 0 monthly, 1 yearly, 2 lifetime
        switch (purchase.getProducts().get(0)) {
            case "photomo_yearly":
                plan = 1;
                break;
            case "one_time_purchase":
                plan = 2;
                break;
        }
        PrefsHelper.savePremiumState(getApplicationContext(), true, plan);
        V1();
        // The success view appears only if the dialog from the last premium click is still on
        // screen.
        if (billingManager != null && billingManager.getDialog() != null && billingManager.getDialog().isShowing()) {
            billingManager.showSuccess(plan);
        }
    }

    public void loadInterstitial(Activity activity) {
        // AppConfig.shouldLoadAds gates every interstitial load.
        if (!AppConfig.shouldLoadAds()) {
            return;
        }
        InterstitialAd.load(activity, getString(R.string.admob_inter_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; yes finishes the activity and no only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dispatchExitConfirmed(this, dialog, which))
                .setNegativeButton(android.R.string.no, MainActivity::dispatchExitCancelled)
                .show();
    }

    /**
     * The lifetime item uses its one-time offer token and subscriptions use their first
     * subscription offer. The returned result reflects only the launch; the purchase itself
     * arrives later at acknowledgePendingPurchases.
     */
    BillingResult P1(ProductDetails productDetails) {
        String offerToken;
        if (productDetails.getProductId().equals("one_time_purchase")) {
            offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
        } else {
            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build())).build();
        return billingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The collage (10001) and template (10002) editors are not part of this code.
        if (requestCode == 10003 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, PhotoEditorActivity.class);
            intent.putExtra("SELECTED_PHOTO", data.getData());
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tapped entry is replayed only when the gallery permission was granted. pendingEntry
        // is cleared after every result, so a later grant cannot re-fire an old tap.
        if (requestCode == GALLERY_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingEntry != null) {
            pendingEntry.performClick();
        }
        pendingEntry = null;
    }
}
