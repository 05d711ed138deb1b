/*
 * Tests that BannerMediateAdapter builds its banner view with a size taken from the init param
 * once the ads SDK's initialisation callback arrives. Each test goes through load, which builds an
 * adapter, sends the completion callback and drains the main looper before anything is checked.
 * The cases cover a fixed size, the adaptive size whose width comes from retryCount, and a size
 * the adapter does not build.
 */
package ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.lanroRel.PFADInitParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class BannerMediateAdapterTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A real Activity from Robolectric, and PfCommon is given its application context before
        // any adapter is built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PfCommon.setContext(activity.getApplicationContext());
    }

    /**
     * The param is filled with only size and retryCount, and the adapter gets no callback (null).
     */
    private BannerMediateAdapter load(PFADInitParam.BannerSize size, int retryCount) {
        PFADInitParam param = new PFADInitParam();
        param.size = size;
        param.retryCount = retryCount;
        BannerMediateAdapter adapter = new BannerMediateAdapter(activity, param, null);
        // What the ads SDK's initialisation calls back with once it is done (it runs off the main thread).
        adapter.onComplete();
        // Runs whatever onComplete posted to the main looper, so the banner exists before the
        // asserts look at it.
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    @Test
    public void bannerIsBuiltWithTheParamSizeWhichIsKept() {
        BannerMediateAdapter adapter = load(PFADInitParam.BannerSize.MEDIUM_RECTANGLE, 0);

        assertNotNull(adapter.adView);
        assertSame(AdSize.MEDIUM_RECTANGLE, adapter.adView.getAdSize());
        // Even when asked for BANNER, the adapter answers with the size it already resolved, so
        // the first size sticks.
        assertSame(AdSize.MEDIUM_RECTANGLE, adapter.getAdSize(PFADInitParam.BannerSize.BANNER, 0));
    }

    @Test
    public void adaptiveSizeReadsTheRetryCountAsAPixelWidth() {
        // Here retryCount carries a pixel width: at a density of 2.0, for example, 1080 px gives
        // an expected width of (int) (1080 / 2.0) = 540.
        BannerMediateAdapter adapter = load(PFADInitParam.BannerSize.ADAPTIVE, 1080);
        float density = activity.getResources().getDisplayMetrics().density;

        assertEquals((int) (1080 / density), adapter.adView.getAdSize().getWidth());
    }

    @Test
    public void unsupportedSizeLeavesNoBanner() {
        // For LEADERBOARD neither adView nor adSize is set; both stay null.
        BannerMediateAdapter adapter = load(PFADInitParam.BannerSize.LEADERBOARD, 0);

        assertNull(adapter.adView);
        assertNull(adapter.adSize);
    }
}
