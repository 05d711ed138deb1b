/*
 * Runs the face contour mode of the live camera. The highlight and contour boxes live in the
 * FACE_CONTOUR payload of LiveSettingCtrl, and every apply path reads that payload, rebuilds a
 * HighlightContourSettings from it, records it through PanelDataCenter and submits it to the
 * camera controller. Palette and pattern clicks lead to runSkuDownload on a worker thread. That
 * method splits the palette colors per box, builds the effect, posts a seek bar and selection
 * refresh to the main thread, and applies the effect. Seek bar drags rewrite only the intensity of
 * the selected color in one box. The color picker actions preview, save, revert and undo colors
 * through ColorPaletteHolder, ColorSelectionCache and the payload. The contourEnabled and skipSync
 * flags are shared by the click handlers, SKU selection and template paths. onActivityCreated must
 * build the seek bars before the color picker, because the picker is handed both bars.
 */
package com.torletro.youcammakeup.camera.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HighlightContourSettings;
import com.pf.makeupcam.camera.HighlightContourSettings.MakeupItemSetting;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;

import com.pf.common.rx.ErrorHandler;
import errors.ErrorObservers;
import app.multilayer.DatabaseHelper;
import futures.FutureWrapper;
import futures.FutureUtils;
import futures.TaskCallback;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;

import io.reactivex.Observable;
import io.reactivex.Single;

import threading.ThreadChecks;
import app.context.PfCommon;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;

/**
 * Live-camera panel for the face contour mode. It keeps a highlight box and a contour box in the
 * FACE_CONTOUR payload of LiveSettingCtrl, drives one seek bar for each, and feeds the color
 * picker. While contourEnabled is false, indexOfPalette and indexOfPattern report -1.
 */
public class CameraFaceContourPanel extends BaseCameraPatternPalettePanel {

    /**
     * Any palette or pattern click sets this to true. applyTemplateWhenChecked sets it to the
     * result of shouldSkipContourUpdate. While it is false, a SKU selection sets skipSync, and
     * filterContourEnabled turns every template result into false.
     */
    public boolean contourEnabled = true;
    /**
     * A one-shot flag. applyIfReady reads it: when it is set, the pending panel sync is skipped
     * and the flag is cleared, so only the next sync is affected.
     */
    public boolean skipSync;
    public ColorPickerUnit colorPickerUnit;
    public SeekBarUnit highlightSeekBar;
    public SeekBarUnit contourSeekBar;
    /**
     * getDefaultSkuState returns this listener. Both seek bars call its onUserAdjust when a drag
     * ends.
     */
    public SkuPanel.SkuListener panelListener = new FaceContourPatternListener(this);

    /**
     * Returns true only when neither box is empty and both share the same item key and item id. A
     * null box, or a null or "" key on either side, gives false. shouldSkipContourUpdate uses this
     * to treat a payload whose two boxes point at the same item as already applied.
     */
    public static boolean isSameContourBox(MakeupItemSetting a, MakeupItemSetting b) {
        return !isEmptyBox(b) &&
                !isEmptyBox(a) &&
                b.getItemKey().equals(a.getItemKey()) &&
                b.getItemId().equals(a.getItemId());
    }

    /**
     * The item key alone decides emptiness. A box with colors but a null or "" key still counts as
     * empty.
     */
    public static boolean isEmptyBox(MakeupItemSetting box) {
        return box == null || TextUtils.isEmpty(box.getItemKey());
    }

    /**
     * Accepts an id that contains "_fakePalette_" or that is a hex color string. Palettes with
     * such ids take the splitColorsPerBox path in runSkuDownload and are not written to the
     * database when the picker saves.
     */
    private static boolean isValidColorId(String makeupColor) {
        return makeupColor != null && !makeupColor.isEmpty() && (makeupColor.contains("_fakePalette_") || isColorHex(makeupColor));
    }

    /**
     * Checks if the string is a color hex string such as "#FF00FF00".
     */
    private static boolean isColorHex(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        } else {
            int length = s.length();
            // Only the two lengths with a leading '#' pass, seven or nine characters. For example,
            // "#12AB3" is rejected here before any digit is checked.
            if (length != 7 && length != 9) {
                return false;
            } else if (s.charAt(0) != '#') {
                return false;
            } else {
                // Each character after '#' must be 0-9, a-f or A-F, and the first one that is not
                // returns false. For example, "#12G4567" fails at 'G'.
                for (int i = 1; i < length; i++) {
                    char c = s.charAt(i);
                    if (c < '0' || c > '9') {
                        if (c < 'a' || c > 'f') {
                            if (c < 'A' || c > 'F') {
                                return false;
                            }
                        }
                    }
                }

                return true;
            }
        }
    }

    /**
     * Delegates straight to applyContourColors2, which asserts a worker thread. Callers on the
     * main thread must go through scheduleContourColors instead.
     */
    public static void applyContourColorsInBackground(int highlightColor, int contourColor, LiveCamController effectCtrlForPicker, ChannelUnit.ChannelId channelId) {
        applyContourColors2(highlightColor, contourColor, effectCtrlForPicker, channelId);
    }

    private void refreshPaletteSelection() {
        if (this.paletteAdapter == null) return;
        int palette = this.paletteAdapter.getFirstSelected();
        // The strict "> 0" leaves out both "no selection" (-1) and position 0. Only the
        // FaceContourSkuPaletteAdapter has partner rows, so other adapters keep their single
        // selection.
        if (palette > 0 && this.paletteAdapter instanceof CameraPaletteAdapter.FaceContourSkuPaletteAdapter) {
            List<Integer> selected = new ArrayList<>();
            selected.add(palette);
            ColorItemBase.ColorItem paletteItem = this.paletteAdapter.getItem(palette);
            int subPalette = ((CameraPaletteAdapter.FaceContourSkuPaletteAdapter) paletteAdapter).indexOfPalette(paletteItem.getGuid());
            // Selects the palette row together with its partner row. If indexOfPalette gives
            // back the same position, the next row is used. For example, palette 3 with sub index
            // 3 selects positions 3 and 4.
            selected.add(subPalette == palette ? palette + 1 : subPalette);
            this.paletteAdapter.setSelectedPositions(selected);
            // Scrolls to the later of the two selected positions. For example, a pair at positions
            // 5 and 2 scrolls to 5.
            int lastPositionInGroup = Math.max(selected.get(0), selected.get(1));
            ScrollUtils.scrollIntoView(this.getColorRecyclerView(), lastPositionInGroup);
        }
    }

    /**
     * Builds both bars over the panel's view, so the view must already exist. Each bar passes -1
     * for the other box, and applyContourColors2 skips negative values, so a drag changes only its
     * own box. The highlight bar schedules itself onto the camera's listening service through
     * applyContourColorsNow. The contour bar wraps its call in its own Completable on that same
     * service.
     */
    private void initSeekBars() {
        (highlightSeekBar = new SeekBarUnit.SeekBarUnit1(this.getView()) {
            @Override
            public void onProgressApplied(int value, boolean fromUser, boolean isDragging) {
                Log.warn("CameraFaceContourPanel", "[onProgressChanged] progress:" + value + " fromUser:" + fromUser + " isTracking:" + isDragging);
                // Only changes flagged fromUser reach the payload. Values that are not flagged
                // fromUser are only logged.
                if (fromUser) {
                    CameraFaceContourPanel.applyContourColorsNow(value, -1, CameraFaceContourPanel.getEffectCtrlForHighlight(CameraFaceContourPanel.this));
                }

            }

            @Override
            public void onStopTracking() {
                // Ending a drag on either bar reports a user adjustment to the shared panel
                // listener.
                CameraFaceContourPanel.this.getDefaultSkuState().onUserAdjust();
            }
        }).setTitle(R.string.beautifier_face_highlight);
        (contourSeekBar = new SeekBarUnit.SeekBarUnit2(this.getView()) {
            @Override
            public void onProgressApplied(int value, boolean fromUser, boolean isDragging) {
                Log.warn("CameraFaceContourPanel", "[onProgressChanged] progress:" + value + " fromUser:" + fromUser + " isTracking:" + isDragging);
                if (fromUser) {
                    // applyContourLevel runs applyContourColors2, which asserts a worker thread,
                    // so it is subscribed on the listening service and never run inline. Errors go
                    // to the shared completable observer.
                    Completable.fromRunnable(() -> {
                        this.applyContourLevel(value);
                    }).subscribeOn(CameraFaceContourPanel.this.getCameraCtrl().getCameraController().getListeningService()).subscribe(ErrorObservers.completableObserver());
                }

            }

            public final void applyContourLevel(int value) {
                CameraFaceContourPanel.applyContourColors(-1, value, CameraFaceContourPanel.getEffectCtrlForContour(CameraFaceContourPanel.this), CameraFaceContourPanel.this.taskManager);
            }

            @Override
            public void onStopTracking() {
                CameraFaceContourPanel.this.getDefaultSkuState().onUserAdjust();
            }
        }).setTitle(R.string.beautifier_contour_face);
        // When the compact slider flag is on, both bars collapse right after they are created.
        if (featureflags.FeatureFlags.Slider.isCompact()) {
            highlightSeekBar.collapseLayout();
            contourSeekBar.collapseLayout();
        }

    }

    /**
     * Nothing happens unless the adapter exists and has a selection. HIGHLIGHT_CONTOUR updates
     * both bars only when both boxes are non-empty. It reads the highlight from default color
     * index 0 and the contour from default index 1. A CONTOUR-only SKU reads its contour from
     * default index 0, because that box then holds a single mask. getBoxColor replaces these
     * defaults with the box's own color index when it is 0 or more.
     */
    public static void applyBoxesToSeekBars(SelectableAdapter<?> adapter, SeekBarUnit highlight, SeekBarUnit contour, ItemSubType subType, MakeupItemSetting highlightBox, MakeupItemSetting contourBox) {
        if (adapter != null && adapter.getFirstSelected() > -1) {
            if (subType == ItemSubType.HIGHLIGHT_CONTOUR && !isEmptyBox(highlightBox) && !isEmptyBox(contourBox)) {
                highlight.setProgressValue(getBoxColor(highlightBox, highlightBox.getColors(), 0));
                contour.setProgressValue(getBoxColor(contourBox, contourBox.getColors(), 1));
            } else if (subType == ItemSubType.HIGHLIGHT && !isEmptyBox(highlightBox)) {
                highlight.setProgressValue(getBoxColor(highlightBox, highlightBox.getColors(), 0));
            } else if (subType == ItemSubType.CONTOUR && !isEmptyBox(contourBox)) {
                contour.setProgressValue(getBoxColor(contourBox, contourBox.getColors(), 0));
            }

        }
    }

    /**
     * The payload is read once, when this method is called. Every subtype the SKU panel then emits
     * is applied against that same settings object, which is fresh only if the payload is not
     * replaced later. With no payload, nothing subscribes. The subscription is tied to the panel's
     * disposables.
     */
    private void showFaceContourPicker() {
        HighlightContourSettings tags = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(this.getBeautyMode());
        if (tags != null) {
            this.addDisposable(FaceContourPanel.observeSubType(this.skuPanel).subscribe((subType) -> {
                this.applyEffectForType(tags, subType);
            }, ErrorHandler.DEFAULT));
        }

    }

    /**
     * Starts from the boxes in the current payload and replaces only the box or boxes for the
     * given subtype, so the other box carries over unchanged. An empty paletteId clears the
     * replaced boxes to null. A non-empty one needs colorLists to hold at least one list, or two
     * for HIGHLIGHT_CONTOUR. Intensity comes from the payload, or is 50 when there is none.
     */
    public static HighlightContourSettings buildFaceContourEffect(SkuUnit skuUnit, String paletteId, String patternId, List<List<MakeupColor>> colorLists, List<Integer> colorIndexes, ItemSubType subType) {
        HighlightContourSettings tags = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.FACE_CONTOUR);
        MakeupItemSetting highlight = tags == null ? null : tags.getHighlight();
        MakeupItemSetting contour = tags == null ? null : tags.getContour();
        // The selected pattern's enabled attribute becomes the enabled flag of each new box, so
        // the SKU unit must have a selected pattern even when paletteId is empty.
        boolean lastResort = skuUnit.getSelectedPattern().getItem().getAttributes().isEnabled();
        switch (subType) {
            case HIGHLIGHT:
                highlight = TextUtils.isEmpty(paletteId) ? null : new MakeupItemSetting(patternId, paletteId, colorLists.get(0), subType, 0, !CollectionUtils.isCollectionEmpty(colorIndexes) ? colorIndexes.get(0) : 0, lastResort);
                break;
            case CONTOUR:
                contour = TextUtils.isEmpty(paletteId) ? null : new MakeupItemSetting(patternId, paletteId, colorLists.get(0), subType, 0, !CollectionUtils.isCollectionEmpty(colorIndexes) ? colorIndexes.get(0) : 0, lastResort);
                break;
            case HIGHLIGHT_CONTOUR:
                highlight = TextUtils.isEmpty(paletteId) ? null : new MakeupItemSetting(patternId, paletteId, colorLists.get(0), subType, 0, !CollectionUtils.isCollectionEmpty(colorIndexes) ? colorIndexes.get(0) : 0, lastResort);
                // In the combined case the highlight uses mask 0 and the contour uses mask 1. When
                // colorIndexes is empty their color indices default to 0 and 1. When it is not
                // empty it must have at least two entries.
                contour = TextUtils.isEmpty(paletteId) ? null : new MakeupItemSetting(patternId, paletteId, colorLists.get(1), subType, 1, !CollectionUtils.isCollectionEmpty(colorIndexes) ? colorIndexes.get(1) : 1, lastResort);
                break;
            default:
                break;
        }

        return (new HighlightContourSettings.HighlightContourBuilder()).setHighlight(highlight).setContour(contour).setIntensity(tags != null ? tags.getIntensity() : 50).build();
    }

    /**
     * Each view is looked up and changed only if present, so the method can run both after
     * activity creation and after the SKU unit is ready. Both the tool view and the brand-try row
     * are hidden and shrunk to zero size. The color grid loses three positioning rules and its
     * side margins, and only when its params are RelativeLayout params.
     */
    private void demoHideFaceContourLiveBrandUi() {
        View toolView = this.findViewByIdTyped(R.id.toolView);
        if (toolView != null) {
            toolView.setVisibility(View.GONE);
            toolView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        View brandTry = this.findViewByIdTyped(R.id.skuBrandTryMore);
        if (brandTry != null) {
            brandTry.setVisibility(View.GONE);
            brandTry.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        View colorGrid = this.findViewByIdTyped(R.id.liveColorGridView);
        if (colorGrid != null) {
            ViewGroup.LayoutParams raw = colorGrid.getLayoutParams();
            if (raw instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) raw;
                lp.removeRule(1);
                lp.removeRule(6);
                lp.removeRule(17);
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                colorGrid.setLayoutParams(lp);
            }
        }

    }

    /**
     * getCurrentColors and getColorsFor give nested picker classes and callbacks access to the
     * panel's color lookup.
     */
    public static List getCurrentColors(CameraFaceContourPanel panel) {
        return panel.getSavedColors();
    }

    public static void refreshFromPanel(CameraFaceContourPanel panel) {
        panel.refreshPaletteSelection();
    }

    /**
     * All four effect-controller getters return the same cameraController field. Only the name
     * tells the call sites apart.
     */
    public static CameraViewBase getEffectCtrlForApply(CameraFaceContourPanel cameraPanel) {
        return cameraPanel.cameraController;
    }

    public static CameraViewBase getEffectCtrlForPicker(CameraFaceContourPanel cameraPanel) {
        return cameraPanel.cameraController;
    }

    public static CameraViewBase getEffectCtrlForHighlight(CameraFaceContourPanel cameraPanel) {
        return cameraPanel.cameraController;
    }

    public static CameraViewBase getEffectCtrlForContour(CameraFaceContourPanel cameraPanel) {
        return cameraPanel.cameraController;
    }

    /**
     * Runs applyContourColors2 on the calling thread, which must therefore be a worker thread.
     */
    public static void applyContourColors(int highlightColor, int contourColor, LiveCamController effectCtrlForPicker, ChannelUnit.ChannelId channelId) {
        applyContourColors2(highlightColor, contourColor, effectCtrlForPicker, channelId);
    }

    public static boolean isContourEnabled(CameraFaceContourPanel panel) {
        return panel.contourEnabled;
    }

    /**
     * Both setters return the value they stored, so they can be used inside expressions.
     */
    public static boolean setContourEnabled(CameraFaceContourPanel panel, boolean val) {
        panel.contourEnabled = val;
        return val;
    }

    public static boolean setSkipSync(CameraFaceContourPanel panel, boolean val) {
        panel.skipSync = val;
        return val;
    }

    public static ColorPickerUnit getColorPickerUnit(CameraFaceContourPanel panel) {
        return panel.colorPickerUnit;
    }

    public static List getColorsFor(CameraFaceContourPanel panel, HighlightContourSettings data) {
        return panel.getColorsFromEffect(data);
    }

    public static boolean isValidPaletteId(String paletteId) {
        return isValidColorId(paletteId);
    }

    /**
     * Mutates the current payload's boxes in place and then resubmits them. A negative argument
     * leaves its box untouched. The highlight uses its color index, or 0 when that index is
     * negative. The contour uses its color index, or 1 when it is negative and the box has two or
     * more colors, or 0 when it has exactly one. For example, a contour index of -1 with two
     * colors and contourColor 70 sets colors[1] to 70. With no payload, both boxes are null and an
     * effect without boxes is still built and submitted.
     */
    @WorkerThread
    public static void applyContourColors2(int highlightColor, int contourColor, LiveCamController effectCtrl, ChannelUnit.ChannelId channelId) {
        ThreadChecks.assertWorkerThread();
        LiveSettingCtrl liveSettingCtrl = LiveSettingCtrl.getCurrent();
        BeautyMode beautyMode = BeautyMode.FACE_CONTOUR;
        HighlightContourSettings tags = (HighlightContourSettings) liveSettingCtrl.getModePayload(beautyMode);
        MakeupItemSetting highlight = tags == null ? null : tags.getHighlight();
        MakeupItemSetting contour = tags == null ? null : tags.getContour();
        if (highlight != null && highlightColor >= 0) {
            List<MakeupColor> highlights = highlight.getColors();
            int index = highlight.getColorIndex() >= 0 ? highlight.getColorIndex() : 0;
            // The intensity is written onto the color object held in the box's own list before
            // setColors stores that list back.
            highlights.get(index).setIntensity(highlightColor);
            highlight.setColors(highlights);
        }

        if (contour != null && contourColor >= 0) {
            List<MakeupColor> contours = contour.getColors();
            int index = contour.getColorIndex() >= 0 ? contour.getColorIndex() : (contours.size() == 1 ? 0 : 1);
            contours.get(index).setIntensity(contourColor);
            contour.setColors(contours);
        }

        // A new settings object is built around the same box objects. Intensity is carried over,
        // or is 50 when there was no payload.
        HighlightContourSettings settings = (new HighlightContourSettings.HighlightContourBuilder()).setHighlight(highlight).setContour(contour).setIntensity(tags != null ? tags.getIntensity() : 50).build();
        ApplyEffectCtrl.EffectBuilder builder = effectCtrl.getCameraController().getApplyCtrl().createEffect(beautyMode).setPayload(settings);
        // The makeup is recorded on the given channel before the effect is submitted to the camera
        // controller.
        PanelDataCenter.applyMakeupFromSku(beautyMode, settings, channelId);
        effectCtrl.getCameraController().submit(builder.build());
    }

    /**
     * Uses ChannelUnit's default channel. The highlight seek bar uses this entry point.
     */
    public static void applyContourColorsNow(int highlightColor, int contourColor, LiveCamController effectCtrlForPicker) {
        scheduleContourColors(highlightColor, contourColor, effectCtrlForPicker, ChannelUnit.getDefaultChannelId());
    }

    /**
     * A fire-and-forget call. The work runs on the controller's listening service, so
     * applyContourColors2's worker-thread assertion holds, and any error goes to the shared
     * completable observer.
     */
    public static void scheduleContourColors(final int highlightColor, final int contourColor, final LiveCamController effectCtrl, final ChannelUnit.ChannelId channelId) {
        Completable.fromRunnable(() -> {
            applyContourColorsInBackground(highlightColor, contourColor, effectCtrl, channelId);
        }).subscribeOn(effectCtrl.getCameraController().getListeningService()).subscribe(ErrorObservers.completableObserver());
    }

    /**
     * Every slot holds the same list reference, not a copy or a slice. The slot count is the
     * larger of the color count and 1, or 2 for HIGHLIGHT_CONTOUR. For example, one color with
     * HIGHLIGHT_CONTOUR gives two references to that one-element list, and three colors with
     * CONTOUR give three. An empty list with CONTOUR gives one reference to the empty list.
     */
    public static List<List<MakeupColor>> splitColorsPerBox(@NonNull List<MakeupColor> colorList, @NonNull ItemSubType subType) {
        int totalSize = Math.max(subType == ItemSubType.HIGHLIGHT_CONTOUR ? 2 : 1, colorList.size());
        List<List<MakeupColor>> splitColors = new ArrayList<>(totalSize);

        for (int i = 0; i < totalSize; ++i) {
            splitColors.add(colorList);
        }

        return splitColors;
    }

    /**
     * Reads the live FACE_CONTOUR payload and resolves it through getColorsFromEffect. With no
     * payload, the result is an empty list.
     */
    private List<MakeupColor> getSavedColors() {
        HighlightContourSettings tags = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(this.getBeautyMode());
        return this.getColorsFromEffect(tags);
    }

    /**
     * Falls back to 50 when colors are null or empty, or when the chosen index is past the end.
     * The box's own color index wins when it is 0 or more. For example, index -1 with default 1
     * and two colors returns colors[1]'s intensity. The same case with one color returns 50. The
     * box must be non-null whenever colors is non-empty.
     */
    public static int getBoxColor(MakeupItemSetting box, List<MakeupColor> colors, int defaultIndex) {
        int value = 50;
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            int index = box.getColorIndex() >= 0 ? box.getColorIndex() : defaultIndex;
            if (index < colors.size()) {
                value = colors.get(index).getIntensity();
            }
        }
        return value;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Dropping the payload makes later reads, such as shouldSkipContourUpdate and
        // getSavedColors, behave as if nothing were applied. Both bars are then hidden.
        LiveSettingCtrl.getCurrent().putModePayload(this.getBeautyMode(), null);
        this.resetSeekBars();
    }

    @Override
    public void startColorPickerFlow() {
        // getMakeupState runs on the database scheduler and the editor opens on the main thread.
        // The subscription is tied to the panel's disposables.
        this.addDisposable(Single.fromCallable(this::getMakeupState).subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread()).subscribe((makeupLayer) -> {
            this.openColorPickerEditor(makeupLayer);
        }, ErrorHandler.DEFAULT));
    }

    @Override
    public void onPanelReady2() {
        super.onPanelReady2();
        // The picker's apply button stays off until onMakeupColorsChanged receives a non-empty
        // list.
        this.colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isHorizontal) {
        return new CameraPatternAdapter.LiveContourPatternAdapter(this, recyclerView, isHorizontal);
    }

    /**
     * Returns true when there is no payload, when both boxes point at the same item, or when a
     * box's subtype equals the panel's SKU subtype. For example, a payload whose contour box has
     * subtype CONTOUR returns true, because getSkuSubType here is CONTOUR.
     * applyTemplateWhenChecked stores the result in contourEnabled.
     */
    public final boolean shouldSkipContourUpdate() {
        HighlightContourSettings tags = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.FACE_CONTOUR);
        if (tags == null) {
            return true;
        } else {
            MakeupItemSetting highlight = tags.getHighlight();
            MakeupItemSetting contour = tags.getContour();
            return isSameContourBox(highlight, contour) || highlight != null && highlight.getSubType() == ItemSubType.HIGHLIGHT && this.getSkuSubType() == ItemSubType.HIGHLIGHT || contour != null && contour.getSubType() == ItemSubType.CONTOUR && this.getSkuSubType() == ItemSubType.CONTOUR;
        }
    }

    @Override
    public int indexOfPalette() {
        return this.contourEnabled ? super.indexOfPalette() : -1;
    }

    @Override
    public int indexOfPattern() {
        return this.contourEnabled ? super.indexOfPattern() : -1;
    }

    public final void applyEffectAndRefresh(ItemSubType subType, HighlightContourSettings tags) {
        // Pushes the box intensities into the seek bars, then reselects the palette pair.
        // runSkuDownload posts this to the main thread.
        applyBoxesToSeekBars(this.paletteAdapter, this.highlightSeekBar, this.contourSeekBar, subType, tags.getHighlight(), tags.getContour());
        this.refreshPaletteSelection();
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        // The state is built from the panel's fixed subtype, and startColorPickerFlow reads it on
        // the database scheduler.
        return MakeupStateFactory.createFaceContour(this.getSkuSubType());
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getSkuSubType() {
        // This value drives getMakeupState, shouldSkipContourUpdate, getColorsFromEffect and the
        // box chosen in loadCurrentEffect.
        return ItemSubType.CONTOUR;
    }

    /**
     * Passes the SKU's guid and type, the layer's palette and pattern ids, and the selected
     * sub-palette guid as extras. Nothing is started when the host activity is no longer alive.
     */
    public final void openColorPickerEditor(AbstractMakeupState.MakeupLayer layer) {
        FragmentActivity activity = this.getHostActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            this.startActivity((new Intent(activity, EditViewActivity.class)).putExtra("COLOR_PICKER_SKU_ID", layer.getMetadata().getGuid()).putExtra("COLOR_PICKER_SKU_TYPE", layer.getMetadata().getSkuType()).putExtra("COLOR_PICKER_PALETTE_ID", layer.getPaletteId()).putExtra("COLOR_PICKER_PATTERN_ID", layer.getPatternId()).putExtra("COLOR_PICKER_SUB_PALETTE_INDEX", this.skuPanel.getSelectedPalette().getSubPaletteGuid()));
        }

    }

    @Override
    public float getAnimationDuration() {
        // The sum of three dimension resources plus one.
        return ResourceUtils.sumDimensions(R.dimen.t32dp, R.dimen.t77dp, R.dimen.t70dp) + 1.0F;
    }

    /**
     * The list must hold at least one pattern holder. The first becomes the SKU panel's current
     * pattern, and the palette comes from the adapter's current item.
     */
    public final void storeSelectedSku(List patterns) {
        this.skuPanel.setCurrentPalette(this.paletteAdapter.getCurrentItem().getPaletteHolder());
        this.skuPanel.setCurrentPattern((SkuUnit.PatternHolder) patterns.get(0));
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        // The video layout is used when the camera controller is in video mode, the camera layout
        // otherwise.
        return this.cameraController.isVideoMode() ? R.layout.panel_unit_live_2gridview_video_contour : R.layout.panel_unit_live_2gridview_camera_contour;
    }

    /**
     * Rows of both the palette and sub-palette view types go to onHighlightPaletteClick. The NONE
     * row of LivePaletteAdapter goes to onContourPaletteClick, which clears the payload instead of
     * applying a palette.
     */
    @Override
    public void setupPaletteListeners() {
        SelectableAdapter.SelectionFilter filter = (viewHolder) -> this.onHighlightPaletteClick(viewHolder);
        this.paletteAdapter.setSelectFilter(CameraPaletteAdapter.FaceContourSkuPaletteAdapter.ViewType.PALETTE.ordinal(), filter);
        this.paletteAdapter.setSelectFilter(CameraPaletteAdapter.FaceContourSkuPaletteAdapter.ViewType.SUB_PALETTE.ordinal(), filter);
        this.paletteAdapter.setSelectFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), (viewHolder) -> this.onContourPaletteClick(viewHolder));
    }

    public final void refreshAfterSelection() {
        this.refreshPaletteSelection();
        // Patterns are reloaded only for non-SKU palettes. For SKU palettes, the pattern list
        // comes from loadPatterns.
        if (!this.paletteAdapter.isSkuPalette()) {
            this.refreshPatterns(true);
        }

        this.showFaceContourPicker();
    }

    /**
     * success is unboxed, so it must not be null. The result is false whenever contourEnabled is
     * false.
     */
    public final Boolean filterContourEnabled(Boolean success) {
        return this.contourEnabled && success;
    }

    /**
     * Re-clicking the selected row does nothing more. Either branch returns true, so the click is
     * never rejected by this filter.
     */
    public final boolean onHighlightPaletteClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == this.paletteAdapter.getFirstSelected()) {
            return true;
        } else {
            this.contourEnabled = true;
            LiveBaseFragment.notifyTryoutStarted();
            this.applyPaletteItem(holder.getItemPosition());
            return true;
        }
    }

    @Override
    public void setupPatternListener() {
        // Pattern rows follow the same rule as palette rows: a re-click does nothing, while a new
        // row re-enables contour, reports a tryout and applies that pattern.
        this.patternAdapter.setSelectFilter(CameraPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder h) {
                if (h.getItemPosition() == CameraFaceContourPanel.this.patternAdapter.getFirstSelected()) {
                    return true;
                } else {
                    CameraFaceContourPanel.setContourEnabled(CameraFaceContourPanel.this, true);
                    LiveBaseFragment.notifyTryoutStarted();
                    CameraFaceContourPanel.this.applyPatternItem(h.getItemPosition());
                    return true;
                }
            }
        });
    }

    /**
     * The payload is cleared before startApplyFuture runs, so the next apply starts without the
     * earlier boxes.
     */
    public final boolean onContourPaletteClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == this.paletteAdapter.getFirstSelected()) {
            return true;
        } else {
            this.contourEnabled = true;
            LiveBaseFragment.notifyTryoutStarted();
            this.resetPaletteSelection(holder.getItemPosition());
            LiveSettingCtrl.getCurrent().putModePayload(BeautyMode.FACE_CONTOUR, null);
            this.startApplyFuture();
            return true;
        }
    }

    public final void applyEffectForType(HighlightContourSettings tags, ItemSubType subType) {
        applyBoxesToSeekBars(this.paletteAdapter, this.highlightSeekBar, this.contourSeekBar, subType, tags.getHighlight(), tags.getContour());
        this.refreshPaletteSelection();
    }

    @Override
    public void updateExclusiveActionButton(boolean isVisible) {
        super.updateExclusiveActionButton(isVisible);
    }

    @Override
    public boolean isPaletteLocked() {
        return true;
    }

    @Override
    public boolean areItemsReady() {
        return true;
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return this.panelListener;
    }

    /**
     * Syncs only when the SKU panel reports a change and skipSync is clear, and it resets the
     * change mark first. Otherwise it completes at once and clears skipSync, so a set flag only
     * suppresses one call.
     */
    public Completable applyIfReady(boolean refreshPatternAdapter) {
        if (this.skuPanel.isSkuChanged() && !this.skipSync) {
            this.skuPanel.resetSkuChanged();
            return this.createPanelAction(refreshPatternAdapter);
        } else {
            this.skipSync = false;
            return Completable.complete();
        }
    }

    /**
     * Must run on a worker thread. For a SKU palette whose palette guid and sub-palette guid both
     * match the SKU panel's selection, the panel's existing patterns are returned. Otherwise the
     * patterns are fetched, and this thread blocks until the main thread has stored the selection.
     * The returned list then comes from one more getPalettePatterns call.
     */
    @Override
    public List<SkuUnit.PatternHolder> loadPatterns() {
        ThreadChecks.assertWorkerThread();
        if (this.paletteAdapter.isSkuPalette()) {
            if (this.paletteAdapter.getCurrentItem() != null && Preconditions2.equal(this.skuPanel.getSelectedPalette().getGuid(), this.paletteAdapter.getCurrentItem().getPalette().getGuid()) && Preconditions2.equal(this.skuPanel.getSelectedPalette().getSubPaletteGuid(), this.paletteAdapter.getCurrentItem().getPaletteHolder().getSubPaletteGuid())) {
                return this.skuPanel.getPatterns();
            }
            List patterns = this.paletteAdapter.getPalettePatterns(this.skuPanel);
            Completable.fromRunnable(() -> {
                this.storeSelectedSku(patterns);
            }).subscribeOn(AndroidSchedulers.mainThread()).blockingAwait();
        }

        return this.paletteAdapter.getPalettePatterns(this.skuPanel);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean horizontal) {
        // This is an identity comparison against the shared metadata object, not an equality
        // check.
        if (this.skuPanel.getCurrentMetadataLocked() == SkuManager.perfectSkuMetadata) {
            return new CameraPaletteAdapter.FaceContourPerfectPaletteAdapter(this.getHostActivity(), horizontal, taskManager);
        }
        return new CameraPaletteAdapter.FaceContourSkuPaletteAdapter(this.getHostActivity(), horizontal, taskManager);
    }

    /**
     * On each SKU selection, a disabled contour first sets skipSync. The panel then updates the
     * picker's SKU id, applies the palette and runs the panel action. The UI is initialized only
     * on success, while the busy session closes either way. The unit is limited to live modes and
     * to the CONTOUR and HIGHLIGHT_CONTOUR subtypes.
     */
    @Override
    public SkuUnit.Builder createSkuPanelBuilder(MakeupItemId template) {
        return super.createSkuPanelBuilder(template).setSkuSelectedListener(new SkuUnit.SkuSelectedListener() {
            @Override
            public void onSkuSelected(SkuUnit skuUnit, SkuInfo preview, boolean isNextPatternApplied) {
                if (!isContourEnabled(CameraFaceContourPanel.this)) {
                    setSkipSync(CameraFaceContourPanel.this, true);
                }

                CameraFaceContourPanel.this.onSkuMetadataChanged(preview.getMetadata());
                CameraFaceContourPanel.this.applyPalette(skuUnit);
                BusySession session = CameraFaceContourPanel.this.getExclusiveUnit();
                CameraFaceContourPanel.this.createPanelAction(true).doOnComplete(() -> {
                    this.onSelectionFinished();
                }).doFinally(session::close).subscribe(ErrorObservers.completableObserver());
            }

            public final void onSelectionFinished() {
                CameraFaceContourPanel.this.initUIAfterSkuUnitReady();
            }
        }).setSupportedMode(SupportedMode.LIVE_MODES).setSubTypes(ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    public Single<Boolean> applyTemplateWhenChecked(MakeupItemId template) {
        // The template's item is selected in the SKU unit; the answer counts only with contour enabled.
        this.contourEnabled = this.shouldSkipContourUpdate();
        return this.skuPanel.applyTemplate(template).map((s) -> {
           return this.filterContourEnabled(s);
        });
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();
        // The seek bars are updated from the SKU panel, and then the brand UI is hidden again,
        // after the base setup.
        this.skuPanel.updateSeekBars(this.highlightSeekBar, this.contourSeekBar);
        this.demoHideFaceContourLiveBrandUi();
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        // The picker follows each SKU change by its metadata guid.
        this.colorPickerUnit.setSkuId(metadata.getGuid());
    }

    @Override
    public Completable initRecyclerViews() {
        this.setupRecyclerViews();
        // The palette list is initialized before the pattern list. The selection refresh and
        // picker subscription run on the main thread only after both complete.
        return this.initPaletteRecyclerView().andThen(this.initPatternRecyclerView()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            this.refreshAfterSelection();
        });
    }

    @Override
    public void onMakeupColorsChanged(List<MakeupColor> colors) {
        // A selection past the end of the new list resets to swatch 0. For example, a selected
        // index of 2 with two colors becomes 0. An empty or null list disables apply and leaves
        // the swatches unchanged.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            this.colorPickerUnit.setColors(colors);
            if (this.colorPickerUnit.getSelectedIndex() >= colors.size()) {
                this.colorPickerUnit.selectSwatch(0);
            }
            this.colorPickerUnit.setApplyEnabled(true);
        } else {
            this.colorPickerUnit.setApplyEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The seek bars must exist before initColorPicker, which hands them to the picker through
        // setSeekBars.
        this.initSeekBars();
        this.initColorPicker();
        this.demoHideFaceContourLiveBrandUi();
    }

    private void initColorPicker() {
        (this.colorPickerUnit = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // A snapshot of the raw payload taken by startPreview, which undo reapplies. It stays
            // null until a preview has started.
            public HighlightContourSettings currentEffect;

            // Applies the colors through setMakeupColors, then drops the palette stored for this
            // palette, pattern and sub-palette key.
            private void clearStoredPalette(List colors, SkuUnit.PaletteHolder palette, SkuUnit.PatternHolder pattern) {
                this.setMakeupColors(colors);
                ColorPaletteHolder.getInstance().removePaletteForKey(palette.getGuid(), pattern.getGuid(), palette.getSubPaletteGuid());
            }

            // Empty colors complete at once. Otherwise the picker is refreshed and the colors are
            // saved, and only then, on the main thread, are the colors applied and the stored
            // palette removed.
            private CompletableSource applyPaletteOrFallback(List colors, SkuUnit.PaletteHolder palette, SkuUnit.PatternHolder pattern) {
                if (CollectionUtils.isCollectionEmpty(colors)) {
                    return Completable.complete();
                } else {
                    CameraFaceContourPanel.this.onMakeupColorsChanged(colors);
                    return this.saveSelectedColors().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(() -> {
                        this.clearStoredPalette(colors, palette, pattern);
                    }));
                }
            }

            // Entries whose major id passes isValidPaletteId are not written. All others are
            // written to the database as integer colors.
            private static CompletableSource savePaletteCompletable(ColorPaletteHolder.Palette paletteEntry) {
                if (CameraFaceContourPanel.isValidPaletteId(paletteEntry.getMajorId())) {
                    return Completable.complete();
                }
                return PanelDataCenter.updatePaletteColorsAsync(paletteEntry.getMajorId(), paletteEntry.getMinorId(), PanelDataCenter.toColorIntegers(paletteEntry.getColors()));
            }

            // Runs savePaletteCompletable for every palette stored under the palette guid and
            // sub-palette guid, completing when all have completed.
            private static CompletableSource loadPaletteCompletable(SkuUnit.PaletteHolder palette) {
                return Observable.fromIterable(ColorPaletteHolder.getInstance().listPalettes(palette.getGuid(), palette.getSubPaletteGuid())).flatMapCompletable((paletteEntry) -> {
                    return savePaletteCompletable(paletteEntry);
                });
            }

            private static void clearPaletteEntry(SkuUnit.PaletteHolder palette) {
                ColorPaletteHolder.getInstance().removeGroup(palette.getGuid(), palette.getSubPaletteGuid());
            }

            public final ApplyEffectCtrl.EffectBuilder buildEffectBuilder(HighlightContourSettings data) {
                // The effect is built with setEnabled(false) and carries the given settings as its
                // payload.
                return CameraFaceContourPanel.getEffectCtrlForPicker(CameraFaceContourPanel.this).getApplyEffectCtrl().createEffect(CameraFaceContourPanel.this.getBeautyMode()).setEnabled(false).setPayload(data);
            }

            public final ListenableFuture applyEffectAsync(HighlightContourSettings data, ApplyEffectCtrl.EffectBuilder builder) {
                Objects.requireNonNull(builder);
                // The makeup is recorded through PanelDataCenter before the applier is built and
                // submitted, and the returned future follows that submission.
                PanelDataCenter.applyMakeupFromSku(CameraFaceContourPanel.this.getBeautyMode(), data);
                ApplyEffectCtrl.Applier applier = builder.build();
                return CameraFaceContourPanel.getEffectCtrlForApply(CameraFaceContourPanel.this).getCameraController().submit(applier);
            }

            public Completable saveSelectedColors() {
                // The selected palette row is invalidated and redrawn first, but only when that
                // position is valid.
                if (CameraFaceContourPanel.this.paletteAdapter.isValidPosition(CameraFaceContourPanel.this.paletteAdapter.getFirstSelected())) {
                    CameraFaceContourPanel.this.paletteAdapter.invalidateItem(CameraFaceContourPanel.this.paletteAdapter.getFirstSelected());
                    CameraFaceContourPanel.this.paletteAdapter.refreshItem(CameraFaceContourPanel.this.paletteAdapter.getFirstSelected());
                }

                List draftColors = CameraFaceContourPanel.getColorPickerUnit(CameraFaceContourPanel.this).getColors();
                List<Integer> colorIndexes = CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getColorIndices();
                YMKPrimitiveData.PaletteData paletteData = CameraFaceContourPanel.this.getPaletteAdapter().getCurrentItem().getPalette().getPrimitive();
                YMKPrimitiveData.ItemInfo itemInfo = CameraFaceContourPanel.this.getPatternAdapter().getCurrentItem().getPattern().getItem();
                boolean isLivePalette = CameraFaceContourPanel.isValidPaletteId(paletteData.getGuid());
                // Without color indices, the whole draft list replaces the palette's colors and
                // nothing below runs.
                if (CollectionUtils.isCollectionEmpty(colorIndexes)) {
                    paletteData.setColors(draftColors);
                } else {
                    int count;
                    List finalColors;
                    // For palettes that pass isValidPaletteId, the base list is tried in order:
                    // the palette's stored colors, then the adapter item's colors, then the draft
                    // colors. Other palettes load their colors from the database and block until
                    // they arrive.
                    if (isLivePalette) {
                        List currentColors = paletteData.getColors();
                        if (!CollectionUtils.isCollectionEmpty(currentColors)) {
                            finalColors = new ArrayList(currentColors);
                        } else {
                            finalColors = new ArrayList(CameraFaceContourPanel.this.getPaletteAdapter().getCurrentItem().getColors());
                        }

                        if (CollectionUtils.isCollectionEmpty(finalColors)) {
                            finalColors = new ArrayList(draftColors);
                        }
                    } else {
                        finalColors = new ArrayList((Collection) PanelDataCenter.getPaletteColorsAsync(paletteData).blockingGet());
                    }

                    // The picker's selected index is used both as a position in colorIndexes and
                    // in draftColors, so both lists need more entries than this index.
                    count = CameraFaceContourPanel.getColorPickerUnit(CameraFaceContourPanel.this).getSelectedIndex();
                    int maxIndex = -1;

                    for (Integer colorIndex : colorIndexes) {
                        if (colorIndex != null) {
                            maxIndex = Math.max(maxIndex, colorIndex);
                        }
                    }

                    // The list is padded up to the highest color index with copies of its last
                    // color, or of the last draft color when the list is empty. For example,
                    // indexes [0, 2] and two colors add one copy, giving three slots.
                    if (maxIndex >= 0) {
                        MakeupColor lastColor = CollectionUtils.isCollectionEmpty(finalColors) ? null : (MakeupColor) finalColors.get(finalColors.size() - 1);
                        if (lastColor == null && !CollectionUtils.isCollectionEmpty(draftColors)) {
                            lastColor = (MakeupColor) draftColors.get(draftColors.size() - 1);
                        }

                        if (lastColor == null && !CollectionUtils.isCollectionEmpty(draftColors)) {
                            lastColor = (MakeupColor) draftColors.get(0);
                        }

                        while (finalColors.size() <= maxIndex) {
                            finalColors.add(new MakeupColor(lastColor));
                        }
                    }

                    // Only the slot named by the selected color index receives the draft color.
                    // For example, with indexes [0, 2] and selection 1, slot 2 gets draft[1]. All
                    // draft intensities are then stored.
                    finalColors.set(colorIndexes.get(count), (MakeupColor) draftColors.get(count));
                    paletteData.setColors(finalColors);
                    paletteData.setColorIndexes(colorIndexes);
                    List<Integer> newIds = new ArrayList<>();

                    for (MakeupColor c : (List<MakeupColor>) draftColors) {
                        newIds.add(c.getIntensity());
                    }

                    paletteData.setColorIntensities(newIds);
                }

                // Palettes that pass isValidPaletteId finish here without a database write. Others
                // are saved with the live setting version and beauty mode.
                if (isLivePalette) {
                    return Completable.complete();
                } else {
                    LiveSettingCtrl state = LiveSettingCtrl.getCurrent();
                    return PanelDataCenter.saveMakeupColorsCompletable(paletteData, itemInfo, state.getVersion(), CameraFaceContourPanel.this.getBeautyMode());
                }
            }

            // A null box is skipped. Otherwise the color is written at the box's color index in a
            // copy of its list, and the copy is stored back, so that index must lie within the
            // list.
            public final void setBoxColor(MakeupItemSetting box, MakeupColor color) {
                if (box == null) {
                    return;
                }
                List<MakeupColor> colors = new ArrayList<>(box.getColors());

                for (int i = 0; i < colors.size(); ++i) {
                    colors.set(box.getColorIndex(), color);
                }

                box.setColors(colors);
            }

            // Each color from the current effect is cached under the palette's color index at the
            // same position, so colorIndices needs at least as many entries as colors. Afterwards
            // the colors are applied and saved, the stored palettes for the key are written out,
            // and on success the palette group is cleared. The busy session closes in every case.
            @Override
            public void resetAdjustment() {
                SkuUnit.PaletteHolder paletteHolder = CameraFaceContourPanel.this.getPaletteAdapter().getCurrentItem().getPaletteHolder();
                SkuUnit.PatternHolder patternItem = CameraFaceContourPanel.this.getPatternAdapter().getCurrentItem().getPattern();
                List colors = CameraFaceContourPanel.getColorsFor(CameraFaceContourPanel.this, this.loadCurrentEffect());
                BusySession session = CameraFaceContourPanel.this.getExclusiveUnit();

                for (int i = 0; i < colors.size(); ++i) {
                    int index = paletteHolder.getColorIndices().get(i);
                    ColorSelectionCache.getInstance().addColor(paletteHolder.getSkuGuid(), paletteHolder.getGuid(), index, (MakeupColor) colors.get(i));
                }

                CameraFaceContourPanel.this.addDisposable(Completable.defer(() -> {
                    return this.applyPaletteOrFallback(colors, paletteHolder, patternItem);
                }).andThen(Completable.defer(() -> {
                    return loadPaletteCompletable(paletteHolder);
                })).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> {
                    clearPaletteEntry(paletteHolder);
                }, ErrorHandler.DEFAULT));
            }

            @Override
            public void setMakeupColors(List<MakeupColor> colors) {
                // After applyAsyncAndExit, a SKU palette adapter also receives the current
                // primitive palette colors for its guid.
                CameraFaceContourPanel.this.applyAsyncAndExit();
                if (CameraFaceContourPanel.this.paletteAdapter.isSkuPalette()) {
                    YMKPrimitiveData.PaletteData mc = CameraFaceContourPanel.this.getPaletteAdapter().getCurrentItem().getPalette().getPrimitive();
                    ((CameraPaletteAdapter.FaceContourSkuPaletteAdapter) CameraFaceContourPanel.this.paletteAdapter).updateColors(mc.getColors(), mc.getGuid());
                }

            }

            @Override
            public void undo() {
                // With no stored snapshot, undo does nothing.
                HighlightContourSettings saved = this.currentEffect;
                if (saved != null) {
                    CameraFaceContourPanel.this.trackApplyFuture(this.buildApplyFuture(saved));
                }

            }

            @Override
            public void refresh() {
                CameraFaceContourPanel.this.paletteAdapter.refreshItems();
            }

            @Override
            public Completable revertPreview() {
                SkuUnit.PaletteHolder paletteHolder = CameraFaceContourPanel.this.getPaletteAdapter().getCurrentItem().getPaletteHolder();
                // The saved color at the picker's selected index is cached under the matching
                // color id.
                int selected = CameraFaceContourPanel.getColorPickerUnit(CameraFaceContourPanel.this).getSelectedIndex();
                int index = paletteHolder.getColorIndices().get(selected);
                MakeupColor makeupColor = (MakeupColor) CameraFaceContourPanel.getCurrentColors(CameraFaceContourPanel.this).get(selected);
                ColorSelectionCache.getInstance().addColor(paletteHolder.getSkuGuid(), paletteHolder.getGuid(), index, makeupColor);
                // After caching the selected color, this also saves the palette, like a normal
                // save.
                return this.saveSelectedColors();
            }

            @Override
            public Completable finishPreview() {
                // Committing the preview only refreshes the palette cache, and the effect shown is
                // left as it is.
                return Completable.fromRunnable(this::updateColorCache);
            }

            @Override
            public Completable beginPreview() {
                return Completable.fromRunnable(this::startPreview);
            }

            // The raw payload is stored for undo. The applied effect is the copy from
            // loadCurrentEffect with any stored picker colors laid over it.
            public void startPreview() {
                HighlightContourSettings effect = this.loadCurrentEffect();
                if (effect != null) {
                    this.currentEffect = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(CameraFaceContourPanel.this.getBeautyMode());
                    CameraFaceContourPanel.this.trackApplyFuture(this.buildApplyFuture(effect));
                }
            }

            @Override
            public void releaseResources() {
                CameraFaceContourPanel.this.startColorPickerFlow();
            }

            // Does nothing when no layer exists or a palette is already stored for this palette,
            // pattern and sub-palette key. Otherwise it saves one. When the first stored palette
            // has as many colors as the current ones, that palette's colors are taken, each with
            // the current intensity at the same position. Otherwise the current colors are taken
            // as they are. The sub-palette guid is used as the palette name.
            public void updateColorCache() {
                AbstractMakeupState.MakeupLayer layer = MakeupStateFactory.createFaceContour(CameraFaceContourPanel.this.getSkuSubType());
                if (layer == null) {
                    return;
                }
                if (!ColorPaletteHolder.getInstance().hasPaletteForKey(layer.getPaletteId(), layer.getPatternId(), CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid())) {
                    ColorPaletteHolder.Palette stored = ColorPaletteHolder.getInstance().getFirstPalette(layer.getPaletteId(), CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid());
                    ImmutableList.Builder builder = ImmutableList.builder();
                    if (stored != null && stored.getColors().size() == CameraFaceContourPanel.getCurrentColors(CameraFaceContourPanel.this).size()) {
                        for (int i = 0; i < stored.getColors().size(); i++) {
                            MakeupColor color = new MakeupColor(stored.getColors().get(i));
                            color.setIntensity(((MakeupColor) CameraFaceContourPanel.getCurrentColors(CameraFaceContourPanel.this).get(i)).getIntensity());
                            builder.add(color);
                        }
                    } else {
                        builder.addAll(CameraFaceContourPanel.getCurrentColors(CameraFaceContourPanel.this));
                    }
                    ColorPaletteHolder.Palette palette = new ColorPaletteHolder.Palette.PaletteBuilder().setBeautyMode(CameraFaceContourPanel.this.getBeautyMode()).setMajorId(layer.getPaletteId()).setMinorId(layer.getPatternId()).setColors(builder.build())
                            .setName(CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid()).build();
                    ColorPaletteHolder.getInstance().savePalette(palette);
                }
            }

            public final ListenableFuture<ApplyEffectCtrl.Applier> buildApplyFuture(@NonNull HighlightContourSettings effect) {
                List colors = CameraFaceContourPanel.getColorsFor(CameraFaceContourPanel.this, effect);
                // Null colors restart the normal apply and return a failed future. The picker is
                // not updated in that case.
                if (colors == null) {
                    CameraFaceContourPanel.this.startApplyFuture();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    CameraFaceContourPanel.this.onMakeupColorsChanged(colors);
                    // The effect builder is created as an effect task, and the submit runs only
                    // once the builder is ready.
                    return FutureWrapper.wrap(CameraFaceContourPanel.this.submitEffectTask(() -> {
                        return this.buildEffectBuilder(effect);
                    })).transformAsync((builder) -> {
                        return this.applyEffectAsync(effect, builder);
                    });
                }
            }

            // Copies each payload box into a new setting with the same fields. The color lists are
            // passed as they are. A stored palette is then laid on top. A single stored color goes
            // to the box for getSkuSubType, which in this class is the contour box. Two or more
            // colors set the highlight from the first and the contour from the second. With no
            // payload, the boxes are empty and setBoxColor skips them.
            public HighlightContourSettings loadCurrentEffect() {
                YMKPrimitiveData.PaletteData makeupColors = CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getItem();
                YMKPrimitiveData.ItemInfo itemInfo = CameraFaceContourPanel.this.skuPanel.getSelectedPattern().getItem();
                HighlightContourSettings current = (HighlightContourSettings) LiveSettingCtrl.getCurrent().getModePayload(CameraFaceContourPanel.this.getBeautyMode());
                List<MakeupColor> liveColors = ColorPaletteHolder.getInstance().getMakeupColorsForKey(makeupColors.getGuid(), itemInfo.getGuid(), CameraFaceContourPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid());
                HighlightContourSettings effect;
                if (current != null) {
                    MakeupItemSetting orgHighlight = current.getHighlight();
                    MakeupItemSetting highlight = orgHighlight == null ? null : new MakeupItemSetting(orgHighlight.getItemId(), orgHighlight.getItemKey(), orgHighlight.getColors(), orgHighlight.getSubType(), orgHighlight.getMaskIndex(), orgHighlight.getColorIndex(), orgHighlight.isEnabled());
                    MakeupItemSetting orgContour = current.getContour();
                    MakeupItemSetting contour = orgContour != null ? new MakeupItemSetting(orgContour.getItemId(), orgContour.getItemKey(), orgContour.getColors(), orgContour.getSubType(), orgContour.getMaskIndex(), orgContour.getColorIndex(), orgContour.isEnabled()) : null;
                    effect = (new HighlightContourSettings.HighlightContourBuilder()).setHighlight(highlight).setContour(contour).setIntensity(current.getIntensity()).build();
                } else {
                    effect = (new HighlightContourSettings.HighlightContourBuilder()).build();
                }

                if (!CollectionUtils.isCollectionEmpty(liveColors)) {
                    if (liveColors.size() < 2) {
                        this.setBoxColor(CameraFaceContourPanel.this.getSkuSubType() == ItemSubType.HIGHLIGHT ? effect.getHighlight() : effect.getContour(), liveColors.get(0));
                    } else {
                        MakeupItemSetting highlight = effect.getHighlight();
                        MakeupItemSetting contour = effect.getContour();
                        this.setBoxColor(highlight, liveColors.get(0));
                        this.setBoxColor(contour, liveColors.get(1));
                    }
                }

                return effect;
            }
        })).setSeekBars(this.highlightSeekBar, this.contourSeekBar);
        this.colorPickerUnit.initialize();
    }

    /**
     * Must run on a worker thread. The future is cancelled when neither adapter has a selection.
     * The ids and colors are filled only when both are selected. With just one selected, the ids
     * stay empty and buildFaceContourEffect clears the box or boxes for the subtype.
     */
    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();
        ListenableFuture future;
        if (this.patternAdapter.getFirstSelected() == -1 && this.paletteAdapter.getFirstSelected() == -1) {
            future = Futures.immediateCancelledFuture();
        } else {
            Collections.emptyList();
            List<Integer> colorIds = Collections.emptyList();
            List<List<MakeupColor>> splitColors = new ArrayList<>();
            String paletteId = "";
            String patternId = "";
            if (this.paletteAdapter.getFirstSelected() != -1 && this.patternAdapter.getFirstSelected() != -1) {
                paletteId = this.paletteAdapter.getCurrentItem().getGuid();
                patternId = this.patternAdapter.getCurrentItem().getGuid();
                List<MakeupColor> colors = this.paletteAdapter.getCurrentItem().getColors();
                boolean isLivePalette = isValidColorId(paletteId);
                ItemSubType subType = FaceContourPanel.getSubType(this.skuPanel);
                colorIds = this.paletteAdapter.getCurrentItem().getPalette().getColorIndices();
                // Palettes that pass isValidColorId share one color list per box. Other palettes
                // without color indices split by channel intensities. Other palettes with color
                // indices split by subtype, using the sub-palette guid.
                if (CollectionUtils.isCollectionEmpty(colorIds)) {
                    if (isLivePalette) {
                        splitColors = splitColorsPerBox(colors, subType);
                    } else {
                        splitColors = FaceContourPanel.splitByIntensity(colors, PanelDataCenter.getPatternPaletteIntensitiesForChannel(patternId, paletteId, this.taskManager));
                    }
                } else if (isLivePalette) {
                    splitColors = splitColorsPerBox(colors, subType);
                } else {
                    splitColors = FaceContourPanel.splitBySubType(colors, PanelDataCenter.getPatternPaletteIntensities(patternId, paletteId, this.paletteAdapter.getCurrentItem().getPaletteHolder().getSubPaletteGuid(), this.taskManager), colorIds);
                }
            }

            ItemSubType subType = FaceContourPanel.getSubType(this.skuPanel);
            HighlightContourSettings effect = buildFaceContourEffect(this.skuPanel, paletteId, patternId, splitColors, colorIds, subType);
            // The seek bar and selection refresh is posted to the main thread while this worker
            // goes on to submit the effect.
            PfCommon.runOnMainThread(() -> {
                this.applyEffectAndRefresh(subType, effect);
            });
            // With at least one box, the effect is recorded and submitted, and on success the
            // picker colors and palette selection are refreshed on the main thread. With no box,
            // the normal apply future runs instead.
            if (effect.getHighlight() != null || effect.getContour() != null) {
                ApplyEffectCtrl.EffectBuilder effectTag = this.cameraController.getApplyEffectCtrl().createEffect(this.getBeautyMode()).setPayload(effect);
                PanelDataCenter.applyMakeupFromSku(this.getBeautyMode(), effect, this.taskManager);
                future = this.cameraController.getCameraController().submit(effectTag.build());
                FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
                    @Override
                    public void onSuccess(ApplyEffectCtrl.Applier result) {
                        CameraFaceContourPanel.this.onMakeupColorsChanged(CameraFaceContourPanel.getCurrentColors(CameraFaceContourPanel.this));
                        CameraFaceContourPanel.this.clearEventCallbacks();
                        CameraFaceContourPanel.refreshFromPanel(CameraFaceContourPanel.this);
                    }
                }, CallingThread.MAIN);
            } else {
                future = this.startApplyFuture();
            }
        }

        return (ListenableFuture<ApplyEffectCtrl.Applier>) future;
    }

    /**
     * A null effect gives an empty list. When a palette past position 0 and a pattern are
     * selected, the result holds the color at each box's color index, but only for boxes whose key
     * equals the palette guid and whose id equals the pattern guid, so it has zero to two entries.
     * Otherwise the result is the whole color list of the box for getSkuSubType.
     */
    public final List<MakeupColor> getColorsFromEffect(HighlightContourSettings effect) {
        List makeupColors = new ArrayList();
        if (effect == null) {
            return Collections.emptyList();
        } else {
            if (this.paletteAdapter.getFirstSelected() > 0 && this.patternAdapter.getFirstSelected() >= 0) {
                SkuUnit.ItemHolder palette = this.paletteAdapter.getCurrentItem().getPaletteHolder();
                SkuUnit.ItemHolder pattern = this.patternAdapter.getCurrentItem().getPattern();
                MakeupItemSetting highlight = effect.getHighlight();
                MakeupItemSetting contour = effect.getContour();
                if (highlight != null && !TextUtils.isEmpty(highlight.getItemKey()) && !TextUtils.isEmpty(highlight.getItemId()) && highlight.getItemKey().equals(palette.getGuid()) && highlight.getItemId().equals(pattern.getGuid())) {
                    makeupColors.add(highlight.getColors().get(highlight.getColorIndex()));
                }

                if (contour != null && !TextUtils.isEmpty(contour.getItemKey()) && !TextUtils.isEmpty(contour.getItemId()) && contour.getItemKey().equals(palette.getGuid()) && contour.getItemId().equals(pattern.getGuid())) {
                    makeupColors.add(contour.getColors().get(contour.getColorIndex()));
                }
            } else {
                MakeupItemSetting seekbarEffect = this.getSkuSubType() == ItemSubType.HIGHLIGHT ? effect.getHighlight() : effect.getContour();
                makeupColors = seekbarEffect != null ? seekbarEffect.getColors() : Collections.emptyList();
            }

            return makeupColors;
        }
    }

    /**
     * Only the visibility changes, and both progress values are kept.
     */
    public final void resetSeekBars() {
        this.highlightSeekBar.setVisibility(View.GONE);
        this.contourSeekBar.setVisibility(View.GONE);
    }
}
