/*
 * Passes three intents to DynamicLinkHelper: a short link with an encoded link parameter, a short
 * link without one, and null. It checks that only the first reaches the callback.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicLinkHelperTest {

    @Test
    public void onlyALinkThatArrivesReachesTheCallback() {
        final List<Uri> received = new ArrayList<>();
        DynamicLinkHelper.DynamicLinkCallback callback = received::add;

        // The link parameter decodes to a URL with the query id=7, which the last assert reads
        // back from the delivered Uri.
        DynamicLinkHelper.handleDynamicLink(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.page.link/?link=https%3A%2F%2Fexample.com%2Flook%3Fid%3D7")), callback);
        DynamicLinkHelper.handleDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/abc")), callback);
        DynamicLinkHelper.handleDynamicLink(null, callback);
        // Idling the main looper runs any callbacks posted there before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("7", received.get(0).getQueryParameter("id"));
    }
}
