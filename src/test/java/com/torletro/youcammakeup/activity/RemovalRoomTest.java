package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import app.removal.RemovalPanel;
import app.removal2.RemovalFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The object-removal room, which the promotion notice's try-now link (ymk://action/pickphoto/removal) opens. */
public class RemovalRoomTest extends EditorRoomTestBase {

    private final File model = new File(NetworkManager.getFilesDirPath() + "/download/aiRemovalModel/ai_object_removal.tflite");
    private final File dataDirectory = Environment.getDataDirectory();
    private RemovalPanel room;

    /** The room opens; a stroke on its viewer goes to the fill's brush. */
    private RemovalFragment openRoomAndStroke() throws Exception {
        openEditor();
        EditViewActivity.handlePromoDeeplinkOf(editor, "ymk://action/pickphoto/removal");
        run(3);
        room = (RemovalPanel) editor.getSupportFragmentManager().findFragmentByTag("RemovalPanel");
        View viewer = room.requireView().findViewById(R.id.panZoomViewer);
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 180, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 170, 190, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 170, 190, 0));
        run(1);
        return (RemovalFragment) room.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion);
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

    /** The fill starts on the shown photo and runs to the inpainting engine, which is not here: the room tells of it. */
    @Test
    public void removeRunsTheFillToTheEngineWhoseFailureTheRoomShows() throws Exception {
        RemovalFragment panel = openRoomAndStroke();
        assertTrue(model.getParentFile().mkdirs() || model.getParentFile().isDirectory());
        assertTrue(model.createNewFile());
        ShadowLog.clear();
        panel.removeBtn.performClick();
        run(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("ContentAwareFill").stream().anyMatch(l -> l.msg.equals("onFillFinish error:Error")));
        assertTrue(room.isRemovalEnabled());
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
