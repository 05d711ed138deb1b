package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import com.torletro.youcammakeup.unit.WorkUnits;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.AppDatabase;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import pattern.palette.db.PatternPaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuColorState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.rx.RxConsumers;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AsyncTaskCompat;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import w.dialogs.BusyIndicatorDialog;
import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.multilayer.AppSchedulers;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;

/**
 * The panel keeps two edit-state records: the overlay layer holds contour and the highlight layer
 * holds highlight. getItemSubType returns CONTOUR, so wherever getHighlightOrContour is used, this
 * panel reads and writes the contour record.
 */
public class FaceContourPanel extends EditingSessionPanel {

  /**
   * Holds the perfect-style intensities per color type across panel sessions; it is marked
   * initialized only once a first pattern has been applied.
   */
  public static final class PaletteCache {
    /**
     * Only HIGHLIGHT and CONTOUR are ever stored here. The constructor puts both keys in, each
     * with an empty list, so lookups never miss even before setIntensities runs.
     */
    private final Map<PerfectStyleUnit.ContourColorType, List<Integer>> intensities;
    /**
     * Set by markInitialized from applyPatternToStyle and applyPaletteState. Nothing in this class
     * resets it, so once set, later patterns reuse the cached intensities.
     */
    private boolean initialized;

    public PaletteCache() {
      intensities = new EnumMap<>(PerfectStyleUnit.ContourColorType.class);
      intensities.put(PerfectStyleUnit.ContourColorType.HIGHLIGHT, Collections.<Integer>emptyList());
      intensities.put(PerfectStyleUnit.ContourColorType.CONTOUR, Collections.<Integer>emptyList());
    }

    /**
     * Replaces the stored map as a whole instead of merging: a key that is absent from colors
     * becomes an empty list, and does not keep its previous value.
     */
    void setIntensities(Map<PerfectStyleUnit.ContourColorType, List<Integer>> colors) {
      intensities.clear();
      intensities.putAll(copyOf(colors));
    }

    /**
     * Always returns both keys, and a missing list becomes an empty list; lists are copied so
     * callers cannot change the cache.
     */
    static Map<PerfectStyleUnit.ContourColorType, List<Integer>> copyOf(Map<PerfectStyleUnit.ContourColorType, List<Integer>> colors) {
      final Map<PerfectStyleUnit.ContourColorType, List<Integer>> result = new EnumMap<>(PerfectStyleUnit.ContourColorType.class);
      final List<Integer> highlight = colors.get(PerfectStyleUnit.ContourColorType.HIGHLIGHT);
      final List<Integer> contour = colors.get(PerfectStyleUnit.ContourColorType.CONTOUR);
      // Only these two keys are carried over, and any other entry of colors is dropped. Each
      // present list is copied into a new ArrayList, so later changes to the caller's lists do not
      // reach the result.
      result.put(PerfectStyleUnit.ContourColorType.HIGHLIGHT, highlight == null ? Collections.<Integer>emptyList() : new ArrayList<>(highlight));
      result.put(PerfectStyleUnit.ContourColorType.CONTOUR, contour == null ? Collections.<Integer>emptyList() : new ArrayList<>(contour));
      return result;
    }

    Map<PerfectStyleUnit.ContourColorType, List<Integer>> getIntensities() {
      // Hands out a copy, so a caller that changes the returned lists leaves the cached
      // intensities as they are.
      return copyOf(intensities);
    }

    private boolean isInitialized() {
      return initialized;
    }

    private void markInitialized() {
      initialized = true;
    }
  }

  /**
   * Hint state that is saved with the panel states on onPause and reloaded by beauty mode; a
   * Latch can never be cleared, while a Toggle can.
   */
  private static final class ContourFlags implements EditViewActivity.EditMarker {
    /**
     * Set once in consumeHints when the detect hint is shown. While it is set, showHintIfNeeded
     * and shouldRestorePalette no longer ask for the detect hint.
     */
    final Latch detectHintDone = new Latch();
    /**
     * Raised by showHintIfNeeded, or by applyMode when shouldRestorePalette holds, and cleared
     * again by consumeHints when the hint is shown.
     */
    final Toggle detectHintPending = new Toggle();
    /**
     * Set together with showing the detect hint. onPreviewDone clears it and shows the recommend
     * hint once the detect view is no longer visible.
     */
    final Toggle recommendHintPending = new Toggle();
    /**
     * Set only when the SKU has a recommendation. hideRecommendHint clears it and shows the
     * recommend tab tip after the recommend hint has faded out.
     */
    final Toggle recommendTabHintPending = new Toggle();

    static final class Latch {
      private boolean value;

      boolean isSet() {
        return value;
      }

      void set() {
        value = true;
      }
    }

    static final class Toggle {
      private boolean value;

      void set() {
        value = true;
      }

      boolean isSet() {
        return value;
      }

      void clear() {
        value = false;
      }
    }
  }
  /**
   * Tested by fetchPatterns before starting a load and by PatternFetchTask.onSuccess before using
   * the result, so work is dropped when the fragment no longer passes the check.
   */
  private final ActivityUtils.Checker accessChecker
      = AccessChecker.forFragment(this);
  /**
   * Taken from StatusManager's panel cache in loadStatusSession. It must be loaded before
   * applyPatternToStyle or applyPaletteState run, because both read it without a null check.
   */
  private PaletteCache paletteCache;
  /**
   * True when the template's source is DownloadUseUtils.UseTemplate. In that case
   * applyPaletteState takes the template's pattern and palette instead of cached intensities or
   * the first palette.
   */
  private boolean fromTemplate;
  protected SkuItems skuItems;
  public SkuUnit skuUnit;
  /**
   * The SKU for which applyMode last rebuilt the palette adapter. While the current SKU matches
   * it, applyMode skips the background palette load unless the mode forces one.
   */
  private SkuMetadata lastSku;
  private FaceContourPaletteAdapter paletteAdapter;
  private ViewFlipper categoryFlipper;
  private TabSelector featureTabs;
  /**
   * Replaced in loadFlags by the object stored on the activity for this beauty mode, and written
   * back in onPause, so hint progress carries over when the panel is created again.
   */
  private ContourFlags flags = new ContourFlags();
  private RecyclerView patternRecycler;
  private RecyclerView paletteRecycler;
  private FaceContourPatternAdapter patternAdapter;
  private HintUnit hintUnit;
  private View tabContainer;
  private PerfectStyleUnit styleUnit;
  /**
   * Set at the end of applyMode and cleared wherever loading stops: an empty result, a mode
   * without a pattern fetch, or patterns that have been applied.
   */
  private boolean initializing;
  /**
   * Starts true. onTemplatePrepared sets it to the result of isDefaultSelection(); when that is
   * false, the next series change skips selection once and sets the flag back to true.
   */
  private boolean seriesChanged = true;

  private SeekBarUnit highlightSeekBar;
  private SeekBarUnit contourSeekBar;

  private ColorPickerUnit colorPicker;

  private final TabSelector.TabItem patternTab = new TabSelector.PatternTab() {
    @Override
    public void onTabSelected(View view, final int index, boolean selected) {
      onCategorySelected(Category.PATTERN, selected);
    }

  };
  private final TabSelector.TabItem colorTab = new TabSelector.ColorTab() {
    @Override
    public void onTabSelected(View view, final int index, boolean selected) {
      onCategorySelected(Category.COLOR, selected);
    }
  };
  /**
   * The list order must match the Category ordinals (PATTERN 0, COLOR 1), because onHistoryChanged
   * turns featureTabs' selected index back into a Category by position.
   */
  private final List<TabSelector.TabItem> tabListeners = Arrays.asList(patternTab, colorTab);

  /**
   * Looks the recycler up again on each call, because applyMode recreates the palette adapter and
   * the new instance must be attached.
   */
  private void bindPaletteAdapter() {
    paletteRecycler = (RecyclerView) findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.paletteRecyclerView);
    paletteRecycler.setAdapter(paletteAdapter);
  }

  /**
   * Needs patternRecycler to be set already, which onActivityCreated does before the first call.
   * PatternFetchTask calls this again after recreating the adapter.
   */
  private void bindPatternAdapter() {
    patternRecycler.setAdapter(patternAdapter);
  }

  /**
   * Called before each user-driven change (seek bar moves, palette, sub-palette, pattern or none
   * taps, style colour picks, SKU item changes) to end the current apply event session.
   */
  private static void sendApplyEvent() {
    YMKApplyBaseEvent.endSession();
  }

  /**
   * The panel cache is initialised before the face contour cache is read from it, so paletteCache
   * comes from an initialised cache.
   */
  private void loadStatusSession() {
    StatusManager.getInstance().getPanelCache().init();
    paletteCache = StatusManager.getInstance().getPanelCache().getFaceContourCache();
  }

  private void loadFlags() {
    // Reuses the object stored in onPause for this beauty mode. The cast assumes that whatever is
    // stored under FACE_CONTOUR is a ContourFlags, and a fresh instance is used when nothing is
    // stored.
    flags = getEditViewActivity().getModeHandler(getBeautyMode()) != null ? (ContourFlags) getEditViewActivity().getModeHandler(getBeautyMode()) : new ContourFlags();
  }

  @Override
  public BeautyMode getBeautyMode() {
    return BeautyMode.FACE_CONTOUR;
  }

  @Override
  public ItemSubType getItemSubType() {
    return ItemSubType.CONTOUR;
  }

  @Override
  public Completable createPanelHandler(MakeupItemId template) {
    // restoreSkuState emits one Boolean, restore, first; onTemplatePrepared runs only after that,
    // so skuItems already reflect the template when the init mode is chosen.
    return restoreSkuState(skuItems).flatMapCompletable(restore -> onTemplatePrepared(template, restore));
  }

  /**
   * Chooses how to load a template. When the records are not a default selection, the current
   * records stay and items load without being selected. Otherwise the template SKU is saved into
   * the records and loaded with BUILD_IMAGE when restore is true, RESTORE_SKU_EXPIRED when the
   * saved palette is no longer listed, and RESTORE otherwise.
   */
  private CompletableSource onTemplatePrepared(MakeupItemId template, Boolean restore) throws Exception {
    fromTemplate = template.getSource() instanceof DownloadUseUtils.UseTemplate;
    // colorPicker and skuItems are created in onActivityCreated, so this handler has to run after
    // it.
    colorPicker.setSkuId(skuItems.getSkuMetadata().getGuid());
    // For colour picker arguments, the selected palette's colours load on the background scheduler
    // and are pushed into the sub-palette row on the main thread. addDisposable tracks the
    // subscription.
    if (template.getSource() instanceof ColorPickerUnit.ColorPickerArgs) {
      final YMKPrimitiveData.Palette palette = skuItems.getSelectedPalette().getData();
      addDisposable(
          PanelDataCenter
              .getPaletteColorsAsync(palette)
              .subscribeOn(AppSchedulers.BACKGROUND)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(lv -> updateSubPaletteItems(palette, lv))
      );
    }

    // Decides between keeping the current state and re-saving the records from the template's SKU.
    seriesChanged = isDefaultSelection();

    // Non-default records: skuItems are reset to defaults, the tab title is restored, items load
    // with DONT_SELECT_ITEMS, and skuItems' selection is cleared afterwards. Because seriesChanged
    // is now false, the next series change also skips selection once.
    if (!seriesChanged) {
      skuItems.reset(false, SkuItems.ResetType.DEFAULT);
      restoreState();
      applyMode(InitMode.DONT_SELECT_ITEMS);
      skuItems.clearSelection();
    } else {
      // saveMakeupState runs before restoreState and applyMode, so the rebuilt records carry the
      // template's SKU metadata before anything reads them.
      saveMakeupState(skuItems.getSkuMetadata());
      restoreState();
      applyMode(restore ? InitMode.BUILD_IMAGE : isSkuExpired() ? InitMode.RESTORE_SKU_EXPIRED : InitMode.RESTORE);
    }
    refreshSkuPanel(skuItems);
    // The seek bar container is made visible whichever branch was taken.
    findView(
        com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.seekBarContainer).setVisibility(View.VISIBLE);
    return Completable.complete();
  }

  private void updateSubPaletteItems(YMKPrimitiveData.Palette palette, List lv) throws Exception {
    paletteAdapter.updateSubPaletteColors(lv, palette.getGuid());
  }

  @Override
  public void onImageStateChanged(ImageStateChangedEvent event) {
    super.onImageStateChanged(event);
    SessionState state = event.getSessionState();
    // Only history changes that carry a session state restore the SKU selection; every other image
    // event stops after the superclass has handled it.
    if (!event.isHistoryChange() || state == null) {
      return;
    }
    // onHistoryChanged runs only after skuItems have been restored from the session state. Restore
    // errors go to the empty consumer, so a failed restore leaves the panel as it was.
    addDisposable(skuItems.restore(state, getItemSubType()).subscribe(() -> onHistoryChanged(), Functions.emptyConsumer()));
  }

  private void onHistoryChanged() throws Exception {
    applyMode(InitMode.HISTORY_CHANGE);
    // Runs tab selection again without the hover path, so the flipper and the scroll position
    // match the restored selection. It needs featureTabs to have a selected index of 0 or 1.
    onCategorySelected(Category.values()[featureTabs.getSelectedIndex()], false);
    refreshSkuPanel(skuItems);
  }

  private boolean isDefaultSelection() {
    final AbstractMakeupState.OverlayLayer contour = getContourState();
    final AbstractMakeupState.OverlayLayer highlight = getHighlightState();
    // Counts as the default when neither record has a palette, both share a palette and pattern,
    // or the palette has one color. With one color index it is default only if the first pattern
    // at this sub type's position matches the record.
    if (TextUtils.isEmpty(contour.getPaletteGuid()) && TextUtils.isEmpty(highlight.getPaletteGuid())) {
      return true;
    } else if (isSameContourAndHighlight() && skuItems.getSelectedPalette() != SkuItems.SkuColorItem.NONE) {
      return true;
    } else if (skuItems.getSelectedPalette().getData().getColorCount() == 1)
    {
      return true;
    } else {
      if (skuItems.getSelectedPalette().getColorIndices().size() == 1)
      {
        // getItemSubType is CONTOUR in this panel, so the CONTOUR pattern position and the contour
        // record are the ones compared.
        int position = (getItemSubType() == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT
            : TemplateConsts.PatternPosition.CONTOUR).getPosition();
        // Template names are asked for with the selected palette, its sub-palette and this single
        // position; only the first name returned is compared with the record's pattern.
        List<String> patterns = PanelDataCenter.getTemplateNames(skuItems.getSelectedPalette().getGuid(),
            skuItems.getSelectedPalette().getSubPaletteGuid(), Collections.singletonList(position), null);
        AbstractMakeupState.OverlayLayer h = getItemSubType() == ItemSubType.HIGHLIGHT ? highlight : contour;
        return !CollectionUtils.isCollectionEmpty(patterns) && patterns.get(0).equals(h.getPatternGuid());
      }
    }
    return false;
  }

  /**
   * Expired means the saved palette no longer appears among the SKU's palettes; an empty palette
   * guid never counts as expired.
   */
  private boolean isSkuExpired() {
    final AbstractMakeupState.MakeupLayer h = getHighlightOrContour();
    if (h != null && !TextUtils.isEmpty(h.getPaletteGuid())) {
      final String id = h.getPaletteGuid();
      // A linear scan by guid over skuItems' palettes. If the palette list is empty, any non-empty
      // saved guid counts as expired.
      for (final SkuItems.SkuColorItem p : skuItems.getPalettes()) {
        if (id.equals(p.getGuid())) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.panel_face_contour, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // patternRecycler must be set before initPatternAdapter and bindPatternAdapter, which both use
    // it.
    patternRecycler = (RecyclerView) findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.patternRecyclerView);

    // The session cache and the flags are loaded before any step that can read paletteCache or
    // flags.
    loadStatusSession();
    loadFlags();

    initTabContainer();
    // The seek bars are created before initSkuItems, because the SkuItems builder registers them
    // by index (0 highlight, 1 contour).
    initSeekBars();
    initSkuItems();
    // Both adapters must exist before initColorPicker, because setColorPickerColors reaches
    // buildColors, which reads both adapters' selected positions.
    initPaletteAdapter();
    bindPaletteAdapter();
    initPatternAdapter();
    bindPatternAdapter();
    initPerfectStyleUnit();
    initDetectHint();
    ensureEditState();
    // The colour picker comes last: it needs the seek bars, both adapters and the contour record,
    // which ensureEditState has just made sure exists.
    initColorPicker();
  }

  @Override
  public void onPause() {
    // flags is stored under this beauty mode before the superclass pauses, so loadFlags can pick
    // it up when the panel is created again.
    getEditViewActivity().setModeHandler(getBeautyMode(), flags);
    super.onPause();
  }

  /**
   * Reloads the cache and the flags, then requests an image buffer build with noFace set. The
   * callbacks only log, so no panel state depends on how the build turns out.
   */
  public void refreshState() {
    Log.i("FaceContourPanel", "initRecommendationAndFlags");
    loadStatusSession();
    loadFlags();

    startImageBuffer(true, new ResultCallback<BeautifierTaskInfo>() {
      @Override
      public void onSuccess(BeautifierTaskInfo syncBufferInfo) {
        Log.i("FaceContourPanel", "initImageBuffer succeed");
      }

      @Override
      public void onFailure(Throwable t) {
        Log.e("FaceContourPanel", "initImageBuffer error", t);
      }

      @Override
      public void onComplete() {
        Log.i("FaceContourPanel", "initImageBuffer finish");
      }
    });

  }

  private void initColorPicker() {
    final ColorPickerUnit.EditCompareHandler compareHandler
        = new ColorPickerUnit.EditCompareHandler(this);
    // The picker actions extend ColorPickerActions.NoOp, so only the overrides below react. The
    // anonymous class also keeps helper methods that resetAdjustment and hideSwatches use.
    colorPicker = ColorPickerUnit.create(this, new ColorPickerActions.NoOp() {
      @Override
      public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
        // Colours are written back only when the picker returns exactly one colour per palette
        // colour index. In every case the seek bars and the preview are refreshed afterwards.
        SkuItems.SkuColorItem item = skuItems.getSelectedPalette();
        if (!CollectionUtils.isCollectionEmpty(item.getColorIndices())
            && item.getColorIndices().size() == colors.size()) {
          List<YMKPrimitiveData.MakeupColor> allColors = item.getData().getColors();
          // When the palette data carries no colours, the stored palette colours are used as the
          // full slot list.
          if (CollectionUtils.isCollectionEmpty(allColors)) {
            allColors
                = new ArrayList<>(PanelDataCenter.getPaletteColors(item.getData()));
          }
          // Both sub types share one color index: build one color set per intensity.
          if (item.getColorIndices().size() == 2
              && item.getColorIndices().get(0).equals(item.getColorIndices().get(1))) {
            // Example: indexes [2,2] and intensities [60,40]. The picked colour replaces slot 2
            // once, then two full copies are built, with slot 2 at 60 in the first and at 40 in
            // the second; when the sub type resolves to HIGHLIGHT_CONTOUR these go to highlight
            // and contour.
            int index = colorPicker.getSelectedIndex();
            List<List<YMKPrimitiveData.MakeupColor>> splitColors
                = new ArrayList<>();
            allColors.set(item.getColorIndices().get(index), colors.get(index));
            for (int i = 0; i < item.getData().getColorIntensities().size(); i++) {
              List<YMKPrimitiveData.MakeupColor> localTypeColor
                  = new ArrayList<>();
              for (YMKPrimitiveData.MakeupColor c : allColors) {
                localTypeColor.add(new YMKPrimitiveData.MakeupColor(c));
              }
              localTypeColor.get(item.getColorIndices().get(i))
                  .setIntensity(item.getData().getColorIntensities().get(i));
              splitColors.add(localTypeColor);
            }
            persistSplitColors(splitColors);
          } else {
            for (int i = 0; i < colors.size(); i++) {
              // The picker colors map one to one onto the palette slots listed in the color
              // indexes; the size check above guarantees they line up.
              allColors.set(item.getColorIndices().get(i), colors.get(i));
            }
            // restoreColors copies the full slot list into the record or records chosen by
            // resolveSubType.
            restoreColors(allColors);
          }
        }
        // The seek bars are synced before the sub-palette row and the preview, so the bars show
        // the intensities that were just written.
        updateSeekBarValues();
        if (paletteAdapter.isSubPaletteShown()) {
          paletteAdapter.updateSubPaletteColors(item.getData().getColors(),
              item.getData().getGuid());
        }
        // noFace and leftData are both true, so the preview is rebuilt with history in the
        // request.
        updatePreview(true, true);
      }

      @Override
      public Completable beginPreview() {
        // Remembers the picked colour in ColorSelectionCache under SKU, palette and palette slot.
        // selected indexes the picker swatch and index is the palette slot it maps to; the colour
        // itself is taken from the current record colours at the swatch position.
        final SkuItems.SkuColorItem item = skuItems.getSelectedPalette();
        final int selected = colorPicker.getSelectedIndex();
        final int index = item.getColorIndices().get(selected);
        ColorSelectionCache.getInstance()
            .addColor(item.getSkuGuid(), item.getGuid(),
                index,
                getCurrentColors().get(selected));
        return buildApplyChain();
      }

      @Override
      public void selectSwatch(int visibility) {
        // A visible value first snapshots the current colours as a palette bundle; any other value
        // redraws the palette row.
        if (visibility == View.VISIBLE) {
          onShow();
        } else {
          onHide();
        }
      }

      public void onShow() {
        saveColorSet();
      }

      public void onHide() {
        paletteAdapter.refreshItems();
      }

      @Override
      public void resetAdjustment() {
        // Undoes picker edits. The colours currently shown for this palette and pattern are
        // removed from ColorSelectionCache, applied and saved again, then every stored bundle for
        // the palette is written back through PanelDataCenter and the group is removed. The busy
        // indicator closes in doFinally whether this succeeds or fails.
        final SkuItems.SkuColorItem item = skuItems.getSelectedPalette();
        final SkuItems.SkuItem pattern = skuItems.getSelectedPattern();
        final List<YMKPrimitiveData.MakeupColor> colors
            = buildColors(buildColorSelection().getHighlight(), buildColorSelection().getOverlayLayer());
        final BusyIndicatorHandle busy = showBusyIndicator();
        for (int i = 0; i < colors.size(); i++) {
          final int j = item.getColorIndices().get(i);
          ColorSelectionCache.getInstance()
              .removeColor(item.getSkuGuid(), item.getGuid(), j,
              colors.get(i));
        }
        // Completable.defer delays each step until subscription, so applyColors finishes before
        // loadColors reads the holder, and removeColors runs only after both have completed.
        // Errors go to ErrorHandler.DEFAULT.
        addDisposable(Completable.defer((Callable<CompletableSource>) () -> applyColors(colors, item, pattern))
            .andThen(Completable.defer((Callable<CompletableSource>) () -> loadColors(item)))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busy::close)
            .subscribe(() -> removeColors(item), ErrorHandler.DEFAULT));
      }

      private CompletableSource applyColors(
          List<YMKPrimitiveData.MakeupColor> colors,
          SkuItems.SkuColorItem item,
          SkuItems.SkuItem pattern) throws Exception {
        // An empty colour list skips the apply and completes at once. Otherwise persistColors runs
        // on the main thread after the save chain completes.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
          setColorPickerColors(colors);
          return buildApplyChain()
              .observeOn(AndroidSchedulers.mainThread())
              .andThen(Completable.fromRunnable((Runnable)
                  () -> persistColors(colors, item, pattern)));
        }
        return Completable.complete();
      }

      private void persistColors(List<YMKPrimitiveData.MakeupColor> colors,
          SkuItems.SkuColorItem item, SkuItems.SkuItem pattern) {
        // Sends the colours through setMakeupColors above, then drops the cached bundle for this
        // palette, pattern and sub-palette.
        setMakeupColors(colors);
        ColorPaletteHolder.getInstance()
            .removePaletteForKey(item.getGuid(), pattern.getGuid(), item.getSubPaletteGuid());
      }

      private CompletableSource loadColors(SkuItems.SkuColorItem item) throws Exception {
        // Each bundle stored for the palette and sub-palette becomes one colour update.
        // flatMapCompletable completes when all of them have, and completes at once when there are
        // none.
        return Observable.fromIterable(
            ColorPaletteHolder.getInstance().listPalettes(item.getGuid(), item.getSubPaletteGuid()))
            .flatMapCompletable(bundle -> toPanelData(bundle));
      }

      private CompletableSource toPanelData(
          ColorPaletteHolder.Palette bundleEntity)
          throws Exception {
        // The major and minor ids are the palette and pattern guids under which saveColorSet
        // stored the bundle.
        return PanelDataCenter.updatePaletteColorsAsync(
            bundleEntity.getMajorId(),
            bundleEntity.getMinorId(),
            PanelDataCenter.toColorIntegers(bundleEntity.getColors()));
      }

      private void removeColors(SkuItems.SkuColorItem item) throws Exception {
        ColorPaletteHolder.getInstance()
            .removeGroup(item.getGuid(), item.getSubPaletteGuid());
      }

      @Override
      public void showSwatches() {
        // Shows the compare view with a selection built from the stored bundle colours and the
        // colours that selection yields. buildColorSelection runs three times here, each call
        // building a new copy.
        compareHandler.showWithColors(colorPicker, buildColorSelection(),
            buildColors(buildColorSelection().getHighlight(), buildColorSelection().getOverlayLayer()));
      }

      @Override
      public void undo() {
        compareHandler.hide(colorPicker);
      }

      @Override
      public void hideSwatches() {
        // Opens the camera with the current SKU, palette, pattern, sub-palette and sub type as
        // extras. The casts assume that a palette item and a pattern item are selected in the
        // adapters.
        final YMKPrimitiveData.Palette palette
            = ((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getData();
        final YMKPrimitiveData.Pattern pattern
            = patternAdapter.getSelectedItem().getPattern().getSkuItem().getPattern();

        startActivity(
            new Intent(getContext(), CameraActivity.class)
                .putExtra(getResources().getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.BACK_TARGET_FINISH), true)
                .putExtra("SkuType", getBeautyMode().getFeatureType()
                    .toString())
                .putExtra("SkuGuid", skuItems.getSkuMetadata().getGuid())
                .putExtra("SkuItemGuid", palette.getGuid())
                .putExtra("PatternGuid", pattern.getGuid())
                .putExtra("PaletteGuid", palette.getGuid())
                .putExtra("subPalette", skuItems.getSelectedPalette().getSubPaletteGuid())
                .putExtra("subType", getItemSubType().getId())
                .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
      }

      Completable buildApplyChain() {
        // When the style unit is visible it gets the picker colours and the active swatch index,
        // so both views show the same colours.
        if (styleUnit.isVisible()) {
          final List<YMKPrimitiveData.MakeupColor> ycs = colorPicker.getColors();
          styleUnit.setActiveColorIndex(colorPicker.getSelectedIndex());
          styleUnit.setMakeupColors(ycs);
        }
        if (paletteAdapter.needsUpdate(
            paletteAdapter.getSelectedPosition())) {
          paletteAdapter
              .refreshItem(paletteAdapter.getSelectedPosition());
        }
        List<YMKPrimitiveData.MakeupColor> newColors = colorPicker.getColors();
        List<Integer> subTypes = skuItems.getSelectedPalette().getColorIndices();
        YMKPrimitiveData.Palette pick = skuItems.getSelectedPalette().getData();
        YMKPrimitiveData.Pattern pattern
            = PanelDataCenter.findPattern(
            getHighlightOrContour().getPatternGuid());
        // Without colour indexes, the picker colours replace the palette's colours one to one.
        if (CollectionUtils.isCollectionEmpty(subTypes)) {
          pick.setColors(newColors);
        } else {
          // Starts from the palette's default colors so that slots not covered by the picker keep
          // their defaults.
          List<YMKPrimitiveData.MakeupColor> ncs
              = new ArrayList<YMKPrimitiveData.MakeupColor>(PanelDataCenter.getPaletteColors(pick));
          // Example: indexes [0,1] with picker colours [A,B] put A in slot 0 and B in slot 1. With
          // indexes [1,1] and swatch 0 selected, B is written last in this loop, and the second
          // write below leaves A in slot 1.
          for (int i = 0; i < newColors.size(); i++) {
            ncs.set(subTypes.get(i), newColors.get(i));
          }
          final int subType = colorPicker.getSelectedIndex();
          // Written a second time so the selected sub type's color wins when two entries map to
          // the same slot.
          ncs.set(subTypes.get(subType), newColors.get(subType));
          pick.setColors(ncs);
          pick.setColorIndexes(subTypes);

          // One intensity per picker colour, in picker order, not one per palette slot.
          List<Integer> stacks = new ArrayList<>();
          for (YMKPrimitiveData.MakeupColor nc : newColors) {
            stacks.add(nc.getIntensity());
          }
          pick.setColorIntensities(stacks);
        }

        // The save uses the palette data changed above and the contour record's pattern, found by
        // guid, under the current look guid.
        return PanelDataCenter
            .saveMakeupColorsCompletable(skuItems.getSelectedPalette().getData(), pattern, getDataEditState().getLookGuid(), getBeautyMode());
      }

      // Puts color at the record's colour index in a copy of its colours and stores the copy back.
      // A record with no colours gets an empty copy stored.
      private void setColorAt(AbstractMakeupState.OverlayLayer record,
          YMKPrimitiveData.MakeupColor color) {
        List<YMKPrimitiveData.MakeupColor> otherColors = new ArrayList<YMKPrimitiveData.MakeupColor>(
            record.getColors());
        for (int j = 0; j < otherColors.size(); j++) {
          otherColors.set(record.getColorIndex(), color);
        }
        record.setColors(otherColors);
      }

      MakeupState buildColorSelection() {
        // Starts from a copy of the edit state and replaces its highlight and/or contour record
        // with the colours stored in ColorPaletteHolder for this palette, pattern and sub-palette.
        // With nothing stored, the copy is returned as it is.
        final YMKPrimitiveData.Palette item = skuItems.getSelectedPalette().getData();
        final YMKPrimitiveData.Pattern pattern = skuItems.getSelectedPattern().getPattern();
        MakeupState selectedColorSet
            = new MakeupState(getDataEditState());
        List<YMKPrimitiveData.MakeupColor> colors =
            ColorPaletteHolder.getInstance()
                .getMakeupColorsForKey(item.getGuid(), pattern.getGuid(), skuItems.getSelectedPalette().getSubPaletteGuid());
        if (!CollectionUtils.isCollectionEmpty(colors)) {
          // A single stored color updates only this panel's record; two or more stored colors
          // update highlight from the first and contour from the second.
          if (colors.size() < 2) {
            // The records set on the copy are the live edit-state records, so setColorAt also
            // writes the stored colours into the edit state itself.
            final AbstractMakeupState.OverlayLayer record
                = getHighlightOrContour();
            setColorAt(record, colors.get(0));
            if (getItemSubType() == ItemSubType.HIGHLIGHT) {
              selectedColorSet.setHighlight(record);
            } else {
              selectedColorSet.setOverlayLayer(record);
            }
          } else {
            final AbstractMakeupState.OverlayLayer record1
                = getHighlightState();
            final AbstractMakeupState.OverlayLayer record2
                = getContourState();

            setColorAt(record1, colors.get(0));
            setColorAt(record2, colors.get(1));
            selectedColorSet.setHighlight(record1);
            selectedColorSet.setOverlayLayer(record2);
          }
        }
        return selectedColorSet;
      }

      // Stores the current colours in ColorPaletteHolder only when no bundle exists yet for this
      // palette, pattern and sub-palette; an existing bundle is kept. resetAdjustment later writes
      // these bundles back.
      void saveColorSet() {
        final AbstractMakeupState.OverlayLayer record = getHighlightOrContour();
        if (record == null) {
          return;
        }
        if (!ColorPaletteHolder.getInstance()
            .hasPaletteForKey(record.getPaletteGuid(),
                record.getPatternGuid(),
                skuItems.getSelectedPalette().getSubPaletteGuid())) {
          // getFirstPalette is keyed only by palette and sub-palette, not by pattern.
          final ColorPaletteHolder.Palette oldBundle = ColorPaletteHolder.getInstance()
              .getFirstPalette(record.getPaletteGuid(), skuItems.getSelectedPalette().getSubPaletteGuid());
          final ImmutableList.Builder<YMKPrimitiveData.MakeupColor> stacks
              = ImmutableList.builder();
          // Reuses the old bundle's hues but takes the current intensities, provided the color
          // counts match; otherwise the current colors are stored as they are.
          if (oldBundle != null
              && oldBundle.getColors().size() == getCurrentColors().size()) {
            // Example: old bundle colours [A,B] with current intensities [70,30] store A at 70 and
            // B at 30.
            for (int i = 0; i < oldBundle.getColors().size(); i++) {
              YMKPrimitiveData.MakeupColor stack
                  = new YMKPrimitiveData.MakeupColor(oldBundle.getColors().get(i));
              stack.setIntensity(getCurrentColors().get(i).getIntensity());
              stacks.add(stack);
            }
          } else {
            stacks.addAll(getCurrentColors());
          }
          ColorPaletteHolder.Palette newBundle =
              new ColorPaletteHolder.Palette.PaletteBuilder()
                  .setBeautyMode(getBeautyMode())
                  .setMajorId(record.getPaletteGuid())
                  .setMinorId(record.getPatternGuid())
                  .setName(skuItems.getSelectedPalette().getSubPaletteGuid())
                  .setColors(stacks.build())
                  .build();
          ColorPaletteHolder.getInstance()
              .savePalette(newBundle);
        }
      }
        });
    // The seek bars are handed to the picker after it is created, then the picker is seeded with
    // the current record colours.
    colorPicker.setSeekBars(highlightSeekBar, contourSeekBar);
    colorPicker.setCompareEnabled(true);
    setColorPickerColors(getCurrentColors());
  }

  private List<YMKPrimitiveData.MakeupColor> getCurrentColors() {
    // Highlight is passed first, so colours come out in highlight-then-contour order.
    return buildColors(getHighlightState(), getContourState());
  }

  private List<YMKPrimitiveData.MakeupColor> buildColors(AbstractMakeupState.OverlayLayer highlight, AbstractMakeupState.OverlayLayer contour) {
    // Yields at most two colours, highlight first, each only when that record's palette and
    // pattern equal the selected adapter items. Without a real selection it falls back to the full
    // colour list of this panel's record.
    List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
    // Position 0 in both adapters is the "none" entry, so real selections start at 1.
    if (paletteAdapter.getSelectedPosition() > 0 && patternAdapter.getSelectedPosition() > 0) {
      final SkuItems.SkuColorItem item
          = ((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem();
      final SkuItems.SkuItem pattern
          = patternAdapter.getSelectedItem().getPattern().getSkuItem();
      if (!TextUtils.isEmpty(highlight.getPaletteGuid())
          && !TextUtils.isEmpty(highlight.getPatternGuid())
          && highlight.getPaletteGuid().equals(item.getGuid())
          && highlight.getPatternGuid().equals(pattern.getGuid())) {
        // Expects the record's colour index to lie within its colour list.
        colors.add(highlight.getColors().get(highlight.getColorIndex()));
      }
      if (!TextUtils.isEmpty(contour.getPaletteGuid())
          && !TextUtils.isEmpty(contour.getPatternGuid())
          && contour.getPaletteGuid().equals(item.getGuid())
          && contour.getPatternGuid().equals(pattern.getGuid())) {
        colors.add(contour.getColors().get(contour.getColorIndex()));
      }
    } else {
      colors = getHighlightOrContour().getColors();
    }
    return colors;
  }

  private void setColorPickerColors(List<YMKPrimitiveData.MakeupColor> colors) {
    // Apply is turned off when there is nothing to show or when the contour record's colour state
    // is FIXED; the picker then keeps the colours it already had.
    if (CollectionUtils.isCollectionEmpty(colors)
        || getHighlightOrContour().getColorState()
        == SkuColorState.FIXED) {
      colorPicker.setApplyEnabled(false);
    } else {
      colorPicker.setColors(colors);
      colorPicker.setApplyEnabled(true);
      // Keeps the picker index within range when the new color list is shorter than the old one.
      if (colorPicker.getSelectedIndex() >= colors.size()) {
        colorPicker.selectSwatch(0);
      }
    }
  }

  /**
   * Returns 50 when there are no colors or the record's color index is -1 or out of range.
   */
  public static int getIntensity(AbstractMakeupState.OverlayLayer record, List<YMKPrimitiveData.MakeupColor> colors) {
    // Example: colour index 1 with three colours returns the second colour's intensity, while
    // index 3 with three colours returns 50.
    int light = 50;
    if (!CollectionUtils.isCollectionEmpty(colors)) {
      final int index = record.getColorIndex();
      if (index != -1 && index < colors.size()) {
        light = colors.get(index).getIntensity();
      }
    }
    return light;
  }

  private void initSeekBars() {
    // Highlight bar. A user move writes the intensity into the highlight record's colour at its
    // colour index, using a copied list that is stored back. Moves not made by the user only log.
    highlightSeekBar = new SeekBarUnit.SeekBarUnit1(getView()) {
      @Override
      public void onProgressApplied(int progress, boolean fromUser,
          boolean isTracking) {
        Log.d("FaceContourPanel",
            "[onProgressChanged] progress:" + progress
                + " fromUser:" + fromUser + " isTracking:"
                + isTracking);
        if (fromUser) {
          sendApplyEvent();
          final AbstractMakeupState.OverlayLayer record = getHighlightState();
          List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<YMKPrimitiveData.MakeupColor>(record.getColors());
          if (!CollectionUtils.isCollectionEmpty(colors)) {
            // A colour index of -1 leaves every intensity as it was, but the copied list is still
            // stored back.
            if (record.getColorIndex() > -1) {
              colors.get(record.getColorIndex()).setIntensity(progress);
            }
            record.setColors(colors);
          }

          if (skuItems.isPerfectStyle()) {
            styleUnit.updateActiveColors(getSelectedColors());
          }
          // While the thumb is tracking, the preview updates without history; the final value,
          // with isTracking false, adds history.
          updatePreview(false, !isTracking);
        }
      }
    };
    highlightSeekBar
        .setTitle(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_face_highlight);
    highlightSeekBar.setStopAction(WorkUnits.fromEditContext(this)
        .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());

    // Contour bar: the same flow as the highlight bar, but on the contour record.
    contourSeekBar = new SeekBarUnit.SeekBarUnit2(getView()) {
      @Override
      public void onProgressApplied(int progress, boolean fromUser,
          boolean isTracking) {
        Log.d("FaceContourPanel",
            "[onProgressChanged] progress:" + progress
                + " fromUser:" + fromUser + " isTracking:"
                + isTracking);
        if (fromUser) {
          sendApplyEvent();
          final AbstractMakeupState.OverlayLayer record = getContourState();
          List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<YMKPrimitiveData.MakeupColor>(record.getColors());
          if (!CollectionUtils.isCollectionEmpty(colors)) {
            if (record.getColorIndex() > -1) {
              colors.get(record.getColorIndex()).setIntensity(progress);
            }
            record.setColors(colors);
          }

          if (skuItems.isPerfectStyle()) {
            styleUnit.updateActiveColors(getSelectedColors());
          }
          updatePreview(false, !isTracking);
        }
      }
    };
    contourSeekBar
        .setTitle(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_contour_face);
    contourSeekBar.setStopAction(WorkUnits.fromEditContext(this)
        .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
  }

  /**
   * In perfect-style mode the style unit decides; otherwise a palette adapter position above 0,
   * past the none entry, counts as a selection.
   */
  private boolean hasPaletteSelection() {
    if (skuItems.isPerfectStyle()) {
      return styleUnit.hasActivePalette();
    }
    return paletteAdapter != null
        && paletteAdapter.getSelectedPosition() > 0;
  }

  private void updateSeekBarValues() {
    if (!hasPaletteSelection()) {
      return;
    }
    // Only bars whose record holds a palette get a new value; any other bar keeps its current
    // progress.
    final AbstractMakeupState.OverlayLayer highlight = getHighlightState();
    final AbstractMakeupState.OverlayLayer contour = getContourState();
    ItemSubType subType = resolveSubType(skuItems);
    if (skuItems.isPerfectStyle()) {
      if (styleUnit.getVisibleSubType() != null) {
        subType = styleUnit.getVisibleSubType();
      }
    }
    // Example: sub type HIGHLIGHT_CONTOUR with only the contour palette set updates neither bar,
    // because this branch needs both palettes and the CONTOUR branch needs sub type CONTOUR.
    if (subType == ItemSubType.HIGHLIGHT_CONTOUR
        && !TextUtils.isEmpty(highlight.getPaletteGuid())
        && !TextUtils.isEmpty(contour.getPaletteGuid())) {
      highlightSeekBar
          .setProgress(getIntensity(highlight, highlight.getColors()));
      contourSeekBar
          .setProgress(getIntensity(contour, contour.getColors()));
    } else if (subType == ItemSubType.HIGHLIGHT
        && !TextUtils.isEmpty(highlight.getPaletteGuid())) {
      highlightSeekBar
          .setProgress(getIntensity(highlight, highlight.getColors()));
    } else if (subType == ItemSubType.CONTOUR
        && !TextUtils.isEmpty(contour.getPaletteGuid())) {
      contourSeekBar
          .setProgress(getIntensity(contour, contour.getColors()));
    }
  }

  @Override
  public void onSectionToggled(SkuItems items, int startReason) {
    // The superclass handles the toggle first; only the manual button's visibility and the hint
    // unit are changed here.
    super.onSectionToggled(items, startReason);

    // startReason 0 hides the manual edit button but keeps its layout space.
    int visibility = startReason == 0 ? View.INVISIBLE : View.VISIBLE;
        ViewGroupHelper
            .fromView(getView(), com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.editingManualButton)
            .setVisibility(visibility);
    // The hint unit is refreshed with the new items after the button visibility has been set.
    hintUnit.update(items);
  }

  enum Category {
    /**
     * The ordinals double as tab indexes and as ViewFlipper child indexes: PATTERN 0, COLOR 1.
     */
    PATTERN,
    COLOR,
  }

  private void initTabContainer() {
    categoryFlipper = (ViewFlipper) findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.categoryFlipper);
    categoryFlipper.setInAnimation(ViewAnimationUtils.fadeInAnimation());
    categoryFlipper.setOutAnimation(ViewAnimationUtils.fadeOutAnimation());
    tabContainer = findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.tabContainerView);
    // The tabs come from tabListeners, and bindClickListeners has to follow so that taps reach
    // onCategorySelected.
    featureTabs = new TabSelector(getView()) {
      @Override
      public List<TabSelector.TabItem> getTabs() {
        return FaceContourPanel.this.tabListeners;
      }
    };
    featureTabs.bindClickListeners();
  }

  private void setTabContainerVisibility(int visibility) {
    tabContainer.setVisibility(visibility);
  }

  /**
   * Builds SKU items for the patterns that the pattern-palette table links to this palette under
   * the current SKU guid. When no rows exist, it falls back to all of the SKU's patterns.
   */
  private List<SkuItems.SkuItem> fetchPatternItems(YMKPrimitiveData.Palette palette) {
    List<SkuItems.SkuItem> patterns = new ArrayList<>();
    final List<String> patternIds = new ArrayList<>(
        PatternPaletteInfoDao
            .getPatternGuids(AppDatabase.get(), palette.getGuid(), (String) null));
    if (!CollectionUtils.isCollectionEmpty(patternIds)) {
      for (String id : patternIds) {
        patterns
            .add(new SkuItems.SkuItem(skuItems.getSkuGuid(), id));
      }
    }
    if (patterns.isEmpty()) {
      patterns = skuItems.getPatterns();
    }
    return patterns;
  }

  private void restoreDefaultItems() {
    // Takes the first real palette and pattern (adapter position 1, past the none entry), or the
    // SKU's first ones when an adapter holds only none. They are used only for the colour tab's
    // title; no selection changes.
    final YMKPrimitiveData.Palette palette
        = paletteAdapter.getItemCount() > 1
        ? ((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getItem(1)).getSkuColorItem().getData()
        : firstOrDefault(skuItems.getPalettes(), YMKPrimitiveData.Palette.NONE);
    final YMKPrimitiveData.Pattern pattern
        = patternAdapter.getItemCount() > 1
        ? patternAdapter.getItem(1).getPattern().getSkuItem().getPattern()
        : skuItems.isPerfectStyle()
        ? firstOrDefault(skuItems.getPatterns(), YMKPrimitiveData.Pattern.NONE)
        : firstOrDefault(fetchPatternItems(palette), YMKPrimitiveData.Pattern.NONE);
    updateCategoryTitle(pattern, palette);
  }

  /** The first pattern item's pattern, or the default when there is none. */
  private static YMKPrimitiveData.Pattern firstOrDefault(List<SkuItems.SkuItem> items, YMKPrimitiveData.Pattern defaultValue) {
    return items.isEmpty() ? defaultValue : items.get(0).getPattern();
  }

  private static <V, IH extends SkuItems.ItemHolder<V>> V firstOrDefault(
      List<IH> allValues,
      V defaultValue) {
    // The generic overload for item holders: returns the first holder's data, or defaultValue when
    // the list is empty.
    return allValues.isEmpty()
        ? defaultValue
        : allValues.get(0).getData()
        ;
  }

  private void updateCategoryTitle(YMKPrimitiveData.Pattern pattern, YMKPrimitiveData.Palette palette) {
    // A single-colour palette names the colour tab after its pattern's first mask: contour when
    // that mask's position is CONTOUR, highlight otherwise, including when there are no masks.
    // Multi-colour palettes use the generic colour label.
    final boolean singleColor = palette.getColorCount() == 1;
    int categoryLabelId;
    if (singleColor) {
      final List<YMKPrimitiveData.Mask> masks = PanelDataCenter
          .getMasks(pattern.getGuid());
      YMKPrimitiveData.Mask.Position position = masks.isEmpty()
          ? YMKPrimitiveData.Mask.Position.NONE
          : masks.get(0).getPosition();
      categoryLabelId
          = position == YMKPrimitiveData.Mask.Position.CONTOUR
          ? com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.face_contour_category_contour
          : com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.face_contour_category_highlight;
    } else {
      categoryLabelId = com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.face_contour_category_color;
    }

    // Update category title
    final View child = featureTabs.findTabView(colorTab);
    if (child instanceof ViewGroup) {
      final ViewGroup vg = (ViewGroup) child;
      for (int i = 0; i < vg.getChildCount(); ++i) {
        final View view = vg.getChildAt(i);
        if (view instanceof TextView) {
          ((TextView) view).setText(categoryLabelId);
        }
      }
    }
  }

  private void onCategorySelected(Category selected, boolean isHoveringOver) {
    // In perfect-style mode, a tab with a recommendation routes to the recommend tab whichever tab
    // was picked, and isHoveringOver chooses an immediate update over an animated one.
    if (skuItems.isPerfectStyle()) {
      styleUnit.hideChooserWidget();
      if (isHoveringOver) {
        styleUnit.updateCategory(selected);
      } else {
        styleUnit.animateCategory(selected);
      }
      if (selected == Category.PATTERN) {
        if (skuItems.hasRecommendation()) {
          skuItems.onRecommendTabSelected();
        } else {
          skuItems.onPatternTabSelected();
        }
      } else {
        if (skuItems.hasRecommendation()) {
          skuItems.onRecommendTabSelected();
        } else {
          skuItems.onColorTabSelected();
        }
      }
    } else {
      if (selected == Category.PATTERN) {
        skuItems.onPatternTabSelected();
        // Outside perfect-style mode, only the pattern tab refreshes the hint unit.
        hintUnit.onPatternTabSelected(skuItems);
      } else {
        skuItems.onColorTabSelected();
      }
    }

    // Perfect style mode always shows the pattern page, whichever tab is chosen.
    int newIndex = skuItems.isPerfectStyle()
        ? Category.PATTERN.ordinal()
        : selected.ordinal();
    // The flipper changes child only when needed, so an unchanged page is not animated again.
    if (categoryFlipper.getDisplayedChild() != newIndex) {
      categoryFlipper.setDisplayedChild(newIndex);
    }
    scrollToCategory(selected);
  }

  private void scrollToCategory(Category category) {
    RecyclerView rv;
    // Scrolls the category's list to its adapter selection; perfect-style colour lists scroll
    // through the style unit instead. The cast assumes the recycler's adapter is a
    // SelectableAdapter.
    if (category != Category.PATTERN) {
      rv = paletteRecycler;
    } else {
      rv = patternRecycler;
    }
    if (rv != null) {
      if (skuItems.isPerfectStyle() && category != Category.PATTERN) {
        styleUnit.scrollToActive();
      } else {
        ScrollUtils.scrollIntoView(rv, ((SelectableAdapter) rv.getAdapter()).getSelectedPosition());
      }
    }
  }

  private void initPerfectStyleUnit() {

    // getView must not be null here, which holds when this is called from onActivityCreated.
    styleUnit = new PerfectStyleUnit(this,
        NonNullChecks.checkNotNull(getView()), getItemSubType());
    styleUnit.hideChooserWidget();

    // The callback overrides nothing, so only PerfectStyleUnit.Callback's own defaults run.
    styleUnit.setCallback(new PerfectStyleUnit.Callback() {});

    styleUnit.setColorSelectListener(new PerfectStyleUnit.ColorSelectListener() {

      @Override
      public void onColorSelected(PerfectStyleUnit.MakeupState state,
          boolean applied) {
        Log.i("FaceContourPanel",
            "[initPerfectStyleUnit] setOnColorChangeListener, paletteID:"
                + state.getPalette().getGuid());
        sendApplyEvent();
        // Both branches select the palette and reload patterns with BUILD_IMAGE; only the branch
        // where the SKU has not expired also refreshes the hint colours.
        if (isSkuExpired()) {
          setSelectedPalette(state.getPalette().getSkuItem());
          fetchPatterns(InitMode.BUILD_IMAGE, applied);
        } else {
          setSelectedPalette(state.getPalette().getSkuItem());
          fetchPatterns(InitMode.BUILD_IMAGE, applied);
          refreshHintUnit();
        }
      }
    });
    styleUnit.setIntensityListener(new PerfectStyleUnit.IntensityListener() {
      @Override
      public void onIntensityChanged(int position) {
        updateSeekBarValues();

        // Returns early when the index is already selected, so the picker is not reset to the same
        // value.
        if (colorPicker.getSelectedIndex() == position) {
          return;
        }
        colorPicker.selectSwatch(position);
      }
    });
    // While the style chooser is visible the tab container is hidden, and it is shown again when
    // the chooser hides. The seek bars are synced first.
    styleUnit.setVisibilityListener(new PerfectStyleUnit.VisibilityListener() {
      @Override
      public void onVisibilityChanged(int visibility) {
        updateSeekBarValues();

        setTabContainerVisibility(
            visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
      }
    });
    styleUnit.setColorSelectionListener(new PerfectStyleUnit.ColorSelectionListener() {

      @Override
      public boolean canSelectPattern() {
        // True only when a real pattern is selected, that is, a selection at a position above 0.
        return patternAdapter.hasSelection()
            && !isPatternEmpty();
      }

      @Override
      public void onNoPattern() {
        // Selects the first real pattern (position 1) for the active style palette, saves it into
        // the records by sub type and applies it to the style unit.
        setSelectedPalette(styleUnit.getActiveState().getPalette().getSkuItem());
        patternAdapter.setSelection(1);
        final SkuItems.SkuItem pattern
            = patternAdapter.getSelectedItem().getPattern().getSkuItem();
        skuItems.setSelectedPattern(pattern);
        Log.i("FaceContourPanel",
            "onNoPattern patternSavingResult: " + savingResultForPattern(pattern)
                .name());
        applyPatternToStyle(skuItems.getSelectedPattern());
      }

      @Override
      public void onPatternSelected() {
        applyPatternToStyle(skuItems.getSelectedPattern());
      }
    });
    styleUnit.setRefreshListener(new PerfectStyleUnit.RefreshListener() {
      @Override
      public void onRefresh() {
        // Goes back to the none pattern at position 0, saves it into the records, then syncs the
        // bars.
        patternAdapter.setSelection(0);
        final SkuItems.SkuItem pattern = patternAdapter.getSelectedItem().getPattern().getSkuItem();
        skuItems.setSelectedPattern(pattern);
        Log.i("FaceContourPanel",
            "on Perfect palette none selected patternSavingResult: " + savingResultForPattern(pattern)
                .name());
        updateSeekBarValues();
      }
    });
  }

  protected SkuItems.Builder createSkuItemsBuilder() {
    // Sets up sub-palettes, the two seek bars by index and the sub types. The series listener runs
    // applyMode whenever the series changes.
    return new SkuItems.Builder(this).setSeriesChangeListener(new SkuItems.SeriesChangeListener() {
      @Override
      public void onSeriesChange(SkuItems items, SkuMetadata selectedSeries, boolean changedFromSeries) {
        refreshSkuPanel(items);
        hintUnit.setStyleMode(
            items.isPerfectStyle());
        // Computed before saveMakeupState rebuilds the records, so it compares the previous record
        // guids with the new selection.
        final boolean changed = isSelectionChanged(items);
        // seriesChanged false means this series change came from a template restore: selection is
        // skipped once and the flag is reset for later changes.
        if (seriesChanged) {
          saveMakeupState(selectedSeries);
          if (changed) {
            // A changed selection is built and applied; an unchanged one is built without being
            // applied.
            applyMode(InitMode.BUILD_IMAGE);
          } else {
            applyMode(InitMode.BUILD_IMAGE_NO_APPLY);
          }
        } else {
          seriesChanged = true;
          applyMode(InitMode.DONT_SELECT_ITEMS);
        }
        // The picker is given the new series' guid after the mode has run.
        colorPicker.setSkuId(selectedSeries.getGuid());
      }
    }).setSkuChangeListener(new SkuItems.SkuChangeListener() {
      @Override
      public void onSkuChange(SkuItems items, SkuMetadata selectedBefore) {
      }
    }).setSeekBar(0, highlightSeekBar)
   .setSeekBar(1, contourSeekBar).enableSubPalette()
   .setSubTypes(ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR);
  }

  private void initSkuItems() {
    skuItems = createSkuItemsBuilder().build();
    skuUnit = new SkuUnit.Builder(this).build();
  }

  private boolean shouldRestorePalette(InitMode initMode) {
    // Only BUILD_IMAGE carries both QUERY_RECOMMEND_PALETTES and DO_APPLY. So this holds only for
    // that mode, in perfect-style mode, before the detect hint has ever been shown, with a palette
    // or a pattern selected.
    return initMode.queryRecommendPalettes() && !flags.detectHintDone.isSet()
        && initMode.doApply() && skuItems.isPerfectStyle()
        && !isSkuEmpty();
  }

  private boolean isSelectionChanged(SkuItems items) {
    final AbstractMakeupState.OverlayLayer record = getHighlightOrContour();
    // Empty record guids become "", so a record with no palette or pattern compares equal to a
    // selection whose guid is "".
    final String skuGuid = TextUtils
        .isEmpty(record.getPaletteGuid())
        ? "" : record.getPaletteGuid();
    final String patternGuid = TextUtils
        .isEmpty(record.getPatternGuid())
        ? "" : record.getPatternGuid();
    return !skuGuid.equals(items.getSelectedPalette().getGuid())
        || !patternGuid.equals(items.getSelectedPattern().getGuid());
  }

  private boolean isSkuEmpty() {
    // Empty only when neither a palette guid nor a pattern guid is selected.
    return TextUtils.isEmpty(
        skuItems.getSelectedPalette().getGuid())
        && TextUtils.isEmpty(skuItems.getSelectedPattern().getGuid());
  }

  private void checkAndShowHints() {
    // Raises the detect hint request when it is allowed, then consumes it at once.
    showHintIfNeeded();
    consumeHints();
  }

  private void showHintIfNeeded() {
    // The detect hint is requested only if it was never shown, only in perfect-style mode, and
    // only when something is selected.
    if (flags.detectHintDone.isSet()) {
      return;
    }
    if (!skuItems.isPerfectStyle()) {
      return;
    }
    if (isSkuEmpty()) {
      return;
    }

    flags.detectHintPending.set();
  }

  /**
   * Order matters: the detect hint is marked done before it is shown so it appears only once, and
   * the recommend hint is then queued for after the next preview.
   */
  private void consumeHints() {
    // Does nothing unless a request is pending.
    if (flags.detectHintPending.isSet()) {
      flags.detectHintPending.clear();
      flags.detectHintDone.set();
      showDetectHint();
      flags.recommendHintPending.set();
      if (skuItems.hasRecommendation()) {
        flags.recommendTabHintPending.set();
      }
    }
  }

  private void applyPaletteState(List<SkuItems.SkuColorItem> paletteItems,
      InitMode initMode) {
    // Drives the style unit for one mode: it sets the palettes, chooses the pattern or the cached
    // intensities, selects and saves a palette when the mode applies, switches between the empty
    // and selection views, and for setting-based modes shows the saved palette and intensities
    // again.
    styleUnit.setPalettes(paletteItems);

    // An expired SKU falls back to the SKU's first pattern.
    if (initMode.skuExpired()
        && !CollectionUtils.isCollectionEmpty(skuItems.getPatterns())) {
      styleUnit.setPattern(skuItems.getPatterns().get(0));
    }
    if (initMode.queryRecommendPalettes()) {
      if (fromTemplate) {
        styleUnit.setPattern(skuItems.getSelectedPattern());
      } else {
        // The cached intensities are used only after a first pattern has marked the cache
        // initialized; until then the pattern sets them.
        if (!paletteCache.isInitialized()) {
          if (!TextUtils
              .isEmpty(skuItems.getSelectedPattern().getGuid())) {
            styleUnit.setPattern(skuItems.getSelectedPattern());
            paletteCache.markInitialized();
          }

          consumeHints();
        } else {
          styleUnit.setIntensities(paletteCache.getIntensities());
        }
      }

      if (initMode.doApply()) {
        if (fromTemplate) {
          final int index = indexOfPalette(
              skuItems.getSelectedPalette().getGuid());
          // index > 0 means the template palette is listed (positions are 1-based); it is selected
          // only once its pattern has been downloaded.
          if (index > 0) {
            if (PanelDataCenter
                .isPatternDownloaded(skuItems.getSelectedPattern().getGuid())) {
              styleUnit.selectPaletteAt(index);
            }
          }
        } else if (!TextUtils
            .isEmpty(skuItems.getSelectedPattern().getGuid())) {
          styleUnit.selectFirstPalette();
        }
        // Whatever palette the style unit ends on becomes the selection and is written to the
        // records together with a copy of its colours.
        setSelectedPalette(styleUnit.getActiveState().getPalette().getSkuItem());
        savingResultFor(styleUnit.getActiveState().getPalette().getSkuItem());
        restoreColors(styleUnit.getActiveState().copyColors());
        refreshHintUnit();
      }
    }
    // A collapsed unit with a palette selected keeps its current view and hint colours.
    if (styleUnit.isCollapsed()
        && !TextUtils.isEmpty(
        skuItems.getSelectedPalette().getGuid())) {
      // Nothing to refresh.
    } else {
      if (TextUtils.isEmpty(
          getHighlightState().getPaletteGuid())
          && TextUtils.isEmpty(
          getContourState().getPaletteGuid())) {
        styleUnit.showEmpty();
      } else {
        styleUnit.showSelection();
      }
      refreshHintUnit();
    }
    // Setting-based modes (HISTORY_CHANGE, RESTORE, RESTORE_SKU_EXPIRED) show the saved palette
    // again, except when the SKU has expired, and reuse the unit's current intensities with the
    // selected pattern.
    if (initMode.setupBySetting()) {
      if (!TextUtils.isEmpty(
          skuItems.getSelectedPalette().getGuid())) {
        if (initMode.skuExpired()) {
          styleUnit.showSelection();
        } else {
          styleUnit
              .setPalette(skuItems.getSelectedPalette(), false);
          styleUnit.updateActiveColors(getSelectedColors());
          styleUnit.setPatternWithIntensities(skuItems.getSelectedPattern(),
              styleUnit.getActiveState().getIntensities());
          refreshHintUnit();
        }
      }
    }
  }

  private List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
    // When both records share a palette, it returns the highlight colour and then the contour
    // colour, each only when its index is in range; otherwise only this panel's record colour.
    // Example: a shared palette with highlight index 0 of 2 and contour index 5 of 2 yields one
    // colour, the highlight's.
    final List<YMKPrimitiveData.MakeupColor> colors
        = new ArrayList<>();
    if (!TextUtils.isEmpty(
        getHighlightState().getPaletteGuid())
        && !TextUtils.isEmpty(
        getContourState().getPaletteGuid())
        && getHighlightState().getPaletteGuid().equals(
        getContourState().getPaletteGuid())) {
      if (!CollectionUtils.isCollectionEmpty(
          getHighlightState().getColors())
          && getHighlightState().getColorIndex() >= 0
          && getHighlightState().getColorIndex() < getHighlightState()
          .getColors().size()) {
        colors.add(getHighlightState().getColors()
            .get(getHighlightState().getColorIndex()));
      }
      if (!CollectionUtils.isCollectionEmpty(
          getContourState().getColors())
          && getContourState().getColorIndex() >= 0
          && getContourState().getColorIndex() < getContourState()
          .getColors().size()) {
        colors.add(getContourState().getColors()
            .get(getContourState().getColorIndex()));
      }
    } else {
      if (!CollectionUtils.isCollectionEmpty(
          getHighlightOrContour().getColors())
          && getHighlightOrContour().getColorIndex()
          >= 0
          && getHighlightOrContour().getColorIndex()
          < getHighlightOrContour().getColors().size()) {
        colors.add(getHighlightOrContour().getColors()
            .get(
                getHighlightOrContour().getColorIndex()));
      }
    }
    return colors;
  }

  /**
   * Positions here are 1-based to match the palette adapter, where position 0 is the "none" entry;
   * 0 is returned when no palette matches, so callers test "index > 0".
   */
  private int indexOfPalette(String skuGuid) {
    // 0: not found, 1: index of the first sku
    int index = 1;
    // Example: palettes [P,Q] and guid Q return 2, while guid R returns 0.
    for (SkuItems.SkuColorItem item : skuItems.getPalettes()) {
      if (skuGuid.equals(item.getGuid())) {
        return index;
      }
      ++index;
    }
    return 0;
  }

  private void initPaletteAdapter() {
    // Creates a new adapter on each call; each view type gets its own select filter, and all three
    // filters return true.
    paletteAdapter = new FaceContourPaletteAdapter(
        getActivity());

    paletteAdapter.setSelectFilter(FaceContourPaletteAdapter.ViewType.NONE.ordinal(), c -> onNoneTrigger(c));
    paletteAdapter.setSelectFilter(FaceContourPaletteAdapter.ViewType.PALETTE.ordinal(), c -> onPaletteTrigger(c));
    paletteAdapter.setSelectFilter(FaceContourPaletteAdapter.ViewType.SUB_PALETTE.ordinal(), c -> onSubPaletteTrigger(c));
  }

  private boolean onNoneTrigger(SelectableAdapter.SelectableViewHolder c) {
    // Tapping none clears the selection and reloads only when none is not already selected.
    if (paletteAdapter.getSelectedPosition() != c.getItemPosition()) {
      sendApplyEvent();
      clearSelection(true);
    }
    return true;
  }

  private boolean onPaletteTrigger(SelectableAdapter.SelectableViewHolder c) {
    // Tapping the selected palette again only refreshes the highlighted range.
    if (paletteAdapter.getSelectedPosition() != c.getItemPosition()) {
      sendApplyEvent();
      selectPalette(c.getItemPosition());
    }

    refreshPaletteRange();
    return true;
  }

  private boolean onSubPaletteTrigger(SelectableAdapter.SelectableViewHolder c) {
    // A sub-palette follows the same path as a palette: select, reload patterns, then refresh the
    // range.
    if (paletteAdapter.getSelectedPosition() != c.getItemPosition()) {
      sendApplyEvent();
      selectPalette(c.getItemPosition());
    }

    refreshPaletteRange();
    return true;
  }

  private void refreshPaletteRange() {
    final int selectedPosition = paletteAdapter.getSelectedPosition();
    // Nothing is selected at position 0 or below, and a stale position past the end is skipped.
    if (selectedPosition <= 0) {
      return;
    }
    if (paletteAdapter.getItemCount() <= selectedPosition) {
      return;
    }

    List<Integer> positions = new ArrayList<>();
    positions.add(selectedPosition);
    final ColorItemBase.ColorItem selected = (ColorItemBase.ColorItem) paletteAdapter
        .getItem(selectedPosition);
    // Also cover the other item that shares the selected sample.
    final int last = paletteAdapter.indexOfPalette(selected.getGuid());
    // When the sample's index is the selected item itself, the range extends to the next position
    // so that two positions are always passed.
    positions.add(last == selectedPosition ? selectedPosition + 1 : last);
    // Example: selected 3 whose guid maps back to 3 passes [3,4] and scrolls to 4; if it maps to
    // 5, it passes [3,5] and scrolls to 5.
    paletteAdapter.setSelectedPositions(positions);
    ScrollUtils.scrollIntoView(paletteRecycler,
        Math.max(positions.get(0), positions.get(1)));
  }

  private boolean isPatternNone() {
    // Outside perfect-style mode, true when the palette adapter has no real palette chosen
    // (position 0 or below).
    return !skuItems.isPerfectStyle() && (paletteAdapter.getSelectedPosition() <= 0);
  }

  private boolean isPerfectStyleSelected() {
    // A perfect-style selection counts only when the style unit reports a non-default active
    // state.
    return skuItems.isPerfectStyle() && styleUnit.isNonDefaultActive();
  }

  private boolean isStyleCustom() {
    // True in perfect-style mode whenever the style unit has an active palette.
    return skuItems.isPerfectStyle() && styleUnit.hasActivePalette();
  }

  private boolean isPaletteNoneMode() {
    // The opposite of isStyleCustom within perfect-style mode; outside it, both are false.
    return skuItems.isPerfectStyle() && !styleUnit.hasActivePalette();
  }

  private boolean isPatternEmpty() {
    // Position 0 (none) or -1 (nothing selected) counts as empty.
    return patternAdapter.getSelectedPosition() <= 0;
  }

  /**
   * The editor clears the contour room when it removes it (EditViewActivity.removeFaceContourPanel):
   * the selection goes back to none and is saved and previewed, without reloading the patterns.
   */
  public void clearContour() {
    clearSelection(false);
  }

  private void clearSelection(boolean apply) {
    // Writes NONE as palette and pattern into both records (combined sub type), resets both
    // adapters to none and hides both bars before previewing.
    final SkuItems.SkuColorItem item;
    final SkuItems.SkuItem pattern;
    item = SkuItems.SkuColorItem.NONE;
    pattern = SkuItems.SkuItem.NONE;

    skuItems.clearSelection();
    saveColorItem(item, ItemSubType.HIGHLIGHT_CONTOUR);
    savePattern(pattern, ItemSubType.HIGHLIGHT_CONTOUR);
    if (skuItems.isPerfectStyle()) {
      styleUnit.showEmpty();
    }
    patternAdapter.setSelection(0);
    paletteAdapter.setSelection(0);

    // Only an applying caller also reloads patterns, with UPDATE_ITEMS; clearContour and the
    // pattern none tap do not.
    if (apply) {
      fetchPatterns(InitMode.UPDATE_ITEMS, true);
    }
    highlightSeekBar.setVisibility(View.GONE);
    contourSeekBar.setVisibility(View.GONE);
    updatePreview(true, true);
  }

  private boolean isSameContourAndHighlight() {
    final AbstractMakeupState.OverlayLayer contour = getContourState();
    final AbstractMakeupState.OverlayLayer highlight = getHighlightState();
    // Pattern guids are compared only after both palette guids are known to be non-empty and
    // equal.
    return !TextUtils.isEmpty(contour.getPaletteGuid())
        && !TextUtils.isEmpty(highlight.getPaletteGuid())
        && contour.getPaletteGuid().equals(highlight.getPaletteGuid())
        && contour.getPatternGuid().equals(
        highlight.getPatternGuid());
  }

  private void selectPalette(int selection) {
    // The adapter selection comes first, because the palette item is then read back from it.
    paletteAdapter.setSelection(selection);
    setSelectedPalette(((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem());
    fetchPatterns(InitMode.BUILD_IMAGE, true);
  }

  private void setSelectedPalette(SkuItems.SkuColorItem item) {
    // Every selection made through this helper is marked as manual, unlike the direct skuItems
    // calls in applyPalettes.
    skuItems.setSelectedPalette(item);
    skuItems.setManuallySelected(true);
  }

  private enum SavingResult {
    /**
     * UNCHANGED means nothing was written; isSuccess is true only for MODIFIED.
     */
    UNCHANGED(false),
    MODIFIED(true);

    private final boolean isSuccess;

    SavingResult(boolean isSuccess) {
      this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
      return isSuccess;
    }
  }

  private void initPatternAdapter() {
    patternAdapter = new FaceContourPatternAdapter(this,
        patternRecycler);
    // The none filter clears the selection without reloading patterns, and the pattern filter
    // selects only when the palette adapter has items.
    patternAdapter.setSelectFilter(
        FaceContourPatternAdapter.ViewType.NONE.ordinal(),
        new SelectableAdapter.SelectionFilter() {
      @Override
      public boolean matches(SelectableAdapter.SelectableViewHolder c) {
        // Tapping none again does nothing.
        if (c.getItemPosition() == patternAdapter.getSelectedPosition()) {
        } else {
          sendApplyEvent();
          clearSelection(false);
        }
        return true;
      }
    });
    patternAdapter.setSelectFilter(
        FaceContourPatternAdapter.ViewType.PATTERN.ordinal(),
        new SelectableAdapter.SelectionFilter() {
      @Override
      public boolean matches(SelectableAdapter.SelectableViewHolder c) {
        if (c.getItemPosition() == patternAdapter.getSelectedPosition()) {
        } else if (paletteAdapter.getItemCount() > 0) {
          sendApplyEvent();
          selectPattern(c.getItemPosition());
        }
        return true;
      }
    });

    patternAdapter.setDeselectFilter(
        FaceContourPatternAdapter.ViewType.PATTERN.ordinal(),
        new SelectableAdapter.SelectionFilter() {
      @Override
      public boolean matches(SelectableAdapter.SelectableViewHolder c) {
        // Returning false for pattern items keeps a second tap from deselecting them.
        return false;
      }
    });
    // Taps on the other view types are ignored: a view type without a select filter never
    // selects (SelectableAdapter's default is SelectionFilter.NONE).
  }

  private void selectPattern(int selection) {
    // The pattern is set first. Perfect style then gets a palette if it has none, normal mode gets
    // the first real palette if none is chosen, and finally applyCurrentSelection saves and
    // previews.
    patternAdapter.setSelection(selection);
    final FaceContourPatternAdapter.FaceContourPatternItem entry
        = patternAdapter.getSelectedItem();
    skuItems.setSelectedPattern(entry.getPattern().getSkuItem());

    if (skuItems.isPerfectStyle() && !TextUtils.isEmpty(skuItems.getSelectedPattern().getGuid())) {
      applyPatternToStyle(skuItems.getSelectedPattern());
    }
    if (skuItems.isPerfectStyle() && TextUtils.isEmpty(skuItems.getSelectedPalette().getGuid())) {
      styleUnit.selectFirstPalette();
      setSelectedPalette(styleUnit.getActiveState().getPalette().getSkuItem());
      checkAndShowHints();
    }

    // Outside perfect-style mode with no palette chosen, the first real palette (position 1) is
    // taken so that the pattern has colours.
    if (this.isPatternNone()) {
      paletteAdapter.setSelection(1);
      refreshPaletteRange();
      setSelectedPalette(((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem());
    } else if (this.isPaletteNoneMode()) {
      styleUnit.clearActivePalette();
    }

    // In perfect-style mode, the active style palette and a copy of its colours are written to the
    // records before applyCurrentSelection runs.
    if (skuItems.isPerfectStyle()
        && !TextUtils.isEmpty(skuItems.getSelectedPattern().getGuid())) {
      setSelectedPalette(
          styleUnit.getActiveState().getPalette().getSkuItem());
      styleUnit.refresh();
      savingResultFor(styleUnit.getActiveState().getPalette().getSkuItem());
      restoreColors(styleUnit.getActiveState().copyColors());
    }
    applyCurrentSelection();
  }

  private void applyPatternToStyle(SkuItems.SkuItem item) {
    // The first pattern sets the unit's intensities and marks the cache; every later pattern gets
    // the cached intensities instead.
    if (!paletteCache.isInitialized()) {
      styleUnit.setPattern(item);
      paletteCache.markInitialized();
    } else {
      styleUnit.setIntensities(paletteCache.getIntensities());
    }
  }

  private void restoreState() {
    // With nothing selected, the title comes from the first available items; otherwise from the
    // selected pattern and palette.
    if (isSkuEmpty()) {
      restoreDefaultItems();
    } else {
      updateCategoryTitle(
          skuItems.getSelectedPattern().getPattern(),
          skuItems.getSelectedPalette().getData());
    }
  }

  void applyMode(InitMode initMode) {
    // Pattern modes update the hint style, hide the chooser outside perfect-style mode, and may
    // reset the tabs to the pattern tab.
    if (initMode.fetchPattern()) {
      hintUnit.setStyleMode(
          skuItems.isPerfectStyle());
      if (!skuItems.isPerfectStyle()) {
        styleUnit.hideChooserWidget();
      }
      if (initMode.resetCategory()) {
        featureTabs.select(patternTab);
      }
    }

    // The current SKU metadata is compared with lastSku to choose between reusing the palette
    // adapter and rebuilding it.
    final SkuMetadata sku = skuItems.getSkuMetadata();
    // The same SKU skips the background palette query unless the mode forces a palette fetch; a
    // new SKU rebuilds the palette adapter first.
    if (SkuMetadata.isSameSku(lastSku, sku)
        && !initMode.fetchPalette()) {
      fetchPalettesAndPrepare(initMode);
    } else {
      lastSku = sku;
      initPaletteAdapter();
      bindPaletteAdapter();

      // Computed before the task starts so that the busy indicator appears at once in the restore
      // case and after 1500 ms otherwise.
      final boolean shouldRestorePalette = shouldRestorePalette(initMode);
      if (shouldRestorePalette) {
        flags.detectHintPending.set();
      }
      // The background step lists palettes by colour count 2. PaletteFetchTask then fills the
      // adapter and continues with fetchPalettesAndPrepare, and closes the busy indicator when the
      // task ends.
      new AsyncTaskCompat<Void, Void, List<SkuItems.SkuColorItem>>() {
        @Override
        public List<SkuItems.SkuColorItem> compute(
            Void... params) {
          List<SkuItems.SkuColorItem> paletteItems = new ArrayList<>();
          paletteItems.addAll(skuItems.getPalettesByColorCount(2));
          return paletteItems;
        }

      }.execute(
          new PaletteFetchTask(initMode,
              showBusyIndicatorDelayed(shouldRestorePalette ? 0L : 1500L, 0)), new Void[0]);
    }

    // Marked after the work has started; the fetch paths clear it when loading ends.
    markInitializing();
  }

  private void markInitializing() {
    initializing = true;
  }

  private void clearInitializing() {
    initializing = false;
  }

  private void fetchPalettesAndPrepare(final InitMode initMode) {
    // When the current session state has no image buffer, one is built first and palettes are
    // applied only from the build's onComplete callback.
    final long imageId = StatusManager.getInstance().getImageId();
    if (!StatusManager.getInstance().getOrCreateSession(imageId).getCurrentState().hasImageBuffer()) {
      Log.i("FaceContourPanel", "postFetchPalettes initImageBuffer");
      startImageBuffer(false, new ResultCallback<BeautifierTaskInfo>() {
        @Override
        public void onSuccess(BeautifierTaskInfo task) {
          Log.i("FaceContourPanel", "initImageBuffer succeed");
        }

        @Override
        public void onFailure(Throwable t) {
          Log.e("FaceContourPanel", "initImageBuffer error", t);
        }

        @Override
        public void onComplete() {
          Log.i("FaceContourPanel", "initImageBuffer finish");
          applyPalettes(initMode);
        }
      });
    } else {
      applyPalettes(initMode);
    }
  }

  private ListenableFuture<BeautifierTaskInfo> startImageBuffer(boolean noFace,
      FutureCallback<BeautifierTaskInfo> callback) {
    // Runs the activity's style request on an empty MakeupState with only a view-engine update,
    // and attaches the callback to the returned future.
    BeautifierTaskInfo syncLongBufferRequest = BeautifierTaskInfo.newBuilder()
        .withViewEngineUpdate().build();
    return Futures2
        .addCallback(getEditViewActivity().applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(),
            syncLongBufferRequest)
            .setNoFace(noFace)
            .build()), callback);
  }

  private void applyPalettes(final InitMode initMode) {
    // Selects the saved palette in the adapter unless the mode forbids it, then hands over to the
    // style unit, the seek bars and the pattern load.
    final List<SkuItems.SkuColorItem> paletteItems
        = skuItems.getPalettes();
    final SkuItems.SkuColorItem paletteItem
        = skuItems.getSelectedPalette();
    final int paletteIndex
        = paletteAdapter.indexOfPalette(paletteItem);

    if (!initMode.dontSelectPatternPalette()) {
      // A found palette is selected, scrolled into view, its range refreshed, and stored as a
      // manual selection.
      if (paletteIndex >= 0) {
        paletteAdapter.setSelection(paletteIndex);
        ScrollUtils.scrollIntoView(paletteRecycler,
            paletteIndex);
        refreshPaletteRange();
        setSelectedPalette(((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem());
      } else {
        if (!(TextUtils.isEmpty(
            getHighlightState().getPaletteGuid())
            && TextUtils.isEmpty(
            getContourState().getPaletteGuid()))) {
          // -1 clears the adapter selection without choosing "none", so a palette that is saved
          // but not listed is kept.
          paletteAdapter.setSelection(-1);
        } else {
          // With no palette in either record, none is selected and skuItems' palette is cleared to
          // NONE.
          paletteAdapter.setSelection(0);
          skuItems.setSelectedPalette(SkuItems.SkuColorItem.NONE);
        }
      }
    }

    if (skuItems.isPerfectStyle()) {
      applyPaletteState(paletteItems, initMode);
    }
    if (initMode.setupBySetting()) {
      updateSeekBarValues();
    }

    // Pattern modes go on to fetchPatterns; modes without FETCH_PATTERN end initialization here.
    if (initMode.fetchPattern()) {
      fetchPatterns(initMode, true);
    } else {
      clearInitializing();
    }
  }

  private void fetchPatterns(InitMode initMode,
      boolean updatePreview) {
    // Nothing is loaded once the fragment fails the access check.
    if (!accessChecker.pass()) {
      return;
    }
    new AsyncTaskCompat<Void, Void, List<SkuItems.SkuItem>>() {
      @Override
      public List<SkuItems.SkuItem> compute(
          Void... params) {
        List<SkuItems.SkuItem> patterns;
        // With no palette chosen, the palette adapter's pattern items are used; otherwise all of
        // the SKU's patterns. The busy indicator appears only after 1500 ms.
        if (isPatternNone()
            || isPaletteNoneMode()) {
          return paletteAdapter.getPatternItems(skuItems);
        } else {
          patterns = skuItems.getPatterns();
        }
        return patterns;
      }

    }.execute(new PatternFetchTask(
        initMode, updatePreview,
        showBusyIndicatorDelayed(1500L, 0)),
        new Void[0]);
  }

  private class PatternFetchTask extends FetchTask<List<SkuItems.SkuItem>> {
    /**
     * Holds the updatePreview argument; it decides whether perfect-style patterns are pushed to
     * the style unit.
     */
    private final boolean updateStyle;

    public PatternFetchTask(InitMode initMode, boolean updatePreview,
        BusyIndicatorHandle busy) {
      super(initMode, busy);
      updateStyle = updatePreview;
    }

    @Override
    public void onSuccess(
        AsyncTaskCompat<?, ?, List<SkuItems.SkuItem>> asyncTask,
        List<SkuItems.SkuItem> patternItems) {
      if (!accessChecker.pass()) {
        return;
      }
      // The pattern adapter is recreated on every load before its items are set.
      rebindAdapters();
      // An empty or null result only ends initialization; the recreated adapter stays empty.
      if (patternItems == null
          || patternItems.isEmpty()) {
        clearInitializing();
      } else {
        patternAdapter
            .setItems(patternItems)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                patterns -> onPatternsLoaded(patterns));
      }
    }

    private void onPatternsLoaded(List patterns) throws Exception {
      String patternGuid;
      // Both branches yield the selected pattern; outside apply modes the saved record's pattern
      // is used instead.
      if (mode.doApply()) {
        patternGuid
            = fromTemplate
                ? skuItems.getSelectedPattern().getGuid()
                : skuItems.getSelectedPattern().getGuid();
      } else {
        patternGuid
            = getHighlightOrContour().getPatternGuid();
      }
      final int patternIndex
          = patternAdapter
          .indexOfProductId(patternGuid);
      // Selection happens unless the mode forbids it, and only when the palette adapter position
      // is 0 or more or a custom style palette is active.
      if (!mode.dontSelectPatternPalette()
          && (paletteAdapter.getSelectedPosition() >= 0
          || isStyleCustom())) {
        final SkuItems.SkuItem pattern;
        if (!isPatternNone()
            && !isPerfectStyleSelected()
            && patternIndex >= 0) {
          // A found saved pattern is selected and scrolled to; otherwise the list falls back to
          // none at position 0, which is stored in skuItems.
          patternAdapter.setSelection(patternIndex);
          pattern = patternAdapter
              .getSelectedItem().getPattern().getSkuItem();
          ScrollUtils.scrollIntoView(patternRecycler,
              patternIndex);
        } else {
          patternAdapter.setSelection(0);
          skuItems.setSelectedPattern(patternAdapter
              .getSelectedItem().getPattern().getSkuItem());
          pattern = skuItems.getSelectedPattern();
        }
        if (skuItems.isPerfectStyle() && updateStyle) {
          // Only setting-based modes keep the style unit's current intensities; other modes pass
          // null.
          final List<Integer> intensities
              = mode.setupBySetting()
              ? styleUnit.getActiveState()
              .getIntensities()
              : null;
          styleUnit.setPatternWithIntensities(pattern, intensities);
          styleUnit.setPattern(
              skuItems.getSelectedPattern());
          styleUnit.refresh();
        }
      }

      // Apply modes save and preview. Otherwise the titles come from the selection, or the
      // defaults are restored and both lists are redrawn.
      if (mode.doApply()) {
        applyCurrentSelection();
      } else if (!isPatternNone()
          && !isPerfectStyleSelected()) {
        updateCategoryTitle(skuItems.getSelectedPattern().getPattern(),
            skuItems.getSelectedPalette().getData());
      } else {
        restoreDefaultItems();
        refreshAll();
      }
      // Runs for every path, so the initializing flag is always cleared once patterns load.
      clearInitializing();
    }

    private void rebindAdapters() {
      initPatternAdapter();
      bindPatternAdapter();
    }

    @Override
    public void onError(
        AsyncTaskCompat<?, ?, List<SkuItems.SkuItem>> asyncTask,
        Throwable error) {
      Log.e("FaceContourPanel",
          "PatternFetchCallback", error);
    }
  }

  /**
   * An empty result ends initialization; otherwise the palettes go into the adapter and the same
   * prepare path as a reload for the same SKU runs.
   */
  private class PaletteFetchTask extends FetchTask<List<SkuItems.SkuColorItem>> {

    PaletteFetchTask(InitMode initMode,
        BusyIndicatorHandle busy) {
      super(initMode, busy);
    }

    @Override
    public void onSuccess(
        AsyncTaskCompat<?, ?, List<SkuItems.SkuColorItem>> asyncTask,
        List<SkuItems.SkuColorItem> paletteItems) {
      if (paletteItems == null
          || paletteItems.isEmpty()) {
        clearInitializing();
      } else {
        paletteAdapter.setSkuItems(paletteItems);
        fetchPalettesAndPrepare(mode);
      }
    }

    @Override
    public void onError(
        AsyncTaskCompat<?, ?, List<SkuItems.SkuColorItem>> asyncTask,
        Throwable error) {
      Log.e("FaceContourPanel",
          "PaletteFetchCallback", error);
    }
  }

  private abstract static class FetchTask<Result>
      extends AsyncTaskCompat.NoOpCallback<Result> {
    /**
     * The mode the load was started with; onPatternsLoaded reads it to decide selection and apply.
     */
    final InitMode mode;
    private final BusyIndicatorHandle busy;

    FetchTask(InitMode mode, BusyIndicatorHandle busy) {
      this.mode = mode;
      this.busy = busy;
    }

    /**
     * Declared final, so subclasses cannot skip closing the busy indicator.
     */
    @Override
    public final void onFinished(
        AsyncTaskCompat<?, ?, Result> asyncTask,
        Result result) {
      // The busy indicator is closed whether or not the task succeeded.
      busy.close();
    }

  }

  private void initDetectHint() {
    // The hint unit switches to the colour tab when asked, unless no tab is selected or the colour
    // tab already is.
    hintUnit = new HintUnit(this) {
      @Override
      void showColorTab() {
        final int index
            = featureTabs.getSelectedIndex();
        if (index == -1) {
          return;
        }
        final Category selected
            = Category.values()[index];
        if (selected != Category.COLOR) {
          featureTabs.select(colorTab);
        }
      }
    };
  }

  private void ensureEditState() {
    // Makes sure the contour (overlay) record exists before the colour picker reads it; the
    // highlight record is created on demand by getHighlightState.
    MakeupState record
        = getDataEditState();
    if (record.getOverlayLayer() == null) {
      record.setOverlayLayer(new AbstractMakeupState.OverlayLayer());
    }
  }

  /** Gives each colour the intensity at its place in the list (PerfectStyleUnit's setIntensityList). */
  static void setColorIds(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities) {
    // Stops at the shorter list; colours past the end of intensities keep their own intensity.
    for (int i = 0; i < colors.size() && i < intensities.size(); i++) {
      colors.get(i).setIntensity(intensities.get(i));
    }
  }

  private void refreshHintUnit() {
    // Only while the style unit is visible. The hint colours are its active colours, or the first
    // palette's locked colours when it has none.
    if (styleUnit.isVisible()) {
      if (styleUnit.getActiveState().copyColors().isEmpty()) {
        final List<YMKPrimitiveData.MakeupColor> highlightColors
            = skuItems.getPalettes().isEmpty()
            ? Collections.<YMKPrimitiveData.MakeupColor>emptyList()
            : skuItems.getPalettes().get(0).getLockedColors();
        hintUnit.setColors(highlightColors);
      } else {
        hintUnit.setColors(styleUnit.getActiveState().copyColors());
      }
    }
  }

  /**
   * Saves the selected palette and pattern and applies them to the preview.
   */
  private void applyCurrentSelection() {
    SkuItems.SkuColorItem paletteItem
        = SkuItems.SkuColorItem.NONE;
    // Perfect style saves the selected palette and a copy of its style colours; otherwise the
    // adapter's palette is saved when one is selected.
    if (skuItems.isPerfectStyle()) {
      paletteItem
          = skuItems.getSelectedPalette();
      SavingResult structComplete
          = savingResultFor(paletteItem);
      restoreColors(styleUnit.getActiveState().copyColors());
      Log.i("FaceContourPanel",
          "applyWhenPaletteOrPatternChanged::ConfigErrorCode(palette)="
              + structComplete.name());
    } else if (paletteAdapter.hasSelection()) {
      paletteItem = ((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem();
      Log.i("FaceContourPanel",
          "applyWhenPaletteOrPatternChanged::ConfigErrorCode(palette)="
              + savingResultFor(paletteItem).name());
    }

    SkuItems.SkuItem patternItem
        = SkuItems.SkuItem.NONE;
    if (patternAdapter.hasSelection()) {
      patternItem = patternAdapter.getSelectedItem().getPattern().getSkuItem();
      Log.i("FaceContourPanel", "applyWhenPaletteOrPatternChanged::ConfigErrorCode(pattern)="
          + savingResultForPattern(patternItem).name());
    }

    // A palette and a pattern are both needed to apply. Non-custom palettes then get their locked
    // colours with the pattern-palette intensities.
    if (paletteItem != SkuItems.SkuColorItem.NONE
        && patternItem != SkuItems.SkuItem.NONE) {
      final String maskGuid = patternItem.getGuid();
      final String paletteGuid = paletteItem
          .getGuid();

      if (!paletteItem.isCustom()) {
        List<YMKPrimitiveData.MakeupColor> lockColors = paletteItem.getLockedColors();
        // With colour indexes, one copy is built per sub type; without them, intensities are set
        // on the locked list in place and restored as one list.
        if (!CollectionUtils.isCollectionEmpty(paletteItem.getColorIndices())) {
          persistSplitColors(splitBySubType(lockColors,
              PanelDataCenter.getPatternPaletteIntensities(
                  maskGuid,
                  paletteGuid,
                  paletteItem.getSubPaletteGuid()),
              paletteItem.getColorIndices()));
        } else {
          splitByIntensity(lockColors, PanelDataCenter.getPatternPaletteIntensitiesDefault(
              maskGuid,
              paletteGuid));
          restoreColors(lockColors);
        }
      }
      if (styleUnit.isVisible()) {
        refreshHintUnit();
      }
      updateCategoryTitle(patternItem.getPattern(),
          paletteItem.getData());
      updatePreview(true, true);
      updateSeekBarValues();
    } else if (isPatternNone()
        || isPerfectStyleSelected()) {
      // No complete pair: the title falls back to the default items and the cleared state is
      // previewed.
      restoreDefaultItems();
      updatePreview(true, true);
      refreshAll();
    }
  }

  /** The palette and pattern rows over the preview are drawn again (after the default items were restored). */
  private void refreshPreviewOverlay() {
    paletteAdapter.notifyDataSetChanged();
    patternAdapter.notifyDataSetChanged();
  }

  private void refreshAll() {
    refreshPreviewOverlay();
    updateSeekBarValues();
  }

  private void updatePreview(boolean noFace, final boolean leftData) {
    // The SKU panel and the picker are refreshed before the style task, so both show the records
    // that are being previewed.
    refreshSkuPanel(skuItems);
    setColorPickerColors(getCurrentColors());
    // leftData adds history to the request, so tracking seek bar moves update the view without
    // history. The feature is contourStyle here, since this panel's sub type is CONTOUR.
    final BeautifierTaskInfo syncBufferRequest
        = leftData
        ? BeautifierTaskInfo
        .newBuilder().withHistory().withViewEngineUpdate()
        .withHistory().build()
        : BeautifierTaskInfo
            .newBuilder().withViewEngineUpdate()
            .build();
    // The panel's own apply (its default handler saves the state, so a pick is a history step).
    Futures2
        .addCallback(startBeautifierTaskDefault(new Stylist.StylistRequest.StylistRequestBuilder(
        new MakeupState(getDataEditState()),
        syncBufferRequest)
        .setFeature(getItemSubType() == ItemSubType.CONTOUR
            ? Stylist.getInstance().contourStyle
            : Stylist.getInstance().highlightStyle)
        .setNoFace(noFace).build()),
        new ResultCallback<BeautifierTaskInfo>() {
          @Override
          public void onSuccess(BeautifierTaskInfo syncBufferInfo) {
            // Success leads to onPreviewDone, which may show the recommend hint.
            onPreviewDone();
          }

          @Override
          public void onFailure(Throwable t) {
            Log.e("FaceContourPanel", "updatePreview", t);
          }
        });
  }

  private void onPreviewDone() {
    // The pending flag is cleared before polling, so the hint shows once. The runnable checks
    // every 100 ms until the detect view is no longer visible, and stops if the fragment fails the
    // check.
    if (flags.recommendHintPending.isSet()) {
      flags.recommendHintPending.clear();
      new Runnable() {
        final View detectView = findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.faceContourDetectView);

        @Override
        public void run() {
          if (!AccessChecker.forFragment(FaceContourPanel.this).pass()) {
            return;
          }
          // Wait until DetectHint is over
          if (detectView.getVisibility() == View.VISIBLE) {
            Globals.postDelayed(this, 100L);
          } else {
            showRecommendHint();
          }
        }

      }.run();
    }
  }

  private void showRecommendHint() {
    // The recommend hint stays visible for 3000 ms and is then faded out, after which the tab tip
    // may show.
    final View recommendView = findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.faceContourRecommendView);
    recommendView.setVisibility(View.VISIBLE);
    recommendView.startAnimation(ViewAnimationUtils.createFadeIn(150L));
    Globals.postDelayed(new Runnable() {
      @Override
      public void run() {
        recommendView.startAnimation(ViewAnimationUtils.createFadeOut(150L));
        recommendView.setVisibility(View.INVISIBLE);
        hideRecommendHint();
      }
    }, 3000L);
  }

  private void hideRecommendHint() {
    if (flags.recommendTabHintPending.isSet()) {
      flags.recommendTabHintPending.clear();
      hintUnit.showRecommendTip();
    }
  }

  /**
   * Every entry of the result is the same lockColors list, which is changed in place; intensities
   * past the end of stacks default to 50. For example, three colors with stacks [30] get
   * intensities 30, 50, 50.
   */
  public static List<List<YMKPrimitiveData.MakeupColor>> splitByIntensity(
      List<YMKPrimitiveData.MakeupColor> lockColors,
      List<Integer> stacks) {
    List<List<YMKPrimitiveData.MakeupColor>> colorSet
        = new ArrayList<>();
    for (int i = 0; i < lockColors.size(); ++i) {
      final int intensity = i < stacks.size()
          ? stacks.get(i) : 50;
      lockColors.get(i).setIntensity(intensity);
      colorSet.add(lockColors);
    }
    return colorSet;
  }

  /**
   * Builds one full copy of the colors per entry in stacks; in copy i only the color at index
   * splitTypes[i] gets stacks[i] and the rest get 50. For example, colors A,B with stacks [70,40]
   * and splitTypes [0,1] give [A70,B50] and [A50,B40]. splitTypes must be at least as long as
   * stacks.
   */
  public static List<List<YMKPrimitiveData.MakeupColor>> splitBySubType(
      List<YMKPrimitiveData.MakeupColor> colors,
      List<Integer> stacks,
      List<Integer> splitTypes) {
    final List<List<YMKPrimitiveData.MakeupColor>> colorSet
        = new ArrayList<>();
    // Example: stacks [70] with splitTypes [1] and colours A,B give one copy, [A50,B70].
    for (int i = 0; i < stacks.size(); ++i) {
      final int type = splitTypes.get(i);
      final List<YMKPrimitiveData.MakeupColor> localTypeColor
          = new ArrayList<>();
      for (int j = 0; j < colors.size(); ++j) {
        final YMKPrimitiveData.MakeupColor color
            = new YMKPrimitiveData.MakeupColor(colors.get(j));
        final int intensity = type == j
            ? stacks.get(i)
            : 50;
        color.setIntensity(intensity);
        localTypeColor.add(color);
      }
      colorSet.add(localTypeColor);
    }
    return colorSet;
  }

  private SavingResult savingResultFor(SkuItems.SkuColorItem paletteItem) {
    // The sub type comes from the current selection through resolveSubType.
    return saveColorItem(paletteItem,
        resolveSubType(skuItems));
  }

  private SavingResult saveColorItem(SkuItems.SkuColorItem paletteItem,
      ItemSubType subType) {
    AbstractMakeupState.MakeupLayer contour = getContourState();
    AbstractMakeupState.MakeupLayer highlight = getHighlightState();

    // Nothing is written when both records already hold this palette; otherwise the records are
    // rebuilt first and re-read, because saveMakeupState replaces the setting objects in the edit
    // state.
    if (paletteItem.getGuid().equals(contour.getPaletteGuid())
        && paletteItem.getGuid().equals(highlight.getPaletteGuid())) {
      return SavingResult.UNCHANGED;
    }
    if (saveMakeupState(skuItems.getSkuMetadata()).isSuccess()) {
      contour = getContourState();
      highlight = getHighlightState();
    }
    // With sub type CONTOUR only the contour record gets the palette, with HIGHLIGHT only the
    // highlight record; HIGHLIGHT_CONTOUR and any other value set both.
    switch (subType) {
      case CONTOUR:
        contour.setPaletteId(paletteItem.getGuid());
        break;
      case HIGHLIGHT:
        highlight.setPaletteId(paletteItem.getGuid());
        break;
      default:
        highlight.setPaletteId(paletteItem.getGuid());
        contour.setPaletteId(paletteItem.getGuid());
        break;
    }
    return SavingResult.MODIFIED;
  }

  private SavingResult savingResultForPattern(
      SkuItems.SkuItem patternItem) {
    return savePattern(patternItem,
        resolveSubType(skuItems));
  }

  private SavingResult savePattern(SkuItems.SkuItem patternItem,
      ItemSubType subType) {
    AbstractMakeupState.MakeupLayer contour = getContourState();
    AbstractMakeupState.MakeupLayer highlight = getHighlightState();
    if (patternItem.getGuid().equals(contour.getPatternGuid())
        && patternItem.getGuid().equals(highlight.getPatternGuid())) {
      return SavingResult.UNCHANGED;
    }
    // Re-read after a successful save, since the earlier references point at records that
    // saveMakeupState has replaced.
    if (saveMakeupState(skuItems.getSkuMetadata()).isSuccess()) {
      contour = getContourState();
      highlight = getHighlightState();
    }
    // The same sub type routing as saveColorItem, applied to pattern guids.
    switch (subType) {
      case CONTOUR:
        contour.setPatternId(patternItem.getGuid());
        break;
      case HIGHLIGHT:
        highlight.setPatternId(patternItem.getGuid());
        break;
      default:
        highlight.setPatternId(patternItem.getGuid());
        contour.setPatternId(patternItem.getGuid());
        break;
    }
    return SavingResult.MODIFIED;
  }

  private void persistSplitColors(List<List<YMKPrimitiveData.MakeupColor>> colors) {
    // The records are rebuilt first so that the colours land on the fresh records. A single list
    // goes to the one record, and a pair goes to highlight and then contour.
    saveMakeupState(skuItems.getSkuMetadata());
    final ItemSubType subType
        = resolveSubType(skuItems);
    switch (subType) {
      case CONTOUR:
        getContourState().setColors(colors.get(0));
        break;
      case HIGHLIGHT:
        getHighlightState().setColors(colors.get(0));
        break;
      case HIGHLIGHT_CONTOUR:
        // The combined case needs one color list per sub type, highlight first; any other size
        // leaves both records as they are.
        if (colors.size() == 2) {
          getHighlightState().setColors(colors.get(0));
          getContourState().setColors(colors.get(1));
        }
        break;
      default:
        break;
    }
  }

  /**
   * The same copied list goes to both records in the combined case, so the two records share one
   * list instance.
   */
  private void restoreColors(List<YMKPrimitiveData.MakeupColor> colors) {
    List<YMKPrimitiveData.MakeupColor> clonedColor
        = new ArrayList<>(colors);
    // saveMakeupState runs before the records are read, because it replaces them.
    saveMakeupState(skuItems.getSkuMetadata());
    final AbstractMakeupState.OverlayLayer contour = getContourState();
    final AbstractMakeupState.OverlayLayer highlight = getHighlightState();

    final ItemSubType subType
        = resolveSubType(skuItems);
    switch (subType) {
      case CONTOUR:
        contour.setColors(clonedColor);
        break;
      case HIGHLIGHT:
        highlight.setColors(clonedColor);
        break;
      default:
        highlight.setColors(clonedColor);
        contour.setColors(clonedColor);
        break;
    }
  }

  private SavingResult saveMakeupState(SkuMetadata sku) {
    // Rebuilds the records for the sub type with the given SKU and keeps each record's pattern,
    // palette, colours, strength and opacity. A single record is built with 0 and the palette's
    // first colour index, or 0 twice when the palette lists none.
    final AbstractMakeupState.OverlayLayer contour = getContourState();
    final AbstractMakeupState.OverlayLayer highlight = getHighlightState();
    // With no palette selected there is nothing to resolve a sub type from, so the panel's own sub
    // type decides which record is rebuilt.
    final ItemSubType subType
        = skuItems.getSelectedPalette() == SkuItems.SkuColorItem.NONE
        ? getItemSubType()
        : resolveSubType(skuItems);
    final List<Integer> paletteColorIndexes
        = skuItems.getSelectedPalette()
        .getColorIndices();

    // Example: a palette with indexes [2,3] rebuilds highlight with 0 and 2 and contour with 1 and
    // 3 in the HIGHLIGHT_CONTOUR case.
    switch (subType) {
      case CONTOUR:
        AbstractMakeupState.OverlayLayer contourRecord
            = new AbstractMakeupState.OverlayLayer(
            sku,
            contour.getPatternGuid(),
            contour.getPaletteGuid(),
            contour.getColors(),
            contour.getStrength(),
            contour.getOpacity(),
            0,
                CollectionUtils.isCollectionEmpty(paletteColorIndexes) ? 0 : paletteColorIndexes.get(0));
        getDataEditState().setOverlayLayer(contourRecord);
        break;
      case HIGHLIGHT:
        AbstractMakeupState.OverlayLayer highlightRecord
            = new AbstractMakeupState.OverlayLayer(
            sku,
            highlight.getPatternGuid(),
            highlight.getPaletteGuid(),
            highlight.getColors(),
            highlight.getStrength(),
            highlight.getOpacity(),
            0,
                CollectionUtils.isCollectionEmpty(paletteColorIndexes) ? 0 : paletteColorIndexes.get(0));
        getDataEditState().setHighlight(highlightRecord);
        break;
      case HIGHLIGHT_CONTOUR:
        // A combined highlight-and-contour record needs two palette color indexes; a non-empty
        // list with only one leaves the edit state untouched and reports UNCHANGED.
        if (!CollectionUtils.isCollectionEmpty(paletteColorIndexes)
            && paletteColorIndexes.size() < 2) {
          Log.e("FaceContourPanel", "saveMakeupState paletteColorIndexes size is wrong");
          return SavingResult.UNCHANGED;
        }
        AbstractMakeupState.OverlayLayer contourRecord1
            = new AbstractMakeupState.OverlayLayer(
            sku,
            highlight.getPatternGuid(),
            highlight.getPaletteGuid(),
            highlight.getColors(),
            highlight.getStrength(),
            highlight.getOpacity(),
            0,
                CollectionUtils.isCollectionEmpty(paletteColorIndexes) ? 0 : paletteColorIndexes.get(0));
        // The contour record takes color slot 1 and the palette's second color index, or 1 when
        // the palette lists no indexes.
        AbstractMakeupState.OverlayLayer contourRecord2
            = new AbstractMakeupState.OverlayLayer(
            sku,
            contour.getPatternGuid(),
            contour.getPaletteGuid(),
            contour.getColors(),
            contour.getStrength(),
            contour.getOpacity(),
            1,
                CollectionUtils.isCollectionEmpty(paletteColorIndexes) ? 1 : paletteColorIndexes.get(1));
        getDataEditState().setOverlayLayer(contourRecord2);
        getDataEditState().setHighlight(contourRecord1);
        break;
      default:
        break;
    }
    // Any other sub type writes nothing but still reports MODIFIED.
    return SavingResult.MODIFIED;
  }

  /**
   * Defaults to HIGHLIGHT_CONTOUR; only a first mask positioned at HIGHLIGHT or CONTOUR narrows
   * it, and an empty mask list keeps the default.
   */
  public static ItemSubType typeForPanelMask(String maskGuid) {
    // Example: a pattern whose first mask sits at CONTOUR gives CONTOUR; a mask at any other
    // position, or no masks at all, keeps HIGHLIGHT_CONTOUR.
    ItemSubType subType
        = ItemSubType.HIGHLIGHT_CONTOUR;
    final List<YMKPrimitiveData.Mask> masks
        = PanelDataCenter.getMasks(
        maskGuid);
    YMKPrimitiveData.Mask.Position position = masks.isEmpty()
        ? YMKPrimitiveData.Mask.Position.NONE
        : masks.get(0).getPosition();
    switch (position) {
      case HIGHLIGHT:
        subType = ItemSubType.HIGHLIGHT;
        break;
      case CONTOUR:
        subType = ItemSubType.CONTOUR;
        break;
      default:
        break;
    }
    return subType;
  }

  public static ItemSubType resolveSubType(SkuItems skuItems) {
    // Example: indexes [0,1] on a 3-colour palette stay HIGHLIGHT_CONTOUR, while indexes [2] or a
    // 1-colour palette fall back to the pattern's mask.
    ItemSubType subType
        = ItemSubType.HIGHLIGHT_CONTOUR;
    final List<Integer> paletteColorIndexes
        = skuItems.getSelectedPalette()
        .getColorIndices();
    final int source
        = skuItems.getSelectedPalette().getData().getColorCount();
    // Falls back to the pattern's mask position when the palette has exactly one color index or
    // fewer than two colors; && binds tighter than ||, so a color count below 2 alone is enough.
    if (!CollectionUtils.isCollectionEmpty(paletteColorIndexes)
        && paletteColorIndexes.size() < 2
        || source < 2) {
      subType = typeForPanelMask(
          skuItems.getSelectedPattern().getGuid());
    }
    return subType;
  }

  /** The camera panel's sub type of the SKU unit's selection, by resolveSubType's rule. */
  public static ItemSubType getSubType(SkuUnit skuUnit) {
    // Reads the palette item's colour count instead of the palette data, but otherwise follows
    // resolveSubType.
    ItemSubType subType = ItemSubType.HIGHLIGHT_CONTOUR;
    final List<Integer> paletteColorIndexes = skuUnit.getSelectedPalette().getColorIndices();
    final int source = skuUnit.getSelectedPalette().getItem().getColorCount();
    if (!CollectionUtils.isCollectionEmpty(paletteColorIndexes)
        && paletteColorIndexes.size() < 2
        || source < 2) {
      subType = typeForPanelMask(skuUnit.getSelectedPattern().getGuid());
    }
    return subType;
  }

  /** The sub type of the SKU unit's selection, read when subscribed. */
  public static Observable<ItemSubType> observeSubType(SkuUnit skuUnit) {
    return Observable.fromCallable(() -> getSubType(skuUnit));
  }

  private AbstractMakeupState.OverlayLayer getHighlightOrContour() {
    // This panel's sub type is CONTOUR, so this returns the contour record.
    return getItemSubType() == ItemSubType.CONTOUR
        ? getContourState() : getHighlightState();
  }

  private AbstractMakeupState.OverlayLayer getContourState() {
    // Creates and stores an empty overlay record when it is missing, so callers always get a
    // record.
    MakeupState record
        = getDataEditState();
    AbstractMakeupState.OverlayLayer contourRecord = record.getOverlayLayer();
    if (contourRecord == null) {
      contourRecord = new AbstractMakeupState.OverlayLayer();
      record.setOverlayLayer(contourRecord);
    }
    return contourRecord;
  }

  private AbstractMakeupState.OverlayLayer getHighlightState() {
    MakeupState record
        = getDataEditState();
    // Same lazy creation as getContourState, for the highlight record.
    AbstractMakeupState.OverlayLayer highlightRecord = record.getHighlight();
    if (highlightRecord == null) {
      highlightRecord = new AbstractMakeupState.OverlayLayer();
      record.setHighlight(highlightRecord);
    }
    return highlightRecord;
  }

  private void showDetectHint() {
    // Both the fragment and the activity have to pass. The detect view then shows for 1500 ms, and
    // the recommend hint waits for it to hide.
    if (!AccessChecker.allOf(AccessChecker.forFragment(this), AccessChecker.forActivity(getActivity())).pass()) {
      return;
    }
    final View detectView = findView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.faceContourDetectView);
    detectView.setVisibility(View.VISIBLE);
    detectView.startAnimation(ViewAnimationUtils.createFadeIn(150L));
    Globals.postDelayed(new Runnable() {
      @Override
      public void run() {
        detectView.startAnimation(ViewAnimationUtils.createFadeOut(150L));
        detectView.setVisibility(View.INVISIBLE);
      }
    }, 1500L);
  }

  @Override
  public SkuPanel.SkuEventListener getSkuListener() {
    return skuListener;
  }

  /**
   * Reacts only to changes of this panel's SKU metadata (the same instance): the first real
   * palette is chosen, saved, hints are checked and patterns reload with UPDATE_ITEMS.
   */
  private final SkuPanel.SkuEventListener skuListener
      = new SkuPanel.SkuEventListener() {
    @Override
    public void onItemChange(final SkuMetadata metadata, int indexOfItem,
        PanelDataCenter.SkuPanelDataItem lastBeforeSelectedItem, PanelDataCenter.SkuPanelDataItem selectedItem,
        int operation) {
      if (metadata == skuItems.getSkuMetadata()) {
        paletteAdapter.setSelection(1);
        refreshPaletteRange();
        final SkuItems.SkuColorItem item
            = ((FaceContourPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem();
        skuItems.setSelectedPalette(item);
        skuItems.setManuallySelected(true);
        final SavingResult structComplete
            = savingResultFor(item);
        Log.i("FaceContourPanel", "initPerfectStyleUnit() ConfigErrorCode="
            + structComplete.name());
        checkAndShowHints();
        fetchPatterns(InitMode.UPDATE_ITEMS, true);
      }
    }
  };

  /**
   * Each mode is a set of flags that drives applyMode, applyPalettes and the pattern load;
   * UPDATE_ITEMS has no flags.
   */
  enum InitMode {
    /**
     * The only mode with DO_APPLY, so the only one that saves and previews the selection after
     * loading.
     */
    BUILD_IMAGE(Flag.FETCH_PATTERN, Flag.DO_APPLY, Flag.QUERY_RECOMMEND_PALETTES, Flag.RESET_CATEGORY),
    BUILD_IMAGE_NO_APPLY(Flag.FETCH_PATTERN, Flag.QUERY_RECOMMEND_PALETTES, Flag.RESET_CATEGORY),
    /**
     * Forces applyMode to rebuild the palette adapter even for the same SKU; without FETCH_PATTERN
     * it stops after the palettes.
     */
    SAVE_CUSTOM_PALETTE(Flag.FETCH_PALETTE),
    HISTORY_CHANGE(Flag.FETCH_PATTERN, Flag.SETUP_BY_SETTING),
    RESTORE(Flag.FETCH_PATTERN, Flag.SETUP_BY_SETTING, Flag.QUERY_RECOMMEND_PALETTES, Flag.RESET_CATEGORY),
    RESTORE_SKU_EXPIRED(Flag.FETCH_PATTERN, Flag.SETUP_BY_SETTING, Flag.RESET_CATEGORY, Flag.SKU_EXPIRED),
    /**
     * Loads items but leaves the adapter selections alone in applyPalettes and onPatternsLoaded.
     */
    DONT_SELECT_ITEMS(Flag.FETCH_PATTERN, Flag.QUERY_RECOMMEND_PALETTES, Flag.RESET_CATEGORY,
        Flag.DONT_SELECT_PATTERN_PALETTE),
    /**
     * Passed here only to fetchPatterns; with no flags, the loaded patterns are selected but not
     * applied.
     */
    UPDATE_ITEMS;

    private final Set<Flag> flags;

    public final boolean fetchPalette() {
      return flags.contains(Flag.FETCH_PALETTE);
    }

    public final boolean fetchPattern() {
      return flags.contains(Flag.FETCH_PATTERN);
    }

    public final boolean doApply() {
      return flags.contains(Flag.DO_APPLY);
    }

    public final boolean setupBySetting() {
      return flags.contains(Flag.SETUP_BY_SETTING);
    }

    public final boolean queryRecommendPalettes() {
      return flags.contains(Flag.QUERY_RECOMMEND_PALETTES);
    }

    public final boolean resetCategory() {
      return flags.contains(Flag.RESET_CATEGORY);
    }

    public final boolean skuExpired() {
      return flags.contains(Flag.SKU_EXPIRED);
    }

    public final boolean dontSelectPatternPalette() {
      return flags.contains(Flag.DONT_SELECT_PATTERN_PALETTE);
    }

    InitMode() {
      flags = EnumSet.noneOf(Flag.class);
    }

    /**
     * EnumSet.of needs at least one element, which is why UPDATE_ITEMS uses the constructor
     * without flags.
     */
    InitMode(Flag flag, Flag... flags) {
      this.flags = EnumSet.of(flag, flags);
    }

    private enum Flag {
      FETCH_PALETTE,
      FETCH_PATTERN,
      DO_APPLY,
      SETUP_BY_SETTING,
      QUERY_RECOMMEND_PALETTES,
      RESET_CATEGORY,
      SKU_EXPIRED,
      DONT_SELECT_PATTERN_PALETTE
    }
  }

}
