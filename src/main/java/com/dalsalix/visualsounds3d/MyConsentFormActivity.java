/*
 * Shows a custom ad-consent screen with three choices and a tappable privacy-policy line. The
 * personalised and non-personalised buttons set the consent status on the consent library's
 * ConsentInformation. Each also saves a marker string under the saved_consent_nonpersonalized key
 * of a private preferences file, then closes the screen. The third button closes the screen
 * without saving anything.
 */
package com.dalsalix.visualsounds3d;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class MyConsentFormActivity extends Activity {

    public static final String TAG = "-MyConsentFormActivity-";
    private WebView webView;
    private String dataMessage = "";
    Button button_personalized, button_notpersonalized, button_payforadfree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_consent_form);

        button_personalized = findViewById(R.id.personalized);
        button_notpersonalized = findViewById(R.id.notpersonalized);
        button_payforadfree = findViewById(R.id.payforadfree);

        button_personalized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MyConsentFormActivity.this);
                // Both the library status and the stored marker are written before finish(), so
                // each choice is recorded in two places.
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                //save in the preference that user accepts personalized ads
                SharedPreferences sharedPref = MyConsentFormActivity.this.getSharedPreferences(getString(R.string.preference_file), Context.MODE_PRIVATE);
                // apply() saves asynchronously; the marker is "other" for this choice and "npa"
                // for the non-personalised one.
                sharedPref.edit().putString(getString(R.string.saved_consent_nonpersonalized), "other").apply();
                finish();
            }
        });

        button_notpersonalized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MyConsentFormActivity.this);
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                //save in the preference that user want non-personalized ads
                SharedPreferences sharedPref = MyConsentFormActivity.this.getSharedPreferences(getString(R.string.preference_file), Context.MODE_PRIVATE);
                sharedPref.edit().putString(getString(R.string.saved_consent_nonpersonalized), "npa").apply();
                finish();
            }
        });

        button_payforadfree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with no consent status or marker written.
                finish();
            }
        });

        TextView policies = this.findViewById(R.id.show_policies);
        String policy_text = "Learn how <a href=\"http://visualsounds.example/vs_mobile_privacy_policy.xhtml\">Visual Sounds 3D</a>  and  our partners collect and use data.";
        // Converts the anchor markup into a Spanned link.
        Spanned result = Html.fromHtml(policy_text);//result contains a link to the privacy policy
        policies.setText(result);
        // Without LinkMovementMethod the link would be rendered but taps on it would do nothing.
        policies.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void sendToGoogle(View v) {
    }
}
