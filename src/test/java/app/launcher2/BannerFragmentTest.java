/*
 * Checks the launcher's banner pages: the image on the default banner page, BannerAdapter's
 * control of banner videos as banners are selected, and the reuse of one live banner page across
 * pager positions. Each test builds a themed Host activity, attaches a launcher fragment and
 * builds a BannerAdapter on it. The launcher fragment is a plain Fragment in most tests and a
 * PagerHost with a ViewPager in the last one. LauncherBannerManager.activeBanners is static, so
 * setUp replaces it and tearDown puts the saved list back.
 */
package app.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.multilayer.DisposableHost;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.banner.launcher.Type;
import com.torletro.youcammakeup.widgetpool.AsyncTextureVideoView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {
    /** The launcher's part that matters here: a screen that keeps the banner's subscriptions. */
    public static class Host extends AppCompatActivity implements DisposableHost {
        /**
         * Drops each subscription it is given; nothing in these tests disposes them.
         */
        @Override
        public void add(Disposable disposable) {
        }
    }

    /** The launcher home's part that matters here: a page that holds the banners' pager. */
    public static class PagerHost extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewPager pager = new ViewPager(inflater.getContext());
            // Gives the pager its own id, because fragment pages need a container that has one.
            pager.setId(View.generateViewId());
            return pager;
        }
    }

    /**
     * Holds the static list that was in place before each test, so tearDown can restore it.
     */
    private List<LauncherBanner> active;

    /** The active banners as the app starts, before the launcher home puts its local banners there. */
    @Before
    public void setUp() {
        active = LauncherBannerManager.activeBanners;
        // A mutable list with one entry, LauncherBanner.modelBanner, so activeBanners.get(0) in
        // the first test returns that banner.
        LauncherBannerManager.activeBanners = new LinkedList<>(Collections.singletonList(LauncherBanner.modelBanner));
    }

    @After
    public void tearDown() {
        LauncherBannerManager.activeBanners = active;
    }

    @Test
    public void theDefaultBannerPageOpensWithItsImage() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        // The theme is set before setup so the activity's views inflate with the app theme.
        host.get().setTheme(R.style.AppTheme);
        Host activity = host.setup().get();
        // BannerAdapter's page for the first active banner: before any download, the default one.
        Fragment page = LauncherBannerManager.activeBanners.get(0).createFragment();
        // commitNow attaches the page at once, and idling the looper runs the work its start
        // posted, so the page is resumed before the asserts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(page.isResumed());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.banner_image).getVisibility());
    }

    @Test
    public void theSelectedVideoPlaysOnceThePagerRestsAndStopsWhenAnotherBannerIsSelected() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        host.get().setTheme(R.style.AppTheme);
        Host activity = host.setup().get();
        Fragment launcher = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(launcher, "launcher").commitNow();
        // Two model banners: only the first is marked as having a video and is given a view.
        LauncherBanner video = new LauncherBanner(Type.MODEL, "video");
        LauncherBanner image = new LauncherBanner(Type.MODEL, "image");
        video.hasVideo = true;
        AsyncTextureVideoView videoView = new AsyncTextureVideoView(activity);
        // The flag starts false, so a later true can only come from the adapter's calls.
        videoView.setPlayVideoAfterPrepare(false);
        // The adapter gets only a WeakReference, and the local videoView keeps the view alive for
        // the length of the test.
        video.videoViewRef = new WeakReference<>(videoView);
        BannerAdapter adapter = new BannerAdapter(launcher, Arrays.asList(video, image), false);

        // Selecting the video banner and then resuming sets play-after-prepare on that banner's
        // view.
        adapter.onBannerSelected(0, video);
        adapter.resumeCurrentVideo();
        assertTrue(videoView.isPlayVideoAfterPrepare());

        // The flag is reset to false, so the next assert would only see true if selecting the
        // image banner set it again.
        videoView.setPlayVideoAfterPrepare(false);
        adapter.onBannerSelected(1, image);
        assertFalse(videoView.isPlayVideoAfterPrepare());
    }

    @Test
    public void theSelectedVideoPlaysWhenItIsShownAgainAsTheCurrentBanner() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        host.get().setTheme(R.style.AppTheme);
        Fragment launcher = new Fragment();
        host.setup().get().getSupportFragmentManager().beginTransaction().add(launcher, "launcher").commitNow();
        LauncherBanner video = new LauncherBanner(Type.MODEL, "video");
        video.hasVideo = true;
        AsyncTextureVideoView videoView = new AsyncTextureVideoView(host.get());
        videoView.setPlayVideoAfterPrepare(false);
        video.videoViewRef = new WeakReference<>(videoView);
        // The list holds a single banner, so position 0 is the only position.
        BannerAdapter adapter = new BannerAdapter(launcher, Collections.singletonList(video), false);

        // The pager selects it, then the controller shows the current banner (rotation, return to the home).
        adapter.onBannerSelected(0, video);
        // The second, identical selection is the case under test: selecting the same banner at the
        // same position again must still set play-after-prepare.
        adapter.onBannerSelected(0, video);
        assertTrue(videoView.isPlayVideoAfterPrepare());
    }

    /**
     * The live pager's page of a live banner, left and shown again at another position, is the same page: one live
     * page stays attached, and releasing the pager removes it.
     */
    @Test
    public void aLiveBannerKeepsOnePageAcrossPositionsAndReleaseRemovesIt() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        host.get().setTheme(R.style.AppTheme);
        Host activity = host.setup().get();
        PagerHost launcher = new PagerHost();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, launcher).commitNow();
        // The last flag is true only in this test, which is also the only one that reads
        // adapter.fragments and calls clearRetainedFragments.
        BannerAdapter adapter = new BannerAdapter(launcher, Arrays.asList(
                new LauncherBanner(Type.LIVE_BANNER, "local_launcher_banner_1"),
                new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_2"),
                new LauncherBanner(Type.FEATURE_BANNER, "local_launcher_banner_3")), true);
        // The launcher's view is the ViewPager that PagerHost created.
        ViewPager pager = (ViewPager) launcher.requireView();
        pager.setAdapter(adapter);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Keeps the page built for position 0, to compare it with the page at position 3.
        Fragment live = adapter.fragments.get(0);

        // Position 3 shows the live banner again; positions 0 and 1 are left.
        pager.setCurrentItem(3, false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 3 returns the same instance as position 0, and only one live page is attached
        // among the launcher's child fragments.
        assertSame(live, adapter.fragments.get(3));
        assertEquals(1, livePages(launcher));

        // After the clear, no live page is left among the launcher's children.
        adapter.clearRetainedFragments();
        assertEquals(0, livePages(launcher));
    }

    /** The live banner's pages attached to the launcher page. */
    private static int livePages(Fragment launcher) {
        // Counts the child fragments whose BannerFragment_ARG_BANNER_ID argument equals the live
        // banner's id; a page with no arguments adds 0.
        int pages = 0;
        for (Fragment page : launcher.getChildFragmentManager().getFragments()) {
            pages += page.getArguments() != null && "local_launcher_banner_1".equals(page.getArguments().getString("BannerFragment_ARG_BANNER_ID")) ? 1 : 0;
        }
        return pages;
    }
}
