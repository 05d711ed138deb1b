package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.beautify.BlemishRemovalPanel;
import app.beautify.FeaturePanel;
import app.beautify.RedEyeRemovalPanel;
import app.dradezo.EyeSparkleStrengthPanel;
import app.dradezo.SkinSmootherStrengthPanel;
import app.dradezo.TeethWhitenerPanel;
import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.dialogs.ManualAdjustDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facepaint.FacePaintPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.EyeBagStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ShineRemovalPanel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The strength, removal and retouch rooms of the editor's makeup menu, on a photo where the engine stand-in finds no
 * face: each opens from its menu item and takes its no-face step (the editor's compare column goes, the room's
 * controls lock), and a slide makes no engine step.
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthRoomsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;
    private EditViewActivity editor;

    /** A picked photo opens the editor, as EditViewActivityTest does. */
    @Before
    public void openEditor() throws Exception {
        // A photo 42 left open by a test before (its history, the engine stand-in's buffers) is forgotten first.
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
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
        Intent intent = shadowOf(picker).getNextStartedActivity();
        controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
    }

    /** The editor closes, the photo's history and the engine stand-in's buffers go, the consent is forgotten. */
    @After
    public void closeEditor() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StatusManager.getInstance().releaseSession(42L);
        ViewEngine.getInstance().releaseImage(42L);
        BeautifierManager.getInstance().releaseBuffersNow();
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** Runs the main looper. */
    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** The menu's item of the mode opens its room of that type, which takes the no-face step: the compare column goes. */
    private EditingSessionPanel enter(BeautyMode mode, Class<?> room) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menu.getItem(i)).getSubItems()) {
                    if (sub.getBeautyMode() == mode) {
                        sub.performClick();
                    }
                }
            }
        }
        run(3);
        EditingSessionPanel panel = editor.getFeaturePanel();
        assertTrue(mode + ": " + panel, room.isInstance(panel));
        assertTrue(panel.hasNoFace());
        assertEquals(View.GONE, editor.findViewById(R.id.EditViewComparePanel).getVisibility());
        return panel;
    }

    /** The menu's first item, Looks, closes the room. */
    private void leave() {
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1000, 200);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        run(3);
        assertNull(editor.getFeaturePanel());
    }

    /** The room's slider dragged to progress and let go, as a finger does. */
    private void drag(EditingSessionPanel panel, int progress) {
        SeekBar bar = panel.getView().findViewById(R.id.unitSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        run(3);
    }

    @Test
    public void theShineSmootherEyeBagSparkleAndTeethRoomsOpenAndASlideMakesNoEngineStepWithoutAFace() {
        Object[][] rooms = {
                {BeautyMode.SHINE_REMOVAL, ShineRemovalPanel.class},
                {BeautyMode.SKIN_SMOOTHER, SkinSmootherStrengthPanel.class},
                {BeautyMode.EYE_BAG_REMOVAL, EyeBagStrengthPanel.class},
                {BeautyMode.EYE_SPARKLE, EyeSparkleStrengthPanel.class},
                {BeautyMode.TEETH_WHITENER, TeethWhitenerPanel.class},
        };
        for (Object[] room : rooms) {
            EditingSessionPanel panel = enter((BeautyMode) room[0], (Class<?>) room[1]);
            // With no face the room applies no default strength and its slide starts no engine task.
            drag(panel, 60);
            assertFalse(room[0].toString(), StatusManager.getInstance().getOrCreateSession(42L).canUndo());
            leave();
        }
    }

    @Test
    public void theBlemishAndRedEyeRoomsOpenWithTheirSwitchOffWithoutAFace() {
        for (BeautyMode mode : new BeautyMode[] {BeautyMode.BLEMISH_REMOVAL, BeautyMode.RED_EYE_REMOVAL}) {
            FeaturePanel panel = (FeaturePanel) enter(mode, mode == BeautyMode.BLEMISH_REMOVAL ? BlemishRemovalPanel.class : RedEyeRemovalPanel.class);
            assertFalse(mode.toString(), panel.getSwitchControl().switchButton.isEnabled());
            // The manual face button (a toggle view) is hidden with the room's other toggles.
            assertEquals(View.GONE, panel.getView().findViewById(R.id.editingManualButton).getVisibility());
            leave();
        }
    }

    @Test
    public void theDoubleEyelidRoomOpensWithItsSliderHiddenWithoutAFace() {
        EditingSessionPanel panel = enter(BeautyMode.DOUBLE_EYELID, DoubleEyelidPanel.class);
        assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.seek_bar_unit_1).getVisibility());
    }

    @Test
    public void theFaceArtRoomOpensWithItsMoreButtonOffWithoutAFace() {
        EditingSessionPanel panel = enter(BeautyMode.FACE_ART, FacePaintPanel.class);
        assertFalse(panel.getView().findViewById(R.id.moreButtonView).isEnabled());
    }

    @Test
    public void aRoomWithoutAFaceShowsTheNoFaceNoticeWhoseTapOpensTheManualFaceDialog() {
        EditingSessionPanel panel = enter(BeautyMode.SHINE_REMOVAL, ShineRemovalPanel.class);
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.noFaceFoundPanel).getVisibility());
        panel.getView().findViewById(R.id.tapToAddFace).performClick();
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ManualAdjustDialog && dialog.isShowing());
        dialog.dismiss();
    }
}
