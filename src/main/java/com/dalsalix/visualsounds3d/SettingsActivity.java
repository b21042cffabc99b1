package com.dalsalix.visualsounds3d;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated views pick it up.
        setTheme(R.style.SettingsTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
    } // End public void onCreate(Bundle savedInstanceState)
} // End public class SettingsActivity extends AppCompatActivity
