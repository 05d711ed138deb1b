package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.lanmelor.BipaPreferences;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;
import app.launcher3.QueryHelperTest;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.aiActivities.AiFashionActivity;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.facepaint.FacePaintPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.lipstick.LipstickPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import zenvaria.EyewearPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditViewActivityTest {

    /** The device's media store, holding the one photo that the test wrote (id 42). */
    public static class PhotoStore extends QueryHelperTest.OnePhotoStore {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("42".equals(selectionArgs[0]) || path.equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{42L, path, 64, 64, 0});
            }
            return cursor;
        }
    }

    /** The consent the tests give stays in the app's preference singleton, which the next test class shares. */
    @After
    public void forgetConsent() {
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void aPickedPhotoOpensTheEditorWithItsPanels() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The app's first start (the splash) ran before, the biometric consent was given and the
        // photo permissions are granted.
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));

        PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(PhotoStore.class, "media");

        // The picker's launch of a chosen photo (its grid is not shown here).
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        picker.launchEditView(42L);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), intent.getComponent().getClassName());

        // A file in the cache folder (an export, a capture) is kept when the editor starts.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export_1.jpg");
        cached.createNewFile();
        EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, intent).setup().get();
        // The photo loads off the main thread, then the editor sets up its views on it.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60 && Globals.getInstance().<EditViewActivity>getEditViewActivity() != editor; i++) {
            main.poll(1000);
            main.idle();
        }
        assertSame(editor, Globals.getInstance().<EditViewActivity>getEditViewActivity());
        assertTrue(cached.exists());
        assertNotNull(ViewEngine.getInstance().getView(42L));
        assertFalse(editor.isFinishing());
        // The loaded photo's state stands in its global session, where the panels read it.
        assertNotNull(StatusManager.getInstance().getImageStateInfo(42L));

        // The photo's face scan runs off the main thread (the engine stand-in finds no face); then the menu enters its
        // first room, lipstick.
        for (int i = 0; i < 60 && StatusManager.getInstance().getImageStateInfo(42L).faceIndex == -2; i++) {
            main.poll(1000);
            main.idle();
        }
        assertEquals(-1, StatusManager.getInstance().getImageStateInfo(42L).faceIndex);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof LipstickPanel);

        // The makeup menu lists the panels, Looks first; picking it enters the looks mode.
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        int looks = EditorRoomTestBase.looksPosition(menu);
        View looksItem = EditorRoomTestBase.list(menu, looks).findViewHolderForAdapterPosition(looks).itemView;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.makeup_mode_looks),
                ((TextView) looksItem.findViewById(R.id.makeup_menu_item_title)).getText().toString());
        looksItem.performClick();
        for (int i = 0; i < 30 && StatusManager.getInstance().getMakeupMode() != MakeupMode.LOOKS; i++) {
            main.poll(1000);
            main.idle();
        }
        assertEquals(MakeupMode.LOOKS, StatusManager.getInstance().getMakeupMode());
        assertFalse(String.valueOf(shadowOf(editor).getNextStartedActivity()), editor.isFinishing());
        // A stored look (none is bundled), applied from the looks toolbar, goes through the stylist
        // (the engine stand-in) and becomes the edit state.
        app.multilayer.DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('look1', 'DEFAULT', 'EDIT')");
        EditViewActivity.getMakeupLooksToolbar(editor).applyLook("look1", null, false);
        for (int i = 0; i < 30 && !"look1".equals(String.valueOf(StatusManager.getInstance().getDataEditCenter() == null ? null
                : StatusManager.getInstance().getDataEditCenter().getLabel())); i++) {
            main.poll(500);
            main.idle();
        }
        assertEquals("look1", StatusManager.getInstance().getDataEditCenter().getLabel());
        // On a device that can't run hair and makeup together the look's record is read first; one that
        // can't be read fails the live apply, and its busy indicator closes all the same.
        PreferenceHelper.setSupportedLivePeltaRelWithMakeup(false);
        app.multilayer.DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('look2', 'UNKNOWN', 'EDIT')");
        MakeupState unreadable = new MakeupState();
        unreadable.setLabel("look2");
        int busy = editor.getSupport().busyCount;
        ListenableFuture<Void> applied = editor.applyLiveEffect(unreadable);
        for (int i = 0; i < 30 && !applied.isDone(); i++) {
            main.poll(500);
            main.idle();
        }
        assertTrue(applied.isDone());
        assertEquals(busy, editor.getSupport().busyCount);
        PreferenceHelper.setSupportedLivePeltaRelWithMakeup(true);

        // A background applied (BackgroundPanel's calls) marks the feature for the reminder; none clears it.
        editor.onBackgroundApplied();
        assertTrue(editor.dismissedKeys.contains(editor.getModeKey()));
        editor.onBackgroundRemoved();
        assertFalse(editor.dismissedKeys.contains(editor.getModeKey()));
        // With no feature chosen there is no claim-now key, so the reminder stays hidden.
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED);
        assertNull(editor.getClaimNowKey());

        // An edit to compare with tints the compare button (applyPendingEdit's step).
        assertNotNull(editor.applyIndicatorColor(Color.RED));

        // The free-trial prompt (the custom background's) is shown once: showing it sets the flag checkPremiumPrompt reads.
        assertFalse(PreferenceHelper.isBackgroundDialogShown());
        editor.showFreeTrialDialog();
        assertTrue(PreferenceHelper.isBackgroundDialogShown());

        // A group's sub items build and bind on their cells, as the menu's adapter does when the group expands.
        FlexibleAdapter<?> menuAdapter = (FlexibleAdapter<?>) menu.getAdapter();
        for (int i = 0; i < menuAdapter.getItemCount(); i++) {
            if (menuAdapter.getItem(i) instanceof MakeupGroupItem) {
                for (SubItem sub : ((MakeupGroupItem) menuAdapter.getItem(i)).getSubItems()) {
                    SubItem.SubItemViewHolder cell = sub.createViewHolder(LayoutInflater.from(editor).inflate(sub.getLayoutRes(), menu, false), menuAdapter);
                    sub.bindViewHolder(menuAdapter, cell, i + 1, Collections.emptyList());
                    assertEquals(editor.getString(sub.getTitleRes()), cell.title.getText().toString());
                }
            }
        }

        // One panel of each family opens on its layout, as the menu's feature room puts it in (replacePanel).
        Object[][] rooms = {{BeautyMode.BLUSH, BlushPanel.class}, {BeautyMode.LIP_STICK, LipstickPanel.class},
                {BeautyMode.EYE_SHADOW, EyeShadowPanel.class}, {BeautyMode.HAIR_DYE, PeltaRelPanel.class},
                {BeautyMode.FACE_CONTOUR, FaceContourPanel.class}, {BeautyMode.FACE_ART, FacePaintPanel.class},
                {BeautyMode.EYE_WEAR, EyewearPanel.class}};
        for (Object[] room : rooms) {
            StatusManager.getInstance().setBeautyMode((BeautyMode) room[0]);
            EditingSessionPanel panel = (EditingSessionPanel) ((Class<?>) room[1]).newInstance();
            editor.replacePanel(panel).commitAllowingStateLoss();
            main.idle();
            assertNotNull(room[1].toString(), panel.requireView().findViewById(R.id.editingCompareButton));
            // The lipstick panel's colour and pattern lists attach once its (here empty) product lists load.
            if (panel instanceof LipstickPanel) {
                RecyclerView colors = panel.requireView().findViewById(R.id.colorGridView);
                for (int i = 0; i < 10 && colors.getAdapter() == null; i++) {
                    main.poll(500);
                    main.idle();
                }
                assertNotNull(colors.getAdapter());
                assertNotNull(((RecyclerView) panel.requireView().findViewById(R.id.patternGridView)).getAdapter());
            }
            // Each of its lists builds a cell of every view type (the holders bind the cell's buttons);
            // a product cell's select check reads the list's items (none here), not its cell types.
            for (RecyclerView list : lists(panel.requireView(), new ArrayList<>())) {
                if (list.getAdapter() instanceof SelectableAdapter) {
                    SelectableAdapter<?> adapter = (SelectableAdapter<?>) list.getAdapter();
                    for (int type = 0; type < adapter.items.size(); type++) {
                        SelectableAdapter.SelectableViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(editor), type);
                        assertFalse(adapter instanceof ProductListAdapter && ((ProductListAdapter<?, ?, ?>) adapter).selectAction.matches(cell));
                    }
                }
            }
        }

        // Leaving: once the session is released the activity itself finishes.
        editor.finish();
        for (int i = 0; i < 10 && !editor.isFinishing(); i++) {
            main.poll(1000);
            main.idle();
        }
        assertTrue(editor.isFinishing());

        // The what's-new fashion link opens the AI fashion screen, as ActionUrlHelper's does.
        editor.launchAvatarTemplates();
        assertEquals(AiFashionActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void theLaunchersRestoreOfferLoadsTheSavedOriginal() throws Exception {
        File photo = new File(SessionRestoreUtil.Companion.getLatestOriginalPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashActivity.saveCurrentVersion();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        StatusManager.getSharedInstance().setImageId(-1L, EditViewActivity.INSTANCE_ID);

        // SessionRestoreUtil's restore: the edit screen with RESTORE_SESSION and the saved original.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditViewActivity.class)
                .putExtra("RESTORE_SESSION", true).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        ActivityController<EditViewActivity> controller = Robolectric.buildActivity(EditViewActivity.class, intent).setup();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60 && StatusManager.getSharedInstance().getImageId() != -14L; i++) {
            main.poll(1000);
            main.idle();
        }
        // The restore branch loads the session's saved original under the restore's image id, then restores the session on it.
        assertEquals(-14L, StatusManager.getSharedInstance().getImageId());
        // The user leaves: the editor pauses before the next screen starts. Left resumed, a later screen's
        // finish-all would finish it as the front screen and release that screen's image (its finish).
        controller.pause().stop().destroy();
        ViewEngine.getInstance().releaseImage(-14L);
        ViewEngine.getInstance().releaseImage(-13L);
        photo.delete();
    }
}
