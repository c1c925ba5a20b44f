/*
 * Checks that the About and Pro screens open the expected outside pages, reading each button tap
 * back as the next intent the application started. Store links are checked as market view intents
 * by package name, the contact button as a chooser wrapping an email send, and the privacy button
 * as a web view intent.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import maa.slowed_reverb.vaporwave_music_maker.R;

@RunWith(RobolectricTestRunner.class)
public class AboutAndProActivityTest {

    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Takes the intent the click started off the queue, so each call in turn sees its own
        // click's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStorePage(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Store pages open through the market scheme's details?id form rather than a web address.
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensLogosContactAndPrivacy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Vaporwave Music Maker v1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertStorePage("maa.vaporwave_editor_glitch_vhs_trippy", clickAndGetStarted(about, R.id.vaporgram));
        assertStorePage("maa.retrogram.retrowave_vaporwave_photoeditor", clickAndGetStarted(about, R.id.retrogram));
        assertStorePage("maa.vaporwave_wallpaper", clickAndGetStarted(about, R.id.vaporwave));

        Intent chooser = clickAndGetStarted(about, R.id.contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real email intent in EXTRA_INTENT, so it is unwrapped before its
        // fields are checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The message/rfc822 type limits the chooser to email apps.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent privacy = clickAndGetStarted(about, R.id.pp);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://apps.example/privacypolicy.html", privacy.getDataString());
    }

    @Test
    public void proShowsItsOfferAndTheButtonAndIconOpenTheProStorePage() {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();

        assertTrue(pro.findViewById(R.id.bigTitle).isShown());
        assertEquals("Get the pro version", ((TextView) pro.findViewById(R.id.proButtonText)).getText().toString());
        assertStorePage("maa.slowed_reverb.vaporwave_music_maker_radio_pro", clickAndGetStarted(pro, R.id.proButton));
        // The button and the icon must both lead to the same pro package page.
        assertStorePage("maa.slowed_reverb.vaporwave_music_maker_radio_pro", clickAndGetStarted(pro, R.id.icon));
    }
}
