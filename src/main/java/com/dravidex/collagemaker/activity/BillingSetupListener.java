package com.dravidex.collagemaker.activity;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;

class BillingSetupListener implements f_2 {
    final MainActivity activity;

    BillingSetupListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void a(h_2 billingResult) {
        // Response code 0 means the setup succeeded.
        if (billingResult.b() == 0) {
            activity.Q1();

        }
    }

    @Override
    public void b() {
        activity.r1();
    }
}
