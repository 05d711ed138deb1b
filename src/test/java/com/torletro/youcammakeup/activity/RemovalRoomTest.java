package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import app.removal.RemovalPanel;
import app.removal2.RemovalFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youperfect.kernelctrl.panzoomviewer.SpaceMapper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The object-removal room, which the promotion notice's try-now link (ymk://action/pickphoto/removal) opens. */
public class RemovalRoomTest extends EditorRoomTestBase {

    private final File model = new File(NetworkManager.getFilesDirPath() + "/download/aiRemovalModel/ai_object_removal.tflite");
    private final File dataDirectory = Environment.getDataDirectory();
    private RemovalPanel room;

    /** The room opens; a stroke over the photo's centre on its viewer goes to the fill's brush. */
    private RemovalFragment openRoomAndStroke() throws Exception {
        openEditor();
        EditViewActivity.handlePromoDeeplinkOf(editor, "ymk://action/pickphoto/removal");
        run(3);
        return stroke();
    }

    private RemovalFragment stroke() {
        room = (RemovalPanel) editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel");
        View viewer = room.requireView().findViewById(R.id.panZoomViewer);
        // The viewer's point that shows the photo's centre.
        float x = 0;
        float y = 0;
        float off = Float.MAX_VALUE;
        for (int i = 0; i < viewer.getWidth(); i++) {
            for (int j = 0; j < viewer.getHeight(); j++) {
                SpaceMapper.ScreenSpace at = ((SpaceMapper) viewer).convert(i, j, false);
                if (at != null && Math.abs(at.screenX - .5f) + Math.abs(at.screenY - .5f) < off) {
                    off = Math.abs(at.screenX - .5f) + Math.abs(at.screenY - .5f);
                    x = i;
                    y = j;
                }
            }
        }
        // A short stroke across the centre: the brush's mask covers the whole mark only where the stroke lands.
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 4, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 4, y, 0));
        run(1);
        return (RemovalFragment) room.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion);
    }

    /** With the model in place, the room's Remove; answers the preview's time from before it, once the fill has replaced it. */
    private long remove(RemovalFragment panel) throws Exception {
        assertTrue(model.getParentFile().mkdirs() || model.getParentFile().isDirectory());
        assertTrue(model.createNewFile());
        long preview = StatusManager.getInstance().getLastUpdateTime();
        panel.removeBtn.performClick();
        runUntil(() -> StatusManager.getInstance().getLastUpdateTime() != preview);
        return preview;
    }

    /** The model file, album and data folder a test set and the preview slot the room's opener fills go. */
    @After
    public void forgetWhatTheTestsSet() {
        model.delete();
        StatusManager.getInstance().setActiveSession(-1L);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        ViewEngine.getInstance().releaseImage(-5L);
        StatusManager.getInstance().setLastUpdateTime(-1L);
    }

    @Test
    public void theRoomShowsThePhotoAStrokeDrawsTheMaskAndCloseLeaves() throws Exception {
        RemovalFragment panel = openRoomAndStroke();
        assertEquals(View.VISIBLE, panel.removeBtn.getVisibility());
        assertTrue(panel.removeBtn.isEnabled());
        // The brush's mask buffers stand at half the shown photo's size (the host's canvas draws no pixels to read).
        assertTrue(panel.contentAwareFill.isBufferReady());

        panel.requireView().findViewById(R.id.toolBarCloseBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel"));
        assertEquals(-1L, StatusManager.getInstance().getLastUpdateTime());
    }

    /**
     * A stroke over the mark and Remove: the engine (its stand-in, OpenCV's inpainting) fills the mark from the skin
     * around it, its rim too (a mask off the stroke leaves part of the mark), the room shows the filled photo, and
     * Apply saves it as a new history step, which Undo takes back: the editor's viewer and its Save show the mark again,
     * and Redo brings the filled cheek back into both.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void removeFillsTheStrokedMarkFromItsSurroundingsAndApplySavesItAsANewStep() throws Exception {
        StatusManager.getInstance().setActiveSession(7L);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        RemovalFragment panel = openRoomAndStroke();
        long preview = remove(panel);
        assertNotEquals(ShadowLog.getLogsForTag("ContentAwareFill").toString(), preview, StatusManager.getInstance().getLastUpdateTime());
        Bitmap shown = pixels(ViewEngine.getInstance().getImageBuffer(StatusManager.getInstance().getLastUpdateTime(), 1.0, null));
        // The mark's middle and its lower rim show the skin.
        assertSkin(shown.getPixel(120, 150));
        assertSkin(shown.getPixel(125, 155));
        assertSkin(shown.getPixel(120, 157));

        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        runUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel") == null);
        assertEquals(1, current().count);
        Bitmap saved = pixels(current().getImageBuffer());
        assertSkin(saved.getPixel(120, 150));
        assertSkin(saved.getPixel(125, 155));
        tapUndo();
        runUntil(() -> current().count == 0);
        assertEquals(0, current().count);
        // Once the undo ended (the editor takes taps again), the viewer shows the mark, and so does the save.
        runUntil(() -> !editor.getThrottler().isLocked());
        assertTrue(Color.red(editor.getPanZoomView().bitmap.getPixel(120, 150)) < 100);
        assertTrue(Color.red(save().getPixel(120, 150)) < 100);

        runUntil(() -> !editor.getThrottler().isLocked());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        runUntil(() -> current().count == 1);
        runUntil(() -> !editor.getThrottler().isLocked());
        assertSkin(editor.getPanZoomView().bitmap.getPixel(120, 150));
        assertSkin(save().getPixel(120, 150));
    }

    /** The editor has ended its saves and takes taps again. */
    private boolean idle() {
        return !editor.getThrottler().isLocked() && editor.executor.getActiveCount() == 0 && editor.executor.getQueue().isEmpty();
    }

    /**
     * The look Day, the lipstick room's red and the wig room's bob, then the menu's removal room from the wig room: its
     * Apply adds a step of its own that keeps the look, the lipstick and the wig with the filled cheek, and the wig room
     * is left, so Undo takes the removal back (the mark shows again in the viewer and the save), the next Undo the wig,
     * and Redo brings both back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRemovalAfterMakeupStepsIsAStepOfItsOwnWithTheMakeupAndUndoTakesItBack() throws Exception {
        StatusManager.getInstance().setActiveSession(7L);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        openEditor();
        tapThroughGuide();
        looksBar();
        touchLook("look_day");
        runUntil(() -> "look_day".equals(lastStep().getLookGuid()));
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        runUntil(() -> "lip_red".equals(lastStep().getLipstickState().getPaletteId()));
        WigPanel wig = (WigPanel) enter(BeautyMode.WIG);
        tap(wig.patternGrid, 1);
        runUntil(() -> lastStep().getWigSetting() != null && "wig_bob".equals(lastStep().getWigSetting().patternId) && idle());
        int wigStep = current().count;

        tapEntry(MakeupMenuBottomToolbar.PanelType.REMOVAL);
        RemovalFragment panel = stroke();
        remove(panel);
        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        runUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel") == null && idle());
        assertEquals(wigStep + 1, current().count);
        assertEquals("look_day", lastStep().getLookGuid());
        assertEquals("lip_red", lastStep().getLipstickState().getPaletteId());
        assertEquals("wig_bob", lastStep().getWigSetting().patternId);
        assertSkin(editor.getPanZoomView().bitmap.getPixel(120, 150));
        assertSkin(save().getPixel(120, 150));

        tapUndo();
        runUntil(() -> current().count == wigStep && idle());
        assertEquals(wigStep, current().count);
        assertEquals("wig_bob", lastStep().getWigSetting().patternId);
        assertTrue(Color.red(editor.getPanZoomView().bitmap.getPixel(120, 150)) < 100);
        assertTrue(Color.red(save().getPixel(120, 150)) < 100);
        tapUndo();
        runUntil(() -> current().count == wigStep - 1 && idle());
        assertEquals("lip_red", lastStep().getLipstickState().getPaletteId());
        assertNull(lastStep().getWigSetting());

        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        runUntil(() -> current().count == wigStep && idle());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        runUntil(() -> current().count == wigStep + 1 && idle());
        assertEquals("wig_bob", lastStep().getWigSetting().patternId);
        assertSkin(editor.getPanZoomView().bitmap.getPixel(120, 150));
        assertSkin(save().getPixel(120, 150));
    }

    /** The top bar's Save: the JPEG it hands the result page. */
    private Bitmap save() {
        editor.findViewById(R.id.topToolBarExportBtn).performClick();
        Intent result = null;
        for (int i = 0; i < 10 && result == null; i++) {
            run(1);
            result = shadowOf(editor).getNextStartedActivity();
        }
        return BitmapFactory.decodeFile(result.getStringExtra("result_page_image_uri_string"));
    }

    /** The portrait with a dark mark (radius 8) drawn between its eyes and nose, on the skin at the photo's centre. */
    @Override
    protected Bitmap photo() {
        Bitmap portrait = PortraitEditorTest.drawPortrait();
        Paint dark = new Paint();
        dark.setColor(Color.rgb(20, 20, 20));
        new Canvas(portrait).drawCircle(120, 150, 8, dark);
        return portrait;
    }

    private static Bitmap pixels(ImageBufferWrapper buffer) {
        Bitmap bitmap = Bitmap.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
        buffer.copyToBitmap(bitmap);
        return bitmap;
    }

    /** The skin's colour (225, 180, 150), not the mark's. */
    private static void assertSkin(int color) {
        assertTrue(Integer.toHexString(color), Color.red(color) > 180 && Color.green(color) > 140 && Color.blue(color) > 110);
    }

    /**
     * With a step to undo, apply is on (the fill's refreshButtons): it saves the room's image as a new history step
     * that names the removal's trial feature, and leaves. Apply needs the album the photo was picked under (the
     * library sets it) and free space in the data folder.
     */
    @Test
    public void undoAndRedoMoveOverTheStrokeAndApplySavesANewStep() throws Exception {
        StatusManager.getInstance().setActiveSession(7L);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        RemovalFragment panel = openRoomAndStroke();
        panel.undoBtn.performClick();
        run(1);
        assertFalse(panel.removeBtn.isEnabled());
        panel.redoBtn.performClick();
        run(1);
        assertTrue(panel.removeBtn.isEnabled());

        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel"));
        assertEquals(1, current().count);
        assertTrue(current().getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.getFeatureName()));
    }
}
