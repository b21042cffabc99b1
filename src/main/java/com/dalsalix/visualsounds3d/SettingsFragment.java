package com.dalsalix.visualsounds3d;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings that MainActivity reads, in the default SharedPreferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
