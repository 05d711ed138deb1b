/*
 * Provides the color-picker control used by the makeup editing panel and the live makeup panel. A
 * static factory returns a working picker when the flag on ErrorMessageHelper.colorPicker is
 * enabled, and otherwise a shared object whose methods do nothing. The working picker keeps a
 * ColorPalette of color entries and drives a ColorPickerAdjuster and a PickerSelector. It passes
 * each edit to a ColorPickerController, which loads and applies colors, patterns, shimmer and brow
 * values. A HostAccess subclass hides whether the host is a PanelHost or a LiveMakeupPanel, and
 * static helpers read picker arguments from the launching Intent, show a leave dialog, and show a
 * before/after compare view.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.colorpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.compare.CompareFragment;
import com.torletro.youcammakeup.widgetpool.panel.PanelHost;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import com.pf.common.android.DeviceUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.rx.ErrorConsumers;
import com.pf.common.rx.RxFutures;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ToastHelper;
import com.pf.common.utility.ViewBatch;
import com.pf.common.utility.AccessChecker;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Function;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.PhotoChooser;

/**
 * Abstract contract shared by the working picker and the do-nothing object; callers obtain
 * instances only through the create factories and never see which variant they hold.
 */
public abstract class ColorPickerUnit
{
    // Stand-in used when the color picker feature is turned off.
    private static final ColorPickerUnit NO_OP;
    
    /**
     * Private so that only classes nested in this file can extend it, which limits the variants to
     * the two built here.
     */
    private ColorPickerUnit() {
    }
    
    /**
     * Reads the flag on every call, so each create call reflects the flag's current state rather
     * than a cached value.
     */
    private static boolean useNewPicker() {
        return ErrorMessageHelper.colorPicker.isEnabled();
    }
    
    /**
     * The PanelHost variant also attaches PhotoChooser to the picker view; the LiveMakeupPanel
     * variant below does not.
     */
    public static ColorPickerUnit create(final PanelHost panelHost, final ColorPickerController colorPickerController) {
        if (useNewPicker()) {
            return new ColorPickerImpl(panelHost, colorPickerController);
        }
        return ColorPickerUnit.NO_OP;
    }
    
    public static ColorPickerUnit create(final LiveMakeupPanel liveMakeupPanel, final ColorPickerController colorPickerController) {
        if (useNewPicker()) {
            return new ColorPickerImpl(liveMakeupPanel, colorPickerController);
        }
        return ColorPickerUnit.NO_OP;
    }
    
    /**
     * SKU-set mode is on whenever the configured set-id collection is non-empty; it is re-read on
     * each call, so after colorPicker.clear() empties it the branches that depend on it switch
     * back to single-SKU behavior.
     */
    public static boolean isSkuSetMode() {
        return !CollectionUtils.isCollectionEmpty(ErrorMessageHelper.colorPicker.getSkuSetIds());
    }
    
    /**
     * Returns silently when the activity fails the access check; the negative button only
     * dismisses, and only the positive button starts the clear-and-relaunch sequence.
     */
    public static void showLeaveDialog(final BaseFragmentActivity baseFragmentActivity) {
        if (!AccessChecker.forActivity(baseFragmentActivity).pass()) {
            return;
        }
        new AlertDialog.Builder(Objects.requireNonNull(baseFragmentActivity)).applyStyle().setNegativeButton(R.string.confirm_no_thanks, null).setPositiveButton(R.string.confirm_leave, (di, which) -> onLeaveConfirmed(baseFragmentActivity, di, which)).setMessage(R.string.confirm_leave_page_description).show();
    }
    
    /**
     * The busy indicator opens on the calling thread; clearing and fetching run on the io
     * scheduler, and doFinally closes the indicator after both success and error. Errors are only
     * logged, and on success the camera is relaunched.
     */
    private static void onLeaveConfirmed(final BaseFragmentActivity baseFragmentActivity, final DialogInterface dialogInterface, final int which) {
        final BusyIndicator busy = baseFragmentActivity.showBusyIndicator();
        // Single.defer postpones clearAndRefresh until subscription, so the clear and the fetch
        // start on the io thread rather than on the thread that built the chain.
        Single.defer((Callable<SingleSource>) () -> clearAndRefresh()).subscribeOn(Schedulers.io()).doFinally(busy::close).subscribe((Consumer<String>) s -> {
            onRefreshed(baseFragmentActivity, s);
        }, ErrorConsumers.LOG);
    }
    
    /**
     * Clears picker state before starting the fetch, so the init data is requested only after the
     * old configuration is gone.
     */
    private static SingleSource clearAndRefresh() throws Exception {
        ErrorMessageHelper.colorPicker.clear();
        return RxFutures.toSingle(YMKNetworkAPI.fetchInit(), CallingThread.ANY);
    }
    
    /**
     * The string emitted by the fetch is ignored; only its success triggers the camera launch.
     */
    private static void onRefreshed(final BaseFragmentActivity baseFragmentActivity, final String s) throws Exception {
        CameraLauncher.launch(baseFragmentActivity);
    }
    
    /**
     * Returns null when the activity fails the access check, has no Intent, or lacks the extras
     * its mode needs. Each mode requires different extras: SKU-set mode needs only the set id,
     * palette-only beauty modes need SKU id and palette id, and all other modes need SKU id,
     * palette id, pattern id and a defined mode.
     */
    public static PickerArgs parseArgs(final Activity activity) {
        if (!AccessChecker.forActivity(activity).pass()) {
            return null;
        }
        if (activity.getIntent() == null) {
            return null;
        }
        final Intent intent = activity.getIntent();
        final String stringExtra = intent.getStringExtra("COLOR_PICKER_SKU_ID");
        final String stringExtra2 = intent.getStringExtra("COLOR_PICKER_SKU_TYPE");
        final String stringExtra3 = intent.getStringExtra("COLOR_PICKER_PALETTE_ID");
        final String stringExtra4 = intent.getStringExtra("COLOR_PICKER_PATTERN_ID");
        final String stringExtra5 = intent.getStringExtra("COLOR_PICKER_SUB_PALETTE_INDEX");
        final String stringExtra6 = intent.getStringExtra("COLOR_PICKER_SKU_SET_ID");
        // The mode is computed before the branch and passed on unchanged; in SKU-set mode it may
        // be UNDEFINED because that branch does not check it.
        final BeautyMode valueOfDeepLinkType = BeautyMode.valueOfDeepLinkType(stringExtra2);
        // Because this is an if/else-if chain, in SKU-set mode a missing set id leads straight to
        // null even when the SKU and palette extras are present.
        if (isSkuSetMode()) {
            if (!TextUtils.isEmpty(stringExtra6)) {
                // Example: in SKU-set mode with a set-id extra of "s1", the result carries "s1"
                // and empty strings for SKU, palette, pattern and sub-palette.
                return new PickerArgs("", "", "", valueOfDeepLinkType, "", stringExtra6);
            }
        }
        else if (SkuTemplateUtils.isPaletteOnly(valueOfDeepLinkType)) {
            if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra3)) {
                // The pattern id and the sub-palette index are passed through unchecked here, so
                // either may be null when its extra is missing.
                return new PickerArgs(stringExtra, stringExtra3, stringExtra4, valueOfDeepLinkType, stringExtra5, "");
            }
        }
        else if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra3) && !TextUtils.isEmpty(stringExtra4) && valueOfDeepLinkType != BeautyMode.UNDEFINED) {
            // Only the sub-palette index may be null in this branch; the other three strings were
            // checked as non-empty.
            return new PickerArgs(stringExtra, stringExtra3, stringExtra4, valueOfDeepLinkType, stringExtra5, "");
        }
        return null;
    }
    
    /**
     * Read-and-reset query: in the working picker it reports whether setAdjustValues ran since the
     * last call, then clears the flag.
     */
    public abstract boolean consumePending();
    
    public abstract void applyAdjustData(final SkuMetadata.AdjustSetting p0);
    
    public abstract void setBrowValues(final int p0, final int p1, final int p2, final int p3, final int p4);
    
    /**
     * The working picker returns the palette's index, where -1 means nothing is selected.
     */
    public abstract int getSelectedIndex();
    
    /**
     * May return null: the do-nothing object always returns null, and the working picker returns
     * null when no adjuster was created.
     */
    public abstract EditState getEditState();
    
    /**
     * The working picker returns a fresh list, so callers may change it without affecting the
     * palette.
     */
    public abstract List<YMKPrimitiveData.ColorValue> getColors();
    
    /**
     * Reflects whether the compare button is currently held down; EditCompareHandler checks it
     * before keeping a rendered bitmap.
     */
    public abstract boolean isPressed();
    
    public abstract void setAdjusterEnabled(final boolean p0);
    
    public abstract void setBrowVisible(final boolean p0);
    
    public abstract void setControlsEnabled(final boolean p0);
    
    public abstract void setEditState(final EditState p0);
    
    public abstract void setPatterns(final List<ColorPickerAdjuster.PatternItem> p0, final int p1);
    
    public abstract void setColors(final Iterable<YMKPrimitiveData.ColorValue> p0);
    
    public abstract void setSeekBarUnits(final SeekBarUnit... p0);
    
    /**
     * Chooses a swatch through the picker widget; it is ignored in SKU-set mode.
     */
    public abstract void setSelectedIndex(final int p0);
    
    /**
     * Records the SKU on the host and updates the visibility and enabled state of the adjust and
     * upload buttons.
     */
    public abstract void setSkuId(final String p0);
    
    public abstract void showPressButton();
    
    static {
        // Each setter ignores its input and each query returns a fixed value: false, null, 0 or an
        // empty list. Callers therefore must handle a null EditState, and an index of 0 here does
        // not mean a real selection.
        NO_OP = new ColorPickerUnit() {
            @Override
            public boolean consumePending() {
                return false;
            }
            
            @Override
            public void setAdjusterEnabled(final boolean b) {
            }
            
            @Override
            public void setBrowVisible(final boolean b) {
            }
            
            @Override
            public void setControlsEnabled(final boolean b) {
            }
            
            @Override
            public void setEditState(final EditState editState) {
            }
            
            @Override
            public void setPatterns(final List<ColorPickerAdjuster.PatternItem> list, final int n) {
            }
            
            @Override
            public void setBrowValues(final int n, final int n2, final int n3, final int n4, final int n5) {
            }
            
            @Override
            public void setColors(final Iterable<YMKPrimitiveData.ColorValue> iterable) {
            }
            
            @Override
            public void setSeekBarUnits(final SeekBarUnit... array) {
            }
            
            @Override
            public void setSelectedIndex(final int n) {
            }
            
            @Override
            public void applyAdjustData(final SkuMetadata.AdjustSetting adjustSetting) {
            }
            
            @Override
            public void setSkuId(final String s) {
            }
            
            @Override
            public boolean isPressed() {
                return false;
            }
            
            @Override
            public void showPressButton() {
            }
            
            @Override
            public EditState getEditState() {
                return null;
            }
            
            @Override
            public int getSelectedIndex() {
                return 0;
            }
            
            @Override
            public List<YMKPrimitiveData.ColorValue> getColors() {
                return Collections.emptyList();
            }
        };
    }
    
    /**
     * Immutable result of parseArgs. In the SKU-set branch the absent values are empty strings,
     * while the other branches may leave the pattern id or sub-palette index null.
     */
    public static final class PickerArgs
    {
        private final String skuId;
        private final String paletteId;
        private final String patternId;
        private final BeautyMode mode;
        private final String subPaletteIndex;
        private final String skuSetId;
        
        PickerArgs(final String skuId, final String paletteId, final String patternId, final BeautyMode mode, final String subPaletteIndex, final String skuSetId) {
            this.skuId = skuId;
            this.paletteId = paletteId;
            this.patternId = patternId;
            this.mode = mode;
            this.subPaletteIndex = subPaletteIndex;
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
        
        public BeautyMode getMode() {
            return this.mode;
        }
        
        public String getSubPaletteIndex() {
            return this.subPaletteIndex;
        }
        
        public String getSkuSetId() {
            return this.skuSetId;
        }
    }
    
    /**
     * Shows a CompareFragment in R.id.compareView with a bitmap rendered from an EditState,
     * swapping the picker's colors for the compared ones while it is shown. It owns the bitmap it
     * keeps and the render subscription, and hide restores the saved colors and releases both.
     */
    public static class EditCompareHandler
    {
        private CompareFragment compareFragment;
        private Bitmap bitmap;
        /**
         * Snapshot of the picker's colors taken by show, put back by hide; null means there is
         * nothing to restore.
         */
        private List<YMKPrimitiveData.ColorValue> savedColors;
        private Disposable disposable;
        private final PanelHost host;
        
        public EditCompareHandler(final PanelHost host) {
            // Starts as an already-disposed handle, so hide can call dispose before any render was
            // started.
            this.disposable = Disposables.disposed();
            this.host = host;
        }
        
        /**
         * Does nothing unless a fragment manager exists and a compare fragment is showing. Colors
         * are restored first and the render is then disposed, so a bitmap still in flight is not
         * delivered to a fragment that is being removed.
         */
        public void hide(final ColorPickerUnit colorPickerUnit) {
            final FragmentManager fragmentManager = this.host.getFragmentManager();
            if (fragmentManager != null && this.compareFragment != null) {
                if (!CollectionUtils.isCollectionEmpty(this.savedColors)) {
                    colorPickerUnit.setColors(this.savedColors);
                    this.savedColors = null;
                }
                this.disposable.dispose();
                // The kept bitmap belongs to this handler, so it is recycled here and the field is
                // cleared to prevent a second recycle.
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
                final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                this.compareFragment.release();
                beginTransaction.remove(this.compareFragment);
                try {
                    // The fragment reference is cleared only after a successful commit; if commit
                    // throws, the error is logged and the field keeps the fragment, so a later
                    // hide enters this block again.
                    beginTransaction.commit();
                    this.compareFragment = null;
                }
                catch (Throwable t) {
                    Log.e("ColorPickerUnit.EditCompareHandler", "hideCompareView", t);
                }
                // Empties the compare container and tells the activity that compare mode is off,
                // even when the commit above failed.
                final EditViewActivity activity = this.host.getEditViewActivity();
                if (activity != null) {
                    ((FrameLayout)activity.findViewById(R.id.compareView)).removeAllViews();
                    activity.updateCompareState(false, true);
                }
            }
        }
        
        private static void onError(final Throwable t) throws Exception {
            Log.e("ColorPickerUnit.EditCompareHandler", "create compare bitmap failed", t);
        }
        
        /**
         * Keeps the bitmap only while the compare button is still held and the fragment still
         * exists. Otherwise it is recycled at once, because nothing else holds it once the user
         * has released the button.
         */
        private void onBitmapReady(final ColorPickerUnit colorPickerUnit, final Bitmap bitmap) throws Exception {
            if (colorPickerUnit.isPressed() && this.compareFragment != null) {
                this.compareFragment.setBitmap(bitmap);
                this.bitmap = bitmap;
                return;
            }
            bitmap.recycle();
        }
        
        /**
         * Compares against the colors stored in the EditState layer for the host's beauty mode;
         * without a manager, a state or such a layer it does nothing.
         */
        public void show(final ColorPickerUnit colorPickerUnit, final EditState editState) {
            final FragmentManager fragmentManager = this.host.getFragmentManager();
            final EditState.Layer layer = editState != null ? editState.getLayer(this.host.getBeautyMode()) : null;
            if (fragmentManager != null && editState != null && layer != null) {
                this.show(colorPickerUnit, editState, fragmentManager, layer.getColors());
            }
        }
        
        /**
         * Same checks as the overload above, but the caller supplies the colors to show, and the
         * layer only has to exist.
         */
        public void show(final ColorPickerUnit colorPickerUnit, final EditState editState, final List<YMKPrimitiveData.ColorValue> list) {
            final FragmentManager fragmentManager = this.host.getFragmentManager();
            if (fragmentManager != null && editState != null && editState.getLayer(this.host.getBeautyMode()) != null) {
                this.show(colorPickerUnit, editState, fragmentManager, list);
            }
        }
        
        /**
         * Saves a copy of the current colors before replacing them, so that hide can restore them.
         * The render runs through Stylist, and its result is delivered on the main thread, where
         * it touches the fragment and views.
         */
        private void show(final ColorPickerUnit colorPickerUnit, final EditState editState, final FragmentManager fragmentManager, final List<YMKPrimitiveData.ColorValue> list) {
            this.savedColors = ImmutableList.copyOf(colorPickerUnit.getColors());
            colorPickerUnit.setColors(list);
            final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            this.compareFragment = new CompareFragment();
            this.disposable = RxFutures.toSingle(Stylist.getInstance().renderBitmap(true, editState), CallingThread.ANY).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Bitmap>) bitmap -> {
                this.onBitmapReady(colorPickerUnit, bitmap);
            }, (Consumer<Throwable>) t -> {
                onError(t);
            });
            beginTransaction.replace(R.id.compareView, this.compareFragment);
            // commitAllowingStateLoss lets the transaction proceed even when the activity has
            // already saved its state, instead of throwing.
            beginTransaction.commitAllowingStateLoss();
        }
    }
    
    /**
     * Host adapter for the live makeup panel; index changes are ignored because that panel has no
     * edit toolbar to toggle.
     */
    private static class FragmentUnit extends HostAccess
    {
        LiveMakeupPanel panel;
        
        FragmentUnit(final LiveMakeupPanel panel) {
            this.panel = panel;
        }
        
        @Override
        BusyIndicator busy() {
            return this.panel.showBusyIndicator();
        }
        
        @Override
        Fragment fragment() {
            return this.panel;
        }
        
        @Override
        void onIndexChanged(final int n) {
        }
        
        @Override
        void track(final Disposable disposable) {
            this.panel.addDisposable(disposable);
        }
    }
    
    /**
     * Host adapter for the edit panel; index changes switch the activity between picker mode and
     * its normal bottom toolbar.
     */
    private static class PanelUnit extends HostAccess
    {
        PanelHost panel;
        
        PanelUnit(final PanelHost panel) {
            this.panel = panel;
        }
        
        @Override
        BusyIndicator busy() {
            return this.panel.showBusyIndicator();
        }
        
        @Override
        Fragment fragment() {
            return this.panel;
        }
        
        @Override
        void onIndexChanged(final int n) {
            this.showEditButtons(n);
        }
        
        /**
         * The picker calls this with 0 when it opens and with 8 when it closes. Example: n=0 turns
         * picker mode on and sets the bottom toolbar to GONE, while n=8 turns picker mode off and
         * shows the toolbar.
         */
        void showEditButtons(final int n) {
            final EditViewActivity activity = this.panel.getEditViewActivity();
            activity.setPickerMode(n == 0);
            if (n != 0) {
                activity.showBottomToolbar();
                return;
            }
            activity.setBottomToolbarVisibility(8);
        }
        
        @Override
        void track(final Disposable disposable) {
            this.panel.addDisposable(disposable);
        }
    }
    
    /**
     * Holds the color entries the picker edits plus the selected index, with -1 meaning no
     * selection. Entries are rebuilt through new ColorValue(...) when stored and when returned, so
     * callers get their own objects rather than the palette's.
     */
    public static final class ColorPalette
    {
        private final List<YMKPrimitiveData.ColorValue> colors;
        private int selectedIndex;
        
        private ColorPalette() {
            this.selectedIndex = -1;
            this.colors = new ArrayList<>();
        }
        
        /**
         * Rebuilds the whole list and replaces only the selected entry with one carrying the new
         * color and intensity. Example: with 3 entries and index 1 selected, only entry 1 changes;
         * with index -1, the list is rebuilt unchanged.
         */
        private void setSelectedColor(final int color, final int intensity) {
            final Collection<YMKPrimitiveData.ColorValue> collection = new ArrayList<>();
            for (int i = 0; i < this.colors.size(); ++i) {
                YMKPrimitiveData.ColorValue c = this.colors.get(i);
                if (this.selectedIndex == i) {
                    c = new YMKPrimitiveData.ColorValue(c, color);
                    c.setIntensity(intensity);
                }
                collection.add(new YMKPrimitiveData.ColorValue(c));
            }
            this.setColors(collection);
        }
        
        private void select(final int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
        
        /**
         * Clears first, so the palette holds exactly the given entries; the selected index is not
         * touched and may end up past the new end.
         */
        private void setColors(final Iterable<YMKPrimitiveData.ColorValue> iterable) {
            this.colors.clear();
            for (final YMKPrimitiveData.ColorValue c : iterable) {
                this.colors.add(new YMKPrimitiveData.ColorValue(c));
            }
        }
        
        private int getSelectedIndex() {
            return this.selectedIndex;
        }
        
        /**
         * Unlike setSelectedColor, this changes the stored selected entry in place before copying;
         * shade is also switched on for that entry.
         */
        private void setSelectedShade(final int shade) {
            final Collection<YMKPrimitiveData.ColorValue> collection = new ArrayList<>();
            for (int i = 0; i < this.colors.size(); ++i) {
                final YMKPrimitiveData.ColorValue c = this.colors.get(i);
                if (this.selectedIndex == i) {
                    c.setShadeEnabled(true);
                    c.setShade(shade);
                }
                collection.add(new YMKPrimitiveData.ColorValue(c));
            }
            this.setColors(collection);
        }
        
        /**
         * Precondition: the selected index must be within the list. With -1 or a stale index,
         * List.get throws IndexOutOfBoundsException.
         */
        private YMKPrimitiveData.ColorValue getSelected() {
            return this.colors.get(this.selectedIndex);
        }
        
        /**
         * Has the same range precondition as getSelected; the hex dialog relies on its exception
         * being caught when nothing is selected.
         */
        private int getSelectedIntensity() {
            return this.getSelected().getIntensity();
        }
        
        /**
         * Returns a new list of new entries, so changes made by a caller never reach the palette.
         */
        public List<YMKPrimitiveData.ColorValue> getColors() {
            final List<YMKPrimitiveData.ColorValue> list = new ArrayList<>();
            for (final YMKPrimitiveData.ColorValue c : this.colors) {
                list.add(new YMKPrimitiveData.ColorValue(c));
            }
            return list;
        }
    }
    
    /**
     * Working picker: it wires the adjuster, the swatch selector and the panel buttons to the
     * palette and the controller. In SKU-set mode no PickerSelector is built, so picker stays null
     * and every use of it is guarded by isSkuSetMode.
     */
    private static class ColorPickerImpl extends ColorPickerUnit
    {
        private ColorPickerAdjuster adjuster;
        private final BeautyMode beautyMode;
        private View closeButton;
        TextView adjustButton;
        private View cameraButton;
        private View compareButton;
        final ColorPickerController controller;
        View editButton;
        /**
         * Keyed by view identity: it stores each sibling's visibility when the picker opens in a
         * PanelUnit host and restores it on close.
         */
        private final Map<View, Integer> hiddenVisibility;
        private final HostAccess host;
        private final ColorPalette palette;
        /**
         * Set by setAdjustValues and cleared by consumePending, giving a one-shot signal that
         * edits were committed.
         */
        private boolean pendingFlag;
        private PickerSelector picker;
        private final View pickerView;
        private View photoButton;
        private View resetButton;
        private SeekBarUnit[] seekBarUnits;
        private final ViewGroup root;
        View uploadButton;
        
        /**
         * The palette and map are created before the access check, so they exist even when the
         * constructor returns early. The host fragment must already have a view, since
         * requireNonNull throws otherwise. In SKU-set mode the tabs are hidden and no swatch
         * selector is built; otherwise the selection starts at -1.
         */
        private ColorPickerImpl(final HostAccess host, final BeautyMode beautyMode, final ColorPickerController controller) {
            this.palette = new ColorPalette();
            this.hiddenVisibility = new IdentityHashMap<View, Integer>();
            this.root = (ViewGroup)host.fragment().getView();
            this.pickerView = Objects.requireNonNull(this.root).findViewById(R.id.color_picker_unit);
            this.host = host;
            this.beautyMode = beautyMode;
            this.controller = controller;
            final FragmentActivity activity = host.fragment().getActivity();
            if (!AccessChecker.forActivity(activity).pass()) {
                return;
            }
            // The listener always returns true, so touches on the picker area are consumed and do
            // not reach views underneath.
            this.pickerView.setOnTouchListener((view, event) -> onPickerTouch(view, event));
            this.setupViews(activity);
            if (!isSkuSetMode()) {
                this.initPicker();
                this.clearSelection();
            }
            else {
                this.hideTabs();
            }
        }
        
        private ColorPickerImpl(final PanelHost panelHost, final ColorPickerController colorPickerController) {
            this(new PanelUnit(panelHost), panelHost.getBeautyMode(), colorPickerController);
            PhotoChooser.attach(this.host.fragment().getActivity(), this.pickerView);
        }
        
        private ColorPickerImpl(final LiveMakeupPanel liveMakeupPanel, final ColorPickerController colorPickerController) {
            this(new FragmentUnit(liveMakeupPanel), liveMakeupPanel.getBeautyMode(), colorPickerController);
        }
        
        /**
         * Loads a color into the adjuster. Shade controls are shown only for EYE_SHADOW, and a
         * negative shade is sent as 0: a shade of -1 becomes 0, while 3 stays 3.
         */
        private void applyPalette(final YMKPrimitiveData.ColorValue c) {
            this.adjuster.setColor(c.getRed(), c.getGreen(), c.getBlue());
            this.adjuster.setIntensity(c.getIntensity());
            this.adjuster.updateViews();
            if (this.beautyMode == BeautyMode.EYE_SHADOW) {
                this.setShadeVisible(true);
                int shade;
                if (c.getShade() > -1) {
                    shade = c.getShade();
                }
                else {
                    shade = 0;
                }
                this.adjuster.setShade(shade);
                return;
            }
            this.setShadeVisible(false);
        }
        
        /**
         * Sets both tabs and their border to GONE; used in SKU-set mode and on devices that
         * DeviceUtils does not report as high-end.
         */
        private void hideTabs() {
            this.pickerView.findViewById(R.id.basic_tab).setVisibility(8);
            this.pickerView.findViewById(R.id.advanced_tab).setVisibility(8);
            this.pickerView.findViewById(R.id.basic_advanced_border).setVisibility(8);
        }
        
        /**
         * Wrapper used inside Completable.defer in setAdjustValues, so the controller's load
         * starts only at subscription.
         */
        private CompletableSource loadColors() throws Exception {
            return this.controller.loadColors();
        }
        
        private void applyColors(final List list) {
            this.controller.applyColors(list);
        }
        
        /**
         * Adjuster values arrive as doubles and are truncated. Example: (200.7, 10.2, 0.0, 55.9)
         * becomes Color.rgb(200, 10, 0) with intensity 55. The swatch views are refreshed only
         * outside SKU-set mode, because picker is null in that mode, and saveAndFetch then
         * notifies the controller.
         */
        private void onAdjust(final double n, final double n2, final double n3, final double n4) {
            this.palette.setSelectedColor(Color.rgb((int)n, (int)n2, (int)n3), (int)n4);
            if (this.beautyMode == BeautyMode.EYE_SHADOW) {
                this.palette.setSelectedShade(this.adjuster.getShade());
            }
            if (!isSkuSetMode()) {
                this.setColorsToPicker();
                this.setPatternsToPicker();
            }
            this.saveAndFetch();
        }
        
        /**
         * The active tab is disabled so it cannot be clicked again, and the other tab is
         * re-enabled; the adjuster then switches to the advanced page.
         */
        private void onAdvancedTab(final View activated, final View activated2, final View view) {
            activated.setActivated(false);
            activated.setEnabled(true);
            activated2.setActivated(true);
            activated2.setEnabled(false);
            this.adjuster.setPage(ColorPickerAdjuster.Page.ADVANCED);
        }
        
        private void onBasicTab(final View activated, final View activated2, final View view) {
            activated.setActivated(true);
            activated.setEnabled(false);
            activated2.setActivated(false);
            activated2.setEnabled(true);
            this.adjuster.setPage(ColorPickerAdjuster.Page.BASIC);
        }
        
        /**
         * Shows a busy indicator and notifies the controller, then applies the brow values. On
         * completion on the main thread it closes the indicator and reloads colors through
         * onBrowDone. The subscription is handed to the host through track, and the pattern and
         * shimmer handlers below follow the same sequence.
         */
        private void onBrowChange(final int n, final int n2, final int n3, final int n4, final int n5) {
            Log.e("ssss", "[colorAdjuster listener] arch=" + n + ", thickness" + n2 + ", definition=" + n3 + ", headLocation=" + n4 + ", tailLocation=" + n5);
            final BusyIndicator busy = this.host.busy();
            this.saveAndFetch();
            this.host.track(this.controller.applyBrow(n, n2, n3, n4, n5).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close).subscribe(() -> this.onBrowDone(), t -> onBrowChangeError(t)));
        }
        
        private static void onBrowChangeError(final Throwable t) throws Exception {
            Log.e("ColorPickerImpl", "[on3dBrowValuesUpdate] failed", t);
        }
        
        /**
         * Commits the palette snapshot taken at completion time through setAdjustValues.
         */
        private void onBrowDone() throws Exception {
            this.setAdjustValues(this.palette.getColors());
        }
        
        private void onCameraClick(final View view) {
            this.controller.openCamera();
        }
        
        /**
         * Hides the picker (GONE) and reports index 8 to the controller and host. For a PanelUnit
         * host it restores every sibling recorded by onEditClick; children with no entry, such as
         * those added after opening, keep their current visibility. The map is then cleared so the
         * next opening records fresh values.
         */
        private void onCloseClick(final View view) {
            this.pickerView.setVisibility(8);
            this.controller.setPickerVisibility(8);
            this.host.onIndexChanged(8);
            this.hideSeekBars(SeekBarUnit.Flag.MODE_COLOR_PICKER);
            if (this.host instanceof PanelUnit) {
                for (int childCount = this.root.getChildCount(), i = 0; i < childCount; ++i) {
                    final View child = this.root.getChildAt(i);
                    final Integer n = this.hiddenVisibility.get(child);
                    if (child != this.pickerView && n != null) {
                        child.setVisibility(n);
                    }
                }
                this.hiddenVisibility.clear();
            }
        }
        
        /**
         * Uses the view's own pressed state as the flag that isPressed reads. ACTION_DOWN (0)
         * shows the original image and consumes the gesture; ACTION_UP (1) or ACTION_CANCEL (3)
         * hides it again and returns false. A repeated down while already pressed falls through
         * and returns false.
         */
        private boolean onCompareTouch(final View view, final MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                default: {
                    return false;
                }
                case 0: {
                    if (!this.isPressed()) {
                        view.setPressed(true);
                        this.controller.showOriginal();
                        return true;
                    }
                    break;
                }
                case 1:
                case 3: {
                    if (this.isPressed()) {
                        this.controller.hideOriginal();
                        view.setPressed(false);
                        return false;
                    }
                    break;
                }
            }
            return false;
        }
        
        /**
         * Outside SKU-set mode it selects the first swatch when none is selected; in SKU-set mode
         * it hides the swatch block instead. It then shows the picker and reports index 0. For a
         * PanelUnit host every sibling is recorded and set to INVISIBLE, so siblings keep their
         * layout space while the picker covers them.
         */
        private void onEditClick(final View view) {
            if (!isSkuSetMode()) {
                if (this.picker.getSelected() == PickerSelector.NONE) {
                    this.picker.select(0);
                }
            }
            else {
                this.pickerView.findViewById(R.id.color_picker_block).setVisibility(8);
            }
            this.pickerView.setVisibility(0);
            this.controller.setPickerVisibility(0);
            this.host.onIndexChanged(0);
            this.showSeekBars(SeekBarUnit.Flag.MODE_COLOR_PICKER);
            if (this.host instanceof PanelUnit) {
                // Cleared before recording, so entries left from an earlier opening cannot be
                // restored over current values.
                this.hiddenVisibility.clear();
                for (int childCount = this.root.getChildCount(), i = 0; i < childCount; ++i) {
                    final View child = this.root.getChildAt(i);
                    if (child != this.pickerView) {
                        this.hiddenVisibility.put(child, child.getVisibility());
                        child.setVisibility(4);
                    }
                }
            }
        }
        
        private void onPatternChange(final ColorPickerAdjuster.PatternItem item) {
            final BusyIndicator busy = this.host.busy();
            this.saveAndFetch();
            // Same busy, notify, apply and reload sequence as the brow handler, but for a pattern
            // item; failures are logged and the indicator is still closed.
            this.host.track(this.controller.applyPattern(item).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close).subscribe(() -> this.onPatternDone(), t -> onPatternChangeError(t)));
        }
        
        private static void onPatternChangeError(final Throwable t) throws Exception {
            Log.e("ColorPickerImpl", "[onPatternChange] failed", t);
        }
        
        private void onPatternDone() throws Exception {
            this.setAdjustValues(this.palette.getColors());
        }
        
        private void onPhotoClick(final View view) {
            this.controller.openPhoto();
        }
        
        private void onResetClick(final View view) {
            this.controller.reset();
        }
        
        private void onShimmerChange(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
            final BusyIndicator busy = this.host.busy();
            this.saveAndFetch();
            // Same sequence again for the seven shimmer values passed from the adjuster.
            this.host.track(this.controller.applyShimmer(n, n2, n3, n4, n5, n6, n7).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close).subscribe(() -> this.onShimmerDone(), t -> onShimmerChangeError(t)));
        }
        
        private static void onShimmerChangeError(final Throwable t) throws Exception {
            Log.e("ColorPickerImpl", "[onShimmerValuesUpdate] failed", t);
        }
        
        private void onShimmerDone() throws Exception {
            this.setAdjustValues(this.palette.getColors());
        }
        
        private void onUploadClick(final View view) {
            this.showUploadDialog();
        }
        
        /**
         * Chooses between two button layouts. With upload buttons there are an adjust button and
         * an upload button; otherwise there is a single edit button that starts disabled until
         * setControlsEnabled(true). The fields of the layout not chosen stay null, which is why
         * later code checks adjustButton, uploadButton and editButton for null.
         */
        @SuppressLint({ "ClickableViewAccessibility" })
        private void setupViews(final Activity activity) {
            final View.OnClickListener editListener = view -> this.onEditClick(view);
            if (ErrorMessageHelper.colorPicker.hasUploadButtons()) {
                this.adjustButton = (TextView)this.root.findViewById(R.id.editingNewColorPickerAdjustButton);
                this.uploadButton = this.root.findViewById(R.id.editingNewColorPickerUploadButton);
                TextView textView = this.adjustButton;
                int n;
                if (isSkuSetMode()) {
                    // In SKU-set mode the adjust button gets its own label.
                    n = R.string.brand_sku_color_picker_adjust_sku_set;
                }
                else {
                    n = R.string.brand_sku_color_picker_adjust;
                }
                textView.setText(n);
                this.adjustButton.setOnClickListener(editListener);
                this.uploadButton.setOnClickListener(view -> this.onUploadClick(view));
            }
            else {
                (this.editButton = this.root.findViewById(R.id.editingColorPickerButton)).setEnabled(false);
                this.editButton.setVisibility(0);
                this.editButton.setOnClickListener(editListener);
            }
            this.closeButton = this.pickerView.findViewById(R.id.picker_close_btn);
            this.cameraButton = this.pickerView.findViewById(R.id.picker_camera_btn);
            this.compareButton = this.pickerView.findViewById(R.id.picker_compare_btn);
            this.resetButton = this.pickerView.findViewById(R.id.picker_reset_btn);
            this.photoButton = this.pickerView.findViewById(R.id.picker_photo_btn);
            this.adjuster = new ColorPickerAdjuster(activity);
            // onColorChanged fires for each intermediate change and only updates the palette,
            // while onColorChangeDone commits the palette through setAdjustValues.
            this.adjuster.setOnColorChangeListener(new ColorPickerAdjuster.OnColorChangeListener() {
                @Override
                public void onColorChanged(final double n, final double n2, final double n3, final double n4) {
                    ColorPickerImpl.this.onAdjust(n, n2, n3, n4);
                }
                
                @Override
                public void onColorChangeDone() {
                    ColorPickerImpl.this.setAdjustValues(ColorPickerImpl.this.palette.getColors());
                }
            });
            this.adjuster.setOnPatternChangeListener(item -> this.onPatternChange(item));
            this.adjuster.setOnShimmerChangeListener((n, n2, n3, n4, n5, n6, n7) -> this.onShimmerChange(n, n2, n3, n4, n5, n6, n7));
            this.adjuster.setOnBrowChangeListener((n, n2, n3, n4, n5) -> this.onBrowChange(n, n2, n3, n4, n5));
            this.closeButton.setOnClickListener(view -> this.onCloseClick(view));
            this.cameraButton.setOnClickListener(view -> this.onCameraClick(view));
            this.photoButton.setOnClickListener(view -> this.onPhotoClick(view));
            this.compareButton.setOnTouchListener((view, event) -> this.onCompareTouch(view, event));
            this.resetButton.setOnClickListener(view -> this.onResetClick(view));
            final View viewById = this.pickerView.findViewById(R.id.basic_tab);
            final View viewById2 = this.pickerView.findViewById(R.id.advanced_tab);
            // The basic tab starts active, matching the BASIC page set below; on lower-end devices
            // the tabs are then hidden, and the basic page stays in use.
            viewById.setActivated(true);
            viewById.setOnClickListener(view -> this.onBasicTab(viewById, viewById2, view));
            viewById2.setOnClickListener(view -> this.onAdvancedTab(viewById, viewById2, view));
            this.adjuster.setPage(ColorPickerAdjuster.Page.BASIC);
            if (!DeviceUtils.isHighEnd()) {
                this.hideTabs();
            }
        }
        
        /**
         * Marks the picker as pending, enables upload and records the SKU as edited in the store.
         * It then loads colors and, on the main thread, applies the given list. The list is a copy
         * taken by the caller, so the applied colors are the palette as it was when the call was
         * made. Errors are only logged.
         */
        private void setAdjustValues(final List<YMKPrimitiveData.ColorValue> list) {
            this.setPending(true);
            if (this.uploadButton != null) {
                this.uploadButton.setEnabled(true);
            }
            ColorPickerStore.getInstance().markEdited(this.host.getSkuId());
            this.host.track(Completable.defer((Callable<CompletableSource>) () -> this.loadColors()).observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable((Runnable) () -> {
                this.applyColors(list);
            })).subscribe(Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        }
        
        /**
         * Both setters pass a fresh palette copy to the picker, so the picker never shares entries
         * with the palette.
         */
        private void setColorsToPicker() {
            this.picker.setColors(this.palette.getColors());
        }
        
        private void setPatternsToPicker() {
            this.picker.setPatterns(this.palette.getColors());
        }
        
        private void setPending(final boolean pendingFlag) {
            this.pendingFlag = pendingFlag;
        }
        
        private void setShadeVisible(final boolean b) {
            this.adjuster.setShadeVisible(b);
        }
        
        /**
         * Adds the flag to each configured seek bar unit and skips null entries; nothing happens
         * before setSeekBarUnits has been called.
         */
        private void showSeekBars(final SeekBarUnit.Flag flag) {
            if (this.seekBarUnits != null) {
                for (final SeekBarUnit seekBarUnit : this.seekBarUnits) {
                    if (seekBarUnit != null) {
                        seekBarUnit.setFlag(flag);
                    }
                }
            }
        }
        
        /**
         * Mirror of showSeekBars: removes the same flag from each non-null unit.
         */
        private void hideSeekBars(final SeekBarUnit.Flag flag) {
            if (this.seekBarUnits != null) {
                for (final SeekBarUnit seekBarUnit : this.seekBarUnits) {
                    if (seekBarUnit != null) {
                        seekBarUnit.clearFlag(flag);
                    }
                }
            }
        }
        
        /**
         * Requires both the activity and the fragment to pass access checks. The upload path,
         * sku-set or single SKU, is chosen when the dialog is built, and the listener passed along
         * becomes the OK action of the success dialog.
         */
        private void showUploadDialog() {
            final Fragment fragment = this.host.fragment();
            if (!AccessChecker.allOf(AccessChecker.forActivity(fragment.getActivity()), AccessChecker.forFragment(fragment)).pass()) {
                return;
            }
            final DialogInterface.OnClickListener onClickListener = (di, which) -> this.onUploadConfirm(di, which);
            final Runnable runnable = isSkuSetMode() ? (() -> this.uploadSkuSet(fragment, onClickListener)) : () -> this.exportAndUpload(fragment, onClickListener);
            new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setPositiveButton(R.string.dialog_Ok, (di, which) -> runOnConfirm(runnable, di, which)).setNegativeButton(R.string.dialog_Cancel, null).setMessage(R.string.brand_sku_color_picker_confirm_to_upload).show();
        }
        
        /**
         * The key listener and filter accept only hex digits, and the length filter caps input at
         * 6 characters. The input is parsed as "#" plus the text, so "e1e1e1" gives the opaque
         * color #e1e1e1, while shorter input such as "abc" makes Color.parseColor throw. Any
         * failure, including having no selected swatch, is caught and shown as a toast.
         */
        void showColorCodeDialog(final Activity activity) {
            final NumberKeyListener keyListener = new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefABCDEF".toCharArray();
                }
                
                @Override
                public int getInputType() {
                    return 524289;
                }
            };
            new AlertDialog.Builder(activity).withInput().enableTitle().setTitleText((CharSequence)"Input color code").setHint("e.g. \"e1e1e1\"").setKeyListener(keyListener).setFilters(new InputFilter[] { keyListener, new InputFilter.LengthFilter(6) }).setSingleLine(true).setNegativeButton(R.string.dialog_Cancel, null).setInputPositiveButton(R.string.dialog_Ok, new AlertDialog.InputListener() {
                @Override
                public void onInput(final DialogInterface dialogInterface, final int n, final String s) {
                    try {
                        final YMKPrimitiveData.ColorValue c = new YMKPrimitiveData.ColorValue(Color.parseColor("#" + s));
                        // Keeps the intensity of the selected swatch, so typing a hex code changes
                        // only the color.
                        c.setIntensity(ColorPickerImpl.this.palette.getSelectedIntensity());
                        // Updates the adjuster views first, then the palette through onAdjust, and
                        // finally commits with the same path as a finished drag.
                        ColorPickerImpl.this.applyPalette(c);
                        ColorPickerImpl.this.onAdjust(c.getRed(), c.getGreen(), c.getBlue(), c.getIntensity());
                        ColorPickerImpl.this.setAdjustValues(ColorPickerImpl.this.palette.getColors());
                    }
                    catch (Throwable t) {
                        ToastHelper.show((CharSequence)"please input valid color");
                    }
                }
            }).show();
        }
        
        /**
         * The controller's upload runs on the io scheduler, and its result comes back on the main
         * thread with the busy indicator closed either way. Success shows a dialog whose OK button
         * runs onUploadConfirm; failure goes to onUploadSkuSetError.
         */
        private void uploadSkuSet(final Fragment fragment, final DialogInterface.OnClickListener onClickListener) {
            final BusyIndicator busy = this.host.busy();
            this.controller.uploadSkuSet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close).subscribe(new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_successfully).setPositiveButton(R.string.dialog_Ok, onClickListener).setMessage(R.string.brand_sku_color_picker_upload_successfully_message)::show, t -> onUploadSkuSetError(fragment, t));
        }
        
        /**
         * Logs the error and tells the user the upload failed; the upload button stays enabled so
         * the user can retry.
         */
        private static void onUploadSkuSetError(final Fragment fragment, final Throwable t) throws Exception {
            Log.e("ColorPickerImpl", "upload sku set onError", t);
            new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_failure).setPositiveButton(R.string.dialog_Ok, null).setMessage(R.string.brand_sku_color_picker_upload_failure_message).show();
        }
        
        private static boolean onPickerTouch(final View view, final MotionEvent motionEvent) {
            return true;
        }
        
        /**
         * Disables upload until the next edit, because both saveAndFetch and setAdjustValues
         * re-enable it. It also records the SKU as uploaded and informs the controller.
         */
        private void onUploadConfirm(final DialogInterface dialogInterface, final int n) {
            this.uploadButton.setEnabled(false);
            ColorPickerStore.getInstance().markUploaded(this.host.getSkuId());
            this.controller.onUploadConfirmed();
        }
        
        /**
         * Runs on every edit before the controller's apply call, and re-enables upload since the
         * SKU now differs from what was uploaded. It does not reload colors; only setAdjustValues
         * does that.
         */
        private void saveAndFetch() {
            if (this.uploadButton != null) {
                this.uploadButton.setEnabled(true);
            }
            this.controller.onColorChanged();
        }
        
        /**
         * Exports the SKU on the io scheduler and passes the resulting string to
         * TemplateUtils.uploadSku. The success and failure dialogs and the busy handling are the
         * same as in uploadSkuSet.
         */
        private void exportAndUpload(final Fragment fragment, final DialogInterface.OnClickListener onClickListener) {
            final BusyIndicator busy = this.host.busy();
            Single.fromCallable((Callable<String>) () -> this.exportSku()).flatMapCompletable((Function<String, CompletableSource>) TemplateUtils::uploadSku).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close).subscribe(new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_successfully).setPositiveButton(R.string.dialog_Ok, onClickListener).setMessage(R.string.brand_sku_color_picker_upload_successfully_message)::show, t -> onExportError(fragment, t));
        }
        
        /**
         * Uses the SKU id stored on the host, so setSkuId must have run first or the default id is
         * exported.
         */
        private String exportSku() throws Exception {
            return TemplateUtils.exportSku(this.host.getSkuId());
        }
        
        private static void onExportError(final Fragment fragment, final Throwable t) throws Exception {
            Log.e("ColorPickerImpl", "exportAndUpdateSku onError", t);
            new AlertDialog.Builder(Objects.requireNonNull(fragment.getActivity())).setTitle(R.string.brand_sku_color_picker_upload_failure).setPositiveButton(R.string.dialog_Ok, null).setMessage(R.string.brand_sku_color_picker_upload_failure_message).show();
        }
        
        /**
         * Ignores the dialog arguments and just runs the upload chosen in showUploadDialog.
         */
        private static void runOnConfirm(final Runnable runnable, final DialogInterface dialogInterface, final int n) {
            runnable.run();
        }
        
        /**
         * Ignored in SKU-set mode. The selected index survives the replacement, and the adjuster
         * is refreshed only when it still falls inside the new list. Example: with index 4 and a
         * new list of 3 colors, the adjuster keeps its old values and the index stays 4.
         */
        @Override
        public void setColors(final Iterable<YMKPrimitiveData.ColorValue> iterable) {
            if (!isSkuSetMode()) {
                this.palette.setColors(iterable);
                this.setColorsToPicker();
                this.setPatternsToPicker();
                if (this.palette.getSelectedIndex() > -1 && this.palette.getSelectedIndex() < this.palette.getColors().size()) {
                    this.applyPalette(this.palette.getSelected());
                }
            }
        }
        
        @Override
        public void setSeekBarUnits(final SeekBarUnit... seekBarUnits) {
            this.seekBarUnits = seekBarUnits;
        }
        
        @Override
        public void setAdjusterEnabled(final boolean b) {
            this.adjuster.setEnabled(b);
        }
        
        @Override
        public void setSelectedIndex(final int selectedIndex) {
            if (!isSkuSetMode()) {
                this.picker.select(selectedIndex);
            }
        }
        
        @Override
        public int getSelectedIndex() {
            return this.palette.getSelectedIndex();
        }
        
        @Override
        public List<YMKPrimitiveData.ColorValue> getColors() {
            return this.palette.getColors();
        }
        
        /**
         * Example: after one setAdjustValues, the first call returns true and the next call
         * returns false until another commit.
         */
        @Override
        public boolean consumePending() {
            final boolean pendingFlag = this.pendingFlag;
            this.setPending(false);
            return pendingFlag;
        }
        
        /**
         * When the upload-button layout is in use, disabling also closes the picker through the
         * close button's click handler, so an open picker cannot stay on screen with its controls
         * disabled.
         */
        @Override
        public void setControlsEnabled(final boolean b) {
            if (this.adjustButton != null) {
                this.adjustButton.setEnabled(b);
                if (!b) {
                    this.closeButton.callOnClick();
                }
            }
            if (this.editButton != null) {
                this.editButton.setEnabled(b);
            }
        }
        
        /**
         * Stores the id on the host first, because store lookups, exports and uploads read it from
         * there. The adjust and upload buttons are visible only for ids in the configured list:
         * set ids in SKU-set mode, SKU ids otherwise. Hidden buttons are INVISIBLE and keep their
         * space, and upload is enabled only if the store has recorded an edit for this id.
         */
        @Override
        public void setSkuId(final String skuId) {
            this.host.setSkuId(skuId);
            if (isSkuSetMode()) {
                int visibility;
                if (ErrorMessageHelper.colorPicker.getSkuSetIds().contains(skuId)) {
                    visibility = 0;
                }
                else {
                    visibility = 4;
                }
                ViewBatch.of(new View[] { this.adjustButton, this.uploadButton }).setVisibility(visibility);
                ViewBatch.of(new View[] { this.uploadButton }).setEnabled(ColorPickerStore.getInstance().isEdited(skuId));
                return;
            }
            int visibility2;
            if (ErrorMessageHelper.colorPicker.getSkuIds().contains(skuId)) {
                visibility2 = 0;
            }
            else {
                visibility2 = 4;
            }
            ViewBatch.of(new View[] { this.adjustButton, this.uploadButton }).setVisibility(visibility2);
            ViewBatch.of(new View[] { this.uploadButton }).setEnabled(ColorPickerStore.getInstance().isEdited(skuId));
        }
        
        /**
         * The picker reports selections through onColorSelected and has activation enabled.
         */
        private void initPicker() {
            final PickerSelector.OnSelectListener listener = (index, activated) -> this.onColorSelected(index, activated);
            this.picker = new PickerSelector.Builder(this.pickerView).setOnSelectListener(listener).enableActivation().build();
        }
        
        /**
         * When the listener reports the swatch as activated, the hex dialog is opened. The
         * dialog's input callback runs later, after palette.select has stored the new index, so it
         * edits this swatch.
         */
        private void onColorSelected(final int n, final boolean b) {
            Log.d("ColorPickerImpl", "[initColorPicker] onSelect, index:" + n + " , activated:" + b);
            // The picker is marked first so its visuals match before the palette selection and
            // adjuster update.
            this.picker.markSelected(n);
            if (b) {
                this.showColorCodeDialog(this.host.fragment().getActivity());
            }
            this.palette.select(n);
            this.applyPalette(this.palette.getSelected());
        }
        
        /**
         * Sets the palette to no selection (-1), so onEditClick will select the first swatch when
         * the picker is opened.
         */
        private void clearSelection() {
            this.palette.select(-1);
        }
        
        @Override
        public boolean isPressed() {
            return this.compareButton.isPressed();
        }
        
        @Override
        public EditState getEditState() {
            if (this.adjuster != null) {
                return this.adjuster.getEditState();
            }
            return null;
        }
        
        @Override
        public void setPatterns(final List<ColorPickerAdjuster.PatternItem> list, final int n) {
            this.adjuster.setPatterns(list, n);
        }
        
        @Override
        public void applyAdjustData(final SkuMetadata.AdjustSetting adjustSetting) {
            this.adjuster.applyAdjustSetting(adjustSetting);
        }
        
        @Override
        public void setEditState(final EditState editState) {
            this.adjuster.setEditState(editState);
        }
        
        /**
         * Shows the camera button (VISIBLE) or removes it (GONE).
         */
        @Override
        public void setBrowVisible(final boolean b) {
            int visibility;
            if (b) {
                visibility = 0;
            }
            else {
                visibility = 8;
            }
            this.cameraButton.setVisibility(visibility);
        }
        
        @Override
        public void setBrowValues(final int n, final int n2, final int n3, final int n4, final int n5) {
            this.adjuster.setBrowValues(n, n2, n3, n4, n5);
        }
        
        /**
         * Shows the photo button, and makes the camera button INVISIBLE while keeping its layout
         * space.
         */
        @Override
        public void showPressButton() {
            this.photoButton.setVisibility(0);
            this.cameraButton.setVisibility(4);
        }
    }
    
    // Access to the panel that hosts the color picker.
    private abstract static class HostAccess
    {
        /**
         * Holds "NO_SKU_ID" until setSkuId is called; store calls and exports made before then use
         * that value.
         */
        String skuId;
        
        HostAccess() {
            this.skuId = "NO_SKU_ID";
        }
        
        abstract BusyIndicator busy();
        
        abstract Fragment fragment();
        
        String getSkuId() {
            return this.skuId;
        }
        
        abstract void onIndexChanged(final int p0);
        
        void setSkuId(final String skuId) {
            this.skuId = skuId;
        }
        
        abstract void track(final Disposable p0);
    }
    
    /**
     * Maps a console environment name to a constant; NONE has the empty string as its name.
     */
    public enum ConsoleEnv
    {
        PRODUCTION("production"), 
        DEMO("demo"), 
        NONE("");
        
        final String name;
        
        private ConsoleEnv(final String name) {
            this.name = name;
        }
        
        /**
         * Matching is exact and case-sensitive. An unknown name or null returns NONE, and so does
         * the empty string, because it equals NONE's name.
         */
        public static ConsoleEnv fromName(final String s) {
            for (final ConsoleEnv consoleEnv : values()) {
                if (consoleEnv.name.equals(s)) {
                    return consoleEnv;
                }
            }
            return ConsoleEnv.NONE;
        }
    }
}
