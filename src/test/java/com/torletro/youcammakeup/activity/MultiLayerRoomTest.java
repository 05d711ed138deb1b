package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.EffectFragment;
import app.multilayer.MultiLayerPage;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youperfect.pfphotoedit.EffectRectangle;
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import com.torletro.youperfect.pfphotoedit.TextureRectangle;
import com.torletro.youperfect.widgetpool.panel.addphotopanel.EraserPanelFragment;
import com.torletro.youperfect.widgetpool.panel.addphotopanel.MultiLayerPanel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The editor menu's multi-layer room on a picked portrait: a second photo becomes a layer, and Apply makes a step. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiLayerRoomTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /**
     * The room opens on the photo as its first layer; Add photo opens the picker, left with Back it adds nothing, and the
     * photo picked there is added as the selected layer; Duplicate adds its copy, on which the eraser opens; Arrow up
     * closes it (and opens the colour picker, whose Apply leaves it). Opened again, a drag across the view erases a band
     * of the copy; Apply commits the eraser (the room stays), and the next Apply saves the portrait with the blue photo
     * and its copy over it, less the erased band, as a step of the photo's history, which the editor's Undo, off as the
     * room opened and enabled now, takes back.
     */
    @Test
    public void aPickedPhotoIsAddedAsALayerTheEraserOpensOnItAndApplyIsAnUndoableStep() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
        offerBluePhoto();
        // The editor's step so far is taken back first, so its Undo is off as the room opens.
        tapUndo();
        runUntil(() -> !editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
        assertFalse(editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
        SessionState before = current();
        tapEntry(PanelType.ANIMATION);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog");
        MultiLayerPage page = (MultiLayerPage) room.getChildFragmentManager().findFragmentById(R.id.viewerLayout);
        MultiLayerPanel panel = (MultiLayerPanel) room.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion);
        runUntil(() -> page.getPhotoEditView().getCoverClip() != null);
        assertNotNull(page.getPhotoEditView().getCoverClip());

        // Back on the picker adds nothing.
        int layers = page.getPhotoEditView().getTextureRectangleList().size();
        panel.requireView().findViewById(R.id.AddPhotoBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BackgroundPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class, started.intent).setup().get();
        picker.onBackPressed();
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        run(1);
        assertEquals(layers, page.getPhotoEditView().getTextureRectangleList().size());

        TextureRectangle layer = addBlueLayer(page, panel);
        assertTrue(page.getPhotoEditView().getTextureRectangleList().contains(layer));

        // Duplicate adds a copy of the layer a quarter lower right and selects it; the copy is read from the layer's
        // texture on the view's GL thread, which this host never starts, so a frame's set-up and the layer's queued draw
        // tasks are run here.
        panel.requireView().findViewById(R.id.layerDuplicateBtn).performClick();
        runUntil(() -> {
            page.getPhotoEditView().renderer.onDrawFrame(null);
            layer.runPendingOnDrawTasks();
            return page.getPhotoEditView().photoStatusViewModel.getLayerButtonChange().getValue().getUp();
        });
        TextureRectangle copy = page.getPhotoEditView().getSelectedTextureRectangle();
        assertTrue(page.getPhotoEditView().getTextureRectangleList().contains(copy));
        RectF cover = new RectF(page.getPhotoEditView().getCoverClip().getRect());
        RectF shown = copy.getRect();
        float x = shown.right - shown.width() / 8;
        float y = shown.bottom + (shown.top - shown.bottom) / 8;
        assertTrue(x > layer.getRect().right && y < layer.getRect().bottom);

        panel.requireView().findViewById(R.id.EraserBtn).performClick();
        run(1);
        assertSame(copy, ((EraserPanelFragment) panel.currentSubFragment).getTextureRectangle());

        // Arrow up closes the eraser; the colour picker it opens is left with its Apply.
        panel.requireView().findViewById(R.id.ArrowUpBtn).performClick();
        run(1);
        assertNull(panel.currentSubFragment);
        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        run(1);
        assertFalse(panel.colorPickerMode);

        // The eraser again: a drag across the view's middle (the copy, which the view zooms to) erases a band of it.
        panel.requireView().findViewById(R.id.EraserBtn).performClick();
        run(1);
        GLPhotoEditView view = page.getPhotoEditView();
        float w = view.getWidth();
        float h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, h / 2, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 1 + (w - 2) * i / 10, h / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, w - 1, h / 2, 0));
        runUntil(() -> Color.alpha(copy.getCurrentStrokeMask().getPixel(copy.getCurrentStrokeMask().getWidth() / 2, copy.getCurrentStrokeMask().getHeight() / 2)) == 0);
        assertEquals(0, Color.alpha(copy.getCurrentStrokeMask().getPixel(copy.getCurrentStrokeMask().getWidth() / 2, copy.getCurrentStrokeMask().getHeight() / 2)));
        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        run(1);
        assertNull(panel.currentSubFragment);
        assertSame(room, editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog"));

        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        runUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog") == null);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog"));
        assertEquals(before.count + 1, current().count);
        assertTrue(blueShare(current()) > 0.01);
        // The copy is in the saved photo, where it lies outside the layer it copies.
        Bitmap saved = current().getImageBuffer().toBitmap();
        int c = saved.getPixel((int) ((x - cover.left) / cover.width() * saved.getWidth()),
                (int) ((cover.top - y) / (cover.top - cover.bottom) * saved.getHeight()));
        assertTrue(Math.abs(Color.red(c) - 60) + Math.abs(Color.green(c) - 160) + Math.abs(Color.blue(c) - 220) < 40);
        // Where the band crossed the copy (outside the layer it copies) the portrait shows.
        c = saved.getPixel((int) ((x - cover.left) / cover.width() * saved.getWidth()),
                (int) ((cover.top - shown.centerY()) / (cover.top - cover.bottom) * saved.getHeight()));
        assertTrue(Math.abs(Color.red(c) - 60) + Math.abs(Color.green(c) - 160) + Math.abs(Color.blue(c) - 220) >= 40);
        runUntil(() -> !editor.getThrottler().isLocked());
        assertTrue(editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
        tapUndo();
        runUntil(() -> current().count == before.count);
        assertEquals(before.count, current().count);
        runUntil(() -> editor.getPanZoomView().bitmap.sameAs(before.getImageBuffer().toBitmap()));
        assertTrue(editor.getPanZoomView().bitmap.sameAs(before.getImageBuffer().toBitmap()));
    }

    /**
     * Effects opens the room's list of the bundled effects and stickers; a tapped item is laid over the photo as its
     * animation effect, showing the item's image. Add sticker opens the same list, where a tapped item becomes a sticker.
     */
    @Test
    public void effectsListsTheBundledItemsAndATappedOneIsPutOnThePhoto() throws Exception {
        MultiLayerPage page = openRoom();
        MultiLayerPanel panel = page.getPanel();

        panel.requireView().findViewById(R.id.EffectsBtn).performClick();
        EffectFragment list = (EffectFragment) panel.currentSubFragment;
        RecyclerView items = list.requireView().findViewById(R.id.stickerSelectRecycleView);
        runUntil(() -> items.getAdapter() != null && items.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, items.getAdapter().getItemCount());
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        EffectRectangle effect = added(page, EffectFragment.Companion.getPresetGuids().get(0));
        assertTrue(effect.isAnimationEffect());
        assertEquals(64, effect.getImageSize().getWidthValue());

        panel.requireView().findViewById(R.id.AddStickerBtn).performClick();
        assertSame(list, panel.currentSubFragment);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(added(page, EffectFragment.Companion.getPresetGuids().get(1)).isAnimationSticker());
    }

    /**
     * Arrow up with the effect list open hides it, and Effects shows it again, where a tapped item is put on the photo.
     * Arrow up then opens the colour picker, with Close and Apply whole on the screen: a tap on Apply leaves the picker,
     * and the next saves the photo with its added layer as a step.
     */
    @Test
    public void theListOpensAgainAfterArrowUpAndApplyAndCloseStayOnTheScreen() throws Exception {
        MultiLayerPage page = openRoom();
        MultiLayerPanel panel = page.getPanel();
        SessionState before = current();
        addBlueLayer(page, panel);

        panel.requireView().findViewById(R.id.EffectsBtn).performClick();
        EffectFragment list = (EffectFragment) panel.currentSubFragment;
        panel.requireView().findViewById(R.id.ArrowUpBtn).performClick();
        run(1);
        assertTrue(list.isHidden());
        panel.requireView().findViewById(R.id.EffectsBtn).performClick();
        run(1);
        assertFalse(list.isHidden());
        RecyclerView items = list.requireView().findViewById(R.id.stickerSelectRecycleView);
        runUntil(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        added(page, EffectFragment.Companion.getPresetGuids().get(0));

        panel.requireView().findViewById(R.id.ArrowUpBtn).performClick();
        run(1);
        assertTrue(panel.colorPickerMode);
        wholeOnScreen(panel.requireView().findViewById(R.id.toolBarCloseBtn));
        tapOnScreen(panel.requireView().findViewById(R.id.toolBarApplyBtn));
        assertFalse(panel.colorPickerMode);
        tapOnScreen(panel.requireView().findViewById(R.id.toolBarApplyBtn));
        runUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog") == null);
        assertEquals(before.count + 1, current().count);
    }

    /**
     * An item of the list that is not on this device and can't be fetched shows the download error when tapped; left
     * with Back, the error shows again at the next tap.
     */
    @Test
    public void aFailedDownloadShowsItsErrorAgainAfterTheLastOneWasLeftWithBack() throws Exception {
        EffectFragment.Companion.getPendingGuids().add("5d3f1c2a-0b7e-4e9a-9c41-7f2d8e6a1b30");
        try {
            MultiLayerPage page = openRoom();
            MultiLayerPanel panel = page.getPanel();
            panel.requireView().findViewById(R.id.EffectsBtn).performClick();
            RecyclerView items = ((EffectFragment) panel.currentSubFragment).requireView().findViewById(R.id.stickerSelectRecycleView);
            runUntil(() -> items.getAdapter() != null && items.findViewHolderForAdapterPosition(2) != null);
            items.findViewHolderForAdapterPosition(2).itemView.performClick();
            runUntil(() -> shownError() != null);
            Dialog first = shownError();
            assertNotNull(first);
            first.onBackPressed();
            run(1);
            assertNull(shownError());

            items.findViewHolderForAdapterPosition(2).itemView.performClick();
            runUntil(() -> shownError() != null);
            assertNotNull(shownError());
            assertNotSame(first, shownError());
        } finally {
            EffectFragment.Companion.getPendingGuids().clear();
        }
    }

    /** The shown error dialog of the list, or null. */
    private static Dialog shownError() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof w.dialogs.AlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Where the button stands on its window's screen: whole there, at no less than its least height. */
    private static Rect wholeOnScreen(View button) {
        Rect shown = new Rect();
        View screen = button.getRootView();
        assertTrue(button.getGlobalVisibleRect(shown));
        assertEquals(button.getWidth() * button.getHeight(), shown.width() * shown.height());
        assertTrue(shown.height() >= button.getMinimumHeight());
        assertTrue(new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(shown));
        return shown;
    }

    /** A finger taps the button's middle on its window's screen, where it stands whole. */
    private void tapOnScreen(View button) {
        Rect shown = wholeOnScreen(button);
        View screen = button.getRootView();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        run(1);
    }

    /** The editor on the portrait, past its guide, opens the animation room, whose view has loaded the photo: its page. */
    private MultiLayerPage openRoom() throws Exception {
        forgetPhoto();
        openEditor();
        tapThroughGuide();
        tapEntry(PanelType.ANIMATION);
        Fragment room = editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog");
        MultiLayerPage page = (MultiLayerPage) room.getChildFragmentManager().findFragmentById(R.id.viewerLayout);
        runUntil(() -> page.getPhotoEditView().getCoverClip() != null);
        return page;
    }

    /** The photo view's animation layer of the guid. */
    private static EffectRectangle added(MultiLayerPage page, String guid) {
        for (TextureRectangle layer : page.getPhotoEditView().getTextureRectangleList()) {
            if (layer instanceof EffectRectangle && guid.equals(((EffectRectangle) layer).getGuid())) {
                return (EffectRectangle) layer;
            }
        }
        throw new AssertionError(guid + " is not on the photo");
    }

    /** The share of the step's pixels in the added photo's blue. */
    private static double blueShare(SessionState step) {
        Bitmap image = Bitmap.createBitmap((int) step.getImageBuffer().getWidth(), (int) step.getImageBuffer().getHeight(), Bitmap.Config.ARGB_8888);
        step.getImageBuffer().copyToBitmap(image);
        int blue = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                blue += Math.abs(Color.red(c) - 60) + Math.abs(Color.green(c) - 160) + Math.abs(Color.blue(c) - 220) < 40 ? 1 : 0;
            }
        }
        return blue / (double) (image.getWidth() * image.getHeight());
    }

    /**
     * A photo layer, Effects → the gold circle over the photo, Add sticker → the pink square, which a drag moves off the
     * layer, then Apply: the saved step's photo holds the effect's and the sticker's pictures where the view showed
     * them, beside the photo layer.
     */
    @Test
    public void applySavesTheEffectAndTheStickerBesideThePhotoLayer() throws Exception {
        MultiLayerPage page = openRoom();
        MultiLayerPanel panel = page.getPanel();
        RectF layer = addBlueLayer(page, panel).getRect();

        panel.requireView().findViewById(R.id.EffectsBtn).performClick();
        RecyclerView items = ((EffectFragment) panel.currentSubFragment).requireView().findViewById(R.id.stickerSelectRecycleView);
        runUntil(() -> items.getAdapter() != null && items.findViewHolderForAdapterPosition(1) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        panel.requireView().findViewById(R.id.AddStickerBtn).performClick();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The sticker, put over the layer, is dragged up left, off it.
        GLPhotoEditView view = page.getPhotoEditView();
        float w = view.getWidth();
        float h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, w / 2 - w * i / 40, h / 2 - h * i / 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, w / 4, h / 4, 0));
        run(1);
        RectF sticker = added(page, EffectFragment.Companion.getPresetGuids().get(1)).getRect();
        RectF effect = added(page, EffectFragment.Companion.getPresetGuids().get(0)).getRect();
        RectF cover = new RectF(view.getCoverClip().getRect());
        assertTrue(sticker.right < layer.left && sticker.centerX() > cover.left);
        // A point of the effect's circle below the layer and the sticker.
        float y = effect.centerY() - (effect.top - effect.bottom) * 0.35f;
        assertTrue(y < layer.bottom && y > cover.bottom);

        panel.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
        runUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("AnimatedEffectDialog") == null);
        Bitmap saved = current().getImageBuffer().toBitmap();
        assertTrue(near(colourAt(saved, cover, layer.centerX(), layer.centerY()), Color.rgb(60, 160, 220)));
        assertTrue(near(colourAt(saved, cover, sticker.centerX(), sticker.centerY()), Color.rgb(230, 60, 150)));
        assertTrue(near(colourAt(saved, cover, effect.centerX(), y), Color.rgb(250, 200, 40)));
    }

    /** The picker's album holds one blue photo. */
    private static void offerBluePhoto() throws Exception {
        File blue = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blue.jpg");
        try (FileOutputStream out = new FileOutputStream(blue)) {
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(60, 160, 220));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BackgroundPhotoRoomTest.BackgroundStore.path = blue.getPath();
        Robolectric.setupContentProvider(BackgroundPhotoRoomTest.BackgroundStore.class, "media");
    }

    /** Add photo → the picker's blue photo, which the room adds as the selected layer. */
    private TextureRectangle addBlueLayer(MultiLayerPage page, MultiLayerPanel panel) throws Exception {
        offerBluePhoto();
        panel.requireView().findViewById(R.id.AddPhotoBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class, started.intent).setup().get();
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        library.showPhotoZoomView(1L, 43L, false);
        run(1);
        library.mPhotoZoomFragment.requireView().findViewById(R.id.photoMakeupBtn).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runUntil(() -> page.getPhotoEditView().getSelectedTextureRectangle() != null);
        return page.getPhotoEditView().getSelectedTextureRectangle();
    }

    /** The saved photo's colour at the view's world point (x, y), the photo spanning the cover's rect. */
    private static int colourAt(Bitmap saved, RectF cover, float x, float y) {
        return saved.getPixel((int) ((x - cover.left) / cover.width() * saved.getWidth()),
                (int) ((cover.top - y) / (cover.top - cover.bottom) * saved.getHeight()));
    }

    private static boolean near(int c, int expected) {
        return Math.abs(Color.red(c) - Color.red(expected)) + Math.abs(Color.green(c) - Color.green(expected))
                + Math.abs(Color.blue(c) - Color.blue(expected)) < 40;
    }
}
