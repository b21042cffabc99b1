/*
 * Drives MainActivity on a first start, with no consent stored, and checks the consent flow and
 * the banner's ad requests. The setup captures the consent form intent that MainActivity starts,
 * and answer builds a fresh form from it and presses one button. storedAnswer reads the saved
 * non-personalised answer, and bannerAfter moves the main looper's clock forward and returns the
 * banner's last request. The tests check which status and stored string each button leaves, the
 * npa extra, and when the banner loads again.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndBannerTest {

    private ActivityController<MainActivity> main;
    private Intent consentForm;

    @Before
    public void firstStart() {
        // setup runs create, start and resume; with consent still UNKNOWN, MainActivity starts the
        // consent form, and it is taken here as the next started activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        consentForm = shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * Each call builds a new form from the same captured intent, so one test can answer several
     * times in a row; the form is returned so callers can check isFinishing or its views.
     */
    private MyConsentFormActivity answer(int button) {
        MyConsentFormActivity form = Robolectric.buildActivity(MyConsentFormActivity.class, consentForm).setup().get();
        form.findViewById(button).performClick();
        return form;
    }

    private String storedAnswer() {
        return main.get().getSharedPreferences(main.get().getString(R.string.preference_file), Context.MODE_PRIVATE)
                .getString(main.get().getString(R.string.saved_consent_nonpersonalized), null);
    }

    /**
     * Advances the main looper's clock by the given seconds, running tasks that fall due, then
     * reads the banner's last request, which is null while none was made.
     */
    private AdRequest bannerAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return ((AdView) main.get().findViewById(R.id.adViewMain)).getLastRequest();
    }

    @Test
    public void firstStartOpensTheConsentFormAndLoadsNoAd() {
        assertEquals(MyConsentFormActivity.class.getName(), consentForm.getComponent().getClassName());
        // Five seconds pass with no answer and no banner request is made.
        assertNull(bannerAfter(5));

        // The form is left by paying for no ads, yet its policies text must still hold exactly one
        // link and a link movement method so that the link can be tapped.
        TextView policies = answer(R.id.payforadfree).findViewById(R.id.show_policies);
        assertTrue(policies.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) policies.getText()).getSpans(0, policies.length(), URLSpan.class).length);
    }

    @Test
    public void eachConsentButtonStoresItsAnswerAndCloses() {
        // The answers run in this order, each overwriting the last: paying leaves the status
        // UNKNOWN and no stored string, personalised stores other, non-personalised stores npa.
        assertTrue(answer(R.id.payforadfree).isFinishing());
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(main.get()).getConsentStatus());
        assertNull(storedAnswer());

        assertTrue(answer(R.id.personalized).isFinishing());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main.get()).getConsentStatus());
        assertEquals("other", storedAnswer());

        assertTrue(answer(R.id.notpersonalized).isFinishing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main.get()).getConsentStatus());
        assertEquals("npa", storedAnswer());
    }

    @Test
    public void notPersonalizedBannerAsksWithNpa() {
        answer(R.id.notpersonalized);
        // composeAdRequest adds npa=1 when the stored answer is npa; the personalised test below
        // checks that no such bundle is added.
        AdRequest request = bannerAfter(1);
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void personalizedBannerReloadsEveryMinuteWhileShown() {
        answer(R.id.personalized);
        AdRequest first = bannerAfter(1);
        assertNull(first.getNetworkExtrasBundle(AdMobAdapter.class));
        // Trace: the first request comes by 1 s, the same one is still there at 60 s, and a new
        // one has come by 61 s, so the reload falls after a minute and no sooner.
        assertSame(first, bannerAfter(59));
        AdRequest second = bannerAfter(1);
        assertNotSame(first, second);

        // While the activity is stopped, 180 s pass with no new request; once it resumes, a new
        // request is there with no wait at all.
        main.pause().stop();
        assertSame(second, bannerAfter(180));
        main.restart().start().resume();
        assertNotSame(second, bannerAfter(0));
    }
}
