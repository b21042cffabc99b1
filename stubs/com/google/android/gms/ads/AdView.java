// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app calls.
// No ad network exists here: loadAd keeps the request and reports it loaded, showing nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner view. */
public class AdView extends View {
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
        if (adListener != null) adListener.onAdLoaded();
    }

    /** The request of the last loadAd call, or null before the first. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
