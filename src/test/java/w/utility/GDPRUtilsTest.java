/*
 * Checks two rules of GDPRUtils under Robolectric. A recorded agreement stops the consent dialog
 * only while the default locale stays the same. A document request is due again once its stored
 * time is a day old or lies in the future.
 */
package w.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GDPRUtilsTest {

    @Test
    public void agreementHoldsUntilTheLanguageOfTheDocumentsChanges() {
        // Nothing has been agreed at the start, so the dialog is expected.
        assertTrue(GDPRUtils.needsDialog());

        GDPRUtils.markAgreed();
        assertFalse(GDPRUtils.needsDialog());

        // The previous default is restored in finally so later tests don't run under the Japanese
        // locale.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertTrue(GDPRUtils.needsDialog());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void documentsAreRequestedAgainAfterADayOrWhenTheClockWentBack() {
        long now = System.currentTimeMillis();
        assertTrue(GDPRUtils.isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME"));

        GDPRUtils.storeTimestamp("TERMS_OF_SERVICE_LAST_REQUEST_TIME", now - 1000);
        assertFalse(GDPRUtils.isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME"));

        // `now` was read before this call, so the stored time is at least a day old and the
        // request is expected to be due.
        GDPRUtils.storeTimestamp("TERMS_OF_SERVICE_LAST_REQUEST_TIME", now - GDPRUtils.ONE_DAY_MILLIS);
        assertTrue(GDPRUtils.isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME"));

        // A time one minute ahead, as after the clock was set back, also makes the request due.
        GDPRUtils.storeTimestamp("TERMS_OF_SERVICE_LAST_REQUEST_TIME", now + 60_000);
        assertTrue(GDPRUtils.isRequestDue("TERMS_OF_SERVICE_LAST_REQUEST_TIME"));
        assertFalse(GDPRUtils.isRequestDue(""));
    }
}
