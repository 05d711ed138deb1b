package app.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        @Override
        public void add(Disposable disposable) {
        }
    }

    private List<LauncherBanner> active;

    /** The active banners as the app starts, before the launcher home puts its local banners there. */
    @Before
    public void setUp() {
        active = LauncherBannerManager.activeBanners;
        LauncherBannerManager.activeBanners = new LinkedList<>(Collections.singletonList(LauncherBanner.modelBanner));
    }

    @After
    public void tearDown() {
        LauncherBannerManager.activeBanners = active;
    }

    @Test
    public void theDefaultBannerPageOpensWithItsImage() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class);
        host.get().setTheme(R.style.AppTheme);
        Host activity = host.setup().get();
        // BannerAdapter's page for the first active banner: before any download, the default one.
        Fragment page = LauncherBannerManager.activeBanners.get(0).createFragment();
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
        LauncherBanner video = new LauncherBanner(Type.MODEL, "video");
        LauncherBanner image = new LauncherBanner(Type.MODEL, "image");
        video.hasVideo = true;
        AsyncTextureVideoView videoView = new AsyncTextureVideoView(activity);
        videoView.setPlayVideoAfterPrepare(false);
        video.videoViewRef = new WeakReference<>(videoView);
        BannerAdapter adapter = new BannerAdapter(launcher, Arrays.asList(video, image), false);

        adapter.onBannerSelected(0, video);
        adapter.resumeCurrentVideo();
        assertTrue(videoView.isPlayVideoAfterPrepare());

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
        BannerAdapter adapter = new BannerAdapter(launcher, Collections.singletonList(video), false);

        // The pager selects it, then the controller shows the current banner (rotation, return to the home).
        adapter.onBannerSelected(0, video);
        adapter.onBannerSelected(0, video);
        assertTrue(videoView.isPlayVideoAfterPrepare());
    }
}
