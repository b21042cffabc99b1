// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Starts the SDK; the stand-in has nothing to start. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
