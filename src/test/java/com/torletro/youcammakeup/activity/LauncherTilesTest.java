package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.info.ProductInfo;
import app.preferences.AppSettings;

import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The home as other screens and links return to it, which the home's click tests don't take. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTilesTest {
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        // A returning user.
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** CameraActivity's back key starts the home with DISPLAY_RATE_US when its rating prompt is due. */
    @Test
    public void aReturnFromTheCameraWithARatingRequestShowsTheRatingCardOnce() {
        Intent fromCamera = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("DISPLAY_RATE_US", true);
        controller = Robolectric.buildActivity(LauncherActivity.class, fromCamera).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Other first-launch dialogs (the terms) may show beside it.
        List<Dialog> cards = ratingCards();
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).isShowing());
        // The flag is cleared as the card shows: a later resume shows no second one.
        cards.get(0).dismiss();
        controller.pause().resume();
        assertEquals(1, ratingCards().size());
    }

    /** The about link (and the country picker's back) return to the home, which opens the settings. */
    @Test
    public void theAboutLinkReturnsToTheHomeWhichOpensTheSettings() {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl("ymk://action/about", entry, new Intent(), false);
        controller = Robolectric.buildActivity(LauncherActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        assertEquals(SettingsFlutterActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<Dialog> ratingCards() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateUsDialog).collect(Collectors.toList());
    }
}
