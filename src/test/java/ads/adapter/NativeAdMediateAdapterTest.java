/*
 * Checks that a native ad whose load fails reaches the AdCallback slot as onAdLoadFailed, carrying
 * the adapter's ad type and the native unit id from the param, and that the adapter then does not
 * count itself as loaded. The slot records each callback it gets as a short string in events, in
 * the order received. The test drives the adapter the way the SDK would: it sends the
 * initialisation callback, then drains the main looper twice so the load is started and its
 * failure delivered.
 */
package ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lanroRel.PFADInitParam;
import com.lanroRel.events.AdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import adapters.NativeAdAdapter;
import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class NativeAdMediateAdapterTest {

    @Test
    public void aNativeAdThatFailsToLoadReachesTheSlotAsALoadFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PfCommon.setContext(activity.getApplicationContext());
        PFADInitParam param = new PFADInitParam();
        // The unit id set here is the placement id the failure is expected to carry.
        param.nativeUnitId = "native-unit";
        final List<String> events = new ArrayList<>();
        // Each callback adds one tag to events; only the failure tag includes its arguments, so
        // the assertion can check both the ad type and the placement.
        AdCallback slot = new AdCallback() {
            @Override
            public void onAdImpression(String placementId) {
                events.add("impression");
            }

            @Override
            public void onAdClosed(int adType, String placementId) {
                events.add("closed");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClicked(int adType, String placementId) {
                events.add("clicked");
            }

            @Override
            public void onAdRequested(int adType, String placementId, int responseSilenceTime) {
                events.add("requested");
            }

            @Override
            public void onAdLoadFailed(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes,
                                       boolean isNetworkError, String errorDescription) {
                // With ad type 26 and this param, the entry reads "failed 26 native-unit".
                events.add("failed " + adType + " " + placementId);
            }

            @Override
            public void onAdLoaded(int adType, String placementId, int pubSilenceTime, int pubLoadFailTimes) {
                events.add("loaded");
            }
        };

        NativeAdAdapter adapter = new NativeAdAdapter(activity, param, slot);
        // What the ads SDK's initialisation calls back with once it is done: the adapter starts a load.
        adapter.onComplete();
        // This pass runs the load that onComplete queued; the failure is delivered in the pass
        // that follows.
        ShadowLooper.idleMainLooper();
        // No ad network answers in this build, so the load fails.
        ShadowLooper.idleMainLooper();

        // Only the first event is checked, so the failure has to be the first callback the slot
        // hears.
        assertEquals("failed 26 native-unit", events.get(0));
        // After a failed load the adapter still reports nothing loaded.
        assertFalse(adapter.isLoaded());
    }
}
