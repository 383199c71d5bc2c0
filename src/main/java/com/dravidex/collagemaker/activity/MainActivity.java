package com.dravidex.collagemaker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.google.ads.consent.ConsentForm;
import com.google.firebase.crashlytics.a_2;
import com.dravidex.collagemaker.R;

import tasks.TaskResult;

import java.util.ArrayList;
import java.util.List;

import np.dcc.protect.EntryPoint;

import adsetup.WingsAdapter;

import openad.SpiralsAdapter;

import app.assets.AppConfig;
import app.assets.ImageUtils;
import app.assets.PrefsHelper;
import app.assets.SubscriptionDialog;

public class MainActivity extends BaseActivity {

    public static int adConsentLevel = 3;
    public static boolean consentNeeded;
    ConsentForm consentForm;
    com.android.billingclient.api.d_2 billingClient;
    SubscriptionDialog billingManager;
    LottieAnimationView subscribedAnimation;
    LinearLayout subscribeLayout, subscribedLayout;
    private SpiralsAdapter adLoader;

    List inAppProductDetails = new ArrayList<>();
    List subscriptionProductDetails = new ArrayList<>();
    SubscriptionDialog.SubscriptionListener purchaseListener = new SubscriptionDialog.SubscriptionListener() {
        @Override
        public h_2 launchPurchase(String purchaseItemId) {
            switch (purchaseItemId) {
                case "photomo_monthly":
                    if (subscriptionProductDetails.size() == 2)
                        return P1((j_2) subscriptionProductDetails.get(0));
                    break;
                case "photomo_yearly":
                    if (subscriptionProductDetails.size() == 2)
                        return P1((j_2) subscriptionProductDetails.get(1));
                    break;
                case "one_time_purchase":
                    if (inAppProductDetails.size() == 1)
                        return P1((j_2) inAppProductDetails.get(0));
                    break;
            }

            a_2.a().d("LaunchPurchase", "Product List Empty, Purchase Item Id: " + purchaseItemId);
            a_2.a().c(new RuntimeException("LaunchPurchase Problem"));
            p1();

            ImageUtils.showToastOnUiThread(MainActivity.this, getString(R.string.try_again_purchasing_contact), Toast.LENGTH_LONG);
            return null;
        }

        @Override
        public void onDialogClosed(boolean purchaseSuccessful, SubscriptionDialog.DialogMode dialogMode) {
            V1();
        }
    };
    String logTag = "Sample Studio";

    static {
        EntryPoint.stub(20);
    }

    private void handleSubscriptionDetails(h_2 billingResult, List list) {
        Log.v("prodDetailsList", list.toString());
        subscriptionProductDetails = new ArrayList<>();
        subscriptionProductDetails.addAll(list);
        AppConfig.saveProductDetails(list, getApplicationContext());
    }

    private void handleInAppDetails(h_2 billingResult, List list) {
        Log.v("prodDetailsListInApp", list.toString());
        inAppProductDetails = new ArrayList<>();
        inAppProductDetails.addAll(list);
        AppConfig.saveProductDetails(list, getApplicationContext());
    }

    private void checkSubscriptionPurchases(h_2 billingResult, List list) {
        if (billingResult.b() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.d().get(0));
            }
            if (productIds.contains("photomo_monthly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 0);
            } else if (productIds.contains("photomo_yearly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 1);
            }
            V1();
        }
    }

    private void checkInAppPurchases(h_2 billingResult, List list) {
        if (billingResult.b() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.d().get(0));
            }
            if (productIds.contains("one_time_purchase")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 2);
            }
            V1();
        }
    }

    private void handleRemoteConfigFetched(com.google.firebase.remoteconfig.a_2 remoteConfig, TaskResult task) {
        if (task.isSuccessful()) {
            remoteConfig.g();
            boolean showExtraAds = remoteConfig.k("show_extra_ads");
            PrefsHelper.saveShowExtraAds(getApplicationContext(), showExtraAds);
        }
        s1();
    }

    private void refreshInAppPurchases(h_2 billingResult, List list) {
        if (billingResult.b() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.d().get(0));
            }
            if (productIds.contains("one_time_purchase")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 2);
            }
            V1();
        }
    }

    private void refreshSubscriptionPurchases(h_2 billingResult, List list) {
        if (billingResult.b() == 0) {
            ArrayList productIds = new ArrayList<>();
            for (Purchase purchase : (List<Purchase>) list) {
                productIds.add((String) purchase.d().get(0));
            }
            if (productIds.contains("photomo_monthly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 0);
            } else if (productIds.contains("photomo_yearly")) {
                PrefsHelper.savePremiumState(getApplicationContext(), true, 1);
            }
            V1();
        }
    }

    private void updatePremiumViews() {
        if (AppConfig.premiumActive) {
            subscribeLayout.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.VISIBLE);
            subscribedAnimation = (LottieAnimationView) findViewById(R.id.btnPremiumSubscribedAnimation);
            subscribedAnimation.w();
        } else {
            subscribeLayout.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }

    private void handleAcknowledgeResult(Purchase purchase, h_2 billingResult) {
        if (billingResult.b() == 0) {
            Log.d(logTag, "Purchase Acknowledged" + (String) purchase.d().get(0));
        }
    }

    private void acknowledgePendingPurchases(h_2 billingResult, List list) {
        if (billingResult.b() == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                if (!purchase.e()) {
                    Log.d(logTag, "verifyAcknowledgePurchase call #1");
                    W1(purchase);
                }
            }
        }
    }

    private void onCollageButtonClick(View view) {
        if (q1()) {
            AppConfig.resumeAdPending = false;
            R1(10001);
            if (AppConfig.shouldShowInterstitial()) {
                U1(this);
            }
        } else {
            S1();
        }
    }

    private void onBatchButtonClick(View view) {
        if (q1()) {
            AppConfig.resumeAdPending = false;
            startActivity(new Intent(this, BatchPhotoChooserActivity.class));
            if (AppConfig.shouldShowInterstitial()) {
                U1(this);
            }
        } else {
            S1();
        }
    }

    private void onTemplateButtonClick(View view) {
        R1(10002);
        if (AppConfig.shouldShowInterstitial()) {
            U1(this);
        }
    }

    private void onEditorButtonClick(View view) {
        AppConfig.resumeAdPending = false;
        R1(10003);
        if (AppConfig.shouldShowInterstitial()) {
            U1(this);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onAdsInitialized(WingsAdapter status) {
        // No action needed.
    }

    private void onRemoteConfigFailed(Exception exception) {
        s1();
    }

    private void onPremiumButtonClick(View view) {
        billingManager = SubscriptionDialog.show(this, purchaseListener, SubscriptionDialog.DialogMode.AFTER_EU_CONSENT);
    }

    private void onPremiumActiveClick(View view) {
        ImageUtils.showToastOnUiThread(this, getString(R.string.photomo_premium_subscription_active), Toast.LENGTH_SHORT);
    }

    private native void R1(int requestCode);

    // Static entry points forwarding to the private handlers above.
    public static void dispatchPremiumActiveClick(MainActivity activity, View view) {
        activity.onPremiumActiveClick(view);
    }

    public static void dispatchAdsInitialized(WingsAdapter status) {
        onAdsInitialized(status);
    }

    public static void dispatchTemplateButtonClick(MainActivity activity, View view) {
        activity.onTemplateButtonClick(view);
    }

    public static void dispatchSubscriptionDetails(MainActivity activity, h_2 billingResult, List list) {
        activity.handleSubscriptionDetails(billingResult, list);
    }

    public static void dispatchBatchButtonClick(MainActivity activity, View view) {
        activity.onBatchButtonClick(view);
    }

    public static void dispatchAcknowledgeResult(MainActivity activity, Purchase purchase, h_2 billingResult) {
        activity.handleAcknowledgeResult(purchase, billingResult);
    }

    public static void dispatchExitConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        activity.onExitConfirmed(dialog, which);
    }

    public static void dispatchSubscriptionPurchaseCheck(MainActivity activity, h_2 billingResult, List list) {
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

    public static void dispatchSubscriptionPurchaseRefresh(MainActivity activity, h_2 billingResult, List list) {
        activity.refreshSubscriptionPurchases(billingResult, list);
    }

    public static void dispatchInAppPurchaseRefresh(MainActivity activity, h_2 billingResult, List list) {
        activity.refreshInAppPurchases(billingResult, list);
    }

    public static void dispatchInAppPurchaseCheck(MainActivity activity, h_2 billingResult, List list) {
        activity.checkInAppPurchases(billingResult, list);
    }

    public static void dispatchPendingPurchases(MainActivity activity, h_2 billingResult, List list) {
        activity.acknowledgePendingPurchases(billingResult, list);
    }

    public static void dispatchPremiumViewsUpdate(MainActivity activity) {
        activity.updatePremiumViews();
    }

    public static void dispatchRemoteConfigFetched(MainActivity activity, com.google.firebase.remoteconfig.a_2 remoteConfig, TaskResult task) {
        activity.handleRemoteConfigFetched(remoteConfig, task);
    }

    public static void dispatchExitCancelled(DialogInterface dialog, int which) {
        onExitCancelled(dialog, which);
    }

    public static void dispatchCollageButtonClick(MainActivity activity, View view) {
        activity.onCollageButtonClick(view);
    }

    public static void dispatchInAppDetails(MainActivity activity, h_2 billingResult, List list) {
        activity.handleInAppDetails(billingResult, list);
    }

    static void setAdLoader(MainActivity activity, SpiralsAdapter ad) {
        activity.adLoader = ad;
    }

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native void onPostCreate(Bundle savedInstanceState);

    native void p1();

    native void r1();

    private native void s1();

    private native void t1();

    @Override
    public native void onResume();

    @Override
    public native void onDestroy();

    native void Q1();

    public native boolean q1();

    public native void S1();

    public native void T1();

    public native void U1(Activity activity);

    public native void V1();

    native void W1(Purchase purchase);

    public native void u1(Activity activity);

    @Override
    public native void onBackPressed();

    native h_2 P1(j_2 productDetails);

    @Override
    public native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public native void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);



}
