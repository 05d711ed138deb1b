/*
 * Robolectric tests open the brand wall activity with a link in its "RedirectUrl" extra and check
 * what its web view loads. One test registers a camera and grants the camera permissions, then
 * recreates the activity. It checks that the restored screen holds a picture-in-picture fragment
 * with its GL camera surface, kept hidden while the page shows. The other test clears the active
 * network and expects the error notice and no load. Both tests also draw the screen for a visual
 * check. The shared controller field lets tearDown close whichever activity a test opened.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.widgetpool.panel.pip.PipFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** The web shop: its page loads the link it was sent (offline, a notice shows), and after a restore its camera panel holds the live camera, hidden. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandWallActivityTest {

    /**
     * Set only by open; tearDown dereferences it, so each test has to open a screen first.
     */
    private ActivityController<BrandWallActivity> screen;

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        // Registered camera info is static shadow state; clearing it keeps one test's camera out
        // of the next test.
        ShadowCamera.clearCameraInfo();
    }

    private BrandWallActivity open(String link) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BrandWallActivity.class).putExtra("RedirectUrl", link);
        screen = Robolectric.buildActivity(BrandWallActivity.class, start).setup();
        return screen.get();
    }

    @Test
    public void theShopLoadsItsLinkAndARestoredShopHoldsTheLiveCameraInItsPanelHidden() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // With camera 0 registered and every permission the camera controller lists granted, the
        // restored panel has a camera it may use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        WebView page = open("https://shop.example/brand").findViewById(R.id.web_view);
        assertEquals("https://shop.example/brand", shadowOf(page).getLastLoadedUrl());

        // A restore puts the camera panel in place, the live camera in its fragment; the restore asks for no
        // camera, so the panel hides it a moment later and the page shows.
        screen.recreate();
        // Idling the main looper for 200 ms lets the delayed hide run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BrandWallActivity shop = screen.get();
        // findFirst().get() throws if no PipFragment came back with the restore, which fails the
        // test there.
        PipFragment camera = (PipFragment) shop.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PipFragment).findFirst().get();
        assertNotNull(camera.requireView().findViewById(R.id.cameraGLSurfaceView));
        assertTrue(camera.isHidden());
        assertEquals(View.GONE, shop.getCameraPanelControl().getDraggablePanel().getVisibility());
        assertTrue(shop.findViewById(R.id.web_view).isShown());
        CameraShotTest.draw(shop.getWindow().getDecorView(), "brandwall-restored");
    }

    @Test
    public void offlineTheShopShowsTheNetworkNoticeAndLoadsNothing() throws Exception {
        // The network is cleared before open builds the activity, so the check made at launch
        // finds no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BrandWallActivity shop = open("https://shop.example/brand");
        assertTrue(shop.findViewById(R.id.web_shop_network_error).isShown());
        // getLastLoadedUrl stays null when the page never called loadUrl.
        assertNull(shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());
        CameraShotTest.draw(shop.getWindow().getDecorView(), "brandwall-offline");
    }
}
