/*
 * Drives a makeup colour picker that sits inside an editing or live fragment, and reads the
 * picker's launch arguments from the activity intent. Adjuster callbacks update a ColorSelection
 * and start a preview through ColorPickerActions; each finished change goes to commitColors, which
 * reverts the preview and then applies a copy of the colours, setting a pending-commit flag the
 * panel reads once. A Host hides whether the picker runs in the edit panel or the live fragment;
 * EditCompareHandler swaps colours in and out around a compare view. Callers build the picker with
 * create or createForLive and get the no-op EMPTY picker when the feature flag is off.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.schedulers.Schedulers;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import compare.CompareFragment;
import io.reactivex.disposables.Disposable;
import app.colorpicker.EditingSessionPanel;
import io.reactivex.internal.functions.Functions;
import io.reactivex.disposables.Disposables;
import app.multilayer.IntentLauncher;
import live.fragment.LiveBaseFragment;
import pattern.palette.db.PatternPaletteInfo;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import viewer.ViewerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import w.dialogs.AlertDialog;

/**
 * Base contract for the picker, plus static helpers for intent parsing, leaving the page and
 * opening or closing a picker found in an activity's view tree.
 */
public abstract class ColorPickerUnit {
    /**
     * Returned by create and createForLive when the colour picker flag is off: setters do nothing
     * and getters return an empty list, a null state, index 0 or false, so callers of
     * getCurrentState must allow null.
     */
    public static final ColorPickerUnit EMPTY = new ColorPickerUnit() {
        @Override
        public void setAdjusterEnabled(boolean enabled) {
        }

        @Override
        public void setCameraButtonVisible(boolean visible) {
        }

        @Override
        public void setCompareEnabled(boolean enabled) {
        }

        @Override
        public void set3DMode(boolean enabled) {
        }

        @Override
        public void showPhotoButton() {
        }

        @Override
        public void applyColors(MakeupState state) {
        }

        @Override
        public boolean consumePendingCommit() {
            return false;
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return Collections.emptyList();
        }

        @Override
        public MakeupState getCurrentState() {
            return null;
        }

        @Override
        public int getSelectedIndex() {
            // Returns 0 here, while ColorPickerImpl reports -1 until a swatch is selected.
            return 0;
        }

        @Override
        public boolean isCompareHeld() {
            return false;
        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public void setSkuId(String skuId) {
        }

        @Override
        public void selectSwatch(int selectedIndex) {
        }

        @Override
        public void setAdjuster(int shimmerHalationRangePosition, int rgbHsbSelectedPosition, int definitionPercent, int shimmerColorOffsetIntensity, int shimmerPercent) {
        }

        @Override
        public void setApplyEnabled(boolean enabled) {
        }

        @Override
        public void setDefinition(int definitionPercent) {
        }

        @Override
        public void setShimmer(AbstractMakeupState.ShimmerParams shimmer) {
        }

        @Override
        public void setColors(Iterable<YMKPrimitiveData.MakeupColor> colors) {
        }

        @Override
        public void setPatterns(List<ColorPickerAdjuster.ColorPattern> patterns, int selected) {
        }

        @Override
        public void setSeekBars(SeekBarUnit... seekBars) {
        }

        @Override
        public void applyPaletteOptions(PatternPaletteInfo.Options paletteOptions) {
        }
    };

    /** The colour picker arguments the activity was launched with (parseArgs), or null. */
    @Nullable
    public static ColorPickerArgs getPendingColorItem(Activity activity) {
        return parseArgs(activity);
    }

    @Nullable
    public static ColorPickerArgs parseArgs(Activity activity) {
        // Returns null for an activity that fails the guard, before the intent is touched.
        if (!ConditionalGuards.activityCondition(activity).isSatisfied()) {
            return null;
        }
        Intent data = activity.getIntent();
        if (data == null) {
            return null;
        }
        String bundleSkuId = data.getStringExtra("COLOR_PICKER_SKU_ID");
        String bundleSkuType = data.getStringExtra("COLOR_PICKER_SKU_TYPE");
        String bundlePaletteId = data.getStringExtra("COLOR_PICKER_PALETTE_ID");
        String bundlePatternId = data.getStringExtra("COLOR_PICKER_PATTERN_ID");
        String selectedPaletteIdx = data.getStringExtra("COLOR_PICKER_SUB_PALETTE_INDEX");
        String bundleSkuSetId = data.getStringExtra("COLOR_PICKER_SKU_SET_ID");
        // Maps the sku type extra to a beauty mode; a mode of UNDEFINED is rejected in the
        // non-skin, non-hair branch below.
        BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(bundleSkuType);
        // Three cases, each needing different extras: sku-set mode needs only the set id; modes
        // other than skin or hair need sku, palette, pattern and a defined mode; skin or hair
        // needs only sku and palette. For example, a skin link with sku and palette but no pattern
        // still yields args, with patternId null.
        if (isSkuSetMode()) {
            if (!TextUtils.isEmpty(bundleSkuSetId)) {
                // In sku-set mode only the beauty mode and the set id are filled in; the other
                // fields are empty strings.
                return new ColorPickerArgs("", "", "", beautyMode, "", bundleSkuSetId);
            }
        } else if (!SkuTemplateUtils.isSkinOrHairMode(beautyMode)) {
            if (!TextUtils.isEmpty(bundleSkuId) && !TextUtils.isEmpty(bundlePaletteId) && !TextUtils.isEmpty(bundlePatternId) && beautyMode != BeautyMode.UNDEFINED) {
                // subPaletteIndex may be null, because getStringExtra returns null for a missing
                // extra.
                return new ColorPickerArgs(bundleSkuId, bundlePaletteId, bundlePatternId, beautyMode, selectedPaletteIdx, "");
            }
        } else if (!(TextUtils.isEmpty(bundleSkuId) || TextUtils.isEmpty(bundlePaletteId))) {
            return new ColorPickerArgs(bundleSkuId, bundlePaletteId, bundlePatternId, beautyMode, selectedPaletteIdx, "");
        }
        // Reached when any required extra for the chosen case is missing or empty.
        return null;
    }

    public static boolean isSkuSetMode() {
        // Checked again on every call, so each branch in this file that asks it follows the
        // current flag values.
        return !CollectionUtils.isCollectionEmpty(AppSettings.FeatureFlags.getSkuSetIds());
    }

    public static boolean isColorPickerEnabled() {
        return AppSettings.FeatureFlags.isColorPickerEnabled();
    }

    public static SingleSource<String> loadSkuSets() {
        // Clears the feature flags before the network query so the refreshed values replace the
        // old ones.
        AppSettings.FeatureFlags.reset();
        return FutureConverter.toSingle(YMKNetworkAPI.queryColorPickerInfo(), CallingThread.ANY);
    }

    public static void launchHome(BaseFragmentActivity activity, String message) {
        IntentLauncher.startLauncher(activity);
    }

    public static void onLeaveConfirmed(BaseFragmentActivity activity, DialogInterface dialog, int which) {
        // The busy indicator is shown before the request and closed in doFinally, so it goes away
        // on success and on error.
        BusySession session = activity.showBusyIndicator();
        // defer runs the flag reset and the query on the io scheduler at subscribe time, not on
        // the calling thread when the chain is built.
        Single.defer(() -> loadSkuSets()).subscribeOn(Schedulers.io()).doFinally(session::close).subscribe(message -> launchHome(activity, message), ErrorHandler.DEFAULT);
    }

    public static void confirmLeave(BaseFragmentActivity activity) {
        if (ConditionalGuards.activityCondition(activity).isSatisfied()) {
            // The negative button has no listener and only dismisses; the positive button starts
            // onLeaveConfirmed.
            new AlertDialog.ThemedBuilder(activity).setNoTitleStyle().setNegativeButton(R.string.confirm_no_thanks, null).setPositiveButton(R.string.confirm_leave, (dialog, which) -> onLeaveConfirmed(activity, dialog, which)).setMessage(R.string.confirm_leave_page_description).show();
        }
    }

    /**
     * Closes the colour picker open in the activity, through its own close button, so the picker
     * restores what it hid; nothing happens when no picker is shown.
     */
    public static void close(@Nullable Activity activity) {
        View picker = activity == null ? null : activity.findViewById(R.id.color_picker_unit);
        if (picker != null && picker.getVisibility() == View.VISIBLE) {
            picker.findViewById(R.id.picker_close_btn).performClick();
        }
    }

    /**
     * Opens the colour picker in the activity through its own open button (the adjust button of
     * the new picker, else the edit button), as close does with the close button; nothing happens
     * when no picker is there or it is already shown.
     */
    public static void show(@Nullable Activity activity) {
        View picker = activity == null ? null : activity.findViewById(R.id.color_picker_unit);
        if (picker != null && picker.getVisibility() != View.VISIBLE) {
            // Picks the same open button that initViews wires for the current flag, so the click
            // goes through onEditClick.
            View openButton = activity.findViewById(AppSettings.FeatureFlags.isNewColorPickerEnabled()
                    ? R.id.editingNewColorPickerAdjustButton : R.id.editingColorPickerButton);
            if (openButton != null) {
                openButton.performClick();
            }
        }
    }

    /**
     * The live panels' start step after createForLive. The picker binds its views and listeners
     * when it is built (ColorPickerImpl's constructor), so nothing is left to start.
     */
    public void initialize() {
    }

    public static ColorPickerUnit create(EditingSessionPanel panel, ColorPickerActions actions) {
        // Reads the flag when the picker is built; a picker made while the flag is off stays
        // EMPTY.
        return isColorPickerEnabled() ? new ColorPickerImpl(panel, actions) : EMPTY;
    }

    public static ColorPickerUnit createForLive(LiveBaseFragment fragment, ColorPickerActions actions) {
        return isColorPickerEnabled() ? new ColorPickerImpl(fragment, actions) : EMPTY;
    }

    public abstract void applyColors(MakeupState makeupState);

    public abstract void applyPaletteOptions(PatternPaletteInfo.Options options);

    /**
     * Returns whether commitColors ran since the last call and clears that flag, so each commit is
     * reported once.
     */
    public abstract boolean consumePendingCommit();

    /**
     * The state bound through applyColors, read back from the adjuster; null when no adjuster
     * exists.
     */
    public abstract MakeupState getCurrentState();

    /** The state the picker edits, as applyColors binds it (getCurrentState reads it back). */
    public final void setMakeupState(MakeupState makeupState) {
        applyColors(makeupState);
    }

    /**
     * ColorPickerImpl returns a new list built from its selection, so changing it does not change
     * the picker.
     */
    public abstract List<YMKPrimitiveData.MakeupColor> getColors();

    /**
     * -1 in ColorPickerImpl while no swatch is selected.
     */
    public abstract int getSelectedIndex();

    public abstract boolean isCompareHeld();

    /** True when the picker holds colours of its own for the panel to apply. */
    public boolean hasColors() {
        return !getColors().isEmpty();
    }

    /** True while the picker is open (between its edit and close buttons). */
    public abstract boolean isShowing();

    /**
     * Clicks the basic swatch at the index, which runs the same listener as a user tap; ignored in
     * sku-set mode.
     */
    public abstract void selectSwatch(int index);

    /**
     * Forwarded to the adjuster's brow values in the same argument order.
     */
    public abstract void setAdjuster(int shimmerHalationRangePosition, int rgbHsbSelectedPosition, int definitionPercent, int shimmerColorOffsetIntensity, int shimmerPercent);

    public abstract void setAdjusterEnabled(boolean enabled);

    public abstract void setApplyEnabled(boolean enabled);

    public abstract void setCameraButtonVisible(boolean visible);

    /** Enables the picker's compare button. */
    public abstract void setCompareEnabled(boolean enabled);

    /** The eyebrow's 3D mode: the adjuster shows its advanced (3D) brow controls. */
    public abstract void set3DMode(boolean enabled);

    public abstract void setColors(Iterable<YMKPrimitiveData.MakeupColor> iterable);

    public abstract void setDefinition(int definitionPercent);

    /** Shows a state's shimmer in the picker (its shimmer intensity). */
    public abstract void setShimmer(AbstractMakeupState.ShimmerParams shimmer);

    public abstract void setPatterns(List<ColorPickerAdjuster.ColorPattern> patterns, int selected);

    /**
     * The seek bars that get the colour-picker flag while the picker is open; onEditClick adds the
     * flag and onCloseClick removes it.
     */
    public abstract void setSeekBars(SeekBarUnit... seekBarUnitArr);

    /**
     * Also sets whether the adjust and upload buttons show for that sku, and whether upload is
     * enabled.
     */
    public abstract void setSkuId(String skuId);

    public abstract void showPhotoButton();

    /**
     * Arguments parsed from the launch intent; in sku-set mode only beautyMode and skuSetId carry
     * values.
     */
    public static final class ColorPickerArgs {
        public final String skuId;
        public final String paletteId;
        public final String patternId;
        public final BeautyMode beautyMode;
        public final String subPaletteIndex;
        public final String skuSetId;

        public BeautyMode getBeautyMode() {
            return this.beautyMode;
        }

        public ColorPickerArgs(String skuId, String paletteId, String patternId, BeautyMode mode, String selectedPaletteIdx, String skuSetId) {
            this.skuId = skuId;
            this.paletteId = paletteId;
            this.patternId = patternId;
            this.beautyMode = mode;
            this.subPaletteIndex = selectedPaletteIdx;
            this.skuSetId = skuSetId;
        }

        public String getSkuId() {
            return this.skuId;
        }

        public String getPaletteId() {
            return this.paletteId;
        }

        public String getPatternId() {
            return this.patternId;
        }

        public String getSubPaletteIndex() {
            return this.subPaletteIndex;
        }

        public String getSkuSetId() {
            return this.skuSetId;
        }
    }

    /**
     * Environments matched by name; NONE is the result for any name that matches no constant.
     */
    public enum ConsoleEnv {
        PRODUCTION("production"),
        DEMO("demo"),
        NONE("");

        final String name;

        ConsoleEnv(String name) {
            this.name = name;
        }

        public static ConsoleEnv[] all() {
            // The constants in declaration order.
            return new ConsoleEnv[]{PRODUCTION, DEMO, NONE};
        }

        public static ConsoleEnv fromName(String name) {
            // Returns the first constant whose name equals the argument; a null argument matches
            // none, since equals(null) is false, and returns NONE.
            for (ConsoleEnv env : values()) {
                if (env.name.equals(name)) {
                    return env;
                }
            }
            return NONE;
        }
    }

    /**
     * Colour list and selected position behind the basic swatches; selectedIndex is -1 while
     * nothing is selected.
     */
    public static final class ColorSelection {
        public final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        public int selectedIndex = -1;

        public final int getSelectedIndex() {
            return this.selectedIndex;
        }

        public final int getSelectedIntensity() {
            // Requires a selected index within the list; with -1 ArrayList.get throws
            // IndexOutOfBoundsException.
            return getSelectedColor().getIntensity();
        }

        public final YMKPrimitiveData.MakeupColor getSelectedColor() {
            return this.colors.get(this.selectedIndex);
        }

        public List<YMKPrimitiveData.MakeupColor> getColorsCopy() {
            // Returns a new list whose elements come from new MakeupColor(color), so callers never
            // hold the selection's own list.
            List<YMKPrimitiveData.MakeupColor> copy = new ArrayList<>();
            for (YMKPrimitiveData.MakeupColor color : this.colors) {
                copy.add(new YMKPrimitiveData.MakeupColor(color));
            }
            return copy;
        }

        /**
         * Replaces the selected colour with one built from colorInt and given the intensity, then
         * rebuilds the whole list through setColors. Example: with two colours, selectedIndex 1,
         * colorInt from Color.rgb(255, 0, 0) and intensity 60, the second entry takes that colour
         * and intensity 60 and the first is carried over; with selectedIndex -1 no entry changes.
         */
        public final void updateSelectedColor(int colorInt, int intensity) {
            Collection<YMKPrimitiveData.MakeupColor> updated = new ArrayList<>();
            for (int i = 0; i < this.colors.size(); i++) {
                YMKPrimitiveData.MakeupColor color = this.colors.get(i);
                if (this.selectedIndex == i) {
                    color = new YMKPrimitiveData.MakeupColor(color, colorInt);
                    color.setIntensity(intensity);
                }
                updated.add(new YMKPrimitiveData.MakeupColor(color));
            }
            setColors(updated);
        }

        public final void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public final void setColors(Iterable<YMKPrimitiveData.MakeupColor> newColors) {
            // The stored list is emptied first, so the result holds only the new colours, each
            // added through new MakeupColor(color).
            this.colors.clear();
            for (YMKPrimitiveData.MakeupColor color : newColors) {
                this.colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
        }

        /**
         * Sets the shimmer flag and intensity on the stored selected colour object itself before
         * the list is rebuilt through setColors.
         */
        public final void markSelected(int shimmerColorIntensity) {
            Collection<YMKPrimitiveData.MakeupColor> updated = new ArrayList<>();
            for (int index = 0; index < this.colors.size(); index++) {
                YMKPrimitiveData.MakeupColor color = this.colors.get(index);
                if (this.selectedIndex == index) {
                    color.setShimmer(true);
                    color.setShimmerIntensity(shimmerColorIntensity);
                }
                updated.add(new YMKPrimitiveData.MakeupColor(color));
            }
            setColors(updated);
        }
    }

    /**
     * Host for the live camera fragment: disposables and the busy session come from the fragment,
     * and panel state changes do nothing.
     */
    public static class LiveHost extends Host {
        public LiveBaseFragment fragment;

        public LiveHost(LiveBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void addDisposable(Disposable disposable) {
            this.fragment.addDisposable(disposable);
        }

        @Override
        public Fragment getFragment() {
            return this.fragment;
        }

        @Override
        public void setPanelState(int state) {
        }

        @Override
        public BusySession getBusySession() {
            // The busy session is the fragment's exclusive unit, which picker operations close in
            // doFinally.
            return this.fragment.getExclusiveUnit();
        }
    }

    /**
     * What the picker needs from the fragment it lives in; skuId stays "NO_SKU_ID" until setSkuId
     * is called, and commitColors and the upload paths use it.
     */
    public abstract static class Host {
        public String skuId = "NO_SKU_ID";

        public abstract void addDisposable(Disposable disposable);

        public abstract BusySession getBusySession();

        public abstract Fragment getFragment();

        public abstract void setPanelState(int i);

        public Host() {
        }

        public String getSkuId() {
            return this.skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }
    }

    /**
     * Host for the photo editing panel: disposables are tied to the panel's subscriptions and
     * panel state switches the edit activity into and out of picker mode.
     */
    public static class EditHost extends Host {
        public EditingSessionPanel panel;

        @Override
        public BusySession getBusySession() {
            return this.panel.showBusyIndicator();
        }

        public EditHost(EditingSessionPanel panel) {
            this.panel = panel;
        }

        @Override
        public void addDisposable(Disposable disposable) {
            this.panel.subscribe(disposable);
        }

        @Override
        public Fragment getFragment() {
            return this.panel;
        }

        @Override
        public void setPanelState(int state) {
            applyPanelState(state);
        }

        /**
         * 0 is View.VISIBLE and 8 is View.GONE, the values onEditClick and onCloseClick pass. 0
         * turns picker mode on and hides the toolbars; any other value turns it off and restores
         * them.
         */
        public void applyPanelState(int panelState) {
            EditViewActivity activity = this.panel.getEditViewActivity();
            activity.setColorPickerMode(panelState == 0);
            if (panelState != 0) {
                activity.restoreToolbars();
            } else {
                activity.setToolbarVisibility(8);
            }
        }
    }

    /**
     * Shows a compare fragment for the edit panel: while it is shown, the picker displays the
     * layer's colours, and hide puts back the colours saved in showCompareView.
     */
    public static class EditCompareHandler {
        public final EditingSessionPanel panel;
        public CompareFragment compareFragment;
        public Disposable disposable = Disposables.empty();
        public Bitmap bitmap;
        public List<YMKPrimitiveData.MakeupColor> savedColors;

        public EditCompareHandler(EditingSessionPanel panel) {
            this.panel = panel;
        }

        public void show(ColorPickerUnit unit, MakeupState currentState) {
            FragmentManager fragmentManager = this.panel.getFragmentManager();
            // The layer for the panel's beauty mode supplies the colours shown during compare;
            // without a layer or a fragment manager nothing happens.
            AbstractMakeupState.MakeupLayer makeupLayer = currentState.getLayer(this.panel.getBeautyMode());
            if (fragmentManager != null && makeupLayer != null) {
                showCompareView(unit, currentState, fragmentManager, makeupLayer.getColors());
            }
        }

        public void hide(ColorPickerUnit unit) {
            FragmentManager fragmentManager = this.panel.getFragmentManager();
            // Acts only while a compare fragment exists, so a second hide does nothing.
            if (fragmentManager != null && this.compareFragment != null) {
                // Restores the colours saved by showCompareView and clears them, so a later hide
                // cannot restore them again.
                if (!CollectionUtils.isCollectionEmpty(this.savedColors)) {
                    unit.setColors(this.savedColors);
                    this.savedColors = null;
                }
                // Disposes the pending bitmap creation so a bitmap arriving later is not handed to
                // a removed fragment.
                this.disposable.dispose();
                Bitmap bitmap = this.bitmap;
                if (bitmap != null) {
                    // The compare bitmap is recycled here because onCompareBitmap handed it to the
                    // fragment and kept the only reference in this handler.
                    bitmap.recycle();
                    this.bitmap = null;
                }
                FragmentTransaction trans = fragmentManager.beginTransaction();
                this.compareFragment.release();
                trans.remove(this.compareFragment);
                // commit can throw IllegalStateException once the activity has saved its state;
                // the error is logged and compareFragment is left set.
                try {
                    trans.commit();
                    this.compareFragment = null;
                } catch (Throwable e) {
                    Log.e("ColorPickerUnit.EditCompareHandler", "hideCompareView", e);
                }
                EditViewActivity activity = this.panel.getEditViewActivity();
                if (activity != null) {
                    ((FrameLayout) activity.findViewById(R.id.compareView)).removeAllViews();
                    activity.setCompareMode(false, true);
                }
            }
        }

        public final void showCompareView(ColorPickerUnit unit, MakeupState currentState, FragmentManager fragmentManager, List<YMKPrimitiveData.MakeupColor> list) {
            // Saves an immutable snapshot of the picker's colours before they are replaced, for
            // hide to restore.
            this.savedColors = ImmutableList.copyOf(unit.getColors());
            unit.setColors(list);
            FragmentTransaction trans = fragmentManager.beginTransaction();
            this.compareFragment = new CompareFragment();
            this.compareFragment.setHost(new CompareFragment.Host() {
                @Override
                public ViewerInfo getViewerInfo() {
                    EditViewActivity editViewActivity = EditCompareHandler.this.panel.getEditViewActivity();
                    return editViewActivity != null ? editViewActivity.getPanZoomView().getViewerInfo() : null;
                }

                @Override
                public void onCompareStateChanged(boolean comparing, boolean makeupDataChanged) {
                    EditViewActivity editViewActivity = EditCompareHandler.this.panel.getEditViewActivity();
                    if (editViewActivity != null) {
                        editViewActivity.setCompareMode(comparing, makeupDataChanged);
                    }
                }
            });
            // The compare bitmap is built from currentState by the Stylist and delivered on the
            // main thread, where onCompareBitmap decides whether to keep it.
            this.disposable = FutureConverter.toSingle(Stylist.getInstance().createCompareBitmap(true, currentState), CallingThread.ANY).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> onCompareBitmap(unit, bitmap), ex -> logCompareError(ex));
            trans.replace(R.id.compareView, this.compareFragment);
            // Allows state loss so the compare view can still be added after the activity has
            // saved its state.
            trans.commitAllowingStateLoss();
        }

        /**
         * Keeps the bitmap only while the compare button is still pressed and the fragment exists;
         * otherwise it is recycled at once. For example, if the user lifts the finger before the
         * bitmap is ready, it is recycled and never shown.
         */
        public final void onCompareBitmap(ColorPickerUnit unit, Bitmap bitmap) {
            if (unit.isCompareHeld()) {
                CompareFragment compareFragment = this.compareFragment;
                if (compareFragment != null) {
                    compareFragment.setCompareBitmap(bitmap);
                    this.bitmap = bitmap;
                    return;
                }
            }
            bitmap.recycle();
        }

        public static void logCompareError(Throwable ex) {
            Log.e("ColorPickerUnit.EditCompareHandler", "create compare bitmap failed", ex);
        }

        public void showWithColors(ColorPickerUnit unit, MakeupState state, List<YMKPrimitiveData.MakeupColor> colors) {
            FragmentManager fragmentManager = this.panel.getFragmentManager();
            // Same guard as show, plus a null state check, but the caller chooses the colours to
            // show.
            if (!(fragmentManager == null || state == null || state.getLayer(this.panel.getBeautyMode()) == null)) {
                showCompareView(unit, state, fragmentManager, colors);
            }
        }
    }

    /**
     * The working picker: binds the picker views inside the host fragment's view, keeps the colour
     * selection, and turns adjuster and button events into ColorPickerActions calls.
     */
    public static class ColorPickerImpl extends ColorPickerUnit {
        public final ColorSelection selection = new ColorSelection();
        /**
         * Saved visibility of each sibling view hidden by onEditClick, keyed by view identity, for
         * onCloseClick to restore.
         */
        public final Map<View, Integer> hiddenViews = new IdentityHashMap<>();
        public final ColorPickerActions actions;
        public ColorPickerAdjuster adjuster;
        public final BeautyMode beautyMode;
        public TextView changeButton;
        public ViewFlipper colorPickerBlockViewFlipper;
        public View editButton;
        public ColorSwatchPanel basicSwatches;
        public ColorSwatchPanel textureSwatches;
        public final Host host;
        public final ViewGroup pickerRoot;
        public final View pickerView;
        public View camera;
        public View clsBtn;
        public View compareButton;
        public View photo;
        public View recoveryButton;
        /**
         * Set by commitColors and cleared by consumePendingCommit.
         */
        public boolean pendingCommit;
        public SeekBarUnit[] seekBar;
        public View uploadButton;

        public ColorPickerImpl(Host host, BeautyMode beautyMode, ColorPickerActions actions) {
            // The host fragment must already have a view; requireNonNull throws otherwise.
            this.pickerRoot = (ViewGroup) Objects.requireNonNull(host.getFragment().getView());
            this.pickerView = this.pickerRoot.findViewById(R.id.color_picker_unit);
            this.host = host;
            this.beautyMode = beautyMode;
            this.actions = actions;
            FragmentActivity activity = host.getFragment().getActivity();
            // When the activity fails the guard, no views or listeners are bound and the view
            // fields stay null.
            if (ConditionalGuards.activityCondition(activity).isSatisfied()) {
                // Consumes every touch on the picker so it doesn't reach views underneath.
                this.pickerView.setOnTouchListener((v, event) -> consumeTouch(v, event));
                initViews(activity);
                // In sku-set mode the swatch panels are not created; the paths below that touch
                // them check isSkuSetMode first or run from swatch listeners.
                if (isSkuSetMode()) {
                    hideBasicAdvancedTabs();
                } else {
                    createSwatchPanels();
                    // Starts with no selection, so the first onEditClick clicks swatch 0.
                    resetSelection();
                }
            }
        }

        public ColorPickerImpl(EditingSessionPanel panel, ColorPickerActions actions) {
            this(new EditHost(panel), panel.getBeautyMode(), actions);
            // Only the edit panel gets the photo chooser on the picker view.
            PhotoChooser.setupPhotoChooser(this.host.getFragment().getActivity(), this.pickerView);
        }

        public ColorPickerImpl(LiveBaseFragment fragment, ColorPickerActions actions) {
            this(new LiveHost(fragment), fragment.getBeautyMode(), actions);
        }

        public final void createSwatchPanels() {
            ColorSwatchPanel.OnSwatchClick listener = (index, activated) -> onBasicSwatchSelected(index, activated);
            this.basicSwatches = new ColorSwatchPanel.SwatchBuilder(this.pickerView).setListener(listener).build();
            // The texture panel has a single swatch, the texture colour picker.
            this.textureSwatches = new ColorSwatchPanel.SwatchBuilder(this.pickerView).setSwatchIds(Collections.singletonList(R.id.textureColorPicker)).setListener((index, activated) -> onTextureSwatchSelected(index, activated)).build();
        }

        public static boolean consumeTouch(View v, MotionEvent e) {
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        public final void initViews(Activity activity) {
            this.colorPickerBlockViewFlipper = (ViewFlipper) this.pickerView.findViewById(R.id.colorPickerBlockViewFlipper);
            // Shows the first block (colour) before any tab callback changes it.
            this.colorPickerBlockViewFlipper.setDisplayedChild(0);
            View.OnClickListener listener = v -> onEditClick(v);
            // Only one button set is bound: the adjust and upload buttons for the new picker, or
            // the edit button otherwise; the other fields stay null, which setApplyEnabled,
            // beginPreview and commitColors check.
            if (AppSettings.FeatureFlags.isNewColorPickerEnabled()) {
                this.changeButton = (TextView) this.pickerRoot.findViewById(R.id.editingNewColorPickerAdjustButton);
                this.uploadButton = this.pickerRoot.findViewById(R.id.editingNewColorPickerUploadButton);
                this.changeButton.setText(isSkuSetMode() ? R.string.brand_sku_color_picker_adjust_sku_set : R.string.brand_sku_color_picker_adjust);
                this.changeButton.setOnClickListener(listener);
                this.uploadButton.setOnClickListener(v -> onUploadClick(v));
            } else {
                this.editButton = this.pickerRoot.findViewById(R.id.editingColorPickerButton);
                // The edit button starts disabled until setApplyEnabled(true).
                this.editButton.setEnabled(false);
                this.editButton.setVisibility(View.VISIBLE);
                this.editButton.setOnClickListener(listener);
            }
            this.clsBtn = this.pickerView.findViewById(R.id.picker_close_btn);
            this.camera = this.pickerView.findViewById(R.id.picker_camera_btn);
            this.compareButton = this.pickerView.findViewById(R.id.picker_compare_btn);
            this.recoveryButton = this.pickerView.findViewById(R.id.picker_reset_btn);
            this.photo = this.pickerView.findViewById(R.id.picker_photo_btn);
            this.adjuster = new ColorPickerAdjuster(activity);
            // onRgbChanged previews each change through applyRgbAndAlpha; onCommit commits a copy
            // of the selection.
            this.adjuster.setRgbCallback(new ColorPickerAdjuster.RgbListener() {
                @Override
                public void onCommit() {
                    ColorPickerImpl.this.commitColors(ColorPickerImpl.this.selection.getColorsCopy());
                }

                @Override
                public void onRgbChanged(double r, double g, double b, double a) {
                    ColorPickerImpl.this.applyRgbAndAlpha(r, g, b, a);
                }
            });
            this.adjuster.setPatternCallback(pattern -> onPatternSelected(pattern));
            this.adjuster.setAdvancedCallback(new ColorPickerAdjuster.AdvancedValuesListener() {
                @Override
                public void onValuesChanged(int ambientRange, int spreadRatio, int glitterRange, int buildUpRate, int buildUpFrequency, int glitterType, int reflectivity) {
                    ColorPickerImpl.this.applyColorRange(ambientRange, spreadRatio, glitterRange, buildUpRate, buildUpFrequency, glitterType, reflectivity);
                }

                @Override
                public void onRgbChanged(double r, double g, double b) {
                    ColorPickerImpl.this.applyRgb(r, g, b);
                }
            });
            // Brow arch changes go to onArchAdjusted, which previews, updates the brow values and
            // commits.
            this.adjuster.setColorChangeCallback((arch, archThickness, archDefinition, archHeadLocation, archTailLocation) -> onArchAdjusted(arch, archThickness, archDefinition, archHeadLocation, archTailLocation));
            this.adjuster.setIntCallback(value -> onDefinitionChanged(value));
            this.adjuster.setBasicUpdateCallback(() -> showBasicHexDialog());
            this.adjuster.setAdvancedUpdateCallback(() -> showShimmerHexDialog());
            this.adjuster.setLipstickMode(isLipstickMode());
            this.adjuster.setTabCallback(new ColorPickerAdjuster.TabListener() {
                @Override
                public void onColorTab(View view, int index, boolean byUser) {
                    // Both tab callbacks flip the block to the tab's index, so tab order must
                    // match the flipper's child order.
                    ColorPickerImpl.this.colorPickerBlockViewFlipper.setDisplayedChild(index);
                }

                @Override
                public void onTextureTab(View view, int index, boolean byUser) {
                    ColorPickerImpl.this.colorPickerBlockViewFlipper.setDisplayedChild(index);
                }
            });
            this.clsBtn.setOnClickListener(v -> onCloseClick(v));
            this.camera.setOnClickListener(v -> onCameraClick(v));
            this.photo.setOnClickListener(v -> onPhotoClick(v));
            this.compareButton.setOnTouchListener((v, event) -> onCompareTouch(v, event));
            this.recoveryButton.setOnClickListener(v -> onResetClick(v));
            View basicTab = this.pickerView.findViewById(R.id.basic_tab);
            View advancedTab = this.pickerView.findViewById(R.id.advanced_tab);
            basicTab.setActivated(true);
            // Each tab handler gets both tab views so it can toggle their activated and enabled
            // states as a pair.
            basicTab.setOnClickListener(v -> onBasicTabClick(basicTab, advancedTab, v));
            advancedTab.setOnClickListener(v -> onAdvancedTabClick(basicTab, advancedTab, v));
            this.adjuster.setPage(ColorPickerAdjuster.Page.BASIC);
            // Devices that are not high-end lose the tabs and stay on the BASIC page set just
            // above.
            if (!DeviceInfo.isHighEndDevice()) {
                hideBasicAdvancedTabs();
            }
        }

        @Override
        public void showPhotoButton() {
            // The photo and camera buttons swap places; the camera keeps its layout space as
            // INVISIBLE.
            this.photo.setVisibility(View.VISIBLE);
            this.camera.setVisibility(View.INVISIBLE);
        }

        @Override
        public void applyColors(MakeupState colors) {
            // Binds the state to the adjuster; getCurrentState reads it back from there.
            this.adjuster.bindMakeupState(colors);
        }

        public final void onBasicSwatchSelected(int index, boolean byUser) {
            Log.d("ColorPickerImpl", "[initColorPicker] onSelect, index:" + index + " , activated:" + byUser);
            // Marks the swatch, stores the index, then loads the chosen colour into the adjuster,
            // so the selection must be set before getSelectedColor runs.
            this.basicSwatches.selectSwatch(index);
            this.selection.setSelectedIndex(index);
            applyColorToAdjuster(this.selection.getSelectedColor());
        }

        public final void onTextureSwatchSelected(int index, boolean byUser) {
            this.textureSwatches.selectSwatch(index);
        }

        public final void onEditClick(View v) {
            // In sku-set mode the colour block is hidden, as there are no swatches to select.
            if (isSkuSetMode()) {
                this.pickerView.findViewById(R.id.color_picker_block).setVisibility(View.GONE);
            } else {
                // Opening with nothing selected clicks the first swatch of each panel, so the
                // adjuster always starts on a colour.
                if (this.basicSwatches.getSelectedIndex() == ColorSwatchPanel.unselectedIndex) {
                    this.basicSwatches.clickSwatch(0);
                }
                if (this.textureSwatches.getSelectedIndex() == ColorSwatchPanel.unselectedIndex) {
                    this.textureSwatches.clickSwatch(0);
                }
            }
            this.pickerView.setVisibility(View.VISIBLE);
            // 0 here and 8 in onCloseClick are View.VISIBLE and View.GONE, matching the picker's
            // own visibility.
            this.actions.selectSwatch(0);
            this.host.setPanelState(0);
            addFlagToSeekBars(SeekBarUnit.Flag.MODE_COLOR_PICKER);
            if (this.host instanceof EditHost) {
                // Hide the rest of the panel while the picker is open, remembering each visibility.
                this.hiddenViews.clear();
                // Each sibling of the picker is made INVISIBLE after its visibility is recorded.
                // For example, a GONE sibling is recorded as GONE and comes back GONE on close,
                // not VISIBLE.
                int count = this.pickerRoot.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = this.pickerRoot.getChildAt(i);
                    if (child != this.pickerView) {
                        this.hiddenViews.put(child, child.getVisibility());
                        child.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        public final void onDefinitionChanged(int value) {
            Log.i("ssss", "[colorAdjuster listener] definition=" + value);
            BusySession session = this.host.getBusySession();
            // Order is preview first, then the definition update, both observed on the main
            // thread; the busy session closes either way and success commits the selection.
            this.host.addDisposable(beginPreview().observeOn(AndroidSchedulers.mainThread()).andThen(this.actions.updateDefinition(value)).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> reloadAfterDefinition(), error -> logBrowShapeError(error)));
        }

        public static void logBrowShapeError(Throwable error) {
            Log.e("ColorPickerImpl", "[onBrowShapeValueUpdate] failed", error);
        }

        public final void reloadAfterBrow() {
            // Commits a copy, so later selection edits do not change what was handed to the
            // actions.
            commitColors(this.selection.getColorsCopy());
        }

        public final void showBasicHexDialog() {
            // Accepted input sets the basic colour through BasicHexListener.
            showHexInputDialog(this.host.getFragment().getActivity(), new BasicHexListener(this));
        }

        public final void showShimmerHexDialog() {
            // Accepted input goes through ShimmerHexListener to the advanced (shimmer) values.
            showHexInputDialog(this.host.getFragment().getActivity(), new ShimmerHexListener(this));
        }

        public final void onCloseClick(View v) {
            this.pickerView.setVisibility(View.GONE);
            // Mirrors onEditClick with 8 in place of 0, and removes the seek bar flag it added.
            this.actions.selectSwatch(8);
            this.host.setPanelState(8);
            removeFlagFromSeekBars(SeekBarUnit.Flag.MODE_COLOR_PICKER);
            if (this.host instanceof EditHost) {
                int count = this.pickerRoot.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = this.pickerRoot.getChildAt(i);
                    Integer visibility = this.hiddenViews.get(child);
                    // Only views recorded by onEditClick get their visibility back; children added
                    // since keep theirs.
                    if (child != this.pickerView && visibility != null) {
                        child.setVisibility(visibility);
                    }
                }
                // Cleared so a later close does not reuse stale entries.
                this.hiddenViews.clear();
            }
        }

        public final void onCameraClick(View v) {
            // The camera button asks the actions to hide swatches.
            this.actions.hideSwatches();
        }

        public final void onPhotoClick(View v) {
            // The photo button asks the actions to release resources.
            this.actions.releaseResources();
        }

        /**
         * Down presses the button and
         * starts compare. The pressed state itself is what isCompareHeld reads.
         */
        public final boolean onCompareTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Returning true on down keeps the following move and up events coming to this
            // listener; a down while already pressed falls through and returns false.
            if (action == MotionEvent.ACTION_DOWN) {
                if (!isCompareHeld()) {
                    v.setPressed(true);
                    this.actions.showSwatches();
                    return true;
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isCompareHeld()) {
                this.actions.undo();
                v.setPressed(false);
            }
            return false;
        }

        @Override
        public boolean isCompareHeld() {
            // The button's pressed state set in onCompareTouch is the only record of a held
            // compare.
            return this.compareButton.isPressed();
        }

        @Override
        public boolean isShowing() {
            // True between onEditClick showing the picker and onCloseClick hiding it.
            return this.pickerView.getVisibility() == View.VISIBLE;
        }

        public final void onResetClick(View v) {
            // The reset button hands the reset to the actions.
            this.actions.resetAdjustment();
        }

        public final void onBasicTabClick(View tabBasic, View tabAdvanced, View v) {
            // The active tab is disabled so clicking it again does nothing; the other tab is
            // re-enabled.
            tabBasic.setActivated(true);
            tabBasic.setEnabled(false);
            tabAdvanced.setActivated(false);
            tabAdvanced.setEnabled(true);
            this.adjuster.setPage(ColorPickerAdjuster.Page.BASIC);
        }

        public final void onUploadClick(View v) {
            confirmUpload();
        }

        public final void confirmUpload() {
            Fragment fragment = this.host.getFragment();
            // Needs both the activity and the fragment to pass their guards before a dialog is
            // built.
            if (ConditionalGuards.allOf(ConditionalGuards.activityCondition(fragment.getActivity()), ConditionalGuards.fragmentCondition(fragment)).isSatisfied()) {
                DialogInterface.OnClickListener listener = (dialog, which) -> onClearConfirmed(dialog, which);
                // Sku-set mode uploads the set; otherwise a template for the current sku is
                // exported. Either way the success dialog's OK runs onClearConfirmed.
                Runnable upload = isSkuSetMode() ? () -> uploadSkuSet(fragment, listener) : () -> exportAndUpdateSku(fragment, listener);
                // Nothing uploads until the user confirms; Cancel only dismisses.
                new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setPositiveButton(R.string.dialog_Ok, (dialog, which) -> runConfirmed(upload, dialog, which)).setNegativeButton(R.string.dialog_Cancel, null).setMessage(R.string.brand_sku_color_picker_confirm_to_upload).show();
            }
        }

        public static void runConfirmed(Runnable runnable, DialogInterface dialog, int which) {
            runnable.run();
        }

        public final void onAdvancedTabClick(View tabBasic, View tabAdvanced, View v) {
            tabBasic.setActivated(false);
            tabBasic.setEnabled(true);
            tabAdvanced.setActivated(true);
            tabAdvanced.setEnabled(false);
            this.adjuster.setPage(ColorPickerAdjuster.Page.ADVANCED);
        }

        public final void reloadAfterPattern() {
            commitColors(this.selection.getColorsCopy());
        }

        public static void logPatternError(Throwable error) {
            Log.e("ColorPickerImpl", "[onPatternChange] failed", error);
        }

        /**
         * Same preview, update, commit order as onDefinitionChanged, with the pattern update in
         * the middle.
         */
        public final void onPatternSelected(ColorPickerAdjuster.ColorPattern pattern) {
            BusySession session = this.host.getBusySession();
            this.host.addDisposable(beginPreview().observeOn(AndroidSchedulers.mainThread()).andThen(this.actions.updatePattern(pattern)).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> reloadAfterPattern(), error -> logPatternError(error)));
        }

        @Override
        public boolean consumePendingCommit() {
            // Read before clearing so a pending commit is returned once and then reported as
            // false.
            boolean pending = this.pendingCommit;
            setPendingCommit(false);
            return pending;
        }

        @Override
        public MakeupState getCurrentState() {
            ColorPickerAdjuster colorPickerAdjuster = this.adjuster;
            // Null before initViews has built the adjuster.
            return colorPickerAdjuster != null ? colorPickerAdjuster.getDataEditorCenter() : null;
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            // A copy built by getColorsCopy, not the selection's own list.
            return this.selection.getColorsCopy();
        }

        public final void onArchAdjusted(int arch, int archThickness, int archDefinition, int archHeadLocation, int archTailLocation) {
            Log.i("ssss", "[colorAdjuster listener] arch=" + arch + ", thickness" + archThickness + ", definition=" + archDefinition + ", headLocation=" + archHeadLocation + ", tailLocation=" + archTailLocation);
            BusySession session = this.host.getBusySession();
            // Same preview, update, commit order as onDefinitionChanged, with the five brow values
            // passed through unchanged.
            this.host.addDisposable(beginPreview().observeOn(AndroidSchedulers.mainThread()).andThen(this.actions.updateBrowValues(arch, archThickness, archDefinition, archHeadLocation, archTailLocation)).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> reloadAfterBrow(), error -> log3dBrowError(error)));
        }

        public static void log3dBrowError(Throwable error) {
            Log.e("ColorPickerImpl", "[on3dBrowValuesUpdate] failed", error);
        }

        public final void reloadAfterDefinition() {
            commitColors(this.selection.getColorsCopy());
        }

        @Override
        public int getSelectedIndex() {
            return this.selection.getSelectedIndex();
        }

        public final CompletableSource revertPreview() {
            // The reverse of beginPreview; commitColors runs it before applying the colours.
            return this.actions.revertPreview();
        }

        public final void applyColorToAdjuster(YMKPrimitiveData.MakeupColor color) {
            // Loads the colour's channels and intensity into the adjuster and redraws its page
            // before shimmer is set.
            this.adjuster.setRgbInts(color.getRed(), color.getGreen(), color.getBlue());
            this.adjuster.setIntensity(color.getIntensity());
            this.adjuster.refreshPage();
            // Only eye shadow shows shimmer. A shimmer intensity above -1 is used as is and -1 or
            // less shows 0: 35 shows 35, -1 shows 0.
            if (this.beautyMode == BeautyMode.EYE_SHADOW) {
                setEnableShimmer(true);
                this.adjuster.setShimmer(color.getShimmerIntensity() > -1 ? color.getShimmerIntensity() : 0);
                return;
            }
            setEnableShimmer(false);
        }

        public final Completable beginPreview() {
            View view = this.uploadButton;
            // Any preview counts as a change, so upload is enabled; the field is null when the new
            // picker is off.
            if (view != null) {
                view.setEnabled(true);
            }
            return this.actions.beginPreview();
        }

        /**
         * The doubles are cut to ints, so 12.9 becomes 12. The texture swatch shows the colour
         * except in sku-set mode, then a preview starts with errors sent to the default handler.
         */
        public final void applyRgb(double r, double g, double b) {
            if (!isSkuSetMode()) {
                setTextureColor(Color.rgb((int) r, (int) g, (int) b));
            }
            this.host.addDisposable(beginPreview().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }

        public final void applyRgbAndAlpha(double r, double g, double b, double a) {
            // The alpha value becomes the intensity after truncation. Example: r=255.0, g=0.0,
            // b=0.0, a=70.6 stores colour Color.rgb(255, 0, 0) with intensity 70.
            this.selection.updateSelectedColor(Color.rgb((int) r, (int) g, (int) b), (int) a);
            if (this.beautyMode == BeautyMode.EYE_SHADOW) {
                // For eye shadow the adjuster's current shimmer intensity is written onto the
                // selected colour as well.
                this.selection.markSelected(this.adjuster.getShimmerIntensity());
            }
            if (!isSkuSetMode()) {
                // Swatches and the adjuster page are redrawn from the updated selection; skipped
                // in sku-set mode, where the swatch panels don't exist.
                refreshBasicSwatches();
                refreshSwatchVisibility();
                refreshAdjuster();
            }
            this.host.addDisposable(beginPreview().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }

        public final void reloadAfterValues() {
            commitColors(this.selection.getColorsCopy());
        }

        public static void logShimmerError(Throwable error) {
            Log.e("ColorPickerImpl", "[onShimmerValuesUpdate] failed", error);
        }

        public final void setPendingCommit(boolean commit) {
            this.pendingCommit = commit;
        }

        public final void applyMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
            this.actions.applyMakeupColors(colors);
        }

        public final void commitColors(List<YMKPrimitiveData.MakeupColor> colors) {
            // Marked before the async work so consumePendingCommit reports this commit even if the
            // panel asks before it finishes.
            setPendingCommit(true);
            View view = this.uploadButton;
            if (view != null) {
                view.setEnabled(true);
            }
            // Opens the cache group for the host's current sku id, the group setSkuId checks to
            // enable upload and onClearConfirmed removes.
            ColorSelectionCache.getInstance().createGroup(this.host.getSkuId());
            // The preview is reverted first and the colours applied after, on the main thread, so
            // the applied colours replace the previewed ones.
            this.host.addDisposable(Completable.defer(() -> revertPreview()).observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromAction(() -> applyMakeupColors(colors))).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }

        public final void applyColorRange(int ambientRange, int spreadRatio, int glitterRange, int buildUpRate, int buildUpFrequency, int glitterType, int reflectivity) {
            BusySession session = this.host.getBusySession();
            // Same preview, update, commit order as onDefinitionChanged, with the seven values
            // passed to updateShimmerValues in order.
            this.host.addDisposable(beginPreview().observeOn(AndroidSchedulers.mainThread()).andThen(this.actions.updateShimmerValues(ambientRange, spreadRatio, glitterRange, buildUpRate, buildUpFrequency, glitterType, reflectivity)).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> reloadAfterValues(), error -> logShimmerError(error)));
        }

        @Override
        public void setSkuId(String skuId) {
            this.host.setSkuId(skuId);
            int visibility;
            // The listed ids depend on the mode: sku-set ids in sku-set mode, sku ids otherwise.
            if (isSkuSetMode()) {
                // 0 (VISIBLE) shows the adjust and upload buttons for a listed id; 4 (INVISIBLE)
                // hides them but keeps their space.
                visibility = AppSettings.FeatureFlags.getSkuSetIds().contains(skuId) ? 0 : 4;
                ViewGroupHelper.of(this.changeButton, this.uploadButton).setVisibility(visibility);
                // Upload is enabled only if the cache has a group for this id, which commitColors
                // creates and onClearConfirmed removes.
                ViewGroupHelper.of(this.uploadButton).setEnabled(ColorSelectionCache.getInstance().containsGroup(skuId));
                return;
            }
            visibility = AppSettings.FeatureFlags.getSkuIds().contains(skuId) ? 0 : 4;
            ViewGroupHelper.of(this.changeButton, this.uploadButton).setVisibility(visibility);
            ViewGroupHelper.of(this.uploadButton).setEnabled(ColorSelectionCache.getInstance().containsGroup(skuId));
        }

        @Override
        public void selectSwatch(int index) {
            if (!isSkuSetMode()) {
                this.basicSwatches.clickSwatch(index);
            }
        }

        public final void addFlagToSeekBars(SeekBarUnit.Flag flag) {
            // Nothing happens until setSeekBars has given an array; null entries in it are
            // skipped.
            if (this.seekBar != null) {
                for (SeekBarUnit unit : this.seekBar) {
                    if (unit != null) {
                        unit.addFlag(flag);
                    }
                }
            }
        }

        public final void removeFlagFromSeekBars(SeekBarUnit.Flag flag) {
            if (this.seekBar != null) {
                for (SeekBarUnit unit : this.seekBar) {
                    if (unit != null) {
                        unit.removeFlag(flag);
                    }
                }
            }
        }

        public final void setEnableShimmer(boolean enable) {
            this.adjuster.setShimmerVisible(enable);
        }

        @Override
        public void setAdjuster(int shimmerHalationRangePosition, int rgbHsbSelectedPosition, int definitionPercent, int shimmerColorOffsetIntensity, int shimmerPercent) {
            this.adjuster.setBrowValues(shimmerHalationRangePosition, rgbHsbSelectedPosition, definitionPercent, shimmerColorOffsetIntensity, shimmerPercent);
        }

        @Override
        public void setDefinition(int definition) {
            this.adjuster.setBrowShape(definition);
        }

        @Override
        public void setShimmer(AbstractMakeupState.ShimmerParams shimmer) {
            // Only the intensity of the shimmer params reaches the adjuster.
            this.adjuster.setShimmer(shimmer.getIntensity());
        }

        public final void refreshBasicSwatches() {
            // The swatch panels always get copies of the selection.
            this.basicSwatches.setMakeupColors(this.selection.getColorsCopy());
        }

        public final void refreshSwatchVisibility() {
            this.basicSwatches.updateVisibility(this.selection.getColorsCopy());
        }

        public final void refreshAdjuster() {
            this.adjuster.refreshPage();
        }

        @Override
        public void setColors(Iterable<YMKPrimitiveData.MakeupColor> colors) {
            if (!isSkuSetMode()) {
                // Swatches are refreshed from the new list before the selected colour is reloaded
                // into the adjuster.
                this.selection.setColors(colors);
                refreshBasicSwatches();
                refreshSwatchVisibility();
                refreshAdjuster();
                // The adjuster is reloaded only if the old selected index is still within the new
                // list. For example, selectedIndex 2 with two new colours leaves the adjuster as
                // it was.
                if (this.selection.getSelectedIndex() > -1 && this.selection.getSelectedIndex() < this.selection.getColorsCopy().size()) {
                    applyColorToAdjuster(this.selection.getSelectedColor());
                }
            }
        }

        public final void setTextureColor(@ColorInt int color) {
            // The texture panel shows one colour, so its list holds just that value.
            this.textureSwatches.setColorValues(ImmutableList.of(Integer.valueOf(color)));
        }

        public final void resetSelection() {
            // Back to no selection, so onEditClick clicks the first swatch.
            this.selection.setSelectedIndex(-1);
        }

        @Override
        public void setPatterns(List<ColorPickerAdjuster.ColorPattern> patterns, int selected) {
            this.adjuster.setPatternList(patterns, selected);
        }

        public final void hideBasicAdvancedTabs() {
            this.pickerView.findViewById(R.id.basic_tab).setVisibility(View.GONE);
            this.pickerView.findViewById(R.id.advanced_tab).setVisibility(View.GONE);
            this.pickerView.findViewById(R.id.basic_advanced_border).setVisibility(View.GONE);
        }

        @Override
        public void applyPaletteOptions(PatternPaletteInfo.Options paletteOptions) {
            // The adjuster always takes the options; the texture swatch takes its colour except in
            // sku-set mode.
            this.adjuster.applyPaletteOptions(paletteOptions);
            if (!isSkuSetMode()) {
                setTextureColor(paletteOptions.getTextureColor());
            }
        }

        @Override
        public void setApplyEnabled(boolean enabled) {
            TextView textView = this.changeButton;
            if (textView != null) {
                textView.setEnabled(enabled);
                // With the new picker, disabling the adjust button also closes an open picker
                // through its close button, which runs onCloseClick.
                if (!enabled) {
                    this.clsBtn.callOnClick();
                }
            }
            View view = this.editButton;
            if (view != null) {
                // With the old picker, only the edit button's enabled state changes.
                view.setEnabled(enabled);
            }
        }

        @Override
        public void setCameraButtonVisible(boolean visible) {
            // GONE here, unlike showPhotoButton, which leaves the camera INVISIBLE.
            this.camera.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setCompareEnabled(boolean enabled) {
            this.compareButton.setEnabled(enabled);
        }

        @Override
        public void set3DMode(boolean enabled) {
            this.adjuster.setAdvancedVisible(enabled);
        }

        @Override
        public void setAdjusterEnabled(boolean visible) {
            this.adjuster.setAdjustEnabled(visible);
        }

        @Override
        public void setSeekBars(SeekBarUnit... seekBars) {
            this.seekBar = seekBars;
        }

        public final boolean isLipstickMode() {
            return this.beautyMode == BeautyMode.LIP_STICK;
        }

        public static void showHexInputDialog(Activity activity, DialogInterface.OnClickListener listener) {
            // Only hex digits in either case can be typed, and the length filter stops input at
            // six characters.
            NumberKeyListener hexKeyListener = new NumberKeyListener() {
                @Override
                @NonNull
                public char[] getAcceptedChars() {
                    return "0123456789abcdefABCDEF".toCharArray();
                }

                @Override
                public int getInputType() {
                    // TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    return 524289;
                }
            };
            // The key listener also serves as an input filter, so pasted text is filtered to hex
            // digits too; OK passes the text to the given listener.
            new AlertDialog.ThemedBuilder(activity).setInputTextStyle().setPlainStyle().setTitleText("Input color code").setHint("e.g. \"e1e1e1\"").setKeyListener(hexKeyListener).setFilters(hexKeyListener, new InputFilter.LengthFilter(6)).setCancelable(true).setNegativeButton(R.string.dialog_Cancel, null).setPositiveButton(R.string.dialog_Ok, listener).show();
        }

        public final void uploadSkuSet(Fragment fragment, DialogInterface.OnClickListener listener) {
            BusySession session = this.host.getBusySession();
            // Runs the upload on the io scheduler and returns to the main thread; the busy session
            // closes on success and on error.
            Completable upload = this.actions.uploadSkuSet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close);
            // The success dialog builder is made when subscribe is called, before the upload runs;
            // only show runs on completion, and its OK runs the clear listener.
            upload.subscribe(new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_successfully).setPositiveButton(R.string.dialog_Ok, listener).setMessage(R.string.brand_sku_color_picker_upload_successfully_message)::show, ex -> showSkuSetUploadError(fragment, ex));
        }

        public static void showSkuSetUploadError(Fragment hostFragment, Throwable ex) {
            Log.e("ColorPickerImpl", "upload sku set onError", ex);
            // Failure shows a dialog whose OK only dismisses; the cache group and upload button
            // are left as they were.
            new AlertDialog.Builder(Objects.requireNonNull(hostFragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_failure).setPositiveButton(R.string.dialog_Ok, null).setMessage(R.string.brand_sku_color_picker_upload_failure_message).show();
        }

        public final String formatTemplateName(float intensity) {
            // The template name comes from the host's sku id and the export intensity.
            return TemplateUtils.buildTemplate(this.host.getSkuId(), intensity);
        }

        public final void exportAndUpdateSku(Fragment fragment, DialogInterface.OnClickListener listener) {
            float intensity = AppSettings.FeatureFlags.getExportIntensity();
            BusySession session = this.host.getBusySession();
            // The name is built on the io scheduler and then uploaded, with the busy session
            // closed in doFinally and results observed on the main thread.
            Completable export = Single.fromCallable(() -> formatTemplateName(intensity)).flatMapCompletable(name -> exportTemplate(intensity, name)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close);
            // As in uploadSkuSet, the success dialog is shown on completion and its OK runs
            // onClearConfirmed.
            export.subscribe(new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_successfully).setPositiveButton(R.string.dialog_Ok, listener).setMessage(R.string.brand_sku_color_picker_upload_successfully_message)::show, error -> showExportError(fragment, error));
        }

        public static CompletableSource exportTemplate(float intensity, String name) {
            return TemplateUtils.uploadTemplate(name, intensity);
        }

        public static void showExportError(Fragment hostFragment, Throwable error) {
            Log.e("ColorPickerImpl", "exportAndUpdateSku onError", error);
            new AlertDialog.Builder(Objects.requireNonNull(hostFragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_failure).setPositiveButton(R.string.dialog_Ok, null).setMessage(R.string.brand_sku_color_picker_upload_failure_message).show();
        }

        public final void onClearConfirmed(DialogInterface dialog, int which) {
            // After a confirmed upload, the upload button is disabled and the sku's cache group
            // removed, so setSkuId keeps upload off until commitColors runs again; then the
            // actions refresh.
            this.uploadButton.setEnabled(false);
            ColorSelectionCache.getInstance().removeGroup(this.host.getSkuId());
            this.actions.refresh();
        }

        /**
         * Applies typed hex text as the basic colour, keeping the intensity of the selected
         * colour.
         */
        public static class BasicHexListener extends AlertDialog.TextInputListener {
            public final ColorPickerImpl impl;

            public BasicHexListener(ColorPickerImpl impl) {
                this.impl = impl;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String text) {
                try {
                    // "#" plus six hex digits parses as an opaque colour, so "ff8000" gives
                    // Color.rgb(255, 128, 0); fewer digits make parseColor throw, and the catch
                    // below shows a toast.
                    YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(Color.parseColor("#" + text));
                    // Also throws when no swatch is selected (index -1); that case ends in the
                    // same toast.
                    color.setIntensity(this.impl.selection.getSelectedIntensity());
                    this.impl.applyColorToAdjuster(color);
                    // The selection is updated before the copy is committed, so the commit carries
                    // the typed colour.
                    this.impl.applyRgbAndAlpha(color.getRed(), color.getGreen(), color.getBlue(), color.getIntensity());
                    this.impl.commitColors(this.impl.selection.getColorsCopy());
                } catch (Throwable e) {
                    ToastUtils.show("please input valid color");
                }
            }
        }

        /**
         * Applies typed hex text to the advanced (shimmer) values: the texture colour is
         * previewed, the adjuster takes the RGB, and its derived values go to applyColorRange.
         */
        public static class ShimmerHexListener extends AlertDialog.TextInputListener {
            public final ColorPickerImpl impl;

            public ShimmerHexListener(ColorPickerImpl impl) {
                this.impl = impl;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String text) {
                try {
                    YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(Color.parseColor("#" + text));
                    // The same RGB is previewed here and then loaded into the adjuster, whose
                    // values are read back on the next line.
                    this.impl.applyRgb(color.getRed(), color.getGreen(), color.getBlue());
                    this.impl.adjuster.applyRgbValues(color.getRed(), color.getGreen(), color.getBlue());
                    ColorPickerAdjuster.ColorValues values = this.impl.adjuster.getColorValues();
                    // Positional mapping into applyColorRange: red to ambientRange, saturation to
                    // spreadRatio, lightness to glitterRange, blue to buildUpRate, hue to
                    // buildUpFrequency, green to glitterType and alpha to reflectivity.
                    this.impl.applyColorRange(values.getRedValue(), values.getSaturation(), values.getLightness(), values.getBlueValue(), values.getHue(), values.getGreenValue(), values.getAlpha());
                } catch (Throwable e) {
                    ToastUtils.show("please input valid color");
                }
            }
        }
    }
}
