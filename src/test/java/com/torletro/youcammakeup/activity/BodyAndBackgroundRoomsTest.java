package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackgroundPanel;
import app.taller.TallerHelper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.ycpclgpuimage.GLViewEngine;
import com.pf.common.utility.FileUtils;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto.FaceReshaperPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel;


import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

import model.loader.SodModelLoader;
import server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's background, body tuner and taller entries on a picked portrait, past the guide, open their rooms (drawn
 * as the screen shows them); the home's face-reshape tile (its pick-photo link) opens the face reshape room.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyAndBackgroundRoomsTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The portrait opens the editor and the guide is tapped through. */
    private void open() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
    }

    /**
     * The background room's constructor hides the editor's top bar buttons; the room shows its two tabs, its Redo at
     * the end of its tab row, and, as it enters, its lists: no background and the photo pick, and the colours. A
     * colour needs the background mask, whose model is not on the phone: its tap asks for the model's download and
     * sets no background yet. Downloaded from the model server, the model masks the photo and the colour is set; an
     * unpaid user's Apply opens the store and the room stays, a paid user's Apply makes the colour a step of the
     * photo's history (the step holds the colour), which the editor's Undo, enabled, takes back.
     */
    @Test
    public void theBackgroundRoomsColourNeedsTheMaskModelAndItsApplyIsAnUndoableStep() throws Exception {
        open();
        tapEntry(PanelType.BACKGROUND);
        assertTrue(editor.getFeaturePanel() instanceof BackgroundPanel);
        BackgroundPanel room = (BackgroundPanel) editor.getFeaturePanel();
        View view = room.requireView();
        assertTrue(view.findViewById(R.id.background_tab).isShown());
        assertTrue(view.findViewById(R.id.color_tab).isShown());
        // The tab row scrolls sideways: its Redo, scrolled to, shows on the screen at a finger's size.
        View redo = view.findViewById(R.id.EditViewRedoBtn);
        ((View) redo.getParent().getParent()).scrollTo(redo.getRight(), 0);
        int[] at = new int[2];
        redo.getLocationInWindow(at);
        assertTrue(redo.getWidth() >= 48 * redo.getResources().getDisplayMetrics().density);
        assertTrue(at[0] >= 0 && at[0] + redo.getWidth() <= editor.getWindow().getDecorView().getWidth());
        assertEquals(View.GONE, editor.findViewById(R.id.topToolBarExportBtn).getVisibility());
        RecyclerView list = view.findViewById(R.id.backgroundRecyclerView);
        assertSame(room.adapter, list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
        draw("background-list");

        view.findViewById(R.id.color_tab).performClick();
        run(1);
        assertSame(room.colorAdapter, list.getAdapter());
        assertTrue(list.getAdapter().getItemCount() > 3);
        touch(list, 3);
        draw("background-colour");
        ModelDownloadDialog ask = (ModelDownloadDialog) editor.getSupportFragmentManager().findFragmentByTag(ModelDownloadDialog.class.getName());
        assertTrue(BackgroundPanel.needsMaskRegenerate());

        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        try {
            // The model server's SOD pack under the name the app asks for: the model file that the engine loads.
            File pack = new File(server.getDataFolder(), "resources/" + SodModelLoader.INSTANCE.getSelectedModelName() + ".zip");
            assertTrue(pack.getParentFile().mkdirs() || pack.getParentFile().isDirectory());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
                zip.putNextEntry(new ZipEntry("sod_model.mnn"));
                zip.write(1);
            }
            ask.requireView().findViewById(R.id.startDownloadBtn).performClick();
            for (int i = 0; i < 50 && BackgroundPanel.needsMaskRegenerate(); i++) {
                Thread.sleep(100);
                run(1);
            }
            run(3);
            draw("background-colour-set");
            assertTrue(SodModelLoader.INSTANCE.isModelFilePresent());
            assertFalse(BackgroundPanel.needsMaskRegenerate());
            String colour = room.getCurrentGuid();
            assertNotNull(colour);

            SessionState before = current();
            view.findViewById(R.id.toolBarApplyBtn).performClick();
            run(1);
            assertEquals(IapStoreActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertTrue(room.isAdded());
            assertSame(before, current());

            IAPInfo.getInstance().subscribed.set(true);
            try {
                view.findViewById(R.id.toolBarApplyBtn).performClick();
                runUntil(() -> !room.isAdded());
                draw("background-applied");
                assertFalse(room.isAdded());
                SessionState coloured = current();
                assertEquals(before.count + 1, coloured.count);
                assertEquals(colour, coloured.getMakeupState().getBackgroundState().getBackground().guid);
                runUntil(() -> !editor.getThrottler().isLocked());
                assertTrue(editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
                tapUndo();
                runUntil(() -> current().count == before.count);
                assertEquals(before.count, current().count);
            } finally {
                IAPInfo.getInstance().subscribed.set(false);
            }
        } finally {
            server.stop();
            ModelHelper.deleteOldMask(BackgroundPanel.getDefaultMaskName());
            FileUtils.deleteRecursively(new File(SodModelLoader.INSTANCE.getModelFilePath()).getParentFile());
        }
    }

    /**
     * The background room's Close leaves it with no step: the editor's Save shows again and the photo keeps its
     * history (Close drops only the room's own sessions).
     */
    @Test
    public void theBackgroundRoomsCloseLeavesItAndKeepsThePhotosHistory() throws Exception {
        open();
        SessionState before = current();
        tapEntry(PanelType.BACKGROUND);
        editor.getFeaturePanel().requireView().findViewById(R.id.toolBarCloseBtn).performClick();
        for (int i = 0; i < 10 && editor.getFeaturePanel() instanceof BackgroundPanel; i++) {
            run(1);
        }
        assertFalse(editor.getFeaturePanel() instanceof BackgroundPanel);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topToolBarExportBtn).getVisibility());
        assertSame(before, current());
    }

    /** The list's cell at position, laid out, is touched and let go at once, as a finger's tap. */
    private void touch(RecyclerView list, int position) {
        View cell = list(list, position).findViewHolderForAdapterPosition(position).itemView;
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        run(3);
    }

    /**
     * A move of the body tuner's slider sets its selected tool on the body filter and in the tool's cell: an unpaid
     * user's Apply opens the store and the room stays; once paid, the Apply saves the photo as a step, the room closes
     * and the editor's Undo takes the step back.
     */
    @Test
    public void theBodyTunersApplyAsksAnUnpaidUserToBuyAndAPaidOneMakesAnUndoableStep() throws Exception {
        open();
        tapEntry(PanelType.BODY_TUNER);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("BodyTunerFragment");
        BodyTunerSingleLayerPanel panel = (BodyTunerSingleLayerPanel) room.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion);
        SeekBar bar = room.requireView().findViewById(R.id.EffectSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(40);
        listener.onProgressChanged(bar, 40, true);
        listener.onStopTrackingTouch(bar);
        run(1);
        draw("body-tuner-room");
        assertEquals(40, panel.getViewModel().getSelectedToolLive().getValue().getProgress());
        // The selected tool's cell (the first, Shaper) shows the value the slider set.
        TextView value = room.requireView().findViewById(R.id.toolValue);
        for (int i = 0; i < 10 && !"40".contentEquals(value.getText()); i++) {
            run(1);
        }
        assertEquals("40", value.getText().toString());
        SessionState before = current();
        // The data partition that Apply's free-space check measures (Robolectric's /data does not exist here).
        File dataDirectory = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", editor.getFilesDir().getParentFile());
        try {
            room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
            run(1);
            assertEquals(IapStoreActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertTrue(room.isAdded());
            assertSame(before, current());

            IAPInfo.getInstance().hasPurchase.set(true);
            room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
            runUntil(() -> !room.isAdded());
            draw("body-tuner-applied");
            assertFalse(room.isAdded());
            SessionState tuned = current();
            assertNotSame(before, tuned);
            assertTrue(tuned.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.BODY_TUNER.getFeatureName()));
            tapUndo();
            runUntil(() -> current().count == tuned.count - 1);
            assertEquals(tuned.count - 1, current().count);
        } finally {
            IAPInfo.getInstance().hasPurchase.set(false);
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        }
    }

    /**
     * A stretch on the taller room's slider: an unpaid user's Apply opens the store and the room stays; once paid, the
     * Apply saves the stretched photo as a step, the room closes and the editor's Undo takes the step back.
     */
    @Test
    public void theTallerRoomsApplyAsksAnUnpaidUserToBuyAndAPaidOneMakesAnUndoableStep() throws Exception {
        open();
        tapEntry(PanelType.TALLER);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("TallerFragment");
        SeekBar bar = room.requireView().findViewById(R.id.EffectSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onProgressChanged(bar, 30, true);
        listener.onStopTrackingTouch(bar);
        run(1);
        draw("taller-room");
        assertEquals(30, GLViewEngine.getInstance().getProgress());
        SessionState before = current();
        room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        run(1);
        assertEquals(IapStoreActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.isAdded());
        assertSame(before, current());

        IAPInfo.getInstance().hasPurchase.set(true);
        try {
            room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
            runUntil(() -> !room.isAdded());
            draw("taller-applied");
            assertFalse(room.isAdded());
            SessionState stretched = current();
            assertNotSame(before, stretched);
            assertTrue(stretched.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TALLER.getFeatureId()));
            tapUndo();
            runUntil(() -> current().count == stretched.count - 1);
            assertEquals(stretched.count - 1, current().count);
        } finally {
            IAPInfo.getInstance().hasPurchase.set(false);
        }
    }

    /**
     * A taller stretch whose steps fail (the photo's history is gone, so there is no state to stretch) still lets its
     * room go, once: the finish callback that closes the room runs one time.
     */
    @Test
    public void aFailedTallerStretchReleasesItsRoomOnce() throws Exception {
        open();
        forgetPhoto();
        int[] finished = {0};
        TallerHelper.Actions.startTallerProcess(editor, photo(), null, () -> {
            finished[0]++;
            return Unit.INSTANCE;
        });
        runUntil(() -> finished[0] > 0);
        run(2);
        assertEquals(1, finished[0]);
    }

    /** The tile's link asks the picker for the face reshaper by its link name; the picked portrait opens its room. */
    @Test
    public void theFaceReshapeTilesLinkOpensTheFaceReshapeRoomOnThePickedPortrait() throws Exception {
        forgetPhoto();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl("ymk://action/pickphoto/face_reshaper", home, new Intent(), false);
        openEditor(Robolectric.buildActivity(LibraryPickerActivity.class, shadowOf(home).getNextStartedActivity()).get());
        draw("face-reshape-tile");
        assertTrue(editor.getFeaturePanel() instanceof FaceReshaperPanel);
        assertNotNull(editor.getFeaturePanel().getView());
        assertTrue(editor.getFeaturePanel().requireView().isShown());
    }
}
