/*
 * Shows the help string in a TextView padded 32 pixels on each side, wrapped in a ScrollView that
 * fills the activity.
 */
package com.dalsalix.visualsounds3d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView helpText = new TextView(this);
        helpText.setText(R.string.help_text);
        helpText.setPadding(32, 32, 32, 32);
        // The scroll view lets text taller than the screen be read; MainActivityTest finds the
        // text as the first child of this view, so this nesting must stay.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
