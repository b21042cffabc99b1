// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app calls.
package com.google.android.gms.ads;

/** Receives the events of an AdView; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
