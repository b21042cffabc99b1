/*
 * Hosts the start screen of a 3D sound visualiser. It sets up ad consent and a banner ad, reads
 * audio settings from the default shared preferences, and offers a spinner of visualisation
 * shapes. A main-thread Handler loop loads the banner: it retries each second until ads are
 * allowed, then refreshes every minute. Starting the visualiser re-reads the settings and maps the
 * chosen shape to an index. On API 23 and later it first obtains the RECORD_AUDIO permission, then
 * passes the shape index and the audio settings to OpenGLActivity as intent extras.
 */
package com.dalsalix.visualsounds3d;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class MainActivity extends Activity {

    private static final String TAG = " MAIN_ACTIVITY ";
    /**
     * Keys under which startOpenGLActivity puts the microphone switch, source name, sample rate
     * and level into the intent.
     */
    private static final String USE_MICROPHONE = "Microphone";
    private static final String AUDIO_SOURCE_NAME = "Microphone_Name";
    private static final String AUDIO_SAMPLE_RATE = "Audio_Sample_rate";
    private static final String AUDIO_LEVEL = "Audio_Level";
    private boolean consentFail;
    private boolean consentUpdated;
    Context mContext;
    SharedPreferences mPreferences;
    /*Shows the consent form when the "consent_form" preference changes*/
    private SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(
                        SharedPreferences prefs, String key) {
                    // Only a switch to true opens the form: the reset below, and the default
                    // that the settings screen stores, change the key too.
                    if (key.equals("consent_form") && prefs.getBoolean(key, false)) {
                        iabConsent.consentFormShow();
                        // Resetting the key lets the next switch to true fire again. commit()
                        // writes synchronously, and the change it makes reaches this listener with
                        // false, which the guard above ignores.
                        prefs.edit().putBoolean("consent_form", false).commit();
                    }
                }
            };
    private static final String SELECTOR = "Selector";
    /**
     * Request code that onRequestPermissionsResult matches to tell this audio request apart from
     * any other.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_RESULT = 123;
    private String typeVisualisationSelected;
    private boolean useMicrophone = true;
    private AdView mAdView;
    private IABConsent iabConsent;
    private Handler handlerForBanner;
    private Runnable runnableForBanner;
    private String[] spinnerList;
    private int[] spinnerImages;
    /**
     * Period of the banner loop. It starts at 1000 ms so loading is retried each second. It
     * becomes 60000 ms after the first load, and that value also tells the loop to refresh the
     * consent status before each later load.
     */
    private long delayMillis = 1000;

    /**
     * Index 0 to 4 passed as the Selector extra; startVisualizer leaves it unchanged if the
     * selected name matches none of its five strings.
     */
    private int visualisationType = 0;

    /**
     * Only the length of 5 matters here, as it sets the spinner's item count. Rows show just the
     * image at the same position in spinnerImages, so the two arrays must stay the same length.
     */
    String[] spinnerTexts = new String[5];
    private String audioSourceName;
    private int audioSampleRate;
    private int audioLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        //Advertisement consent
        iabConsent = new IABConsent();
        // The consent helper gets both contexts before any status call, since every later call on
        // iabConsent in this class comes after this.
        iabConsent.setContext(getApplicationContext(), this);
        iabConsent.getIABStatus();

        //Add preference as in settings...
        mContext = getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // this activity.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);


        iabConsent.getConsentStatus();
        // Ad initialisation happens only when the consent check allows ads; otherwise the banner
        // loop keeps polling canIUseAds().
        if (iabConsent.canIUseAds()) iabConsent.initMobileAds();

        // Read once here so the fields have values; startVisualizer reads them again so that
        // settings changed since launch take effect.
        useMicrophone = getMicrophoneSwitch();
        audioSourceName = getAudioSourceName();
        audioSampleRate = getAudioSampleRate();
        audioLevel = getAudioLevel();

        mAdView = findViewById(R.id.adViewMain);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Called when an ad finishes loading.
                super.onAdLoaded();
                Log.i(TAG, "onAdLoaded()");
            }

            @Override
            public void onAdImpression() {
                //Called when an impression is recorded for the ad.
                super.onAdImpression();
                Log.i(TAG, "onAdImpression()");
            }

            @Override
            public void onAdClicked() {
                //Called when the ad is clicked.
                super.onAdClicked();
                Log.i(TAG, "onAdClicked()");
            }

            @Override
            public void onAdOpened() {
                //Called when the user taps an advert.
                super.onAdOpened();
                Log.i(TAG, "onAdOpened()");
            }

            @Override
            public void onAdClosed() {
                //Called when the user is about to return to the app after tapping on an ad.
                super.onAdClosed();
                Log.i(TAG, "onAdClosed()");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                //Called when an ad request fails to load
                super.onAdFailedToLoad(adError);
                Log.i(TAG, adError.toString());
            }
        });

        handlerForBanner = new Handler();
        runnableForBanner = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only runs after ads were allowed once, so later minute-long cycles pick up a
                    // consent change before loading again.
                    if (delayMillis == 60000) iabConsent.getIABStatus();
                    if (iabConsent.canIUseAds()) {
                        mAdView.loadAd(iabConsent.composeAdRequest());
                        // For example, if ads are allowed on the third run, the loop ran at 0 s, 1
                        // s and 2 s, and the next load comes 60 s later.
                        delayMillis = 60000;
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                } finally { handlerForBanner.postDelayed(this, delayMillis);}
            }
        };
        // First run happens as soon as the main thread is free, not after delayMillis.
        handlerForBanner.post(runnableForBanner);

        /** Spinner with an icon for each visualisation **/
        spinnerImages = new int[]{R.drawable.lightcube, R.drawable.lightdiamond, R.drawable.octahedron, R.drawable.dodecahedron, R.drawable.icosahedron};
        Spinner spinner = findViewById(R.id.visualizer_spinner);
        JulianSpinnerAdapter adapter = new JulianSpinnerAdapter(MainActivity.this, R.layout.custom, spinnerTexts);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int itemSelected = parent.getSelectedItemPosition();
                // The position indexes the string array resource, so the shape name comes from
                // resources, not from the adapter's items.
                spinnerList = getResources().getStringArray(R.array.visualizer_types);
                typeVisualisationSelected = spinnerList[itemSelected];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /* Called whenever the user returns to the focus of this activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView!= null) mAdView.resume();

        // onResume follows onCreate, which has already posted the runnable, so removing it first
        // keeps exactly one loop running.
        handlerForBanner.removeCallbacks(runnableForBanner);
        handlerForBanner.post(runnableForBanner);
    }

    /*Called whenever the user leaves the App before finishing it - For Example: incoming call */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /* Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        // Stopping the loop here rather than in onPause keeps the banner refreshing while the
        // activity is still visible behind a dialog.
        handlerForBanner.removeCallbacks(runnableForBanner);
        super.onStop();
    }

    public boolean getMicrophoneSwitch(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The switch defaults to on when no value has been saved.
        boolean microphoneSwitch = sharedPref.getBoolean("use_mic_switch", true);
        Log.i("<><><><><>", " Microphone Switch On <><><><><>" + microphoneSwitch);
        return microphoneSwitch;
    }

    public String getAudioSourceName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String audioSource = sharedPref.getString("pref_mic_key", "Default Microphone");
        Log.i("<><><><><>", " <><><><><> audioSourceName: " + audioSource);
        return audioSource;
    }

    public int getAudioSampleRate() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rate is stored as a string and parsed here. With nothing saved the default string
        // gives 44100.
        String audioSampleRate = sharedPref.getString("pref_rate_key", "44100");
        Log.i("<><><><><>", " <><><><><> audioSampleRate: " + audioSampleRate);
        if (audioSampleRate != null) {
            return Integer.parseInt(audioSampleRate);
        } else {
            return 44100;
        }
    }

    public int getAudioLevel() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Level is stored as an int, defaulting to 70 when unset.
        int audioLevel = sharedPref.getInt("audio_level", 70);
        Log.i("<><><><><>", " <><><><><> audioLevel: " + audioLevel);
        return audioLevel;
    }

    /**
     * Opens the first shape (selector 0) straight away, with no permission check and no audio
     * extras.
     */
    public void getOpenglesCube(View view) {
        Intent intent = new Intent(this, OpenGLActivity.class);
        intent.putExtra(SELECTOR, 0);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();

        // Settings item is consumed without action; the settings screen opens via
        // startSettingsActivity instead.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startHelpActivity(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void startSettingsActivity(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void startVisualizer(View view) {
        Log.i(TAG, " --- START VISUALIZER ---");
        // The settings are re-read so that values changed in SettingsActivity since launch are
        // used.
        useMicrophone = getMicrophoneSwitch();
        audioSourceName = getAudioSourceName();
        audioSampleRate = getAudioSampleRate();
        audioLevel = getAudioLevel();

        // Maps the shape name from R.array.visualizer_types to its selector index; these strings
        // must match the resource entries exactly.
        if (typeVisualisationSelected.equals("Light Cube")) visualisationType = 0;
        if (typeVisualisationSelected.equals("Light Diamond")) visualisationType = 1;
        if (typeVisualisationSelected.equals("Octahedron")) visualisationType = 2;
        if (typeVisualisationSelected.equals("DodecahedronJ")) visualisationType = 3;
        if (typeVisualisationSelected.equals("IcosahedronJ")) visualisationType = 4;

        // Runtime permissions exist from API 23 on; on older versions the manifest grant is enough
        // and the visualiser starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //use permissions
            Log.i(TAG, " --- SDK VERSION M ---");

            // When not yet granted, nothing is started here; the launch waits for
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, " --- PERMISSION_NOT_GRANTED ---");
                //request permissions
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    //Show a dialog explaining permission and then request permission
                    Log.i(TAG, " --- PERMISSIONS RATIONALE ---");
                    new AlertDialog.Builder(this)
                            .setTitle("Permission needed")
                            .setMessage("Please allow working with audio signals.")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.i(TAG, " --- REQUEST PERMISSIONS ---");
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION_RESULT);
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    //no need to give explanation, just ask about permission
                    Log.i(TAG, " --- REQUEST PERMISSIONS ---");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION_RESULT);
                }
            } else {
                //permission granted already
                Log.i(TAG, " --- PERMISSION_GRANTED_ALREADY ---");
                    startOpenGLActivity();
            }
        } else {
            Log.i(TAG, " --- Version BEFORE Marshmallow ---");
                startOpenGLActivity();
        }
    }

    private void startOpenGLActivity(){
        // All five values come from fields set in startVisualizer, so it must run before this in
        // every path.
        Intent intent = new Intent(this, OpenGLActivity.class);
        intent.putExtra(SELECTOR, visualisationType);
        intent.putExtra(USE_MICROPHONE,useMicrophone);
        intent.putExtra(AUDIO_SOURCE_NAME, audioSourceName);
        intent.putExtra(AUDIO_SAMPLE_RATE, audioSampleRate);
        intent.putExtra(AUDIO_LEVEL, audioLevel);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION_RESULT) {
            // A denial, or a request cancelled with no result, shows a toast and starts nothing.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Application will not have audio visualization!", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, " --- PERMISSION_GRANTED NOW---");
                startOpenGLActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    class JulianSpinnerAdapter extends ArrayAdapter {
        public JulianSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused; only the image at
            // this position is set.
            View row = getLayoutInflater().inflate(R.layout.custom, parent, false);
            ImageView imgSpinner = row.findViewById(R.id.imgSpinner);
            imgSpinner.setImageResource(spinnerImages[position]);
            return row;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The closed spinner and its dropdown both use the same image-only row.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }
}
