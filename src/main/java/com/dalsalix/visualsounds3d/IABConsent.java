package com.dalsalix.visualsounds3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Ad consent for MainActivity: asks the consent SDK for the user's answer, opens
 * MyConsentFormActivity while there is none, and builds the ad requests that the answer allows.
 */
public class IABConsent {

    private static final String TAG = "-IABConsent-";
    private static final String[] PUBLISHER_IDS = {"pub-0000000000000000"};

    private Context context;
    private Activity activity;
    private boolean consentUpdated;
    private boolean consentFail;

    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Refreshes the consent state from the consent SDK.
     */
    public void getIABStatus() {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(PUBLISHER_IDS, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                consentUpdated = true;
                consentFail = false;
                Log.i(TAG, "consent updated: " + consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                consentUpdated = false;
                consentFail = true;
                Log.i(TAG, "consent update failed: " + reason);
            }
        });
    }

    /**
     * The stored answer. While there is none, the consent form opens.
     */
    public ConsentStatus getConsentStatus() {
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if (consentStatus == ConsentStatus.UNKNOWN) consentFormShow();
        return consentStatus;
    }

    public void consentFormShow() {
        activity.startActivity(new Intent(activity, MyConsentFormActivity.class));
    }

    /**
     * True once the user has answered the consent form with either kind of ads.
     */
    public boolean canIUseAds() {
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        return consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED;
    }

    public void initMobileAds() {
        MobileAds.initialize(context);
    }

    /**
     * Non-personalised ads, as MyConsentFormActivity stores them, ask AdMob with npa=1.
     */
    public AdRequest composeAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file), Context.MODE_PRIVATE);
        if ("npa".equals(sharedPref.getString(context.getString(R.string.saved_consent_nonpersonalized), ""))) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
