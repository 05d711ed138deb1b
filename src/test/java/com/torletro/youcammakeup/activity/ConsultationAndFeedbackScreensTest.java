/*
 * Robolectric tests of three screens: the consultation settings, the consultation secret page and
 * the business feedback form with its preview. Each test builds its activity with setup(), reads
 * or clicks its views, and takes any started activity from the shadow's record of intents instead
 * of launching it. The secret page's size checks use ShownLayoutsTest's layout helpers. The
 * feedback test carries the form's intent into the preview activity and waits for a toast, because
 * the send reports back asynchronously.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.LocaleUtils;

import country.CountryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultationAndFeedbackScreensTest {

    @Test
    public void theConsultationSettingsApplyTheFirstCountryWhenNoneIsStoredAndTheirRowOpensTheConsultationCountryList() {
        ConsultationSettingActivity page = Robolectric.buildActivity(ConsultationSettingActivity.class).setup().get();
        // Runs the work the settings screen posted before the locale it applied is read.
        shadowOf(Looper.getMainLooper()).idle();

        // No code is stored in a fresh test app, so the screen applies the first entry of
        // CountryInfo.COUNTRIES.
        assertEquals(CountryInfo.COUNTRIES.get(0).getLocaleCode(), LocaleUtils.getLocaleCode());
        // The country row's right-hand text shows the display name of that same locale.
        assertEquals(LocaleUtils.getLocaleDisplayName(), ((TextView) page.findViewById(R.id.btn_change_country)
                .findViewById(R.id.item_goto_right_text)).getText().toString());
        page.findViewById(R.id.btn_change_country).performClick();
        // The row's click is seen only as a recorded intent whose component is the country list.
        assertEquals(ConsultationCountryActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSecretPageTellsThatNoEventWaitsAndItsFlushRowDoesNothing() {
        ConsultationSecretPageActivity page = Robolectric.buildActivity(ConsultationSecretPageActivity.class).setup().get();

        // An empty event queue shows the all_sent text.
        assertEquals(page.getString(R.string.all_sent), ((TextView) page.findViewById(R.id.eventsQueueStatus)).getText().toString());
        // The flush row has no click listener at all, so tapping it does nothing.
        assertFalse(page.findViewById(R.id.flushAllEventsBtn).hasOnClickListeners());
        // The back button and the flush row, which holds the queue's status, show at a size a finger can press.
        ShownLayoutsTest.layOut(page.getWindow().getDecorView());
        ShownLayoutsTest.assertShown(page.findViewById(R.id.btn_setting_back));
        ShownLayoutsTest.assertShown(page.findViewById(R.id.eventsQueueStatus));
        // Compares raw pixels against 48, with no density scaling.
        assertTrue(page.findViewById(R.id.flushAllEventsBtn).getHeight() >= 48 && page.findViewById(R.id.btn_setting_back).getHeight() >= 48);
    }

    @Test
    public void aBusinessFeedbackGoesThroughItsOwnPreviewAndAFailedSendIsToldToTheUser() throws Exception {
        Y4BEditFeedbackActivity form = Robolectric.buildActivity(Y4BEditFeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.feedbackDescription)).setText("The lipstick looks pale");
        // Next starts the preview and passes the typed description in the FeedbackDesc extra.
        form.findViewById(R.id.feedbackNext).performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        assertEquals(Y4BPreviewFeedbackActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("The lipstick looks pale", preview.getStringExtra("FeedbackDesc"));

        // The preview is built from the recorded intent, so it gets the same extras as it would on
        // a device.
        Y4BPreviewFeedbackActivity page = Robolectric.buildActivity(Y4BPreviewFeedbackActivity.class, preview).setup().get();
        page.findViewById(R.id.feedbackSend).performClick();
        // The send's result arrives later; this polls for up to 50 rounds of 100 ms, 5 s in all,
        // and runs the main looper after each wait.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast uses a custom view, so its text is read from its toastText view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals(page.getString(R.string.bc_feedback_message_send_fail), toast.getText().toString());
    }
}
