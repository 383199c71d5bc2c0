/*
 * Displays a saved image and offers actions on it: open it in a viewer, share it, set it as
 * wallpaper, or start a new one. It also asks for a store rating and sells premium plans through
 * Google Play Billing. onCreate reads the image path from the "path" extra, wires the buttons and
 * starts a billing connection. Once connected, the product details it loads fill two lists, which
 * the SubscriptionDialog listener reads when the user picks a plan. New purchases are acknowledged
 * and stored through PrefsHelper.setPremiumPlan, and each onResume queries owned purchases again
 * to restore the plan. Free-tier users also get an interstitial ad that is shown as soon as it
 * loads.
 */
package com.dravidex.collagemaker.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.assets.AppConfig;
import app.assets.ImageUtils;
import app.assets.PrefsHelper;
import app.assets.SubscriptionDialog;

public class SaveActivity
extends BaseActivity
implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Built in initBillingClient and built again after a failed purchase launch; onDestroy ends
     * and nulls it. onResume calls it without a null check, so it must exist by then.
     */
    BillingClient billingClient;
    /**
     * Holds the most recent dialog from launchPurchaseFlow; handlePurchase reports success through
     * it only while its dialog is showing.
     */
    SubscriptionDialog purchaseDialog;
    /**
     * Set only when an ad loads and cleared when loading fails; loadInterstitialAd requests a new
     * ad only while this is null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Raw list of ProductDetails for the one-time product, replaced wholesale in
     * onInAppDetailsLoaded; a purchase launch needs exactly one entry here.
     */
    List inAppProductDetails = new ArrayList();
    /**
     * Raw list of subscription ProductDetails, replaced in onSubsDetailsLoaded. A launch needs
     * exactly two entries and reads index 0 as monthly and index 1 as yearly, so it relies on the
     * order the query returns.
     */
    List subsProductDetails = new ArrayList();
    /**
     * Log tag used for the purchase acknowledgement messages.
     */
    String logTag = "Dravidex Motion";
    /**
     * Set once in onCreate from the "path" extra; the preview, openImage and getFileUri all read
     * it.
     */
    private File imageFile;

    /**
     * Shows the rating panel with a random Lottie animation until the user has rated. On every
     * tenth recorded launch it also opens RateDialog, then records this launch. Any exception is
     * caught and printed, so a failure here does not abort onCreate.
     */
    private void setupRateRequest() {
        try {
            if (!PrefsHelper.isRated(getApplicationContext())) {
                findViewById(R.id.rate_request_layout).setVisibility(View.VISIBLE);

                RatingBar rateStars = findViewById(R.id.rb_stars);

                rateStars.setOnRatingBarChangeListener(this);

                // nextInt(3) returns 0 to 2, and adding 1 gives 1 to 3, one value per case below;
                // for example, 1 picks the first file. The initial value of anim covers the switch
                // in case no case matches.
                int lottieStyle = new Random().nextInt(3 - 1 + 1) + 1;
                String anim = "r6847-cha-chan-love.zip";

                switch (lottieStyle) {
                    case 1:
                        anim = "r6847-cha-chan-love.zip";

                        break;
                    case 2:
                        anim = "r17008-loveduck.zip";

                        break;
                    case 3:
                        anim = "r37359-love-it.zip";

                        break;
                }


                LottieAnimationView animationView = findViewById(R.id.animation_view);
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // The asset path is prefixed with the "anim/" folder, so each zip named above must
                // exist under assets/anim.
                animationView.setAnimation("anim/" + anim);
                animationView.playAnimation();


            } else {
                findViewById(R.id.rate_request_layout).setVisibility(View.GONE);
            }

            // Three conditions must all hold: not yet rated, a launch count that is a multiple of
            // 10, and a count above zero. A count of 10 or 20 shows the dialog; 15 does not. 0
            // also divides by 10 evenly, but the third condition excludes it.
            if (!PrefsHelper.isRated(getApplicationContext()) && ((PrefsHelper.getLaunchCount(getApplicationContext()) % 10) == 0) && !(PrefsHelper.getLaunchCount(getApplicationContext()) <= 0)) {
                rating.RateDialog.show(this, null);
            }
            // Recording comes after the check, so the check sees the count as it stood before this
            // visit.
            PrefsHelper.recordLaunch(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Routes every action button to onClick. Each single-app share button is then hidden when
     * isPackageInstalled reports its package missing or disabled. The back, new, wallpaper and
     * generic share buttons always stay visible.
     */
    private void setupShareButtons() {
        findViewById(R.id.btnBackShare).setOnClickListener(this);
        findViewById(R.id.btn_new).setOnClickListener(this);
        findViewById(R.id.btnWallpaper).setOnClickListener(this);
        findViewById(R.id.btnShareMore).setOnClickListener(this);
        findViewById(R.id.btnInstagram).setOnClickListener(this);
        findViewById(R.id.btnFacebook).setOnClickListener(this);
        findViewById(R.id.btnWhatsApp).setOnClickListener(this);
        findViewById(R.id.btnTwitter).setOnClickListener(this);
        findViewById(R.id.btnGmail).setOnClickListener(this);
        findViewById(R.id.btnMessenger).setOnClickListener(this);

        if (!isPackageInstalled(this,AppConfig.facebookPackage)) {
            findViewById(R.id.btnFacebook).setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this,AppConfig.instagramPackage)) {
            findViewById(R.id.btnInstagram).setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this,AppConfig.messengerPackage)) {
            findViewById(R.id.btnMessenger).setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this,AppConfig.whatsappPackage)) {
            findViewById(R.id.btnWhatsApp).setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this,AppConfig.twitterPackage)) {
            findViewById(R.id.btnTwitter).setVisibility(View.GONE);
        }
        if (!isPackageInstalled(this,AppConfig.gmailPackage)) {
            findViewById(R.id.btnGmail).setVisibility(View.GONE);
        }


        // Loads the heading font from the assets fonts folder; a missing file makes
        // createFromAsset throw here during onCreate.
        Typeface custom_font = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Black.ttf");
        ((TextView) findViewById(R.id.share_text)).setTypeface(custom_font);

    }

    /**
     * The launching intent must carry a "path" string extra naming the saved image. The extras are
     * read without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.applyWindowSettings();
        setContentView(R.layout.activity_save);

        if (AppConfig.isFreeTier()) {
            // Only free-tier users request an ad; premium users never start a load.
            loadInterstitialAd();
        }

        Bundle extras = getIntent().getExtras();
        String mPath = extras.getString("path");

        // The preview is loaded from this file, and every later open, share and wallpaper action
        // reuses it.
        imageFile = new File(mPath);
        Glide.with(getApplicationContext()).load(imageFile).into((ImageView) findViewById(R.id.previewStylishImage));

        LinearLayout imgFinalContainer = findViewById(R.id.img_final_container);
        // Tapping the preview opens the full image in an external viewer via openImage.
        imgFinalContainer.setOnClickListener(v -> openImage(v));

        // Make the container square once it has been measured.
        imgFinalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the layout is done, we need to remove the listener.
                // Otherwise, this method will be called every time the layout changes.
                imgFinalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Now set the new height (here I'm setting it to match the width).
                int width = imgFinalContainer.getMeasuredWidth();
                // The container's height is set to its measured width; a container measured at
                // 1080 px wide becomes 1080 px tall.
                ViewGroup.LayoutParams layoutParams = imgFinalContainer.getLayoutParams();
                layoutParams.height = width;
                imgFinalContainer.setLayoutParams(layoutParams);
            }
        });

        // Attaching the bounce animation with setAnimation makes it run when the container is next
        // drawn.
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        imgFinalContainer.setAnimation(shake);
        setupShareButtons();
        setupRateRequest();

        // Billing starts before the button update, so the premium button first reflects the stored
        // AppConfig state. The purchase queries update it again later.
        initBillingClient();
        updatePremiumButton();
        findViewById(R.id.btnPremium).setOnClickListener(v -> onPremiumClick(v));
    }

    /**
     * The connection is ended only if it is ready, and the field is then nulled. The null also
     * stops the reconnect loop in startBillingConnection, which checks for null before
     * reconnecting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        // Only the menu item with this numeric id closes the screen; any other item is passed to
        // the superclass.
        if (paramMenuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Any rating change, at any star count, marks the app as rated and sends the user to its store
     * page. The market: link is tried first. If no app handles that scheme, the https page is
     * opened, but only when some activity can resolve it.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

        PrefsHelper.setRatedStatus(getApplicationContext(), true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Both owned-purchase queries run again each time the screen resumes, so premium status is
     * restored after returning from a purchase or another screen. Any exception is rethrown
     * unchecked.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Subscription and in-app results arrive on separate callbacks, in no fixed order.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    (billingResult, list) -> onSubsPurchasesQueried(billingResult, list));
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    (billingResult, list) -> onInAppPurchasesQueried(billingResult, list));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    @SuppressLint({"WrongConstant", "NonConstantResourceId"})
    public void onClick(View view) {
        Intent intent;
        if (view != null) {
            switch (view.getId()) {
                case R.id.btnBackShare:
                    super.onBackPressed();
                    break;
                case R.id.btnFacebook:
                    shareToPackage(AppConfig.facebookPackage);
                    break;
                case R.id.btnInstagram:
                    shareToPackage(AppConfig.instagramPackage);
                    break;
                case R.id.btnMessenger:
                    shareToPackage(AppConfig.messengerPackage);
                    break;
                case R.id.btnWhatsApp:
                    shareToPackage(AppConfig.whatsappPackage);
                    break;
                case R.id.btnTwitter:
                    shareToPackage(AppConfig.twitterPackage);
                    break;
                case R.id.btnGmail:
                    shareToPackage(AppConfig.gmailPackage);
                    break;
                case R.id.btnShareMore:
                    // Builds a generic SEND intent that carries the content URI both as data and
                    // as the stream extra. The MIME type comes from the content resolver, and the
                    // chooser opens only if some activity can handle the intent.
                    Uri uri = getFileUri();
                    if (uri != null) {
                        try {
                            intent = new Intent();
                            intent.setAction("android.intent.action.SEND");
                            intent.addFlags(1);
                            intent.setDataAndType(uri, getContentResolver().getType(uri));
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(intent, "Choose an app"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // getFileUri returns null when the image file no longer exists; the user
                        // is then told through a snackbar.
                        ImageUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.toast_3));
                    }
                    break;
                case R.id.btnWallpaper:
                    uri = getFileUri();
                    if (uri != null) {
                        try {
                            // ATTACH_DATA offers the image to apps that can use it, such as a
                            // wallpaper setter, through a "Use as" chooser.
                            intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(uri, getContentResolver().getType(uri));
                            intent.setFlags(1);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(intent, "Use as"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ImageUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.toast_4));
                    }
                    break;
                case R.id.btn_new:
                    try {
                        // Returns to MainActivity with the flag set here, so a new collage can be
                        // started.
                        intent = new Intent(this, MainActivity.class);
                        intent.setFlags(67108864);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * If the target app is installed, sends the image straight to it with a SEND intent restricted
     * to that package. Otherwise it shows a snackbar and opens that package's store page. Any
     * failure, such as no activity to handle the intent, is only printed.
     */
    public void shareToPackage(String packageName) {
        Uri uri;
        Intent intent;
        if (isPackageInstalled(this,packageName)) {
            uri = getFileUri();
            if (uri != null) {
                try {
                    intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.addFlags(1);
                    intent.setDataAndType(uri, getContentResolver().getType(uri));
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.setPackage(packageName);
                    // Unlike the generic share, this does not check resolveActivity first; a
                    // missing handler ends in the catch below.
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ImageUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.toast_3));
            }
        } else {
            try {
                ImageUtils.showSnackbar(findViewById(android.R.id.content), getString(R.string.toast_5));
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Builds the client with pending purchases enabled. Its update listener sends every purchase
     * change to acknowledgePurchases. Connecting right away lets product details load as soon as
     * setup succeeds.
     */
    void initBillingClient() {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> acknowledgePurchases(billingResult, purchases);
        billingClient = BillingClient
                .newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        startBillingConnection();
    }

    /**
     * Product details are queried only when setup returns OK. A disconnect reconnects through this
     * same method, which stops once billingClient is null.
     */
    void startBillingConnection() {
        if (billingClient != null) {
            billingClient.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                                queryProductDetails();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            startBillingConnection();
                        }
                    });
        }
    }

    /**
     * Runs two asynchronous queries: one for the monthly and yearly subscriptions, one for the
     * single in-app product. Each fills its own list on its own callback.
     */
    void queryProductDetails() {
        ImmutableList<QueryProductDetailsParams.Product> subsProductList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("photomo_monthly") // productId as defined in the
                                // Google Play Console.
                                .setProductType("subs") // ProductType.SUBS = "subs"
                                .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("photomo_yearly")
                                .setProductType("subs")
                                .build());

        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(subsProductList).build(),
                (billingResult, list) -> onSubsDetailsLoaded(billingResult, list));

        // Query for in-app product details
        ImmutableList<QueryProductDetailsParams.Product> inAppProductList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("one_time_purchase") // productId as defined in the
                                // Google Play Console.
                                .setProductType("inapp") // ProductType.INAPP = "inapp"
                                .build());
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(inAppProductList).build(),
                (billingResult, list) -> onInAppDetailsLoaded(billingResult, list));
    }

    /**
     * A purchase needs an offer token. For the one-time product it comes from the one-time offer
     * details; for a subscription the first offer in the list (index 0) is used. The returned
     * result only reports whether the flow launched; the purchase itself arrives later through
     * acknowledgePurchases.
     */
    BillingResult launchBillingFlow(ProductDetails productDetail) {
        String offerToken = "";

        if (productDetail.getProductId().equals("one_time_purchase")) {
            offerToken = productDetail.getOneTimePurchaseOfferDetails().getOfferToken();
        } else {
            offerToken = ((ProductDetails.SubscriptionOfferDetails) productDetail.getSubscriptionOfferDetails().get(0)).getOfferToken();
        }

// Set the newly updated ProductDetailsParams to your BillingFlowParams object
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetail)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build());
// Launch the billing flow
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        return billingResult;
    }

    /**
     * Replaces the subscription list with whatever came back, whatever the response code, then
     * passes the details to AppConfig so it can update the displayed prices.
     */
    private void onSubsDetailsLoaded(BillingResult queryProductDetailsResult, List<ProductDetails> productDetailsList) {

        Log.v("prodDetailsList", productDetailsList.toString());

        subsProductDetails = new ArrayList();
        subsProductDetails.addAll(productDetailsList);

        AppConfig.updatePricesFromPurchases(productDetailsList, getApplicationContext());
    }

    /**
     * Same as the subscription handler, for the one-time product list.
     */
    private void onInAppDetailsLoaded(BillingResult queryProductDetailsResult, List<ProductDetails> productDetailsList) {

        Log.v("prodDetailsListInApp", productDetailsList.toString());

        inAppProductDetails = new ArrayList();
        inAppProductDetails.addAll(productDetailsList);

        AppConfig.updatePricesFromPurchases(productDetailsList, getApplicationContext());
    }

    /**
     * Wraps the image in a content URI under the app's FileProvider authority and opens it with
     * ACTION_VIEW and a read grant. It opens only if some viewer can resolve the intent; any
     * exception is printed.
     */
    private void openImage(View view) {
        try {
            Intent openIntent = new Intent();
            openIntent.setAction(Intent.ACTION_VIEW);
            Uri resultFileUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.dravidex.collagemaker.provider", imageFile);

            openIntent.setDataAndType(resultFileUri, "image/*");
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (openIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(openIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges asynchronously but grants premium at once, without waiting for the result. The
     * plan comes from the purchase's first product id. For example, "photomo_yearly" gives plan 1;
     * an unknown id keeps the default 0.
     */
    void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                (billingResult) -> onPurchaseAcknowledged(purchase, billingResult));


        int plan = 0;
        String prodId = (String) (purchase.getProducts().get(0));
        switch (prodId) {
            case "photomo_monthly":
                plan = 0;
                break;
            case "photomo_yearly":
                plan = 1;
                break;
            case "one_time_purchase":
                plan = 2;
                break;
        }
        PrefsHelper.setPremiumPlan(this.getApplicationContext(), true, plan); // 0 monthly, 1 yearly, 2 lifetime

        updatePremiumButton();

        // The success view is shown only if the dialog instance exists and its dialog is still on
        // screen.
        if (purchaseDialog != null && purchaseDialog.getDialog() != null && purchaseDialog.getDialog().isShowing()) {
            purchaseDialog.showSuccess(plan);
        }
    }

    /**
     * The premium button always opens the purchase dialog in BASIC mode.
     */
    private void onPremiumClick(View view) {
        launchPurchaseFlow(SubscriptionDialog.DialogMode.BASIC);
    }

    /**
     * Runs only for an OK result with a non-null list. Purchases already acknowledged are skipped
     * here; onResume's queries handle those.
     */
    private void acknowledgePurchases(BillingResult result, List<Purchase> list) {
        if (result.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (!purchase.isAcknowledged()) {
                    Log.d(logTag, "verifyAcknowledgePurchase call #1");
                    handlePurchase(purchase);
                }
            }

        }
    }

    /**
     * Collects the first product id of each owned subscription. Owning monthly or yearly stores
     * the plan, and monthly wins when both are present. If neither is found, nothing is cleared,
     * but the button is still refreshed.
     */
    private void onSubsPurchasesQueried(
            BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            // Process the result.
            ArrayList cm = new ArrayList();

            for (Purchase purchase : purchases) {

                //Just take only one product at a time to manage premium status
                cm.add(purchase.getProducts().get(0));
            }

            boolean hasPremium = cm.contains("photomo_monthly");
            hasPremium = cm.contains("photomo_yearly") || hasPremium;
            if (hasPremium) {
                int plan = 0;
                if (cm.contains("photomo_monthly")) {
                    plan = 0;
                } else if (cm.contains("photomo_yearly")) {
                    plan = 1;
                }
                PrefsHelper.setPremiumPlan(this.getApplicationContext(), true, plan); // 0 monthly, 1 yearly, 2 lifetime
            }

            updatePremiumButton();
        }
    }


    /**
     * Sets the lifetime plan (2) when the one-time product is owned. This query runs alongside the
     * subscription query, so when both kinds are owned, the plan stored last depends on which
     * callback finishes later.
     */
    private void onInAppPurchasesQueried(
            BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            // Process the result.
            ArrayList cm = new ArrayList();

            for (Purchase purchase : purchases) {

                //Just take only one product at a time to manage premium status
                cm.add(purchase.getProducts().get(0));
            }

            if (cm.contains("one_time_purchase")) {
                PrefsHelper.setPremiumPlan(this.getApplicationContext(), true, 2); // 0 monthly, 1 yearly, 2 lifetime
            }
            updatePremiumButton();
        }
    }

    /**
     * Only logs a successful acknowledgement; premium was already granted in handlePurchase.
     */
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            Log.d(logTag, "Purchase Acknowledged" + purchase.getProducts().get(0));
        }
    }

    /**
     * Creates the purchase dialog. Its listener maps each item id to the matching stored
     * ProductDetails and starts the billing flow.
     */
    private void launchPurchaseFlow(SubscriptionDialog.DialogMode mode) {
        purchaseDialog = SubscriptionDialog.newInstance(SaveActivity.this,
                new SubscriptionDialog.SubscriptionListener() {
                    @Override
                    public BillingResult launchPurchase(String itemId) {
                        switch (itemId) {
                            // Launch the in-app purchase billing flow on the returned product details
                            case "photomo_monthly":
                                // The subscription list must hold both products before either can
                                // launch; index 0 is taken as monthly.
                                if (subsProductDetails.size() == 2) {
                                    return launchBillingFlow((ProductDetails) subsProductDetails.get(0));
                                }
                                break;
                            case "photomo_yearly":
                                if (subsProductDetails.size() == 2) {
                                    return launchBillingFlow((ProductDetails) subsProductDetails.get(1));
                                }
                                break;
                            case "one_time_purchase":
                                if (inAppProductDetails.size() == 1) {
                                    return launchBillingFlow((ProductDetails) inAppProductDetails.get(0));
                                }
                                break;
                        }

                        //Something is not OK, log it
                        FirebaseCrashlytics.getInstance().setCustomKey("LaunchPurchase", "Product List Empty, Purchase Item Id: " + itemId);
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("LaunchPurchase Problem"));
                        // Building a new client reconnects and queries the details again, so a
                        // later attempt can find them.
                        initBillingClient();

                        ImageUtils.showToastOnUiThread(SaveActivity.this, SaveActivity.this.getString(R.string.out_of_memory_error), Toast.LENGTH_LONG);
                        // Returning null tells the dialog that no billing flow was launched.
                        return null;
                    }

                    @Override
                    public void onDialogClosed(boolean paid, SubscriptionDialog.DialogMode dialogMode) {
                        // The button is refreshed only when the dialog reports a paid close.
                        if (paid) {
                            updatePremiumButton();
                        }
                    }

                }, mode);

    }

    /**
     * The premium button is visible exactly while AppConfig reports no premium status.
     */
    public void updatePremiumButton() {
        if (!AppConfig.isPremium()) {
            findViewById(R.id.btnPremium).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnPremium).setVisibility(View.GONE);
        }
    }


    private Uri getFileUri() {
        // Without the image file there is nothing to share: callers then tell the user so.
        if (!imageFile.exists()) {
            return null;
        }
        // Uses the same provider authority as openImage, so both produce URIs for the same file.
        return FileProvider.getUriForFile(this.getApplicationContext(), "com.dravidex.collagemaker.provider", imageFile);
    }

    /**
     * Requests an ad only when none is cached. The ad unit id comes from a string resource.
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Load an ad.
            InterstitialAd.load(
                    this,
                     getString(R.string.admob_inter_id),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ia) {
                            interstitialAd = ia;
                            // The ad is shown as soon as it loads, with no further trigger.
                            interstitialAd.show(SaveActivity.this);
                        }
                    });
        }
    }

    /**
     * Returns true only when the package is found and enabled; a missing package throws
     * NameNotFoundException, which becomes false.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packagename, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
