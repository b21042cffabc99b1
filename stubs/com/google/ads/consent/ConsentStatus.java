// Stand-in for the Google Consent SDK, which no registry here serves: the members the app calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
