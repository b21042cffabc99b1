// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app calls.
package com.google.ads.mediation.admob;

/** The AdMob network's adapter: its class keys the network extras of an AdRequest. */
public class AdMobAdapter {
}
