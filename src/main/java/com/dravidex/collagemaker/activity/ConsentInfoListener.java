package com.dravidex.collagemaker.activity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class ConsentInfoListener implements ConsentInfoUpdateListener {
    @Override
    public void b(String errorDescription) {
    }

    final ConsentInformation consentInformation;

    ConsentInfoListener(MainActivity mainActivity, ConsentInformation consentInfo) {
        consentInformation = consentInfo;
    }


    @Override
    public void a(ConsentStatus status) {
        try {
            MainActivity.consentNeeded = consentInformation.h();
        } catch (Exception e) {
            MainActivity.consentNeeded = false;
            e.printStackTrace();
        }

    }
}
