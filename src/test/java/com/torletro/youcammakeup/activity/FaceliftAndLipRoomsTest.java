package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.common.utility.FileUtils;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BrowReshapePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.LipReshapePanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;


import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;
import valsavel.ValsavelModelManager;

/**
 * The editor on a picked portrait, past its guide: the menu's AI facelift entry opens its room, which asks to download
 * its AI model from the model server and makes no step without it, and whose auto preset is a step of the room's own
 * history once it is there; the mouth group's lip reshape entry opens its room, whose slide is a step of the room's
 * own history and, once the room is left, one step of the photo's that the editor's Undo takes back, as the eye
 * group's brow shape room's and the facelift room's are; the editor's Undo in the facelift room takes back the room's
 * step, not the photo's earlier one; another menu entry, the editor's Back and a put-off model download leave the
 * facelift room, and the editor stays.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceliftAndLipRoomsTest extends EditorRoomTestBase {

    /** The model server's stand-in, while a test runs it. */
    private AppServer server;

    /** A test that ends in the facelift room leaves its mode current: the next tests find none, as before. */
    @After
    public void forgetTheRoomsMode() {
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
    }

    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
    }

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void theFaceliftEntryOpensItsRoomWhichMakesNoStepWhenItsModelDownloadIsPutOff() {
        SessionState before = current();
        tapEntry(PanelType.EFFECTS);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("ValsavelPanel");
        assertTrue(room.requireView().isShown());
        assertTrue(editor.findViewById(R.id.makeupMenu).isShown());
        // The room stands at the foot of the screen, under the menu, whose entries stay there to be tapped.
        int[] menu = new int[2];
        int[] foot = new int[2];
        editor.findViewById(R.id.makeupMenu).getLocationOnScreen(menu);
        room.requireView().getLocationOnScreen(foot);
        assertTrue(foot[1] > 0 && menu[1] + editor.findViewById(R.id.makeupMenu).getHeight() <= foot[1]);
        // The room asks to download its model first; Later leaves the room without one.
        room.getChildFragmentManager().findFragmentByTag("ModelDownloadDialog").requireView().findViewById(R.id.laterDownloadBtn).performClick();
        run(1);
        assertRoomLeft();
        assertFalse(ValsavelModelManager.isModelReady());
        assertFalse(StatusManager.getInstance().getLocalSession(42L).canUndo());
        assertSame(before, current());
    }

    /** The model server holds the facelift models' pack; the menu's entry opens the room, which downloads it. */
    private void openTheFaceliftRoomWithItsModels() throws Exception {
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        // The model server's pack of the facelift models, under the name the app asks for.
        File pack = new File(server.getDataFolder(), "resources/ymk_venus_valsavel_model_20251127.zip");
        assertTrue(pack.getParentFile().mkdirs() || pack.getParentFile().isDirectory());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            for (String model : UIVenusJNI.VALSAVEL_MODELS) {
                zip.putNextEntry(new ZipEntry(model));
                zip.write(1);
            }
        }
        tapEntry(PanelType.EFFECTS);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("ValsavelPanel");
        room.getChildFragmentManager().findFragmentByTag("ModelDownloadDialog").requireView().findViewById(R.id.startDownloadBtn).performClick();
        for (int i = 0; i < 50 && !ValsavelModelManager.isModelReady(); i++) {
            Thread.sleep(100);
            run(1);
        }
        run(3);
    }

    /** The editor's Undo, shown enabled, is tapped. */
    @Override
    protected void tapUndo() {
        runUntil(() -> !editor.getThrottler().isLocked());
        assertTrue(editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
        super.tapUndo();
        run(3);
    }

    @After
    public void stopTheModelServer() {
        if (server != null) {
            server.stop();
            FileUtils.deleteRecursively(new File(ValsavelModelManager.MODEL_DIR));
            StatusManager.getInstance().clearLocalSessions();
        }
    }

    @Test
    public void theFaceliftRoomsAutoPresetIsAStepOfTheRoomThatLeavingItHandsToThePhotoWhereUndoTakesItBack() throws Exception {
        SessionState before = current();
        openTheFaceliftRoomWithItsModels();
        // The room applies its auto preset as a step of its own history; the photo's history waits for the room.
        SessionManager history = StatusManager.getInstance().getLocalSession(42L);
        assertTrue(history.canUndo());
        assertEquals(50, history.getCurrentState().getMakeupState().getValsavelShape());
        assertEquals(80, history.getCurrentState().getMakeupState().getValsavelEyes());
        assertSame(before, current());
        // Another entry of the menu leaves the room: its preset is the photo's step, which the editor's Undo takes back.
        tapEntry(PanelType.LIP_STICK);
        assertRoomLeft();
        CameraShotTest.draw(editor.getWindow().getDecorView(), "facelift-then-lipstick");
        assertEquals(80, current().getMakeupState().getValsavelEyes());
        assertFalse(history.canUndo());
        tapUndo();
        assertSame(before, current());
    }

    /** The facelift room is gone from the screen, and the editor stays with its menu. */
    private void assertRoomLeft() {
        assertNull(editor.findValsavelPanel());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.animationRoomLayout)).getChildCount());
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.makeupMenu).isShown());
    }

    @Test
    public void theEditorsBackInTheFaceliftRoomLeavesTheRoomWithItsStepAndTheEditorStays() throws Exception {
        SessionState before = current();
        openTheFaceliftRoomWithItsModels();
        editor.onBackPressed();
        run(3);
        assertRoomLeft();
        CameraShotTest.draw(editor.getWindow().getDecorView(), "facelift-back");
        assertEquals(80, current().getMakeupState().getValsavelEyes());
        tapUndo();
        assertSame(before, current());
    }

    @Test
    public void theEditorsUndoInTheFaceliftRoomTakesBackTheRoomsStepNotThePhotosEarlierOne() throws Exception {
        RecyclerView colours = editor.getFeaturePanel().getView().findViewById(R.id.colorGridView);
        for (int i = 0; i < 10 && colours.getAdapter() == null; i++) {
            run(1);
        }
        tap(colours, 1);
        SessionState lipstick = current();
        openTheFaceliftRoomWithItsModels();
        assertTrue(StatusManager.getInstance().getLocalSession(42L).canUndo());
        tapUndo();
        assertSame(lipstick, current());
        assertTrue(StatusManager.getInstance().getSessionManager(42L).canRedo());
    }

    @Test
    public void theLipReshapeEntryOpensItsRoomWhoseSlideIsAStepOfTheRoomsHistory() {
        tapEntry(PanelType.LIP_RESHAPE);
        assertTrue(editor.getFeaturePanel() instanceof LipReshapePanel);
        // The zero button stands beside the slider, and the part tabs under it, each at a finger's size.
        View panel = editor.getFeaturePanel().requireView();
        View zero = panel.findViewById(R.id.bidirectionalZeroText);
        float finger = 48 * zero.getResources().getDisplayMetrics().density;
        assertTrue(zero.isShown() && zero.getWidth() >= finger && zero.getHeight() >= finger);
        assertTrue(zero.getRight() <= panel.findViewById(R.id.unitSeekBar).getLeft());
        assertTrue(((RecyclerView) panel.findViewById(R.id.panel_bottom_area)).getChildAt(0).getHeight() >= finger);
        drag(editor.getFeaturePanel().getView(), 70);
        // A face shape room edits a fine-tune session; the size slider's level is the state's shine level.
        SessionManager room = StatusManager.getInstance().getLocalSession(42L);
        assertTrue(room.canUndo());
        assertEquals(-30, room.getCurrentState().getMakeupState().getShineLevel());

        // Leaving the room makes the slide a step of the photo's history, which the editor's Undo takes back.
        SessionManager photo = StatusManager.getInstance().getSessionManager(42L);
        int before = photo.getCurrentState().getMakeupState().getShineLevel();
        tapEntry(PanelType.LIP_STICK);
        assertEquals(-30, photo.getCurrentState().getMakeupState().getShineLevel());
        // Back in the room and out again with no new slide, the photo gains no second step.
        tapEntry(PanelType.LIP_RESHAPE);
        tapEntry(PanelType.LIP_STICK);
        tapUndo();
        assertEquals(before, photo.getCurrentState().getMakeupState().getShineLevel());
    }

    @Test
    public void theBrowShapeEntryOpensItsRoomWhoseSlideTheEditorsUndoTakesBackOnceTheRoomIsLeft() {
        SessionState before = current();
        tapEntry(PanelType.EYE_BROW_SHAPE);
        assertTrue(editor.getFeaturePanel() instanceof BrowReshapePanel);
        drag(editor.getFeaturePanel().getView(), 70);
        tapEntry(PanelType.LIP_STICK);
        assertNotSame(before, current());
        tapUndo();
        assertSame(before, current());
    }
}
