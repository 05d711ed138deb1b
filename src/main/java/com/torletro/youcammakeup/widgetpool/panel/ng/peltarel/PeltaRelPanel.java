/*
 * Runs the hair colour editing panel for BeautyMode.HAIR_DYE in one of two modes, chosen by the
 * selected sku's guid. In palette mode, colours come from a single-colour list or, for
 * perfect-style series in the two-colours category, from a two-colour selector. In sku set mode, a
 * multi-colour grid lists sku sets instead. A selection passes through setColorItem into
 * skuController and Stylist; then applyEffect or applySkuSetEffect writes a PatternMakeupState
 * into the session's edit state and starts a beautifier task, detecting the hair mask first when
 * Stylist needs one. The colour picker, sliders and fine-tune dialog all read and write that same
 * session detail.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.torletro.youcammakeup.AppSchedulers;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKFeatureRoomOperationEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import featureflags.FeatureFlags;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.KernelSettings;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import app.network.response.BaseResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ResponseTypes;
import app.network.response.LookListResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.WorkUnits;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import app.pattern.ColorListAdapter;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.SkuSetCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.PeltaRelSkuSetAdapter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import app.pattern.SelectableAdapter;
import futures.TaskCallback;
import com.pf.common.check.Checks;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxObservers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.access.AccessCheck;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import w.dialogs.BusyIndicatorDialog;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Lifecycle order: onCreateView inflates the layout, onActivityCreated builds the views, sliders,
 * sku controller, sku set unit and colour picker, and createPanelHandler later restores the sku
 * state and fills the palette or sku set lists. After that, taps, slider moves, image state events
 * and the fine-tune dialog all lead back into the same apply methods. Many fields stay null until
 * these steps have run, so code reached earlier must not touch them.
 */
public class PeltaRelPanel extends EditingSessionPanel {
    private static final String TAG = "PeltaRelPanel";
    /**
     * Endless iterator over the two categories, kept in step with paletteCategory. It is declared
     * first because paletteCategory's initializer calls next() on it. After construction
     * paletteCategory is ONE_COLOR and the iterator's next value is TWO_COLORS, so the first
     * category click switches to two colours. Code that sets paletteCategory directly must call
     * syncCategoryCycle to keep the pair in step.
     */
    private final Iterator<PaletteCategory> categoryCycle = Iterables.cycle(PaletteCategory.ONE_COLOR, PaletteCategory.TWO_COLORS).iterator();
    /**
     * Opens the fine-tune dialog from the editing manual button. The two event objects are sent
     * first, then VenusHelper begins the edit. Its result is dropped and any error goes to
     * ErrorHandler.DEFAULT, so the steps below run whatever that call does.
     */
    private final View.OnClickListener fineTuneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.FINE_TUNE).send();
            new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.FINETUNE).e();
            VenusHelper.getInstance().beginPeltaRelEdit().subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT);

            // The views are hidden before the dialog shows. The dismiss listener restores them and
            // re-enables the host with setContentEnabled(true).
            hideViewsForFineTune();
            // The toolbar stays laid out but invisible; on dismiss it comes back through
            // restoreToolbars, not through setToolbarVisibility.
            getEditActivity().setToolbarVisibility(View.INVISIBLE);
            getEditActivity().setContentEnabled(false);
            // Render step for each apply inside the dialog. Its style is built from a MakeupState
            // made from the session state at the moment of the apply, so each apply renders the
            // session as it stands then, with history and the busy indicator on.
            final PeltaRelFineTuneDialog.ApplyCallback fineTuneRender = new PeltaRelFineTuneDialog.ApplyCallback() {
                @Override
                public void onApplied() {
                    // Fine-tune applies always carry the history flag and render.
                    BeautifierTaskInfo outterInfo = BeautifierTaskInfo.builder().withViewEngineUpdate().withRenderEffect().withHistory().build();

                    Stylist.StylistStyle style = new Stylist.StylistStyle.StyleBuilder(new MakeupState(getDataEditState()), outterInfo)
                            .setListener(Stylist.getInstance().defaultListener)
                            .setBusyIndicator(true)
                            .setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                            .build();

                    // Queued through chainBeautifierTask, whereas applySkuEffect uses
                    // startBeautifierTask with its own callbacks. No success or failure handling
                    // happens here.
                    PeltaRelPanel.this.chainBeautifierTask(style);
                }
            };
            // A non-null fineTuneDialog is how onLeavePanel knows the dialog is open. The dialog
            // receives the session's current PeltaRel detail. The render is handed over twice, as
            // the callback object and as a method reference to its onApplied, so both hooks run
            // the same render.
            fineTuneDialog = new PeltaRelFineTuneDialog(getActivity(), R.layout.unit_hair_dye_fine_tune_view, getDataEditState().getPeltaRel(), fineTuneRender, fineTuneRender::onApplied);
            fineTuneDialog.setOnDismissListener(fineTuneDismissListener);
            fineTuneDialog.show();
        }
    };
    private final DialogInterface.OnDismissListener fineTuneDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing fineTuneDialog and restoring the views, toolbars and content all happen
            // only when the activity passes AccessChecker. Otherwise the dismissal changes nothing
            // here.
            if (AccessChecker.of(getActivity()).pass()) {
                fineTuneDialog = null;
                restoreViewsAfterFineTune();
                getEditActivity().restoreToolbars();
                getEditActivity().setContentEnabled(true);
            }
        }
    };
    /**
     * Session detail captured by saveCurrentDetail when a perfect-style template with a source URL
     * loads. canRestoreSavedState may put it back into the session instead of a newly built
     * detail. loadPalettes drops the selected palette from the list when this detail's palette id
     * matches it.
     */
    AbstractMakeupState.PatternMakeupState savedState;
    /**
     * Created on demand by showProductInfo, and replaced when the sku set holder changes. It is
     * null until then, hence the null checks before hide and show.
     */
    SkuSetProductItemInfoUnit productInfoUnit;
    /**
     * The selection model the panel reads for the selected palette, pattern, sku metadata and sku
     * set unit. It is built in initSkuController during initViews. isSkuSetMode, isTwoColorsMode
     * and updateEditState treat a null controller as not ready.
     */
    SkuItems skuController;
    /**
     * Two-colour selector, used only in two-colours mode. loadPalettes and loadSkuSetItems dismiss
     * it before loading, and onPalettesListLoaded fills and shows it again when two colours are
     * chosen.
     */
    private PeltaRelPanel2 perfectStyleUnit;
    private View editingManualButton;
    private Animation tryFineTuneAnimation;
    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shineSeekBar;
    private RecyclerView colorGridView;
    private PeltaRelPaletteAdapter paletteAdapter;
    private View paletteCategoryView;
    private TextView paletteCategoryLabel;
    private RecyclerView multiColorGridView;
    private PeltaRelSkuSetAdapter multiColorAdapter;
    /**
     * True when the session had no palette id at start, and set to true again after each palette
     * load in onPalettesLoaded. While it is true, choosing a real palette first loads that
     * palette's default intensities into the sliders and only then applies. A real palette chosen
     * while it is false is not applied by applyColorItem.
     */
    private boolean isEmptySession;
    /**
     * Set when a sku set is selected or reset. updateColorPicker consumes it once: it caches the
     * set's first pattern, pushes the session state into the picker and clears the flag.
     */
    private boolean needsSkuSetRefresh;
    private ColorPickerUnit colorPickerUnit;
    /**
     * The category the palette list shows. It starts at ONE_COLOR, the first value taken from
     * categoryCycle.
     */
    private PaletteCategory paletteCategory = categoryCycle.next();
    private PeltaRelFineTuneDialog fineTuneDialog;
    /**
     * Holds the busy session opened by applyWithOnlyFaceReshaperAndDetectPeltaRelMask, so the
     * asynchronous success and error handlers can close it later.
     */
    private final BusySession.Holder busyIndicatorHandle = new BusySession.Holder();
    /**
     * The single listener instance handed out by getSkuPanelState, bound to this panel.
     */
    private final SkuPanel.SkuListener skuEventListener = new PeltaRelPanelSkuListener(this);

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.panel_hair_dye, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before initColorPicker, because the picker ends with setSeekBars,
        // which needs the two sliders created by initSeekBars.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initColorPicker();
    }

    /**
     * Creates the colour picker with a set of actions. Each action first asks isSkuSetMode, so the
     * same picker edits either the selected palette's colours or the current sku set's colours.
     */
    private void initColorPicker() {
        // Shared by showSwatches and undo, which show and hide the comparison.
        final ColorPickerUnit.EditCompareHandler compareHandler = new ColorPickerUnit.EditCompareHandler(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerActions.NoOp() {
            // Palette mode only: renders with the history flag off (applyEffect(true, false)), so
            // colour changes made in the picker add no history step.
            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colorList) {
                if (!isSkuSetMode()) {
                    applyEffect(true, false);
                }
            }

            @Override
            public Completable beginPreview() {
                if (isSkuSetMode()) {
                    return Completable.complete();
                }

                // Needs a selected row in the palette adapter, whose palette holder's sku item
                // supplies both GUIDs.
                SkuItems.SkuColorItem colorItem = paletteAdapter.getSelectedItem().getPaletteHolder().getSkuItem();
                ColorSelectionCache.getInstance().addItem(colorItem.getSkuGuid(), colorItem.getGuid());
                return applyPaletteColors();
            }

            @Override
            public void selectSwatch(int visibility) {
                if (visibility != View.VISIBLE) {
                    return;
                }
                if (isSkuSetMode()) {
                    ColorSelectionCache.getInstance().createGroup(skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet().getSkuSetId());
                    applySkuSetEffect(true, false, false);
                    // Saving runs on AppSchedulers.b, and the grid refresh waits for it on the
                    // main thread. The pattern rewrite on the next line starts right away without
                    // waiting.
                    applySkuSetColors().subscribeOn(AppSchedulers.b).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObservers.a(this::refreshMultiColorAdapter));
                    updateSkuSetPattern();
                } else {
                    cacheCustomColors();
                }
            }

            private void refreshMultiColorAdapter() throws Exception {
                if (multiColorAdapter != null) {
                    multiColorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void refresh() {
                if (isSkuSetMode()) {
                    if (multiColorAdapter != null) {
                        multiColorAdapter.notifyDataSetChanged();
                    }
                } else {
                    paletteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void resetAdjustment() {
                if (isSkuSetMode()) {
                    // Raised before updateColorPicker, so that call caches the set's first pattern
                    // and pushes the reset state into the picker.
                    needsSkuSetRefresh = true;
                    final BusySession busyUnit = PeltaRelPanel.this.showBusyIndicator();
                    AbstractMakeupState.PatternMakeupState newDetail = createEditState().getPeltaRel();
                    getDataEditState().setPeltaRel(newDetail);

                    updateColorPicker(newDetail);
                    updateSkuSetPattern();
                    ColorSelectionCache.getInstance().removeGroup(skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet().getSkuSetId());
                    PeltaRelPanel.this.subscribe(applySkuSetColors().observeOn(AndroidSchedulers.mainThread()).doFinally(busyUnit::close).subscribe(this::onSkuSetReset, this::onSkuSetResetFailed));
                } else {
                    final AbstractMakeupState.PatternMakeupState newDetail = createEditState().getPeltaRel();
                    List<YMKPrimitiveData.MakeupColor> list = newDetail.getColors();
                    // A default with no colours leaves everything as is, and no busy indicator is
                    // shown in that case.
                    if (CollectionUtils.isCollectionEmpty(list)) {
                        return;
                    }

                    updateColorPicker(newDetail);
                    final BusySession busyUnit = PeltaRelPanel.this.showBusyIndicator();
                    // ColorSelectionCache is reset to the detail's sku guid and palette id before
                    // the save. On success, onColorsReset re-applies the reset colours through
                    // setMakeupColors, which renders without history.
                    ColorSelectionCache.getInstance().reset(newDetail.getMetadata().getSkuGuid(), newDetail.getPaletteId());
                    PeltaRelPanel.this.subscribe(applyPaletteColors().observeOn(AndroidSchedulers.mainThread()).doFinally(busyUnit::close).subscribe(() -> onColorsReset(list), this::onPaletteResetFailed));
                }
            }

            private void onSkuSetReset() throws Exception {
                applySkuSetEffect(true, false, false);
                if (multiColorAdapter != null) {
                    multiColorAdapter.notifyDataSetChanged();
                }
            }

            private void onSkuSetResetFailed(Throwable e) throws Exception {
                Log.e(TAG, "[onReset] failed.", e);
            }

            private void onPaletteResetFailed(Throwable e) throws Exception {
                Log.e(TAG, "[onReset] failed.", e);
            }

            private void onColorsReset(List<YMKPrimitiveData.MakeupColor> list) throws Exception {
                setMakeupColors(list);
            }

            @Override
            public void hideSwatches() {
                if (isSkuSetMode()) {
                    ArrayList<String> skuSetGuids = new ArrayList<>();
                    skuSetGuids.addAll(AppSettings.FeatureFlags.getSkuSetIds());
                    startActivity(new Intent(getContext(), CameraActivity.class)
                            .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                            .putStringArrayListExtra("SkuSetGuids", skuSetGuids)
                            .putExtra("HairCamTab", true)
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true)
                    );
                } else {
                    ColorListAdapter.ColorItem selection = paletteAdapter.getSelectedItem();
                    // The selected row's primitive must be a Palette; anything else throws
                    // ClassCastException here.
                    final YMKPrimitiveData.Palette data = ((YMKPrimitiveData.Palette) selection.getPaletteHolder().getSkuItem().getPrimitive());
                    startActivity(new Intent(getContext(), CameraActivity.class)
                            .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", skuController.getSkuMetadata().getSkuGuid())
                            .putExtra("SkuItemGuid", data.getGuid())
                            .putExtra("PaletteGuid", data.getGuid())
                            .putExtra("HairCamTab", true)
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true)
                    );
                }
            }

            @Override
            public void showSwatches() {
                compareHandler.show(colorPickerUnit, createEditState());
            }

            @Override
            public void undo() {
                compareHandler.hide(colorPickerUnit);
            }

            @Override
            public Completable uploadSkuSet() {
                if (isSkuSetMode()) {
                    final SkuSet skuSet = skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet();
                    final SkuSet.SkuSetDetails metadata = skuSet.getDetails();
                    return skuController.getSkuSetUnit().getCurrentSkuSet().getProductsObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap((Function) ((Function<Collection, SingleSource>) items -> uploadSkuSet(skuSet, metadata, items)))
                            .flatMapCompletable(response -> onSkuSetUploaded(skuSet, (BaseResponse) response));
                } else {
                    return Completable.complete();
                }
            }

            // Builds the upload body from the set's items and all its supported patterns. The same
            // serialised text is logged and then sent, tagged with the console environment's name.
            private SingleSource uploadSkuSet(SkuSet skuSet, SkuSet.SkuSetDetails metadata, Collection items) throws Exception {
                // One look item per product, pairing its sku guid with its item guid.
                List<LookListResponse.LookItem> itemList = new ArrayList<>();
                for (SkuSetItem item : (Collection<SkuSetItem>) items) {
                    itemList.add(new LookListResponse.LookItem(item.getSkuGuid(), item.getItemGuid()));
                }
                List<LookListResponse.LookPattern> patternList = new ArrayList<>();
                // Patterns come from the current set's stored items, not from the products passed
                // in.
                for (SkuSetSupportedPattern pattern : skuController.getSkuSetUnit().getCurrentSkuSet().getItems()) {
                    SkuSetSupportedPattern.PatternDetails patternMetadata = pattern.getDetails();
                    patternList.add(new LookListResponse.LookPattern(
                            pattern.getPatternGuid(),
                            patternMetadata.thumbnail,
                            Float.valueOf(patternMetadata.ombreRange).floatValue(),
                            Float.valueOf(patternMetadata.ombreLineOffset).floatValue(),
                            pattern.getColorReferences()));
                }
                LookListResponse.Look info = new LookListResponse.Look(
                        skuSet.getSkuSetId(),
                        skuSet.getType(),
                        metadata.name,
                        metadata.thumbnail,
                        metadata.shoppingUrl,
                        skuSet.getVendor(),
                        skuSet.getCustomerId(),
                        skuSet.getMakeupVersion(),
                        skuSet.getLastModified(),
                        itemList,
                        patternList
                );
                Log.debug(TAG, "Upload sku set: " + ResponseTypes.gson.toJson(info));
                return new Factory.PayloadEnvTask(ResponseTypes.gson.toJson(info), AppSettings.FeatureFlags.getEnvironment().name()).build();
            }

            private CompletableSource onSkuSetUploaded(SkuSet skuSet, BaseResponse response) throws Exception {
                Log.debug(TAG, "Upload sku set: " + response.getStatus());
                // After a successful upload the set's group is dropped from ColorSelectionCache,
                // so it is not uploaded again without new edits. Palette mode uploads nothing.
                ColorSelectionCache.getInstance().removeGroup(skuSet.getSkuSetId());
                return Completable.complete();
            }

            Completable applyPaletteColors() {
                // The colour slider moves to the intensity of the picker's selected colour. The
                // picker must hold a colour at its selected index, or get throws.
                colorSeekBar.setProgress(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());
                // The row is updated only for a valid position. Because the grid has no item
                // animator, notifyItemChanged redraws the row without a change animation.
                if (paletteAdapter.isValidPosition(paletteAdapter.getSelectedPosition())) {
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                VenusHelper.getInstance().updateMakeupInfo((YMKPrimitiveData.Palette) paletteAdapter.getSelectedItem().getPaletteHolder().getSkuItem().getPrimitive());
                // Returns the save of the selected palette's default colours for this look and
                // beauty mode. resetAdjustment subscribes to it, and beginPreview returns it to
                // the picker.
                return PanelDataCenter.saveDefaultMakeupColors((YMKPrimitiveData.Palette) paletteAdapter.getSelectedItem().getPaletteHolder().getSkuItem().getPrimitive(), getDataEditState().getLookId(), getBeautyMode());
            }

            Completable applySkuSetColors() {
                // Palette mode returns a completed Completable. In sku set mode each emission of
                // the products observable becomes one merged save of all its items.
                if (isSkuSetMode()) {
                    return skuController.getSkuSetUnit().getCurrentSkuSet().getProductsObservable().flatMapCompletable(items -> applySkuSetItemColors((Collection) items));
                } else {
                    return Completable.complete();
                }
            }

            private CompletableSource applySkuSetItemColors(Collection items) throws Exception {
                List tasks = new ArrayList<>();
                for (SkuSetItem item : (Collection<SkuSetItem>) items) {
                    // Each product's palette gets the session detail's colours when they exist, so
                    // every product receives the same colour list. With no detail or no colours,
                    // the palette keeps its own colours.
                    YMKPrimitiveData.Palette data = PanelDataCenter.getPalette(item.getItemGuid());
                    final AbstractMakeupState.PatternMakeupState oldDetail = getDataEditState().getPeltaRel();
                    if (oldDetail != null && !CollectionUtils.isCollectionEmpty(oldDetail.getColors())) {
                        data.setColors(oldDetail.getColors());
                    }
                    tasks.add(PanelDataCenter.saveDefaultMakeupColors(data, getDataEditState().getLookId(), getBeautyMode()));
                }
                // Completable.merge subscribes to all saves at once, completes when each one
                // completes, and fails on the first error. An empty product list completes at
                // once.
                return Completable.merge(tasks);
            }

            // The sku set branch writes the new detail into the object returned by getEditState
            // itself. The palette branch builds a separate MakeupState from it, so callers must
            // still pass the detail back with getDataEditState().a(...).
            MakeupState createEditState() {
                if (isSkuSetMode()) {
                    // When SkuSetCache has no pattern for this set id, the session state is
                    // returned with its detail unchanged.
                    MakeupState newState = getDataEditState();
                    final int colorSeekBarProgress = colorSeekBar.getProgress();
                    final int shineSeekBarProgress = shineSeekBar.getProgress();
                    SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
                    SkuSetSupportedPattern pattern = SkuSetCache.getInstance().getSkuSet(s40Result.getSkuSet().getSkuSetId());
                    if (pattern != null) {
                        List<YMKPrimitiveData.MakeupColor> colorList = SkuSetUnit.getColorsForSkuSet(pattern);
                        SkuMetadata skuMetadata = SkuSetUnit.convertSkuSetToMetadata(s40Result);
                        List<String> paletteGuidList = SkuSetUnit.SkuSetState.getPaletteGuids(pattern);
                        String activeItemId = pattern.getPatternGuid();
                        String ombreRange = pattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                        // A missing ombre value counts as 0; present text must parse as a float or
                        // Float.valueOf throws.
                        float ombreRangeValue = Float.valueOf(ombreRange == null ? "0" : ombreRange);
                        String ombreOffsetRange = pattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                        float ombreOffsetValue = Float.valueOf(ombreOffsetRange == null ? "0" : ombreOffsetRange);
                        AbstractMakeupState.MakeupLayer header = new AbstractMakeupState.MakeupLayer(skuMetadata, activeItemId, "", null, colorList, colorSeekBarProgress);
                        header.setSkuSetGuid(s40Result.getSkuSet().getSkuSetId());
                        AbstractMakeupState.PatternMakeupState detail = new AbstractMakeupState.PatternMakeupState(header, shineSeekBarProgress);
                        detail.setOmbreRange(ombreRangeValue);
                        detail.setOmbreLineOffset(ombreOffsetValue);
                        detail.setGuids(paletteGuidList);
                        // One shine and one colour intensity per colour, in the colour list's
                        // order. Checks.checkNotNull rejects a null colour.
                        detail.setShineIntensities(FluentIterable.from(colorList).transform(PeltaRelPanel::getShineIntensity).toList());
                        detail.setColorIntensities(FluentIterable.from(colorList).transform(PeltaRelPanel::getColorIntensity).toList());
                        newState.setPeltaRel(detail);
                    }
                    return newState;
                } else {
                    // The colours cached in ColorPaletteHolder for the selected palette and the
                    // default pattern replace those in the new state, and the strength becomes the
                    // first colour's intensity. For example, cached intensities 65 and 40 give
                    // strength 65. With nothing cached, the state keeps the session values.
                    YMKPrimitiveData.Palette palette = ((YMKPrimitiveData.Palette) paletteAdapter.getSelectedItem().getPaletteHolder().getSkuItem().getPrimitive());
                    MakeupState newState = new MakeupState(getDataEditState());
                    List<YMKPrimitiveData.MakeupColor> colors = ColorPaletteHolder.getInstance().getMakeupColors(palette.getGuid(), YMKPrimitiveData.Pattern.DEFAULT.getGuid());

                    if (!CollectionUtils.isCollectionEmpty(colors)) {
                        final AbstractMakeupState.PatternMakeupState detail = newState.getPeltaRel();
                        detail.setColors(colors);
                        detail.setStrength(colors.get(0).getIntensity());
                        newState.setPeltaRel(detail);
                    }
                    return newState;
                }
            }

            // Palette mode: stores the session colours in ColorPaletteHolder under the palette id
            // and the default pattern, unless that pair is already cached. Before saving, each
            // colour's intensity is set to the session strength cast to int. For example, strength
            // 62.8 gives 62 for every colour.
            void cacheCustomColors() {
                final AbstractMakeupState.PatternMakeupState colorPickerDetail = getDataEditState().getPeltaRel();
                if (colorPickerDetail == null) {
                    return;
                }

                final AbstractMakeupState.PatternMakeupState lastSessionDetail = getDataEditState().getPeltaRel();
                if (ColorPaletteHolder.getInstance().hasPalette(colorPickerDetail.getPaletteId(), YMKPrimitiveData.Pattern.DEFAULT.getGuid())) {
                    return;
                }
                List<YMKPrimitiveData.MakeupColor> colorList = lastSessionDetail.getColors();
                for (YMKPrimitiveData.MakeupColor color : colorList) {
                    color.setIntensity((int) lastSessionDetail.getStrength());
                }
                ColorPaletteHolder.Palette cacheData = new ColorPaletteHolder.Palette.PaletteBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setMajorId(lastSessionDetail.getPaletteId())
                        .setMinorId(YMKPrimitiveData.Pattern.DEFAULT.getGuid())
                        .setColors(colorList)
                        .build();
                ColorPaletteHolder.getInstance().savePalette(cacheData);
            }

            // Sku set mode: rebuilds the current set's first pattern from the session detail, puts
            // it into the set state as its only item, and stores it with replacePattern. It
            // returns early when there is no detail, the set is EMPTY, the set has no first
            // pattern, or that pattern has no colour references.
            private void updateSkuSetPattern() {
                if (isSkuSetMode()) {
                    SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
                    AbstractMakeupState.PatternMakeupState detail = getDataEditState().getPeltaRel();
                    if (detail == null || s40Result == SkuSetUnit.SkuSetState.EMPTY) {
                        return;
                    }
                    List<Map<SkuSetSupportedPattern.ColorReferenceKeys, String>> paletteColor = new ArrayList<>();
                    SkuSetSupportedPattern pattern = s40Result.getFirstItem();
                    if (null == pattern) {
                        return;
                    }
                    List<SkuSetSupportedPattern.ColorReference> colorReferences = pattern.getColorReferences();
                    if (CollectionUtils.isCollectionEmpty(colorReferences)) {
                        return;
                    }

                    // This loop requires colorReferences, detail.getColorIntensities() and detail.getShineIntensities() to have at
                    // least as many entries as detail.getPaletteGuids(). Otherwise get(i) throws
                    // IndexOutOfBoundsException. Each map records one palette GUID with its colour
                    // index, colour intensity and shine intensity.
                    for (int i = 0; i < detail.getPaletteGuids().size(); i++) {
                        String paletteGuid = detail.getPaletteGuids().get(i);
                        // EnumMap iterates its keys in the enum's declaration order, so each
                        // serialised map lists them in that order whatever the order of the puts.
                        Map<SkuSetSupportedPattern.ColorReferenceKeys, String> color = new EnumMap<>(SkuSetSupportedPattern.ColorReferenceKeys.class);
                        color.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_guid, paletteGuid);
                        color.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_color_index, String.valueOf(colorReferences.get(i).paletteColorIndex));
                        color.put(SkuSetSupportedPattern.ColorReferenceKeys.color_intensity, String.valueOf(detail.getColorIntensities().get(i)));
                        color.put(SkuSetSupportedPattern.ColorReferenceKeys.shine_intensity, String.valueOf(detail.getShineIntensities().get(i)));
                        paletteColor.add(color);
                    }

                    SkuSetSupportedPattern newPattern = new SkuSetSupportedPattern.Builder(s40Result.getSkuSet().getSkuSetId())
                            .setPatternGuid(pattern.getPatternGuid())
                            .setMetadata(PanelDataCenter.SkuSetPatternDao.buildMetadata(
                                    pattern,
                                    String.valueOf(detail.getOmbreRange()),
                                    String.valueOf(detail.getOmbreLineOffset()),
                                    ResponseTypes.gson.toJson(paletteColor, ArrayList.class)))
                            .build();
                    // The set state now holds only this rebuilt pattern, so later getFirstItem
                    // calls return it.
                    s40Result.setItems(Collections.singletonList(newPattern));
                    // Storing starts when subscribed here. Only a debug line marks success, and
                    // the panel does not wait for it.
                    PanelDataCenter.SkuSetPatternDao.replacePattern(newPattern).subscribe(RxObservers.a(() -> Log.debug(TAG, "updateSkuSetSupportedPattern success.")));
                }
            }
        });
        // Both sliders exist by now because initViews ran first.
        colorPickerUnit.setSeekBars(shineSeekBar, colorSeekBar);
    }

    /**
     * Sku set mode means the selected sku's guid is the fixed marker SKU_SET_SKU_ID. A null
     * controller or null metadata gives false, so this may be called before initSkuController
     * runs.
     */
    private boolean isSkuSetMode() {
        return skuController != null && skuController.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuController.getSkuMetadata().getSkuGuid());
    }

    private void saveCurrentDetail() {
        // Keeps the session's current detail object for canRestoreSavedState and loadPalettes.
        savedState = getDataEditState().getPeltaRel();
    }

    /**
     * The saved detail is reused only when not resetting, and only if its palette GUID matches the
     * selected item and its colours equal the perfect style colours, which the perfect style unit
     * holds in two-colours mode only (onPalettesListLoaded hands it the list there).
     */
    private boolean canRestoreSavedState(boolean canReset) {
        return !canReset && savedState != null && skuController.getSelectedPalette().getGuid().equals(savedState.getPaletteId()) && isTwoColorsMode() && perfectStyleUnit.getCurrentColorSet().copyColors().equals(savedState.getColors());
    }

    private void cacheTastePattern() {
        // Sku set mode: a copy of the set's first pattern, built with
        // SkuSetSupportedPattern.Builder, goes into SkuSetCache, where createEditState reads it
        // back by set id. Without a first pattern, or in palette mode, nothing is cached.
        if (isSkuSetMode()) {
            SkuSetSupportedPattern tastePattern = skuController.getSkuSetUnit().getCurrentSkuSet().getFirstItem();
            if (tastePattern != null) {
                SkuSetSupportedPattern newPattern = new SkuSetSupportedPattern.Builder(tastePattern).build();
                SkuSetCache.getInstance().addSkuSet(newPattern);
            }
        }
    }

    private void updateColorPicker(AbstractMakeupState.PatternMakeupState detail) {
        // Sku set mode consumes needsSkuSetRefresh and enables Apply only when the detail lists
        // palette guids. Palette mode pushes the detail's colours to the picker after setting the
        // first colour's intensity to the strength cast to int; for example, strength 40.9 gives
        // 40. A detail without colours disables Apply.
        if (isSkuSetMode()) {
            if (needsSkuSetRefresh) {
                cacheTastePattern();
                colorPickerUnit.applyColors(getDataEditState());
                needsSkuSetRefresh = false;
            }
            colorPickerUnit.setApplyEnabled(!CollectionUtils.isCollectionEmpty(detail.getPaletteGuids()));
        } else {
            if (!CollectionUtils.isCollectionEmpty(detail.getColors())) {
                List<YMKPrimitiveData.MakeupColor> list = detail.getColors();
                list.get(0).setIntensity((int) detail.getStrength());
                colorPickerUnit.setColors(list);
                colorPickerUnit.setApplyEnabled(true);
            } else {
                colorPickerUnit.setApplyEnabled(false);
            }
        }
    }

    private AbstractMakeupState.PatternMakeupState createSkuSetDetail() {
        // Builds a sku set detail from the sliders and the current set's first pattern without
        // storing it; updateEditState stores it. An EMPTY set keeps the defaults: no colours,
        // PanelKernel.EMPTY metadata, no palette guids, zero ombre values and no active item.
        final int colorSeekBarProgress = colorSeekBar.getProgress();
        final int shineSeekBarProgress = shineSeekBar.getProgress();
        SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
        List<YMKPrimitiveData.MakeupColor> colorList = Collections.emptyList();
        SkuMetadata skuMetadata = PanelKernel.EMPTY;
        List<String> paletteGuidList = new ArrayList<>();
        float ombreRangeValue = 0;
        float ombreOffsetValue = 0;
        String activeItemId = "";
        if (s40Result != SkuSetUnit.SkuSetState.EMPTY) {
            SkuSetSupportedPattern pattern = s40Result.getFirstItem();
            colorList = SkuSetUnit.getColorsForSkuSet(pattern);
            skuMetadata = SkuSetUnit.convertSkuSetToMetadata(s40Result);
            paletteGuidList = SkuSetUnit.SkuSetState.getPaletteGuids(pattern);
            if (null != pattern) {
                activeItemId = pattern.getPatternGuid();
                String ombreRange = pattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                // Missing ombre text counts as 0; other text must parse as a float.
                ombreRangeValue = Float.valueOf(ombreRange == null ? "0" : ombreRange);
                String ombreOffsetRange = pattern.getMetadataMap().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                ombreOffsetValue = Float.valueOf(ombreOffsetRange == null ? "0" : ombreOffsetRange);
            }
        }

        AbstractMakeupState.MakeupLayer header = new AbstractMakeupState.MakeupLayer(skuMetadata, activeItemId, "", null, colorList, colorSeekBarProgress);
        header.setSkuSetGuid(s40Result.getSkuSet().getSkuSetId());
        AbstractMakeupState.PatternMakeupState detail = new AbstractMakeupState.PatternMakeupState(header, shineSeekBarProgress);
        detail.setOmbreRange(ombreRangeValue);
        detail.setOmbreLineOffset(ombreOffsetValue);
        detail.setGuids(paletteGuidList);
        detail.setShineIntensities(FluentIterable.from(colorList).transform(PeltaRelPanel::getShineIntensity).toList());
        detail.setColorIntensities(FluentIterable.from(colorList).transform(PeltaRelPanel::getColorIntensity).toList());
        return detail;

    }

    private static Integer getShineIntensity(YMKPrimitiveData.MakeupColor color) {
        // Used as a Guava transform function. A null colour throws through checkNotNull.
        return Checks.checkNotNull(color).getShineIntensity();
    }

    private static Integer getColorIntensity(YMKPrimitiveData.MakeupColor color) {
        return Checks.checkNotNull(color).getIntensity();
    }

    private AbstractMakeupState.PatternMakeupState createPaletteDetail(boolean canReset) {
        // Builds a palette-mode detail without storing it. In two-colours mode with a real
        // palette, colours come from the perfect style unit, and applyPerfectStyle fills
        // intensities, ombre and pattern from the database. Otherwise the palette's own colours
        // are used with single-entry intensity lists from the sliders. canReset becomes the
        // detail's perfect-style display flag.
        final int colorSeekBarProgress = colorSeekBar.getProgress();
        final int shineSeekBarProgress = shineSeekBar.getProgress();

        final YMKPrimitiveData.Palette palette = skuController.getSelectedPalette().getData();

        boolean replaceWithPerfectStyle = isTwoColorsMode() && !isEmpty(palette.getGuid());
        List<YMKPrimitiveData.MakeupColor> colorList = replaceWithPerfectStyle ? perfectStyleUnit.getCurrentColorSet().copyColors() : PanelDataCenter.getPaletteColors(palette);
        // The sku comes from the name SkuTemplateUtils resolves from the palette GUID. An empty
        // GUID means PanelKernel.EMPTY.
        SkuMetadata skuMetadata = isEmpty(palette.getGuid()) ? PanelKernel.EMPTY : PanelKernel.getInstance().getSku(
                SkuTemplateUtils.resolveSkuName(palette.getGuid()),
                SkuItems.getSkuType(SkuTemplateUtils.resolveSkuName(palette.getGuid())));
        AbstractMakeupState.MakeupLayer header = new AbstractMakeupState.MakeupLayer(
                skuMetadata,
                ((YMKPrimitiveData.Pattern) skuController.getSelectedPattern().getData()).getGuid(),
                palette.getGuid(),
                null,
                colorList,
                colorSeekBarProgress);
        AbstractMakeupState.PatternMakeupState detail = new AbstractMakeupState.PatternMakeupState(
                header,
                shineSeekBarProgress);

        if (replaceWithPerfectStyle) {
            applyPerfectStyle(detail, canReset);
        } else {
            // For example, colour slider 70 and shine 30 give colour intensities [70] and shine
            // intensities [30].
            detail.setShineIntensities(Collections.singletonList(shineSeekBarProgress));
            detail.setColorIntensities(Collections.singletonList(colorSeekBarProgress));
        }

        return detail;
    }

    /**
     * restoreSkuState's Boolean result becomes the reset flag that onTemplateLoaded passes to
     * loadPalettes or loadSkuSetItems.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId template) {
        return restoreSkuState(skuController).flatMapCompletable(result -> onTemplateLoaded(template, result));
    }

    private CompletableSource onTemplateLoaded(MakeupItemId template, Boolean result) throws Exception {
        // The picker's sku id is the set id in sku set mode and the sku guid otherwise, as in the
        // series listener and selectSkuSetResult.
        colorPickerUnit.setSkuId(isSkuSetMode() ? skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet().getSkuSetId() : skuController.getSkuMetadata().getSkuGuid());

        // Both grids and the category view are created here, before any list load below, because
        // the loaders hide, fill and show them.
        initPaletteGrid();
        initMultiColorGrid();

        initPaletteCategory();
        // For a perfect-style series, a session that already holds a palette keeps the category
        // matching that palette's colour count. A session with none starts on TWO_COLORS.
        if (skuController.isPerfectStyle()) {
            if (!TextUtils.isEmpty(getSessionPaletteGuid())) {
                syncPaletteCategory();
            } else {
                setPaletteCategory(PaletteCategory.TWO_COLORS);
            }
        }

        if (skuController.isPerfectStyle() && !TextUtils.isEmpty(template.getSourceUrl())) {
            // A perfect-style template with a source URL keeps the current detail, so a later
            // apply can restore it instead of building a new one.
            saveCurrentDetail();
        }
        showPaletteCategory(skuController.isPerfectStyle());
        // The palette path is taken when skuController.isPerfectStyle() is true or the template's palette id is empty.
        // Only then is skuController passed to c(); otherwise the sku set items are loaded.
        if (skuController.isPerfectStyle() || TextUtils.isEmpty(template.getSourceUrl())) {
            loadPalettes(result);
            refreshSkuPanel(skuController);
        } else {
            loadSkuSetItems(result);
        }
        return Completable.complete();
    }

    @Override
    public void onHidden() {
        // The two calls get opposite flags depending on whether the session still has a PeltaRel
        // detail. The superclass hides the panel afterwards.
        if (getDataEditState().getPeltaRel() != null) {
            VenusHelper.getInstance().b(false);
            KernelSettings.a(true);
        } else {
            VenusHelper.getInstance().b(true);
            KernelSettings.a(false);
        }

        super.onHidden();
    }

    @Override
    public void onSectionToggled(SkuItems skuItems, int panelState) {
        // panelState 0 hides the manual button (INVISIBLE keeps its space), the product info and
        // the bottom panel. Any other value refreshes the button and shows either the product info
        // or the bottom panel for the current mode.
        super.onSectionToggled(skuItems, panelState);
        if (panelState != 0) {
            updateEditingManualButton();
            updateProductInfoUnit();
        } else {
            editingManualButton.setVisibility(View.INVISIBLE);
            if (null != productInfoUnit) {
                productInfoUnit.hide();
            }
            hideBottomPanel();
        }
    }

    private void initViews() {
        // The order matters. isEmptySession is fixed before any load, the sliders exist before
        // initSkuController registers them, and initSkuSetUnit needs the controller to attach the
        // loaded unit. The perfect style unit comes last and needs the fragment's view.
        initSessionState();
        initEditingManualButton();
        initSeekBars();
        initSkuController();
        initTryFineTuneAnimation();
        initTutorial();
        initSkuSetUnit();
        initPerfectStyleUnit();
    }

    private void updateProductInfoUnit() {
        // Sku set mode shows the product info and hides the bottom panel; palette mode does the
        // opposite.
        if (isSkuSetMode()) {
            if (null != productInfoUnit) {
                productInfoUnit.show();
            }
            hideBottomPanel();
        } else {
            if (null != productInfoUnit) {
                productInfoUnit.hide();
            }
            showBottomPanel();
        }
    }

    protected void showProductInfo(SkuSetUnit result) {
        // Without a view nothing happens. An existing unit is reused unless isSkuSetHolderChanged
        // reports a different holder, in which case a new unit replaces it.
        if (getView() == null) {
            return;
        }

        if (productInfoUnit == null || productInfoUnit.isSkuSetHolderChanged(result)) {
            productInfoUnit = new SkuSetProductItemInfoUnit(getActivity(), getBeautyMode(), getView(), result, true);
        }
        productInfoUnit.show();
    }

    private void initSkuSetUnit() {
        Log.debug(TAG, "initSkuSetUnit");
        // The busy indicator stays up until the sku set observable completes or fails. The
        // listener given to the builder is onSkuSetLoaded, which reloads the sku set grid.
        final BusySession busyUnit = showBusyIndicator();
        SkuSetUnit skuSetLoader = new SkuSetUnit.SkuSetUnitBuilder(getActivity(), BeautyMode.HAIR_DYE)
                .setListener(this::onSkuSetLoaded)
                .build();
        skuSetLoader.getSkuSetObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busyUnit::close)
                .subscribe(RxObservers.defaultObserver());
        skuController.setSkuSetUnit(skuSetLoader);
    }

    private void onSkuSetLoaded(SkuSetUnit skuSetLoader, SkuMetadata skuMetadata, boolean isEmptyList) {
        // The loaded metadata and the empty-list flag are not used. shouldApplySkuSet alone
        // decides whether the effect is reapplied after loading.
        loadSkuSetItems(shouldApplySkuSet(skuSetLoader));
    }

    private boolean shouldApplySkuSet(SkuSetUnit skuSetLoader) {
        // Apply when a palette is selected, or when the current set is a real set already shown in
        // the multi-colour grid. This reads multiColorAdapter, which initMultiColorGrid creates in
        // onTemplateLoaded.
        return skuController.getSelectedPalette() != SkuItems.SkuColorItem.EMPTY || (multiColorAdapter.indexOfItem(skuSetLoader.getCurrentSkuSet()) != -1 && skuSetLoader.getCurrentSkuSet() != SkuSetUnit.SkuSetState.EMPTY);
    }

    private void initSessionState() {
        // A session without a palette id counts as empty, which makes palette taps load default
        // intensities first. The Stylist pattern starts at SkuItem.NONE.
        isEmptySession = TextUtils.isEmpty(getSessionGuid());
        Stylist.getInstance().setPattern(SkuItems.SkuItem.NONE);
    }

    private void initEditingManualButton() {
        editingManualButton = findView(R.id.editingManualButton);
        editingManualButton.setOnClickListener(fineTuneClickListener);

    }

    private void initSeekBars() {
        // Both sliders react only to user changes. The apply session is ended, then applyEffect
        // runs with enableRender false, so no busy indicator shows, and adds history only when the
        // change was not manual.
        colorSeekBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean manually) {
                if (fromUser) {
                    PeltaRelPanel.sendApplyEvent();
                    PeltaRelPanel.this.applyEffect(false, !manually);
                }
            }
        };
        // For example, a stored strength of 37.5 rounds to 38; a negative or missing strength
        // gives 50.
        colorSeekBar.setProgress(getInitialStrength());
        colorSeekBar.setTitle(R.string.beautifier_color);
        colorSeekBar.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                .setKey(1500L)
                .execute());

        shineSeekBar = new SeekBarUnit.SeekBarUnit2(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean manually) {
                if (fromUser) {
                    PeltaRelPanel.sendApplyEvent();
                    PeltaRelPanel.this.applyEffect(false, !manually);
                }
            }

        };
        shineSeekBar.setProgress(getInitialShine());
        shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
        shineSeekBar.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                .setKey(1500L)
                .execute());
    }

    private void initSkuController() {
        // The sliders are registered as index 0 (colour) and index 1 (shine), so they must exist
        // first. isSeekBarEnabled turns them off in two-colours mode.
        skuController = new SkuItems.Builder(this)
                .setSeriesChangeListener(new SkuItems.SeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuItems skuItems, SkuMetadata skuMetadata, boolean isEmptyList) {
                        // On a series change the sku panel is refreshed, perfect-style series
                        // reset both sliders to 50, palettes reload, and the picker's sku id
                        // follows the new selection.
                        PeltaRelPanel.this.refreshSkuPanel(skuItems);
                        resetSeekBars(skuItems);
                        onSeriesChanged();
                        // In palette mode the id comes from the metadata the callback received.
                        colorPickerUnit.setSkuId(isSkuSetMode() ? skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet().getSkuSetId() : skuMetadata.getSkuGuid());
                        skuItems.M();
                    }

                    private void resetSeekBars(SkuItems skuItems) {
                        // Series for which skuItems.isPerfectStyle() is true restart both sliders at 50.
                        if (skuItems.isPerfectStyle()) {
                            colorSeekBar.setProgress(50);
                            shineSeekBar.setProgress(50);
                        }
                    }
                })
                .setSeekBarEnabled(this::isSeekBarEnabled)
                .setSeekBar(0, colorSeekBar)
                .setSeekBar(1, shineSeekBar)
                .enableSeries()
                .build();
    }

    private boolean isSeekBarEnabled() {
        // The sliders are off while the two-colour selector provides the intensities.
        return !isTwoColorsMode();
    }

    private void onSeriesChanged() {
        // A perfect-style series forces TWO_COLORS. Palettes reload with a reset when a sku set is
        // current or when the session's palette differs from the selected one. For example,
        // session palette A with selected palette B gives a reset, so the effect is applied after
        // loading.
        if (skuController.isPerfectStyle()) {
            setPaletteCategory(PaletteCategory.TWO_COLORS);
        }
        loadPalettes((skuController.getSkuSetUnit() != null && skuController.getSkuSetUnit().getCurrentSkuSet() != SkuSetUnit.SkuSetState.EMPTY) || !TextUtils.equals(getSessionPaletteGuid(), skuController.getSelectedPalette().getGuid()));
    }

    private String getSessionPaletteGuid() {
        // The palette id of the session's detail, or an empty string when there is no detail.
        final AbstractMakeupState.PatternMakeupState detail = getDataEditState().getPeltaRel();
        return null != detail ? detail.getPaletteId() : "";
    }

    private void initPaletteGrid() {
        // Rows load on Schedulers.io. Touches go to TouchListener and clicks to the select filter
        // from initPaletteListener, and ItemActionUnit binds the controller panel's actions to the
        // adapter.
        colorGridView = (RecyclerView) findView(R.id.colorGridView);
        colorGridView.setItemAnimator(null);
        paletteAdapter = new PeltaRelPaletteAdapter(getActivity(), Schedulers.io());
        paletteAdapter.setTouchListener(new TouchListener(this));
        initPaletteListener();
        colorGridView.setAdapter(paletteAdapter);
        new ItemActionUnit(skuController.getPanel())
                .bindDefault(paletteAdapter);
    }

    private void initPaletteCategory() {
        paletteCategoryView = findView(R.id.paletteCategory);
        paletteCategoryLabel = (TextView) findView(R.id.paletteCategoryText);
        // Clicks go through only when the activity passes AccessChecker and the click guard lets
        // them pass.
        paletteCategoryView.setOnClickListener(AccessChecker.wrap(AccessChecker.of(getActivity()), getClickGuard().wrap(this::onPaletteCategoryClick)));
    }

    private void onPaletteCategoryClick(View v) {
        // Toggles the category through the cycle, for example ONE_COLOR to TWO_COLORS. It then
        // reloads with both the reset and the picker flag set, so the effect is applied after the
        // load.
        setCurrentCategory(categoryCycle.next());
        setCategoryLabel(paletteCategory.stringId);
        loadPalettes(true, true);
    }

    private void syncPaletteCategory() {
        // The category follows the selected palette's colour count.
        setPaletteCategory(getPaletteCategory(skuController.getSelectedPalette()));
    }

    private void setPaletteCategory(PaletteCategory category) {
        // Sets the category, then advances the cycle to match it and shows its label. The sync
        // must come after the set because it reads paletteCategory.
        setCurrentCategory(category);
        syncCategoryCycle();
        setCategoryLabel(paletteCategory.stringId);
    }

    private static PaletteCategory getPaletteCategory(SkuItems.SkuColorItem item) {
        // Zero or one colour gives ONE_COLOR; two or more give TWO_COLORS.
        return item.getData().getColorCount() <= 1 ? PaletteCategory.ONE_COLOR : PaletteCategory.TWO_COLORS;
    }

    // Advances the cycling iterator so that its next value follows the current category.
    private void syncCategoryCycle() {
        // Ends within two calls because the cycle holds both values. For example, with category
        // TWO_COLORS and next value ONE_COLOR, the first call yields ONE_COLOR and the second
        // TWO_COLORS, which stops the loop; the next click then yields ONE_COLOR.
        while (paletteCategory != categoryCycle.next()) {
            ;
        }
    }

    private void setCurrentCategory(PaletteCategory category) {
        paletteCategory = category;
    }

    private void setCategoryLabel(int id) {
        paletteCategoryLabel.setText(id);
    }

    private void setPaletteCategoryVisible(boolean visible) {
        // GONE removes the view from layout, unlike the INVISIBLE used for the manual button.
        paletteCategoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showPaletteCategory(boolean visible) {
        setPaletteCategoryVisible(visible);
    }

    private void initMultiColorGrid() {
        // One adapter with two view types: an empty "none" item and two-colour sku set items.
        // Items load on Schedulers.io.
        multiColorGridView = (RecyclerView) findView(R.id.multiColorGridView);
        multiColorAdapter = new PeltaRelSkuSetAdapter(
                getActivity(),
                new PeltaRelSkuSetAdapter.ViewHolderFactory.EmptyFactory(R.layout.item_color_peltarel_sku_set_none_edit),
                new PeltaRelSkuSetAdapter.ViewHolderFactory.TwoColorFactory(R.layout.item_color_peltarel_sku_set_color_edit),
                Schedulers.io()
        );
        multiColorGridView.setAdapter(multiColorAdapter);
        initMultiColorListener();
    }

    private void initMultiColorListener() {
        multiColorAdapter.setSelectFilterForAll(this::onMultiColorTrigger);
    }

    private boolean onMultiColorTrigger(SelectableAdapter.SelectableViewHolder selKey) {
        // A tap selects the row, makes its sku set current, shows product info and applies with
        // render, history and a rebuilt detail. productInfoUnit must already exist, which
        // showProductInfo ensures in onSkuSetItemsLoaded. Returning true accepts the selection.
        multiColorAdapter.setSelectedPosition(selKey.getItemPosition());
        selectSkuSetResult(multiColorAdapter.getSelectedItem().getSku());
        productInfoUnit.show();
        applySkuSetEffect(true, true, true);
        return true;
    }

    private void selectSkuSetResult(SkuSetUnit.SkuSetState s40Result) {
        // The palette selection is cleared first. An EMPTY set is not made current and the
        // controller only notifies. A real set becomes current, and the panel mode is set to its
        // first pattern's GUID, or to an empty GUID when it has no pattern. needsSkuSetRefresh
        // makes the next updateColorPicker push the new set's state.
        skuController.clearSelection();
        if (s40Result == SkuSetUnit.SkuSetState.EMPTY) {
            skuController.notifySkuChanged();
        } else {
            skuController.getSkuSetUnit().updateCurrentSkuSet(s40Result);
            String patternGuid = s40Result.getFirstItem() == null ? "" : s40Result.getFirstItem().getPatternGuid();
            skuController.getSkuSetUnit().updatePanelMode(new SkuUnit.PatternHolder(SkuSetUnit.toSkuInfo(SkuSetUnit.convertSkuSetToMetadata(s40Result)), patternGuid));
        }

        updateEditingManualButton();
        needsSkuSetRefresh = true;
        colorPickerUnit.setSkuId(skuController.getSkuSetUnit().getCurrentSkuSet().getSkuSet().getSkuSetId());
    }

    private void loadSkuSetItems(boolean reset) {
        // Switches to the sku set grid: the palette UI is hidden, and a busy indicator shows until
        // the chain ends. The adapter is filled and a default set chosen, the set's items load on
        // Schedulers.io, and onSkuSetItemsLoaded runs on the main thread.
        skuController.O();
        perfectStyleUnit.dismiss();

        multiColorGridView.setVisibility(View.GONE);
        colorGridView.setVisibility(View.GONE);
        setPaletteCategoryVisible(false);

        final BusySession busyUnit = showBusyIndicator();
        // Single.fromCallable has no subscribeOn, so the vendor query runs on the thread that
        // calls loadSkuSetItems.
        Single.fromCallable((Callable<List>) this::querySkuSetItems)
                .flatMapCompletable(this::setMultiColorItems)
                .andThen(Completable.fromCallable((Callable<Boolean>) this::selectInitialSkuSet))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer((Callable<CompletableSource>) this::loadSkuSetResult))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busyUnit::close)
                .subscribe(RxObservers.a(() -> onSkuSetItemsLoaded(reset)));
    }

    private List querySkuSetItems() throws Exception {
        // The sets offered for the selected sku's vendor.
        return skuController.getSkuSetUnit().getSkuSets(skuController.getSkuMetadata().getVendor());
    }

    private CompletableSource setMultiColorItems(List items) throws Exception {
        return multiColorAdapter.applyFetch(items, ChannelUnit.getDefaultChannel());
    }

    private Boolean selectInitialSkuSet() throws Exception {
        selectDefaultSkuSet();
        return true;
    }

    private CompletableSource loadSkuSetResult() throws Exception {
        return skuController.getSkuSetUnit().getCurrentSkuSet().loadItems();
    }

    private void onSkuSetItemsLoaded(boolean needsApply) throws Exception {
        // The grid fades in from transparent. When needsApply is set, the effect renders with a
        // rebuilt detail; otherwise the picker is only synced from the session. The selected row
        // is then scrolled into view if needed.
        multiColorGridView.setAlpha(0f);
        multiColorGridView.setVisibility(View.VISIBLE);
        multiColorGridView.animate().alpha(1f);
        updateSkuSetItem();
        showProductInfo(skuController.getSkuSetUnit());
        if (needsApply) {
            applySkuSetEffect(true, true, true);
        } else {
            updateColorPicker(getDataEditState().getPeltaRel());
        }
        selectSkuSetItem(true);
    }

    private int getSkuSetSelectedPosition() {
        // Returns position 1 while a palette is still selected. Otherwise it returns the current
        // set's row, or 0 when that set is not in the grid. For example, a current set at row 4
        // with no palette selected gives 4.
        if (skuController.getSelectedPalette() != SkuItems.SkuColorItem.EMPTY) {
            return 1;
        }

        final SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
        int itemPosition = multiColorAdapter.indexOfItem(s40Result);
        if (itemPosition != -1) {
            return itemPosition;
        }

        return 0;
    }

    private void selectDefaultSkuSet() {
        int itemPosition = getSkuSetSelectedPosition();
        // An empty grid selects the EMPTY set instead of reading a row.
        selectSkuSetResult(multiColorAdapter.getItemCount() > 0 ? multiColorAdapter.getItem(itemPosition).getSku() : SkuSetUnit.SkuSetState.EMPTY);
    }

    private void updateSkuSetItem() {
        // Sets the panel mode from the current set and its first pattern's GUID, which is empty
        // when there is no pattern.
        SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
        String patternGuid = s40Result.getFirstItem() == null ? "" : s40Result.getFirstItem().getPatternGuid();
        skuController.getSkuSetUnit().updatePanelMode(new SkuUnit.PatternHolder(SkuSetUnit.toSkuInfo(SkuSetUnit.convertSkuSetToMetadata(s40Result)), patternGuid));
    }

    private void selectSkuSetItem(boolean moveToCenter) {
        // Falls back to the first row when the current set is not listed; an empty grid selects
        // nothing. moveToCenter also scrolls to the row.
        SkuSetUnit.SkuSetState s40Result = skuController.getSkuSetUnit().getCurrentSkuSet();
        int selItemPosition = multiColorAdapter.indexOfItem(s40Result);
        if (selItemPosition == -1) {
            if (multiColorAdapter.getItemCount() == 0) {
                return;
            }
            selItemPosition = 0;
        }

        if (multiColorGridView == null) {
            return;
        }
        multiColorAdapter.setSelectedPosition(selItemPosition);
        if (moveToCenter) {
            scrollMultiColorGrid(selItemPosition);
        }
    }

    private void scrollMultiColorGrid(final int selItemPosition) {
        // Scrolls only when the row is outside the visible range. For example, with rows 3 to 7
        // visible, row 10 scrolls and row 5 does not. The scroll is posted so it runs after the
        // current layout pass.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) multiColorGridView.getLayoutManager();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (selItemPosition < firstVisibleItem || selItemPosition > lastVisibleItem) {
            multiColorGridView.post(new Runnable() {
                @Override
                public void run() {
                    multiColorGridView.scrollToPosition(selItemPosition);
                }
            });
        }
    }

    private void initTryFineTuneAnimation() {
        // Loaded with the application context. When the animation ends, the try-fine-tune button
        // is hidden again.
        tryFineTuneAnimation = AnimationUtils.loadAnimation(Globals.getInstance().getApplicationContext(), R.anim.try_fine_tune);
        tryFineTuneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PeltaRelPanel.this.setTryFineTuneVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void loadPalettes(boolean canReset) {
        // Reloads with the picker left as it is.
        loadPalettes(canReset, false);
    }

    private void loadPalettes(final boolean canReset, final boolean resetColorPicker) {
        // Hides both grids and the two-colour selector, fetches the category's palettes on
        // Schedulers.io, converts them to holders, and hands them to onPalettesListLoaded on the
        // main thread. The busy indicator closes on success and on error, and errors go to
        // ErrorHandler.DEFAULT.
        perfectStyleUnit.dismiss();
        colorGridView.setVisibility(View.GONE);
        multiColorGridView.setVisibility(View.GONE);

        final BusySession busyUnit = showBusyIndicator();
        subscribe(Single.fromCallable(new Callable<List<SkuItems.SkuColorItem>>() {
            @Override
            public List<SkuItems.SkuColorItem> call() throws Exception {
                final AbstractMakeupState.PatternMakeupState detail = savedState;
                // Colour count 1 unless in two-colours mode, where it is 2.
                int skuTypeValue = !isTwoColorsMode() ? 1 : 2;
                // When the saved detail's palette is the selected palette, that palette is removed
                // from the fetched list, by equals, before display.
                if (detail != null && savedState.getPaletteId().equals(skuController.getSelectedPalette().getGuid())) {
                    List<SkuItems.SkuColorItem> list = skuController.getPalettesByColorCount(skuTypeValue);
                    list.remove(skuController.getSelectedPalette());
                    return list;
                }
                return skuController.getPalettesByColorCount(skuTypeValue);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(busyUnit::close)
                .subscribe(list -> onPalettesListLoaded(toPaletteHolders(list), canReset, resetColorPicker), ErrorHandler.DEFAULT));
    }

    // The loaded palettes as the holders the palette adapter and the perfect style unit list.
    private List<SkuUnit.PaletteHolder> toPaletteHolders(List<SkuItems.SkuColorItem> list) {
        // Each holder pairs the selected sku's info with one palette's data, in list order.
        List<SkuUnit.PaletteHolder> holders = new ArrayList<>();
        for (SkuItems.SkuColorItem item : list) {
            holders.add(new SkuUnit.PaletteHolder(SkuSetUnit.toSkuInfo(skuController.getSkuMetadata()), item.getData()));
        }
        return holders;
    }

    private void onPalettesListLoaded(List<SkuUnit.PaletteHolder> palettes, boolean canReset, boolean resetColorPicker) {
        // Two-colours mode hides the sliders and fills the selector, continuing in
        // onPerfectStyleLoaded once the selector reports back. Otherwise the list grid is filled,
        // faded in and finished at once.
        showPaletteCategory(skuController.isPerfectStyle());
        if (isTwoColorsMode()) {
            hideSeekBars();
            perfectStyleUnit.initItems(palettes, () -> onPerfectStyleLoaded(canReset, resetColorPicker));
        } else {
            paletteAdapter.setItems(palettes);
            colorGridView.setAlpha(0f);
            colorGridView.setVisibility(View.VISIBLE);
            colorGridView.animate().alpha(1f);
            onPalettesLoaded(false, canReset, resetColorPicker);
        }
    }

    private void onPerfectStyleLoaded(boolean canReset, boolean resetColorPicker) throws Exception {
        perfectStyleUnit.show(!skuController.B());
        // The two-colour path selects from session data rather than from a grid row.
        onPalettesLoaded(true, canReset, resetColorPicker);
    }

    private void onPalettesLoaded(boolean useDataInSession, boolean canReset, boolean resetColorPicker) {
        // The arguments map to selectPalette's (resetPerfectStyle, acceptEmpty, applyEffect):
        // resetColorPicker is used as acceptEmpty and canReset as applyEffect. After selection,
        // canReset renders with history, list mode highlights the row, and isEmptySession is set
        // so later palette taps load defaults first.
        selectPalette(useDataInSession, resetColorPicker, canReset);

        if (canReset) {
            applyEffect(true, true);
        }
        if (!useDataInSession) {
            selectPaletteItem(true);
        }
        isEmptySession = true;
        updateEditingManualButton();
    }

    private void hideSeekBars() {
        colorSeekBar.setVisibility(View.INVISIBLE);
        shineSeekBar.setVisibility(View.INVISIBLE);
    }

    private boolean isTwoColorsMode() {
        // For example, a perfect-style series with category TWO_COLORS is in two-colours mode; a
        // series that is not perfect-style never is, whatever the category.
        return skuController != null && skuController.isPerfectStyle() && paletteCategory == PaletteCategory.TWO_COLORS;
    }

    private boolean isSameCategory() {
        // True only for a perfect-style series whose category matches the selected palette's
        // colour count.
        return skuController != null && skuController.isPerfectStyle() && paletteCategory == getPaletteCategory(skuController.getSelectedPalette());
    }

    private int getPaletteSelectedPosition(boolean acceptEmpty) {
        // With a real sku set current, the palette row is fixed at 1. Otherwise the selected
        // palette's row is used when it fits, else 0, or 1 when acceptEmpty is set.
        if (skuController.getSkuSetUnit() != null && skuController.getSkuSetUnit().getCurrentSkuSet() != SkuSetUnit.SkuSetState.EMPTY) {
            return 1;
        } else {
            SkuItems.SkuColorItem colorItem = skuController.getSelectedPalette();
            int itemPosition = paletteAdapter.indexOfProductId(colorItem.getGuid());
            // For series where skuController.isPerfectStyle() is true, a found position is discarded when
            // acceptEmpty is set or the item belongs to the other category. For example, a
            // two-colour palette shown under ONE_COLOR falls back to 0, or to 1 with acceptEmpty.
            if (skuController.isPerfectStyle() && (acceptEmpty || (itemPosition != -1 && paletteCategory != getPaletteCategory(colorItem)))) {
                itemPosition = -1;
            }

            if (itemPosition != -1) {
                return itemPosition;
            }

            return acceptEmpty ? 1 : 0;
        }

    }

    private void selectPalette(boolean resetPerfectStyle, boolean acceptEmpty, boolean applyEffect) {
        // Chooses the colour item and makes it current. Two-colour path: with no session palette
        // the selector is reset, otherwise the selected palette is picked by name, and the item
        // comes from the selector's current set. List path: the row from
        // getPaletteSelectedPosition, or EMPTY when there are no rows.
        SkuItems.SkuColorItem colorItem;
        if (resetPerfectStyle) {
            if (TextUtils.isEmpty(getSessionPaletteGuid())) {
                perfectStyleUnit.reset();
            } else {
                perfectStyleUnit.selectColorByName(skuController.getSelectedPalette().getGuid(), applyEffect, false);
            }

            List<YMKPrimitiveData.MakeupColor> colorList = getSessionColors();
            // For example, a session with one colour leaves the selector's colours as they are;
            // two or more colours replace them.
            if (!CollectionUtils.isCollectionEmpty(colorList) && colorList.size() > 1) {
                perfectStyleUnit.setColors(colorList);
            }
            colorItem = perfectStyleUnit.getCurrentColorSet().getSku().getSkuItem();
        } else {
            int selItemPosition = getPaletteSelectedPosition(acceptEmpty);
            if (paletteAdapter.getItemCount() > 0) {
                colorItem = paletteAdapter.getItem(selItemPosition).getPaletteHolder().getSkuItem();
            } else {
                colorItem = SkuItems.SkuColorItem.EMPTY;
            }
        }
        setColorItem(colorItem);

        // Default intensities are loaded only for a real palette in an empty session on the list
        // path; errors go to ErrorHandler.DEFAULT.
        if (!PeltaRelPaletteAdapter.isEmptySku(colorItem) && isEmptySession && !resetPerfectStyle) {
            loadDefaultIntensity(skuController, colorSeekBar, shineSeekBar).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
        }
        Stylist.getInstance().setPalette(colorItem);
    }

    private List<YMKPrimitiveData.MakeupColor> getSessionColors() {
        // A new list holding the session's colours, or an empty list when there is no detail, no
        // palette id or no colours.
        List<YMKPrimitiveData.MakeupColor> colorList = new ArrayList<>();
        AbstractMakeupState.PatternMakeupState detail = getDataEditState().getPeltaRel();
        if (detail != null && !TextUtils.isEmpty(detail.getPaletteId()) && !CollectionUtils.isCollectionEmpty(detail.getColors())) {
            colorList.addAll(detail.getColors());
        }
        return colorList;
    }

    private boolean isPerfectStyleApplied() {
        // True when the session detail has a palette id and is marked for perfect-style display.
        AbstractMakeupState.PatternMakeupState detail = getDataEditState().getPeltaRel();
        return detail != null && !TextUtils.isEmpty(detail.getPaletteId()) && detail.isPerfectStyleDisplay();
    }

    private void initPaletteListener() {
        // Grid click: selects the row, makes its palette current, ends the apply session and
        // applies; returning true accepts the click. handleTap repeats these steps for touch taps.
        paletteAdapter.setSelectFilterForAll(new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder selKey) {
                paletteAdapter.setSelectedPosition(selKey.getItemPosition());
                ColorListAdapter.ColorItem selection = paletteAdapter.getSelectedItem();
                setColorItem(selection.getPaletteHolder().getSkuItem());
                sendApplyEvent();
                applyColorItem(selection.getPaletteHolder().getSkuItem());
                return true;
            }
        });
    }

    private void selectPaletteItem(boolean canReset) {
        // Highlights the selected palette's row, falling back to row 0 when it is missing; an
        // empty grid does nothing. canReset also scrolls the row into view.
        SkuItems.SkuColorItem colorItem = skuController.getSelectedPalette();
        int selItemPosition = paletteAdapter.indexOfProductId(colorItem.getGuid());
        if (selItemPosition == -1) {
            if (paletteAdapter.getItemCount() == 0) {
                return;
            }
            selItemPosition = 0;
        }

        if (colorGridView == null) {
            return;
        }
        paletteAdapter.setSelectedPosition(selItemPosition);
        if (canReset) {
            scrollColorGrid(selItemPosition);
        }
    }

    private void scrollColorGrid(final int selItemPosition) {
        // Same visible-range check and posted scroll as scrollMultiColorGrid, applied to the
        // palette grid.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) colorGridView.getLayoutManager();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (selItemPosition < firstVisibleItem || selItemPosition > lastVisibleItem) {
            colorGridView.post(new Runnable() {
                @Override
                public void run() {
                    colorGridView.scrollToPosition(selItemPosition);
                }
            });
        }
    }

    private void setColorItem(SkuItems.SkuColorItem item) {
        // An empty sku clears the selection; a real one is selected, given to Stylist and marked
        // as manually selected. Listeners are then notified and the manual button updated. Stylist
        // is then set again from the controller, so it also follows a cleared selection.
        if (PeltaRelPaletteAdapter.isEmptySku(item)) {
            skuController.clearSelection();
        } else {
            skuController.setSelectedPalette(item);
            Stylist.getInstance().setPalette(item);
            skuController.setManuallySelected(true);
        }
        skuController.notifySkuChanged();
        updateEditingManualButton();
        Stylist.getInstance().setPalette(skuController.getSelectedPalette());
    }

    private void applyColorItem(SkuItems.SkuColorItem item) {
        // An empty sku applies at once with render and history. A real palette in an empty session
        // waits for its default intensities to reach the sliders, then applies. A real palette in
        // a non-empty session is not applied here.
        if (PeltaRelPaletteAdapter.isEmptySku(item)) {
            applyEffect(true, true);
        } else if (isEmptySession) {
            loadDefaultIntensity(skuController, colorSeekBar, shineSeekBar).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    PeltaRelPanel.this.applyEffect(true, true);
                }
            }, ErrorHandler.DEFAULT);
        }
    }

    private void applyEffect(boolean enableRender, boolean enableCache) {
        // The advanced model is used only in two-colours mode with a real palette that the host
        // marked advanced (setAdvancedPalette).
        boolean isAdvancedModel = isTwoColorsMode() && !isEmpty(skuController.getSelectedPalette().getGuid()) && getEditActivity().isAdvancedPalette(skuController.getSelectedPalette().getGuid());
        applyEffect(enableRender, enableCache, isAdvancedModel);
    }

    private void applyEffect(boolean enableRender, boolean enableCache, boolean advancedModel) {
        // Main palette apply, which first refreshes the sku panel and calls stylist.k(). On the
        // direct path the detail is rebuilt, and Stylist gets the palette colours, the shine
        // slider as its intensity and the colour slider as its intensity list. Picker colours
        // override these when present. For example, sliders 60 and 40 with a picker first
        // intensity of 75 give intensity 40 and intensities [75].
        refreshSkuPanel(skuController);

        final SkuItems.SkuColorItem colorItem = skuController.getSelectedPalette();
        final YMKPrimitiveData.Palette palette = colorItem.getData();
        Stylist stylist = Stylist.getInstance();
        stylist.k();
        // While Stylist.getInstance().needsPeltaRelMask() is true, the hair mask work runs first. This method is reached
        // again through onHairMaskDetected and applyColorItem.
        if (!TextUtils.isEmpty(palette.getGuid()) && Stylist.getInstance().needsPeltaRelMask()) {
            applyWithOnlyFaceReshaperAndDetectPeltaRelMask();
        } else {
            StatusManager.getInstance().setPaletteId(palette.getGuid());
            List<YMKPrimitiveData.MakeupColor> colorList = PanelDataCenter.getPaletteColors(colorItem.getData());
            setCurrentPaletteGuid(palette.getGuid());
            // advancedModel is passed as updateEditState's canReset. An advanced apply therefore
            // never restores savedState, and in palette mode it marks the new detail for
            // perfect-style display.
            updateEditState(advancedModel);
            int strength = colorSeekBar.getProgress();
            int opacity = shineSeekBar.getProgress();
            List<Integer> intensityParameter = new ArrayList<>();
            intensityParameter.add(strength);

            stylist.setColors(colorList);
            stylist.setIntensity((float) opacity);
            stylist.setIntensities(intensityParameter);

            if (colorPickerUnit.hasColors()) {
                stylist.setColors(colorPickerUnit.getColors());
                intensityParameter.clear();
                intensityParameter.add(colorPickerUnit.getColors().get(0).getIntensity());
                stylist.setIntensities(intensityParameter);
            } else {
                // The session detail stored just above lets the picker be synced from it when the
                // picker has no colours of its own.
                updateColorPicker(getDataEditState().getPeltaRel());
            }
            applySkuEffect(enableRender, enableCache);
        }
    }


    private void applySkuSetEffect(boolean enableRender, boolean enableCache, boolean resetDetail) {
        // Sku set counterpart of applyEffect. The mask check has no palette condition, and
        // resetDetail rebuilds the session detail before rendering.
        if (Stylist.getInstance().needsPeltaRelMask()) {
            applyWithOnlyFaceReshaperAndDetectPeltaRelMask();
        } else {
            if (resetDetail) {
                updateEditState(false);
            }
            applySkuEffect(enableRender, enableCache);
        }
    }

    private void applySkuEffect(boolean enableRender, boolean enableCache) {
        // Builds the render style from the session state and starts it; enableRender turns the
        // busy indicator on. On success the result is applied and the try-fine-tune hint may show;
        // on completion the beauty mode is applied; failures are logged. Anything thrown while
        // building is logged rather than rethrown.
        try {
            BeautifierTaskInfo.BeautifierTaskInfoBuilder outerTaskBuilder = BeautifierTaskInfo.builder().withViewEngineUpdate().withRenderEffect();
            // The history flag is added only on request. The fine-tune apply listener always
            // adds it.
            if (enableCache) {
                outerTaskBuilder.withHistory();
            }
            BeautifierTaskInfo outterInfo = outerTaskBuilder.build();

            Stylist.StylistStyle style = new Stylist.StylistStyle.StyleBuilder(new MakeupState(getDataEditState()), outterInfo)
                    .setListener(Stylist.getInstance().defaultListener)
                    .setBusyIndicator(enableRender)
                    .setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                    .build();

            startBeautifierTask(style, new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    PeltaRelPanel.this.applyBeautyMode();
                }

                @Override
                public void onSuccess(BeautifierTaskInfo info) {
                    PeltaRelPanel.this.applyAndMap(info);
                    showTryFineTuneIfNeeded();

                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e(TAG, "applyStyle failure", e);
                }
            });
        } catch (Throwable e) {
            Log.g(TAG, "applySkuEffect", e);
        }
    }

    private void applyWithOnlyFaceReshaperAndDetectPeltaRelMask() {
        // Skipped when the activity or the fragment fails AccessChecker. With a reshaped source,
        // the reshape renders first and the mask is detected on its result. Otherwise the mask is
        // detected on the current image on Schedulers.io. In both cases success continues by mode
        // on the main thread.
        final FragmentActivity activity = getActivity();
        final AccessCheck checker = AccessChecker.allOf(AccessChecker.of(activity), AccessChecker.of(this));
        if (!checker.pass()) {
            return;
        }

        // The busy indicator is held in busyIndicatorHandle. Both success handlers and both error
        // handlers close it.
        final BusySession viewUnit = showBusyIndicator();
        busyIndicatorHandle.setSession(viewUnit);

        if (hasReshapedSource()) {
            subscribe(applyFaceReshaper().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                        if (isSkuSetMode()) {
                            onSkuSetMaskDetected();
                        } else {
                            onHairMaskDetected();
                        }
                    }
                    , e -> {
                        Log.e(TAG, "applyWithOnlyFaceReshaperAndDetectPeltaRelMask", e);
                        busyIndicatorHandle.close();
                    }
            ));
        } else {
            subscribe(VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(currentImageBuffer(), false).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                        if (isSkuSetMode()) {
                            onSkuSetMaskDetected();
                        } else {
                            onHairMaskDetected();
                        }
                    }, e -> {
                        Log.e(TAG, "applyWithOnlyFaceReshaperAndDetectPeltaRelMask", e);
                        busyIndicatorHandle.close();
                    }));
        }
    }

    private boolean hasReshapedSource() {
        // Any reshape value other than -1000 counts as a reshaped source.
        return getDataEditState().getRotation() != -1000;
    }

    private void onHairMaskDetected() {
        // Runs the selection and apply again after mask detection. The busy indicator closes once
        // that apply has been started, not once it has rendered.
        setColorItem(skuController.getSelectedPalette());
        applyColorItem(skuController.getSelectedPalette());
        busyIndicatorHandle.close();
    }

    private void onSkuSetMaskDetected() {
        // Re-applies the sku set with a rebuilt detail after mask detection, then closes the busy
        // indicator.
        applySkuSetEffect(true, true, true);
        busyIndicatorHandle.close();
    }

    protected Single<BeautifierTaskInfo> applyFaceReshaper() {
        Stylist.getInstance().m(false);
        BeautifierTaskInfo outterInfo = BeautifierTaskInfo.builder().enableReshape().build();
        // The input state carries only the reshape value, so this style renders only the reshape
        // step before the hair mask is detected on its result.
        MakeupState inputState = new MakeupState();
        inputState.setRotation(getDataEditState().getRotation());
        return getEditActivity().getBeautifierTaskFuture(new Stylist.StylistStyle.StyleBuilder(inputState, outterInfo)
                .setBusyIndicator(true)
                .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .setListener(Stylist.getInstance().defaultListener)
                .build())
                .flatMap(new Function<BeautifierTaskInfo, SingleSource<BeautifierTaskInfo>>() {
                    @Override
                    public SingleSource<BeautifierTaskInfo> apply(BeautifierTaskInfo info) throws Exception {
                        // Detection uses the task's result buffer when there is one, else the
                        // current image. The Single then emits the reshape task info, not the
                        // detection result.
                        return VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(info.hasResultBuffer() ? info.getResultBuffer() : currentImageBuffer(), false).map(detected -> info);
                    }
                }).subscribeOn(Schedulers.io());
    }

    private static void setCurrentPaletteGuid(String guid) {
        StatusManager.getInstance().setPaletteId(guid);
    }

    private void updateEditState(boolean canReset) {
        // Stores a new PeltaRel detail in the session: the saved detail when canRestoreSavedState
        // allows it, else one built for the current mode. A null controller leaves the session
        // untouched.
        if (this.skuController == null) {
            return;
        }

        MakeupState editState = getDataEditState();
        if (canRestoreSavedState(canReset)) {
            editState.setPeltaRel(savedState);
        } else {
            editState.setPeltaRel(isSkuSetMode() ? createSkuSetDetail() : createPaletteDetail(canReset));
        }

        // The picker is synced from the new detail only when ColorPickerUnit.isColorPickerEnabled() is true.
        if (ColorPickerUnit.isColorPickerEnabled()) {
            updateColorPicker(getDataEditState().getPeltaRel());
        }
    }

    private void applyPerfectStyle(final AbstractMakeupState.PatternMakeupState detail, final boolean isPerfectStyleDisplay) {
        // Fills a two-colour detail from the database for the selected palette: its pattern,
        // default colour intensities and shine intensities. Values are applied only when usable: a
        // non-empty pattern id, ombre values other than -1, and intensity lists with exactly two
        // entries.
        final SkuItems.SkuColorItem item = skuController.getSelectedPalette();
        final YMKPrimitiveData.Pattern colorIndex = PanelDataCenter.getPatternByPalette(item.getGuid());
        final String activeItemId = colorIndex.getGuid();

        List<Integer> colorIntensity = PanelDataCenter.getPatternPaletteIntensitiesDefault(activeItemId, item.getGuid());
        final PatternPaletteInfo shineIntensity = PatternPaletteInfoDao.getPatternPalette(DatabaseHelper.getDatabase(), activeItemId, item.getGuid());
        List<Integer> defaultShineIntensity = new ArrayList<>();
        // Shine intensities are stored as comma-separated text; for example, 30, 70 gives [30,
        // 70]. A non-numeric part throws NumberFormatException to the caller.
        for (String opacity : shineIntensity.getShineIntensities().split(",")) {
            defaultShineIntensity.add(Integer.parseInt(opacity.trim()));
        }

        if (!TextUtils.isEmpty(activeItemId)) {
            detail.setPatternId(activeItemId);
        }

        float ombreRange = colorIndex.getOmbreRange();
        float ombreOffset = colorIndex.getOmbreLineOffset();

        if (-1 != ombreRange) {
            detail.setOmbreRange(ombreRange);
        }
        if (-1 != ombreOffset) {
            detail.setOmbreLineOffset(ombreOffset);
        }

        if (!CollectionUtils.isCollectionEmpty(defaultShineIntensity) && defaultShineIntensity.size() == 2) {
            detail.setShineIntensities(defaultShineIntensity);
        }
        if (!CollectionUtils.isCollectionEmpty(colorIntensity) && colorIntensity.size() == 2) {
            detail.setColorIntensities(colorIntensity);
        }
        detail.setPerfectStyleDisplay(isPerfectStyleDisplay);
    }

    private static boolean isEmpty(CharSequence guid) {
        // Wrapper on TextUtils.isEmpty, true for null or zero length.
        return TextUtils.isEmpty(guid);
    }

    private CharSequence getSessionGuid() {
        final AbstractMakeupState.PatternMakeupState detail = getDataEditState().getPeltaRel();
        return null != detail ? detail.getPaletteId() : "";
    }

    private void updateEditingManualButton() {
        // Visible when the selected palette has a GUID or a real sku set is current, INVISIBLE
        // otherwise.
        String colorGuid = skuController.getSelectedPalette().getData().getGuid();
        boolean isS40 = skuController.getSkuSetUnit() != null && skuController.getSkuSetUnit().getCurrentSkuSet() != SkuSetUnit.SkuSetState.EMPTY;
        boolean showTips = !TextUtils.isEmpty(colorGuid) || isS40;
        editingManualButton.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
    }

    protected void initTutorial() {
        View btn = findView(R.id.helpToBc);
        // The help button appears only when TutorialHelper has a post for this panel's key. A
        // click sets EditViewActivity.sTemporaryFlag, sends the HELP event, and opens the post URI
        // through Intents.handleActionUrl.
        if (btn != null && TutorialHelper.hasPostId(getTutorialKey())) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(getClickGuard().wrap(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditViewActivity.sTemporaryFlag=true;
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HELP).send();
                    Uri tutorialUri = TutorialHelper.buildPostUri(getTutorialKey());
                    Intents.handleActionUrl(getActivity(), tutorialUri, null, null);
                }
            }));
        }
    }

    private void initPerfectStyleUnit() {
        // Needs the fragment's view (checkNotNull throws otherwise) and starts hidden. Colour
        // changes apply the chosen set, index changes move the picker, and picking an item applies
        // it with the advanced model decided in onPerfectStyleChange.
        perfectStyleUnit = new PeltaRelPanel2(this, Checks.checkNotNull(getView()));
        perfectStyleUnit.dismiss();
        perfectStyleUnit.setColorsListener((colors, twoColorPattern) -> onPerfectStyleColorChange(perfectStyleUnit.getCurrentColorSet()));
        perfectStyleUnit.setColorSelectedListener(this::onPerfectStyleColorIndexChange);
        perfectStyleUnit.setItemListener((colorSet, selectedIndex, widgetsVisible) -> onPerfectStyleChange(colorSet));
    }

    private void onPerfectStyleColorChange(PeltaRelPanel2.ColorSet selection) {
        Log.debug(TAG, "[initPerfectStyleUnit] setOnColorChangeListener, paletteID:" + selection.getSku().getGuid());
        setColorItem(selection.getSku().getSkuItem());
        sendApplyEvent();
        applyEffect(true, true);
    }

    private void onPerfectStyleColorIndexChange(int position) {
        Log.debug(TAG, "[initPerfectStyleUnit] setOnColorIndexChangeListener");
        // Leaves the picker alone when it is already on this index, so the same swatch is not
        // selected again.
        if (colorPickerUnit.getSelectedIndex() == position) {
            return;
        }
        colorPickerUnit.selectSwatch(position);
    }

    private void onPerfectStyleChange(PeltaRelPanel2.ColorSet selection) {
        sendApplyEvent();
        // The advanced model is used only when the session is not already showing a perfect style.
        // The choice is recorded on the host with setAdvancedPalette before applying.
        boolean shouldApply = !isPerfectStyleApplied();
        getEditActivity().setAdvancedPalette(selection.getSku().getGuid(), shouldApply);
        applyEffect(true, true, shouldApply);
    }

    private int getInitialStrength() {
        return getStrength(getDataEditState());
    }

    private static int getStrength(SessionState sessionState) {
        return getStrength(sessionState.getEditState());
    }

    private static int getStrength(MakeupState editState) {
        // For example, a stored strength of 62.4 rounds to 62. A missing state or detail, or a
        // negative strength, gives 50.
        if (editState != null && editState.getPeltaRel() != null) {
            float strength = editState.getPeltaRel().getStrength();
            if (strength >= 0) {
                return Math.round(strength);
            }
        }
        return 50;
    }

    private int getInitialShine() {
        return getShine(getDataEditState());
    }

    private static int getShine(SessionState sessionState) {
        return getShine(sessionState.getEditState());
    }

    /**
     * Shine is the first entry of the shine intensities. A missing detail, an empty list or a negative value gives
     * 50.
     */
    private static int getShine(MakeupState editState) {
        if (editState == null || editState.getPeltaRel() == null) {
            return 50;
        }
        List<Integer> list = editState.getPeltaRel().getShineIntensities();
        if (CollectionUtils.isCollectionEmpty(list)) {
            return 50;
        }
        // The Integer is unboxed, so a null first entry throws NullPointerException. For example,
        // [42, 80] gives 42.
        float opacity = list.get(0);
        if (opacity < 0) {
            return 50;
        }
        return Math.round(opacity);
    }

    private void hideViewsForFineTune() {
        // Hidden while the fine-tune dialog is open; restoreViewsAfterFineTune shows them again.
        setFineTuneViewsVisibility(View.INVISIBLE);
    }

    private void restoreViewsAfterFineTune() {
        // Views are restored only while the activity passes AccessChecker.
        if (AccessChecker.of(getActivity()).pass()) {
            setFineTuneViewsVisibility(View.VISIBLE);
        }
    }

    // The manual button, the panel, the top tool bar and the save-look button, which the fine-tune view covers.
    private void setFineTuneViewsVisibility(int visibility) {
        editingManualButton.setVisibility(visibility);
        for (int id : new int[]{R.id.peltaRelPanel, R.id.topToolBar, R.id.saveCustomLookButton}) {
            // Looked up in the whole activity, and any id not found is skipped.
            View view = getActivity().findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private void showTryFineTuneIfNeeded() {
        final String guid = skuController.getSelectedPalette().getData().getGuid();
        // Shown at most once. After the preference flag is stored this never shows it again, and
        // it needs a real palette and the console's switches being off.
        if (!TextUtils.isEmpty(guid) && !AppSettings.FeatureFlags.isEnabled()
                && !PreferenceHelper.readBoolean("HAS_SHOW_TRY_FINE_TUNE", false)) {
            PreferenceHelper.writeBoolean("HAS_SHOW_TRY_FINE_TUNE", true);
            setTryFineTuneVisibility(View.VISIBLE);
        }
    }

    public final void setTryFineTuneVisibility(int visibility) {
        // Does nothing unless both the activity and the fragment pass AccessChecker. VISIBLE
        // starts the animation, whose end listener hides the button again; other values stop the
        // animation first.
        if (!AccessChecker.allOf(AccessChecker.of(getActivity()), AccessChecker.of(this)).pass()) {
            return;
        }

        final View tryFineTuneButton = findView(R.id.tryFineTune);

        if (visibility == View.VISIBLE) {
            tryFineTuneButton.startAnimation(tryFineTuneAnimation);
        } else {
            tryFineTuneButton.clearAnimation();
        }

        tryFineTuneButton.setVisibility(visibility);
    }

    protected String getTutorialKey() {
        return TutorialHelper.HAIR_DYE.getButtonId();
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuEventListener;
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        final SessionState sessionState = event.getSessionState();
        boolean notifyChange = event.isStateChanged();
        if (!notifyChange && event.getDirection() != ImageStateChangedEvent.ActionDirection.APPLY_AFTER_FACE_CHANGED) {
            return;
        }

        final String oldSkuId = skuController.getSkuMetadata().getSkuGuid();
        // Vendor of the sku set active before the restore, which isSameSkuSet compares afterwards.
        final String activeSkuSetSku = skuController.getSkuMetadata().getSkuGuid().equals("SKU_SET_SKU_ID") ? skuController.getSkuMetadata().getVendor() : "";
        subscribe(skuController.restoreState(sessionState)
                .subscribe(() -> {
                    final boolean isSameSku = skuController.getSkuMetadata().getSkuGuid().equals(oldSkuId);
                    final boolean isAdvanceMode = isTwoColorsMode();
                    final boolean isSkuMode = skuController.getSkuMetadata().getSkuGuid().equals("SKU_SET_SKU_ID");
                    // With no detail in the new state, sku set mode reselects and shows product
                    // info, and palette mode resets the selection. With a detail, a different sku
                    // set vendor reloads the grid, while palette mode syncs the sliders and the
                    // selection.
                    if (!hasDetail(sessionState)) {
                        if (isSkuMode) {
                            selectSkuSetItem(true);
                            showProductInfo(skuController.getSkuSetUnit());
                        } else {
                            resetPaletteSelection(isAdvanceMode);
                            refreshSkuState();
                        }
                    } else {
                        final boolean isSameSkuSet = isSameSkuSet(activeSkuSetSku);
                        if (isSkuMode) {
                            if (isSameSkuSet) {
                                selectSkuSetItem(true);
                                showProductInfo(skuController.getSkuSetUnit());
                            } else {
                                loadSkuSetItems(false);
                            }
                        } else {
                            if (!isAdvanceMode) {
                                // In two-colours mode the sliders are hidden and left as they are.
                                colorSeekBar.setProgress(getStrength(sessionState));
                                shineSeekBar.setProgress(getShine(sessionState));
                            }

                            final boolean isSameCategory = isSameCategory();
                            // With the same sku, and the same category when skuController.isPerfectStyle() is
                            // true, the selection is updated in place. Otherwise the category is
                            // resynced and palettes reload without a reset.
                            if (isSameSku && (!skuController.isPerfectStyle() || isSameCategory)) {
                                if (isAdvanceMode) {
                                    perfectStyleUnit.selectColorByName(skuController.getSelectedPalette().getGuid(), false, false);
                                    // Reads the colours from the event's state, not from the
                                    // panel's current session.
                                    List<YMKPrimitiveData.MakeupColor> colorList = getSessionColors(sessionState);
                                    if (!CollectionUtils.isCollectionEmpty(colorList) && colorList.size() > 1) {
                                        perfectStyleUnit.setColors(colorList);
                                    }
                                } else {
                                    selectPaletteItem(true);
                                }
                            } else {
                                if (skuController.isPerfectStyle()) {
                                    syncPaletteCategory();
                                }
                                loadPalettes(false);
                            }
                            refreshSkuState();
                        }
                    }
                }, Functions.emptyConsumer()));
    }

    private void refreshSkuState() {
        refreshSkuPanel(skuController);
    }

    private static boolean hasDetail(SessionState sessionState) {
        // True when the state has an edit state with a PeltaRel detail.
        return sessionState.getEditState() != null && sessionState.getEditState().getPeltaRel() != null;
    }

    private boolean isSameSkuSet(String skuSetSku) {
        // Compares the restored sku's vendor with the one captured before the restore. A null
        // controller or null metadata gives false.
        return skuController != null && skuController.getSkuMetadata() != null && skuController.getSkuMetadata().getVendor().equals(skuSetSku);
    }

    private static List<YMKPrimitiveData.MakeupColor> getSessionColors(SessionState sessionState) {
        List<YMKPrimitiveData.MakeupColor> colorList = new ArrayList<>();
        // The caller must ensure sessionState.getEditState() is non-null. hasDetail checks this before this
        // method is reached.
        final AbstractMakeupState.PatternMakeupState detail = sessionState.getEditState().getPeltaRel();
        if (detail != null && !TextUtils.isEmpty(detail.getPaletteId()) && !CollectionUtils.isCollectionEmpty(detail.getColors())) {
            colorList.addAll(detail.getColors());
        }
        return colorList;
    }

    private void resetPaletteSelection(boolean advancedMode) {
        // Resets the selector in two-colours mode; otherwise re-highlights the selected palette
        // row and scrolls to it.
        if (advancedMode) {
            perfectStyleUnit.reset();
        } else {
            selectPaletteItem(true);
        }
    }

    @Override
    public void onLeavePanel() {
        if (fineTuneDialog != null) {
            getEditActivity().setToolbarVisibility(View.INVISIBLE);
        } else {
            super.onLeavePanel();
        }
    }

    public static Completable loadDefaultIntensity(SkuItems skuItems, SeekBarUnit colorSeekBarUnit, SeekBarUnit shineSeekBarUnit) {
        // Photo panel form: the controller's selected palette on the default channel.
        return loadDefaultIntensity(skuItems.getSelectedPalette(), ChannelUnit.getDefaultChannel(), colorSeekBarUnit, shineSeekBarUnit);
    }

    /** The camera hair panel's form: the same defaults for the SKU unit's current palette, its colours resolved on the given channel. */
    public static Completable createColorSeekBarFlow(SkuUnit skuUnit, SeekBarUnit colorSeekBarUnit, SeekBarUnit shineSeekBarUnit, ChannelUnit.ChannelId channel) {
        return loadDefaultIntensity(skuUnit.getSelectedPalette().getSkuItem(), channel, colorSeekBarUnit, shineSeekBarUnit);
    }

    /**
     * Reads the first colour's intensities on Schedulers.io and sets both sliders on the main
     * thread. It then completes, with the value dropped by ignoreElement.
     */
    private static Completable loadDefaultIntensity(final SkuItems.SkuColorItem initColor, final ChannelUnit.ChannelId channel, SeekBarUnit colorSeekBarUnit, SeekBarUnit shineSeekBarUnit) {
        return Single.fromCallable(new Callable<SkuItems.MakeupParams>() {
            @Override
            public SkuItems.MakeupParams call() throws Exception {
                final YMKPrimitiveData.Palette palette = initColor.getData();
                // The empty palette and an empty colour list give default params (-1: not set). Negative values
                // become 50, e.g. colour -1 with shine 30 gives (50, 30).
                if (palette == YMKPrimitiveData.Palette.EMPTY) {
                    return new SkuItems.MakeupParams.Builder().build();
                }
                List<YMKPrimitiveData.MakeupColor> colorList = PanelDataCenter.resolvePaletteColors(palette, channel);
                if (colorList.isEmpty()) {
                    return new SkuItems.MakeupParams.Builder().build();
                }
                int color = colorList.get(0).getIntensity();
                int shine = colorList.get(0).getShineIntensity();
                return new SkuItems.MakeupParams.Builder().setColorIntensity(color < 0 ? 50 : color).setShimmerIntensity(shine < 0 ? 50 : shine).build();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer<SkuItems.MakeupParams>() {
            @Override
            public void accept(SkuItems.MakeupParams range) throws Exception {
                colorSeekBarUnit.setProgress(range.getColorIntensity());
                shineSeekBarUnit.setProgress(range.getShimmerIntensity());
            }
        }).ignoreElement();
    }

    private static void sendApplyEvent() {
        // Ends the current apply event session before each user-driven apply.
        YMKApplyBaseEvent.endSession();
    }

    /** The panel's palette adapter, for the touch helpers (TouchListener, ArcCallback, LongPressRunnable). */
    public static PeltaRelPaletteAdapter getPaletteAdapter(PeltaRelPanel panel) {
        return panel.paletteAdapter;
    }

    /**
     * A tap on a palette row (TouchListener, which takes the touch): the row is selected and its
     * palette applied, as the adapter's select filter does for a click (initPaletteListener).
     */
    public static void handleTap(PeltaRelPanel panel, int position) {
        panel.paletteAdapter.setSelectedPosition(position);
        ColorListAdapter.ColorItem selection = panel.paletteAdapter.getSelectedItem();
        // A position with no item stops here, after the position was set but before any palette
        // change.
        if (selection == null) {
            return;
        }
        panel.setColorItem(selection.getPaletteHolder().getSkuItem());
        sendApplyEvent();
        panel.applyColorItem(selection.getPaletteHolder().getSkuItem());
    }

    /** The palette list is loaded again, keeping the selection (ArcCallback, after a preset was saved). */
    public static void reloadPalettes(PeltaRelPanel panel) {
        panel.loadPalettes(false);
    }

    private enum PaletteCategory {
        /**
         * stringId is the label that setCategoryLabel shows. ONE_COLOR is also the first value in
         * categoryCycle.
         */
        ONE_COLOR(R.string.hair_dye_multi_color_category_one_color, 1),
        TWO_COLORS(R.string.hair_dye_multi_color_category_two_colors, 2);

        private final int stringId;
        private final int colorCount;

        PaletteCategory(int stringId, int defaultColorCount) {
            this.stringId = stringId;
            this.colorCount = defaultColorCount;
        }
    }

    /**
     * The live-camera hair panels' colour tabs (single colour, ombre, multi colour). The photo
     * panel itself groups its palettes by {@link PaletteCategory}.
     */
    public enum TabCategory {
        ONE_COLOR, OMBRE, MULTI_COLOR
    }

    /**
     * A cached thumbnail file as the preview info's thumbnail, in the form
     * IAPWebStoreHelper.toThumbnailUrl gives the other preview thumbnails (a file URI string).
     */
    public static String getThumbnailUri(String path) {
        return IAPWebStoreHelper.toThumbnailUrl(path, false);
    }

    /** The tab the camera hair panels open on. */
    public static final TabCategory DEFAULT_TAB_CATEGORY = TabCategory.ONE_COLOR;

    /**
     * The tab of a selection, by the SKU the palette comes from (the camera panel's own rule in
     * initTab): the SKU set is the multi colour tab, the ombre SKU the ombre tab, any other the
     * single colour tab.
     */
    public static TabCategory getTabCategory(SkuUnit.PaletteHolder palette, SkuUnit.PatternHolder pattern) {
        if ("SKU_SET_SKU_ID".equals(palette.getSkuGuid())) {
            return TabCategory.MULTI_COLOR;
        }
        return "OMBRE_HAIR_DYE_SKU_ID".equals(palette.getSkuGuid()) ? TabCategory.OMBRE : TabCategory.ONE_COLOR;
    }

    /**
     * The SKU a camera hair tab shows (CameraHairPanel.switchToSkuSetTab): the unit keeps no SKU per tab, so the
     * unit's current SKU.
     */
    public static com.torletro.youcammakeup.kernelctrl.sku.SkuInfo getSkuInfo(TabCategory category, SkuUnit skuUnit) {
        return skuUnit.getCurrentSkuLocked();
    }

    /** The tab's SKU becomes the unit's SKU (CameraHairPanel.switchToSkuSetTab). */
    public static void applySkuInfo(com.torletro.youcammakeup.kernelctrl.sku.SkuInfo skuInfo, SkuUnit skuUnit) {
        skuUnit.setSku(skuInfo);
    }

    /**
     * The camera hair panel's tab list: the caller sets its layout manager and animator and applies the adapter
     * once the list is laid out, so nothing is left to set up here.
     */
    public static void setupTabRecyclerView(RecyclerView recyclerView, PeltaRelTabCategoryAdapter adapter) {
    }

    /**
     * Whether the camera hair panel shows its colour tabs: the tabs (single colour, ombre, multi colour) are
     * offered for every hair SKU; no rule hides them.
     */
    public static boolean isTabVisible(SkuUnit skuUnit) {
        return true;
    }

    /**
     * The ombre seek bars' values for the unit's current pattern (coverage from its ombre line offset, blend from
     * its ombre range), as createColorSeekBarFlow sets the colour/shine bars; the channel is the caller's.
     */
    public static Completable createMultiColorSeekBarFlow(SkuUnit skuUnit, SeekBarUnit coverageSeekBarUnit, SeekBarUnit blendSeekBarUnit, ChannelUnit.ChannelId channel) {
        // subscribeOn the main thread makes the bars update there whatever thread subscribes. The
        // pattern is read when the Completable runs, not when it is built.
        return Completable.fromAction(() -> {
            YMKPrimitiveData.ItemInfo pattern = skuUnit.getSelectedPattern().getItem();
            coverageSeekBarUnit.setProgress(peltarel.PeltaRelUtilsKt.ombreOffsetToCoverage(pattern.getOmbreLineOffset()));
            blendSeekBarUnit.setProgress(peltarel.PeltaRelUtilsKt.ombreRangeToPercent(pattern.getOmbreRange()));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * After a SKU set was selected (CameraHairPanel.updateSkuSetSelection): the unit's pattern becomes the first
     * pattern of its SKU, or none when it has none. The tab decides nothing more.
     */
    public static void updatePattern(SkuUnit skuUnit, TabCategory category) {
        List<SkuUnit.PatternHolder> patterns = skuUnit.getPatterns();
        if (patterns.isEmpty()) {
            skuUnit.clearPattern();
        } else {
            skuUnit.setCurrentPattern(patterns.get(0));
        }
    }
}
