/*
 * Connection callback for MainActivity's billing client: a successful setup runs Q1 to query
 * product details and owned purchases, and a disconnect calls r1 to start the connection again, so
 * a dropped connection is retried.
 */
package com.dravidex.collagemaker.activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {
    final MainActivity activity;

    BillingSetupListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 means the setup succeeded.
        if (billingResult.getResponseCode() == 0) {
            activity.Q1();

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.r1();
    }
}
