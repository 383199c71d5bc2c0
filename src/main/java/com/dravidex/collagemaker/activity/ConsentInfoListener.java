/*
 * Receives the result of the consent-info request made in MainActivity.onCreate and records in the
 * shared MainActivity.consentNeeded whether the request location is in the EEA or unknown.
 */
package com.dravidex.collagemaker.activity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class ConsentInfoListener implements ConsentInfoUpdateListener {
    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
    }

    final ConsentInformation consentInformation;

    ConsentInfoListener(MainActivity mainActivity, ConsentInformation consentInfo) {
        consentInformation = consentInfo;
    }


    @Override
    public void onConsentInfoUpdated(ConsentStatus status) {
        try {
            // startAdsAndConsent reads this flag to decide whether ads may start and whether the
            // consent form loads.
            MainActivity.consentNeeded = consentInformation.isRequestLocationInEeaOrUnknown();
        } catch (Exception e) {
            // A failed lookup treats consent as not needed.
            MainActivity.consentNeeded = false;
            e.printStackTrace();
        }

    }
}
