/*
 * Opens SettingsActivity from MainActivity's Settings button, using the Intent MainActivity
 * started, and finds its PreferenceFragmentCompat. One test changes preferences and checks that
 * the Intent Start sends carries them. The other checks that the consent switch starts
 * MyConsentFormActivity exactly once and is left off.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MainActivity main;
    private PreferenceFragmentCompat settings;

    @Before
    public void openSettingsFromMain() {
        // ConsentInformation keeps the status in SharedPreferences, so storing it before
        // MainActivity is built means MainActivity's creation already finds PERSONALIZED.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.click(main, "Settings");
        // Taking this Intent removes it from the started list, so later getNextStartedActivity
        // calls see only activities started afterwards.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is looked up in the container with id settings.
        settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void settingsChangeWhatStartSends() {
        ((SwitchPreferenceCompat) settings.findPreference("use_mic_switch")).performClick();
        ((ListPreference) settings.findPreference("pref_mic_key")).setValue("Camcorder");
        ((ListPreference) settings.findPreference("pref_rate_key")).setValue("16000");
        ((SeekBarPreference) settings.findPreference("audio_level")).setValue(40);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Shape 0 is picked before Start, which gives the started Intent to inspect.
        MainActivityTest.pickShape(main, 0);
        MainActivityTest.click(main, "Start");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The switch was clicked once from its default. The fallback true means a missing extra
        // would also fail.
        assertFalse(intent.getBooleanExtra("Microphone", true));
        assertEquals("Camcorder", intent.getStringExtra("Microphone_Name"));
        // The fallback 0 matches neither expected value, so a missing extra fails here and on the
        // next check.
        assertEquals(16000, intent.getIntExtra("Audio_Sample_rate", 0));
        assertEquals(40, intent.getIntExtra("Audio_Level", 0));
    }

    @Test
    public void consentSwitchOpensTheConsentFormOnce() {
        // Opening the settings stored the switch's default, which opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());

        ((SwitchPreferenceCompat) settings.findPreference("consent_form")).performClick();

        // The click starts the consent form activity.
        assertEquals(MyConsentFormActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started, not two.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The switch is stored off; with a fallback of true, a missing key would fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("consent_form", true));
    }
}
