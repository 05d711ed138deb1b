/*
 * Runs editor rooms on the drawn portrait borrowed from PortraitEditorTest, building on the
 * helpers and fields of EditorRoomTestBase. Before each test the editor is opened; two tests tear
 * it down and reopen it through other routes. Those tests set a static memory value on DeviceUtils
 * and clear it again. Undo state is read from the StatusManager singleton under image id 42. Much
 * of the editor's work finishes later, so tests wait with run or runUntil before asserting.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.activity.aiActivities.AiEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiPhotoRepairActivity;
import com.torletro.youcammakeup.activity.aiActivities.PhotoRepairIntroActivity;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ConcealerStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.DarkCircleStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.LipStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.PoreRemovalPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.RednessRemovalPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.RemovalStrengthPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.WrinkleRemovalPanel;
import com.torletro.youcammakeup.utility.ActionUrlHelper;

import w.dialogs.BusyIndicatorDialog;



import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor on a picked portrait, past its five-step guide: the viewer shows the photo from the start, the skin,
 * teeth, smile, face reshape and eye enlarge rooms' sliders make steps, so do the redness, pore, dark circle,
 * concealer, wrinkle and lip plumper rooms' sliders, shown once the room is open, the bottom band shows a room above the
 * menu, the multi-layer (animation) room lays out its panel under its viewer and its Apply opens its GIF/MP4 export,
 * and the home's enhance tile (its pick-photo link) hands the picked photo on to the enhance room.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitRoomsTest extends EditorRoomTestBase {

    /**
     * Runs before every test, so each test starts with an open editor on the portrait.
     */
    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    @Override
    protected Bitmap photo() {
        // This is the same drawing PortraitEditorTest uses, so both classes edit an identical
        // picture whose cheek colour is known.
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void theEnhanceTilesLinkHandsThePickedPhotoOnToTheEnhanceRoom() throws Exception {
        // The editor opened before the test is shut down first, because this test opens its own
        // editor through the link route.
        controller.pause().stop().destroy();
        forgetPhoto();
        // A device the AI rooms accept (as LinkRoutesTest gives it).
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The link starts a picker activity from the bare home activity; its intent is read back
        // on the next line.
        ActionUrlHelper.startActivityByActionUrl("ymk://action/pickphoto/aiEnhance", home, new Intent(), false);
        // The picker is built with that intent but not set up, and openEditor takes it from there.
        openEditor(Robolectric.buildActivity(LibraryPickerActivity.class, shadowOf(home).getNextStartedActivity()).get());
        tapThroughGuide();
        // The field is cleared before asserting, so a failed assertion still leaves it null for
        // later tests.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        assertEquals(AiEnhanceActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhotoRepairIntrosButtonHandsThePickedPhotoOnToThePhotoRepairRoom() throws Exception {
        controller.pause().stop().destroy();
        forgetPhoto();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        // The intro is set up fully so its button can be clicked.
        ActivityController<PhotoRepairIntroActivity> intro = Robolectric.buildActivity(PhotoRepairIntroActivity.class).setup();
        intro.get().findViewById(R.id.intro_button).performClick();
        Intent pick = shadowOf(intro.get()).getNextStartedActivity();
        // The intro is torn down before the editor opens, so only the editor's started activities
        // follow.
        intro.pause().stop().destroy();
        openEditor(Robolectric.buildActivity(AiPhotoRepairPickerActivity.class, pick).get());
        tapThroughGuide();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        Intent room = shadowOf(editor).getNextStartedActivity();
        assertEquals(AiPhotoRepairActivity.class.getName(), room.getComponent().getClassName());
        // The 0 default differs from the expected -5, so a missing extra fails this check.
        assertEquals(-5L, room.getLongExtra("SOURCE_IMAGE_ID", 0L));
    }

    @Test
    public void theViewerShowsThePickedPhotoAsTheEditorOpens() {
        View viewer = editor.getPanZoomView();
        // The bitmap matches the viewer's size, so the viewer's centre maps to the bitmap's
        // centre.
        Bitmap drawn = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
        // Under native graphics mode, draw fills the bitmap with real pixels.
        viewer.draw(new Canvas(drawn));
        // The view's centre is the portrait's cheek.
        int centre = drawn.getPixel(viewer.getWidth() / 2, viewer.getHeight() / 2);
        // The drawing's skin is rgb(225, 180, 150), and red and green must each fall within 8 of
        // it; blue is not checked.
        assertEquals(225, Color.red(centre), 8);
        assertEquals(180, Color.green(centre), 8);
    }

    @Test
    public void theFaceRoomsSlidersEachMakeAnUndoableStep() {
        tapThroughGuide();
        // Each room is entered, dragged and left in turn, so a failure names the room through
        // type.toString().
        for (PanelType type : new PanelType[] {PanelType.SKIN_SMOOTHER, PanelType.TEETH_WHITENER, PanelType.SMILE,
                PanelType.FACE_RESHAPER, PanelType.EYE_ENLARGER}) {
            tapEntry(type);
            // The snapshot is taken before the drag so the state object can be compared for
            // identity afterwards.
            SessionState before = current();
            drag(editor.getFeaturePanel().getView(), 70);
            // This is the same session id under which PortraitEditorTest reads the face index.
            assertTrue(type.toString(), StatusManager.getInstance().getOrCreateSession(42L).canUndo());
            assertNotSame(type.toString(), before, current());
            // Leaving each room before the next keeps one room open at a time.
            leave();
        }
    }

    @Test
    public void theSkinAndLipPlumperEntriesOpenTheirRoomsWhoseSlidersStayShownAndMakeAStep() {
        tapThroughGuide();
        // Each row holds the entry to tap, the panel class it must open, and the id of the view
        // holding its slider.
        Object[][] rooms = {
                {PanelType.REDNESS_REMOVAL, RednessRemovalPanel.class, R.id.seek_bar_unit_1},
                {PanelType.PORE_REMOVAL, PoreRemovalPanel.class, R.id.seek_bar_unit_1},
                {PanelType.DARK_CIRCLE_REMOVAL, DarkCircleStrengthPanel.class, R.id.seek_bar_unit_1},
                {PanelType.CONCEALER, ConcealerStrengthPanel.class, R.id.seek_bar_unit_1},
                {PanelType.WRINKLE, WrinkleRemovalPanel.class, R.id.noneBidirectSeekBar},
                {PanelType.LIP_PLUMPER, LipStrengthPanel.class, R.id.noneBidirectSeekBar},
        };
        for (Object[] room : rooms) {
            tapEntry((PanelType) room[0]);
            EditingSessionPanel panel = editor.getFeaturePanel();
            assertTrue(room[0] + ": " + panel, ((Class<?>) room[1]).isInstance(panel));
            // A removal room shows its mask first; its slider stays once the mask is done.
            runUntil(() -> !(panel instanceof RemovalStrengthPanel) || ((RemovalStrengthPanel) panel).isApplied());
            View slider = panel.requireView().findViewById((Integer) room[2]);
            // The check is for the slider itself, found inside the row's container.
            assertTrue(room[0].toString(), slider.findViewById(R.id.unitSeekBar).isShown());
            SessionState before = current();
            drag(slider, 30);
            // The step may land after the drag returns, so this waits until current() yields a new
            // state object.
            runUntil(() -> current() != before);
            assertNotSame(room[0].toString(), before, current());
            leave();
        }
    }

    /** Where the view's top and bottom stand in the window. */
    private static int[] span(View view) {
        // Index 0 gets the x position and index 1 the y position; only y is used.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[1], at[1] + view.getHeight()};
    }

    @Test
    public void theBandShowsTheRoomAboveTheMenuWhoseCellsHaveTheirSizeAtTheFootOfTheScreen() {
        tapThroughGuide();
        // No busy indicator stays over the editor once its first room is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof BusyIndicatorDialog && dialog.isShowing());
        }
        int screen = editor.getWindow().getDecorView().getHeight();
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        int[] cell = span(menu.getChildAt(0));
        int[] room = span(editor.getFeaturePanel().requireView());
        assertTrue(cell[1] - cell[0] > 0);
        // For example, on an 800-pixel screen the first cell must start below 400 and end at or
        // above 800.
        assertTrue(cell[0] > screen / 2 && cell[1] <= screen);
        // The room starts above the menu; on a short screen the rest of it scrolls there.
        assertTrue(room[1] > room[0] && room[0] >= 0 && room[0] < span(menu)[0]);
    }

    @Test
    public void theMultiLayerRoomLaysOutItsButtonsInItsPanelAtTheFootOfTheScreenBelowItsViewer() {
        tapThroughGuide();
        tapEntry(PanelType.ANIMATION);
        // The room is a fragment found by its tag; requireView throws if it has no view yet.
        View room = editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog").requireView();
        int[] crop = span(room.findViewById(R.id.CropBtn));
        int[] viewer = span(room.findViewById(R.id.viewerLayout));
        assertTrue(crop[1] - crop[0] > 0);
        // The bottom panel's lower edge must equal the window height, so it sits flush with the
        // screen's foot.
        assertEquals(editor.getWindow().getDecorView().getHeight(), span(room.findViewById(R.id.bottomPanelRegion))[1]);
        // The viewer must end at or above the top of the crop button.
        assertTrue(viewer[1] - viewer[0] > 0 && viewer[1] <= crop[0]);
    }

    @Test
    public void theAnimationRoomsApplyOpensItsExportOfThePhotoWhoseChoicesSelectWhoseUnlockOpensTheStoreAndWhoseBackReturns() {
        tapThroughGuide();
        tapEntry(PanelType.ANIMATION);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog");
        // A layer sub edit with nothing to carry it out leaves Apply as it was.
        room.requireView().findViewById(R.id.CropBtn).performClick();
        run(1);
        room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        run(3);
        // The page fragment sits inside the room's viewer layout, and the export dialog belongs to
        // that page's child fragment manager.
        Fragment page = room.getChildFragmentManager().findFragmentById(R.id.viewerLayout);
        DialogFragment export = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("AnimationExportFragment");
        assertTrue(export.getDialog().isShowing());
        assertTrue(export.requireView().findViewById(R.id.videoTypeBtn).isShown());
        assertTrue(export.requireView().findViewById(R.id.gifTypeBtn).isShown());
        // The preview is the photo (the host has no EGL, so the render hands it through); its centre is the cheek.
        CropRotateView preview = export.requireView().findViewById(R.id.imagePreviewView);
        // The preview arrives after Apply, so this waits until a bitmap is set.
        runUntil(() -> preview.getImageBitmap() != null);
        Bitmap shown = preview.getImageBitmap();
        assertEquals(225, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
        View gif = export.requireView().findViewById(R.id.gifTypeBtn);
        gif.performClick();
        assertTrue(gif.isSelected());
        assertFalse(export.requireView().findViewById(R.id.videoTypeBtn).isSelected());
        // An unpaid account has no free export: Unlock stands for Export and opens the store.
        assertFalse(export.requireView().findViewById(R.id.exportButton).isShown());
        // Empties the record of started activities, so the next intent read is the one Unlock
        // starts.
        while (shadowOf(editor).getNextStartedActivity() != null) { }
        export.requireView().findViewById(R.id.unLockButton).performClick();
        assertEquals(IAPWebViewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        export.requireView().findViewById(R.id.topToolBarBackBtn).performClick();
        run(1);
        // After Back, the export fragment is gone from the page's manager, while the same room
        // instance remains under its tag.
        assertNull(page.getChildFragmentManager().findFragmentByTag("AnimationExportFragment"));
        assertSame(room, editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog"));
    }
}
