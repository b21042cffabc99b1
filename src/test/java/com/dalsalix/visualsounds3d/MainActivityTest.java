/*
 * Tests MainActivity's controls with Robolectric, with consent already answered so the consent
 * form never opens. Each test presses buttons by their shown words through click, which searches
 * the view tree, or picks a shape through pickShape, then reads the next started intent from the
 * activity's shadow. They check what Start sends to OpenGLActivity, the permission request, its
 * denial and its rationale dialog, and what Quick cube and Help open.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permission that Start needs before it opens a shape; shared by the tests that grant and
     * deny it.
     */
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};

    private MainActivity activity;

    /** Presses the button that shows this word, as a user does. */
    static void click(Activity activity, String text) {
        // The word is the failure message, so a missing button names itself.
        assertTrue(text, click(activity.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first over the view tree; it stops at the first Button whose text equals the word and
     * returns what performClick returns, true only when a click listener ran.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks a shape in the spinner, as a user does. */
    static void pickShape(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.visualizer_spinner)).setSelection(position);
        // Idling the main looper runs posted work, so the selection has taken effect before the
        // next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void answeredConsent() {
        // Consent is set before the activity is built; with a known status no form opens, so each
        // started activity in a test comes from its own clicks.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherIntentOpensMainActivityWithItsControls() {
        // The launcher intent comes from the manifest, so this checks that MainActivity is the
        // launch target.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Spinner spinner = main.findViewById(R.id.visualizer_spinner);
        // Five shapes in the spinner, and the last row must carry an image.
        assertEquals(5, spinner.getAdapter().getCount());
        View row = spinner.getAdapter().getView(4, null, spinner);
        assertNotNull(((ImageView) row.findViewById(R.id.imgSpinner)).getDrawable());
        assertNotNull(main.findViewById(R.id.adViewMain));
        // Each word must match a button or click fails; what the presses open is checked in the
        // tests below.
        for (String word : new String[]{"Start", "Quick cube", "Help", "Settings"}) click(main, word);
    }

    @Test
    public void startWithPermissionOpensTheShapeWithTheAudioSettings() {
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Position 3 is sent on unchanged as the Selector extra.
        pickShape(activity, 3);
        click(activity, "Start");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenGLActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("Selector", -1));
        // With the permission granted, Start opens the shape at once; with no settings changed,
        // the extras carry microphone on, Default Microphone, 44100 Hz and level 70.
        assertTrue(intent.getBooleanExtra("Microphone", false));
        assertEquals("Default Microphone", intent.getStringExtra("Microphone_Name"));
        assertEquals(44100, intent.getIntExtra("Audio_Sample_rate", 0));
        assertEquals(70, intent.getIntExtra("Audio_Level", 0));
    }

    @Test
    public void startWithoutPermissionAsksAndADenialOpensNothing() {
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        click(activity, "Start");

        // Robolectric shows the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity; taking it here leaves later checks seeing only new starts.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A denial for code 123 shows a toast and starts nothing; a later grant for the same code
        // opens the shape.
        activity.onRequestPermissionsResult(123, RECORD_AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Application will not have audio visualization!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(123, RECORD_AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(OpenGLActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rationaleDialogAsksForThePermissionOnOk() {
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        // When a rationale should be shown, Start shows a dialog and requests nothing until OK is
        // pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(activity, "Start");

        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Posted work from the OK click runs before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void quickCubeOpensTheCubeWithNoAudioExtras() {
        // Quick cube opens selector 0 without the source name or sample rate extras that Start
        // sends.
        click(activity, "Quick cube");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenGLActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("Selector", -1));
        assertFalse(intent.hasExtra("Microphone_Name"));
        assertFalse(intent.hasExtra("Audio_Sample_rate"));
    }

    @Test
    public void helpButtonOpensTheHelpScreen() {
        click(activity, "Help");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The TextView sits as the first child of the ScrollView that HelpActivity sets as the
        // content view.
        ViewGroup content = help.findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }
}
