package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.lanmelor.BipaPreferences;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import org.junit.After;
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

/** The editor's end jobs after an edit: undo/redo and compare, leaving with unsaved edits, the save (export). */
@RunWith(RobolectricTestRunner.class)
public class EditViewEndJobsTest {

    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private ActivityController<EditViewActivity> controller;

    /** The editor closes after each test, so its resumed screen does not outlive it. */
    @After
    public void closeEditor() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent stays in the app's preference singleton, which the next test class shares.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** Runs the main thread for a while (the views' click throttle and the history tasks' posts). */
    private void run(int seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            main.poll(100);
            main.idleFor(Duration.ofMillis(200));
        }
    }

    /** A picked photo opens the editor (as EditViewActivityTest does), with the intent's extra target if given. */
    private EditViewActivity openEditor(Intent backTarget) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(EditViewActivityTest.PhotoStore.class, "media");
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        if (backTarget != null) {
            // The beauty agent's start: its target name and the screen to hand the result back to.
            intent.putExtra("naviBackTarget", "beautyAgent").putExtra(RuntimeEnvironment.getApplication().getString(R.string.BACK_TARGET_INTENT), backTarget);
        }
        controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        EditViewActivity editor = controller.get();
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        return editor;
    }

    /** The eye shadow panel opens and applies its colour with history (its refreshStylist step). */
    private void editEyeShadow(EditViewActivity editor) {
        editEyeShadow(editor, BeautifierTaskInfo.newBuilder().withRenderEffect());
    }

    /** The same edit with the given task (without a render, it goes to the history alone). */
    private void editEyeShadow(EditViewActivity editor, BeautifierTaskInfo.BeautifierTaskInfoBuilder task) {
        StatusManager.getInstance().setBeautyMode(BeautyMode.EYE_SHADOW);
        EyeShadowPanel panel = new EyeShadowPanel();
        editor.replacePanel(panel).commitAllowingStateLoss();
        main.idle();
        panel.chainBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(panel.getDataEditState()),
                task.withHistory().build())
                .setCallback(Stylist.getInstance().defaultCallback).setUpdateState(true).build());
        run(3);
    }

    @Test
    public void undoAndRedoStepThroughTheEditAndCompareShowsTheOriginal() throws Exception {
        EditViewActivity editor = openEditor(null);
        // The compare button's touch reaches the listener initEditView registers (wig/accessory drawings hide).
        assertTrue(EditViewActivity.actionListenerOf(editor) instanceof AccessoryVisibilityListener);
        SessionManager history = StatusManager.getInstance().getOrCreateSession(42L);
        editEyeShadow(editor);
        assertTrue(history.canUndo());

        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        run(3);
        assertTrue(history.canRedo());
        editor.findViewById(R.id.EditViewRedoBtn).performClick();
        run(3);
        assertTrue(history.canUndo());
        assertFalse(history.canRedo());

        // Holding the compare button shows the original; letting go ends the compare, so the next touch compares again.
        View compare = editor.findViewById(R.id.EditViewCompareBtn);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(1);
        assertTrue(editor.hasPendingState);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        run(1);
        assertFalse(editor.hasPendingState);
    }

    @Test
    public void theLeaveDialogAsksAndItsTwoChoicesStayOrLeave() throws Exception {
        EditViewActivity editor = openEditor(null);
        // What the back key shows with an unsaved edit (handleBackPress): cancel stays in the editor.
        editor.showLeaveConfirmDialog(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.editor_leave_message_modern),
                ((TextView) dialog.findViewById(R.id.alertDialog_text)).getText().toString());
        // The message and both buttons show, the buttons at a size a finger can press.
        View box = dialog.getWindow().getDecorView();
        box.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        box.layout(0, 0, 720, box.getMeasuredHeight());
        View message = dialog.findViewById(R.id.alertDialog_text);
        assertTrue(message.isShown() && message.getWidth() > 0 && message.getHeight() > 0);
        for (int id : new int[] {R.id.alertDialog_buttonNegative, R.id.alertDialog_buttonPositive}) {
            TextView button = dialog.findViewById(id);
            assertTrue(button.isShown() && button.getText().length() > 0 && button.getWidth() >= 48 && button.getHeight() >= 48);
        }
        dialog.findViewById(R.id.alertDialog_buttonNegative).performClick();
        run(1);
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        // Leave: the saved session is dropped and the editor goes back (navigateBack).
        editor.showLeaveConfirmDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        run(1);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theBeautyAgentsConfirmExportsTheEditedPhotoAndHandsItBack() throws Exception {
        Intent agent = new Intent("test.BEAUTY_AGENT");
        EditViewActivity editor = openEditor(agent);
        // The views' click throttle, taken by the editor's opening steps, lets go.
        run(1);
        editor.findViewById(R.id.beautyAgentBottomConfirmButton).performClick();
        Intent back = null;
        for (int i = 0; i < 10 && back == null; i++) {
            run(1);
            back = shadowOf(editor).getNextStartedActivity();
        }
        // The edited photo is written to the output folder (and the media store), then handed back with its id.
        assertEquals(agent.getAction(), back.getAction());
        assertEquals(42L, back.getLongExtra("SOURCE_IMAGE_ID", -1L));
        assertTrue(editor.isFinishing());
        File exported = new File(PreferenceHelper.readString("beautyAgent_sourceImagePath_last", ""));
        assertTrue(exported.getPath(), exported.length() > 0);
    }

    @Test
    public void theEditorsBackKeyIsHeldByTheFirstRunGuideAndThenAsksWithAnEdit() throws Exception {
        EditViewActivity editor = openEditor(null);
        // The photo's face scan ran as the editor opened (the engine stand-in finds no face): the toolbars slid in
        // and freed the back key (initOnCreate's isSaving).
        run(3);
        assertFalse(editor.isSaving);
        // The first-run guide holds the back key until it ends (finishGuide's first two steps: removed, let go).
        editor.handleBackPress();
        assertFalse(editor.isFinishing());
        editor.hideTutorialPanel();
        editor.releaseTutorialPanel();
        run(1);
        // An edit in the history (no render: a second editor's render fails in one test run, see the undo test).
        editEyeShadow(editor, BeautifierTaskInfo.newBuilder());
        editor.handleBackPress();
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.editor_leave_message_modern),
                ((TextView) dialog.findViewById(R.id.alertDialog_text)).getText().toString());
        dialog.findViewById(R.id.alertDialog_buttonNegative).performClick();
        run(1);
        assertFalse(editor.isFinishing());
    }
}
