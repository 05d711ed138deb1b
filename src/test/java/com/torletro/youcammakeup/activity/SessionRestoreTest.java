package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.widgetpool.dialogs.SessionRestoreDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The editor saves its session on each apply (the room's apply hands the mode to SessionRestoreUtil), so that the
 * next launch offers the edit left unsaved, and its continue opens the editor on the saved original.
 */
// A sandbox of its own, as the offer comes at a new launch: after the AI removal and replace room tests the restore
// found no image state when it applied its look (the statics they leave were not found).
@Config(instrumentedPackages = "com.torletro.youcammakeup.utility")
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private final File latest = new File(SessionRestoreUtil.Companion.getLatestOriginalPath()).getParentFile();
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;
    private File dataDirectory;

    /** A picked photo opens the editor, as BlushRoomTest does. */
    @Before
    public void openEditor() throws Exception {
        // The save skips a mode saved less than 1.5 s of uptime before; each test's clock starts anew.
        ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "nextDialogTime", 0L);
        dataDirectory = Environment.getDataDirectory();
        BeautifierManager.getInstance().releaseBuffersNow();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        controller = Robolectric.buildActivity(EditViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        editor = controller.get();
        idleUntil(() -> Globals.getInstance().<EditViewActivity>getEditViewActivity() == editor);
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        // The photo's face scan ends and the editor enters its first room; till then a busy indicator covers it.
        idleUntil(() -> editor.getFeaturePanel() != null);
    }

    @After
    public void closeEditor() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        StatusManager.getInstance().releaseSession(-14L);
        ViewEngine.getInstance().releaseImage(42L);
        ViewEngine.getInstance().releaseImage(-14L);
        ViewEngine.getInstance().releaseImage(-13L);
        BeautifierManager.getInstance().releaseBuffersNow();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        deleteTree(latest.getParentFile());
        ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "nextDialogTime", 0L);
        ReflectionHelpers.setStaticField(SessionRestoreUtil.class, "cachedSessionInfo", null);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /** Runs the main looper, up to ten seconds, until done holds (the save runs in the background). */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            main.idleFor(Duration.ofMillis(100));
        }
    }

    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The built-in blush picked in its room: the room applies it, a history step, and saves the session. */
    private void pickABlush() throws InterruptedException {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == BeautyMode.BLUSH) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        tapPalette(1);
    }

    /** The room's palette cell at position ("none" at 0) is tapped; the session it saves is waited for. */
    private void tapPalette(int position) throws InterruptedException {
        RecyclerView palettes = editor.getFeaturePanel().getView().findViewById(R.id.colorGridView);
        palettes.scrollToPosition(position);
        main.idle();
        palettes.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> latest.list() != null && latest.list().length == 4);
    }

    @Test
    public void eachApplySavesTheSessionsFourFilesAndClearsThePendingFlag() throws Exception {
        pickABlush();
        for (String name : new String[] {"original.png", "current.png", "preview.png", "info.dat"}) {
            assertTrue(name, new File(latest, name).length() > 0);
        }
        // The save ends by clearing the flag it set on starting.
        assertFalse(SessionRestoreUtil.Companion.isPendingRestore$makeup_cam_app());
        // The next apply saves again, from the history step the first one made.
        deleteTree(latest);
        run(3);
        tapPalette(0);
        assertTrue(new File(latest, "current.png").exists());
    }

    /**
     * The editor closes and a returning user's launch, as LauncherActivityTest starts it, offers the session; its
     * continue is clicked. The editor intent that the continue starts is returned.
     */
    private Intent continueAtTheNextLaunch() throws InterruptedException {
        controller.pause().stop().destroy();
        controller = null;
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("SessionRestoreDialog") != null);
        SessionRestoreDialog offer = (SessionRestoreDialog) home.getSupportFragmentManager().findFragmentByTag("SessionRestoreDialog");
        assertNotNull(offer);
        // The offer's Discard and Continue stand side by side at one height under the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        View discard = offer.getDiscardButton();
        View resume = offer.getContinueButton();
        assertTrue(discard.isShown() && resume.isShown() && discard.getTop() == resume.getTop() && discard.getRight() <= resume.getLeft());
        assertTrue(resume.getHeight() >= 48 * home.getResources().getDisplayMetrics().density);
        offer.getContinueButton().performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent restore = shadowOf(home).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra("RESTORE_SESSION", false));
        return restore;
    }

    @Test
    public void theNextLaunchOffersTheSavedSessionAndContinueOpensTheEditorWithItsLook() throws Exception {
        pickABlush();
        Intent restore = continueAtTheNextLaunch();
        // The saved original is the editor's image under the restore's slot.
        assertEquals(64L, ViewEngine.getInstance().getImageBuffer(-14L).getWidth());
        // The editor it opens applies the saved look: the beautifier's task runs with the saved blush.
        controller = Robolectric.buildActivity(EditViewActivity.class, restore).setup();
        idleUntil(() -> Stylist.getInstance().getMakeupState().getGeneralSetting(BeautyMode.BLUSH) != null);
        assertEquals("blush_rose", Stylist.getInstance().getMakeupState().getGeneralSetting(BeautyMode.BLUSH).getPaletteId());
    }

    @Test
    public void aSessionWhoseEditedImageIsGoneShowsTheErrorWhoseOkDropsTheSession() throws Exception {
        pickABlush();
        Intent restore = continueAtTheNextLaunch();
        // The saved edited image is gone when the editor restores: there is no image to apply the look to.
        assertTrue(new File(latest, "current.png").delete());
        controller = Robolectric.buildActivity(EditViewActivity.class, restore).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        idleUntil(() -> !latest.exists());
        assertFalse(latest.exists());
    }
}
