/*
 * Checks that FlutterInterstitialPlayer finishes its host activity when the can-show check it is
 * given fails. The player gets a Single that errors and callbacks that do nothing. onRelease is
 * then called, and the main looper is idled before isFinishing is read.
 */
package interstitial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.interstitial.Usage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class FlutterInterstitialPlayerTest {

    /**
     * One instance implements both callback interfaces, so it can be passed for both constructor
     * arguments.
     */
    private static final class Callbacks implements InterstitialCallback, BannerShowCallback {
        @Override public void onCloseClick() { }
        @Override public void onBannerClick(String adUnitItemID, Uri actionUrl) { }
        @Override public void onBannerShown(String bannerId) { }
    }

    /** A failed can-show check leaves no blank interstitial screen: the screen closes. */
    @Test
    public void aFailedCanShowCheckClosesTheScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Callbacks callbacks = new Callbacks();
        FlutterInterstitialPlayer player = new FlutterInterstitialPlayer(new FlutterInterstitialHelper(),
                Single.<Boolean>error(new IllegalStateException("no answer")), Usage.SHOW_INTERSTITIAL_PAGE, callbacks, callbacks,
                android.R.id.content, activity, new BaseFragmentActivity.Support(activity),
                BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION);

        player.onRelease();
        // Idling lets any work posted to the main thread run before the activity's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
