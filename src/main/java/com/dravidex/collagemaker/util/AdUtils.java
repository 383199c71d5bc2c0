/*
 * Opens the premium dialog in its remove-watermark mode and forwards its outcome to a
 * RewardListener, together with the RewardType the caller passed in. Purchases the dialog asks for
 * are started through the given IapConnector.
 */
package com.dravidex.collagemaker.util;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.dravidex.collagemaker.R;

import app.assets.SubscriptionDialog;
import common.AppUtils;
import iap.billing.core.IapConnector;

/**
 * The offer to remove the watermark: the premium dialog in its watch-an-ad mode. Subscribing goes
 * through the IapConnector; a watched ad or a purchase closes it with success.
 */
public final class AdUtils {

    public interface RewardListener {
        void onRewardResult(boolean rewarded, RewardType type);
    }

    public enum RewardType {
        WATCH_AD_TO_REMOVE_WATERMARK
    }

    private AdUtils() {
    }

    /**
     * The activity must be an AppCompatActivity, because it is cast to one for the dialog.
     */
    public static void showRewardedAdDialog(Activity activity, IapConnector iapConnector, RewardListener listener, RewardType type) {
        SubscriptionDialog.newInstance((AppCompatActivity) activity, new SubscriptionDialog.SubscriptionListener() {
            @Override
            public void onDialogClosed(boolean dialogSuccess, SubscriptionDialog.DialogMode mode) {
                // The type reported is the one passed to showRewardedAdDialog, unchanged.
                listener.onRewardResult(dialogSuccess, type);
            }

            @Override
            public BillingResult launchPurchase(String id) {
                BillingResult result = iapConnector.purchase(activity, id);
                // A null result means the purchase could not be started, so a toast is shown; the
                // null is still returned to the dialog.
                if (result == null) {
                    AppUtils.showToast(activity, activity.getString(R.string.problem_on_iap), Toast.LENGTH_SHORT);
                }
                return result;
            }
        }, SubscriptionDialog.DialogMode.WATCH_AD_TO_REMOVE_WATERMARK);
    }
}
