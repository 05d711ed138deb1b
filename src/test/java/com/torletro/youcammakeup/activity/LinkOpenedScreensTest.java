/*
 * Starts screens the way the action-URL router or the app-open ad code does, then checks what each
 * screen does without a server. route sends a link through ActionUrlHelper and answers the intent
 * the router started. waitFor pumps the main looper against real time. Each test stores the one
 * screen it leaves open in a shared field, which tearDown destroys. tearDown then removes the
 * cached status, the category rows, the films and count for category 42, and the exclusive-mode
 * state.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AppOpenAdHolder;
import app.galtara.BeautyTipGridItemView;
import app.metadata.AlignmentData;
import app.metadata.CategoryMetadata;
import app.multilayer.DatabaseHelper;
import app.network.response.DbProvider;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanroRel.activity.AppOpenAdActivity;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;

import metadata.BeautyFilmMetadataDAO;
import metadata.CategoryMetadataDAO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screens that the action-URL router or an ad adapter opens. */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenedScreensTest {

    /**
     * Holds the one screen a test leaves open for tearDown. A second screen in the same test is
     * destroyed inline.
     */
    private ActivityController<? extends Activity> screen;

    /**
     * Clears everything the tests stored for category 42 and the exclusive mode, so no stored data
     * reaches another test.
     */
    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCache().flush();
        CategoryMetadataDAO.deleteAll(DatabaseHelper.getDatabase());
        BeautyFilmMetadataDAO.deleteByCategoryId(DatabaseHelper.getDatabase(), 42);
        PreferenceHelper.removeBeautyFilmTotalCount(42);
        ExclusiveModeUnit.clearState();
    }

    /**
     * Each call builds a blank throwaway Activity as the router's starting context. It answers
     * whatever that Activity was asked to start, or null if nothing was started.
     */
    private static Intent route(String link) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl(link, home, new Intent(), false);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Runs at most 250 rounds, each a 20 ms real sleep followed by a main-looper idle, about 5 s
     * in all. It returns silently on timeout and leaves the check to the caller's asserts. With a
     * condition that never holds, it simply spends the whole time.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The router's own host string stands in the link (no link the app writes names it). */
    @Test
    public void theMakeupTipLinkOpensTheBeautyTipsListingTheKeptCategoriesAndFilms() throws Exception {
        // The cached OK status, the category row, the film row and the film count together form
        // the earlier answer that the screen lists without a server.
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.saveResponse(new DbProvider("{\"status\":\"OK\"}"));
        CategoryMetadataDAO.insert(DatabaseHelper.getDatabase(), 1, new CategoryMetadata(new JSONObject().put("categoryId", 42)));
        BeautyFilmMetadataDAO.insertFilm(DatabaseHelper.getDatabase(), 1, 42, new AlignmentData(new JSONObject().put("title", "Lips")));
        // A count of 1 matches the single film inserted for category 42.
        PreferenceHelper.setBeautyFilmTotalCount(42, 1);
        Intent start = route("ymk://" + RuntimeEnvironment.getApplication().getString(R.string.host_makeup_tip));
        assertEquals(BeautyTipCategoryActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<BeautyTipCategoryActivity> tips = Robolectric.buildActivity(BeautyTipCategoryActivity.class, start).setup();
        screen = tips;
        // Without a server the categories kept from an earlier answer are listed.
        ViewGroup list = (ViewGroup) ((ViewGroup) tips.get().findViewById(android.R.id.content)).getChildAt(0);
        // The content root's first child is the list, and that list's first child holds the rows.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        // Waits for a header row plus a second row that holds at least one cell.
        waitFor(() -> rows.getChildCount() > 1 && ((ViewGroup) rows.getChildAt(1)).getChildCount() > 0);
        // The inserted category has only an id, and the header row's text is expected to be "42".
        assertEquals("42", ((TextView) rows.getChildAt(0)).getText().toString());
        assertTrue(((ViewGroup) rows.getChildAt(1)).getChildAt(0) instanceof BeautyTipGridItemView);
    }

    @Test
    public void theExclusiveModeAndChallengeLinksOpenTheLoadingScreen() throws InterruptedException {
        String action = "ymk://action/";
        // The Id query parameter reaches the loading screen as the string extra "7".
        Intent start = route(action + RuntimeEnvironment.getApplication().getString(R.string.a_exclusive) + "?Id=7");
        assertEquals(DataProcessingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("7", start.getStringExtra("EXCLUSIVE_MODE_ID"));
        ActivityController<DataProcessingActivity> loading = Robolectric.buildActivity(DataProcessingActivity.class, start).setup();
        screen = loading;
        // It asks the server for the mode's items; without one the mode stays off and, as no error dialog
        // applies, the screen waits for the user to leave it.
        waitFor(() -> false);
        // After the full wait the mode is still inactive, and the screen is still open.
        assertFalse(ExclusiveModeUnit.isActive());
        assertFalse(loading.get().isFinishing());

        // An event challenge has nothing to load here (events are off): the screen closes at once.
        start = route(action + RuntimeEnvironment.getApplication().getString(R.string.a_challenge)
                + "?ver=1&redirectUrl=" + Uri.encode("ymk://event?EventId=5"));
        // The redirect URL is encoded so its own query stays inside the redirectUrl parameter. Its
        // EventId still arrives on the intent as "5".
        assertEquals("5", start.getStringExtra("EventId"));
        ActivityController<DataProcessingActivity> event = Robolectric.buildActivity(DataProcessingActivity.class, start).setup();
        assertTrue(event.get().isFinishing());
        // Destroyed here because the screen field already holds the loading screen.
        event.destroy();
    }

    @Test
    public void theAppOpenAdScreenWithoutALoadedAdClosesAndReportsItClosed() {
        // A one-element array, so the anonymous callback can set the flag.
        boolean[] closed = {false};
        // The pending parameter is set before the screen starts. The screen clears it, as the null
        // check below shows.
        AppOpenAdActivity.Companion.setPendingAdParam(new AppOpenAdHolder().setCallback(new AppOpenAdHolder.AppOpenAdCallback() {
            @Override public void onAdShown(String placementId) {
            }

            @Override public void onAdClosed() {
                closed[0] = true;
            }
        }));
        // As AppOpenAdAdapter.showAd starts it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppOpenAdActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<AppOpenAdActivity> ad = Robolectric.buildActivity(AppOpenAdActivity.class, start).setup();
        assertTrue(ad.get().isFinishing());
        assertNull(AppOpenAdActivity.Companion.getPendingAdParam());
        ad.destroy();
        // The close report is checked only after destroy, so the report may come at the early
        // finish or at destroy.
        assertTrue(closed[0]);
    }
}
