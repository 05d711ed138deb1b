/*
 * Drives a brand-and-series picker that sits over a makeup panel. A tool button shows the current
 * brand, and clicking it opens a vendor list and a grid of that vendor's SKUs. Picking a vendor
 * fills the grid through buildSeriesItems and showSeries. Picking a grid item, or closing the
 * panel while an item is highlighted, goes through changeSku, which applies the SKU to the shared
 * SkuItems model and refreshes the vendor highlight, tool button and watermark. Four subclasses
 * differ in how the vendor menu is laid out, what a vendor click applies, which analytics events
 * they send, and whether the panel starts open or closed. Callers must call setSeekBarUnits and
 * setModel before onSetup, because nearly every method reads skuModel or the seek bar controller
 * without a null check.
 */
package com.torletro.youcammakeup.unit.sku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.clflurry.YMKFeatureRoomOperationEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomFirstBrandClickEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomBrandShowEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomVendorShowEvent;
import com.torletro.youcammakeup.clflurry.HairCamVendorShowEvent;
import com.torletro.youcammakeup.clflurry.LiveCamBrandShowEvent;
import com.torletro.youcammakeup.clflurry.LiveCamVendorShowEvent;
import com.torletro.youcammakeup.clflurry.BannerShowEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomSeriesEvent;
import com.torletro.youcammakeup.clflurry.HairCamBrandClickEvent;
import com.torletro.youcammakeup.clflurry.HairCamVendorClickEvent;
import com.torletro.youcammakeup.clflurry.LiveCamVendorClickEvent;
import com.torletro.youcammakeup.clflurry.PatternAdapter;
import com.torletro.youcammakeup.clflurry.HairCamBrandShowEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomBrandClickEvent;
import com.torletro.youcammakeup.clflurry.FeatureRoomVendorClickEvent;
import com.torletro.youcammakeup.clflurry.LiveCamBrandClickEvent;
import com.torletro.youcammakeup.database.banner.BannerEntity;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.transform.ImageTransforms;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.ExposedItemTracker;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.utility.CustomerLogoFetcher;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.utility.FeatureModeNames;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.videoconsultation.model.MeetingInfo;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.BaseCameraCtrl;
import com.torletro.youcammakeup.camera.panel.SubTypeCameraPanel;
import com.torletro.youcammakeup.camera.panel.consultationmode.PatternItemView;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.pf.common.AppContext;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Log;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import w.IndicatorView;

/**
 * Base class of the SKU brand panels. It finds the panel's views, holds the model and the
 * analytics counters, and runs the show, hide and apply steps that all variants share. Subclasses
 * supply the beauty mode, the click and show/hide reactions, the vendor menu setup and the event
 * tracking.
 */
public abstract class SkuPanel
{
    private static final String TAG = "SkuPanel";
    /**
     * Show counts at which FeatureSkuPanel may pulse its "try more" hint: setBrandIconVisible
     * passes only when showCount is exactly 1, 5 or 10.
     */
    private static final Set<Integer> PROMOTION_COUNTS = ImmutableSet.of(1, 5, 10);
    /**
     * Static, so it is shared by every panel instance in the process. It grows once per setModel
     * call, except where FeatureSkuPanel skips eyelash models, and it is never reset in this
     * class.
     */
    protected static int showCount = 0;
    /**
     * Wraps the brand button views (flipper, icon, text, number badge, try-more hint, shimmer). It
     * is built in the constructor from the same panelView.
     */
    protected final ToolViewHolder toolViews;
    /**
     * Container that ConsultationSkuPanel slides up and down by its own height in its show and
     * hide animators.
     */
    protected final View menuContainer;
    protected final View vendorMenuContainer;
    /**
     * Vendor list. It may be null when the layout lacks the view, so most methods check it first.
     * Its adapter is set by syncVendorCounts or syncVendorCountsEdit.
     */
    protected final RecyclerView vendorMenu;
    protected final IndicatorView vendorIndicator;
    protected final View seriesContainer;
    /**
     * Grid of the chosen vendor's series. It may be null; when it is absent, vendor clicks apply a
     * SKU directly instead of offering a choice.
     */
    protected final RecyclerView seriesGrid;
    private final View panelView;
    private final View maskView;
    private final View closeButtonContainer;
    private final Fragment fragment;
    /**
     * Model of the SKUs, vendors and current selection, assigned by setModel. show, hide,
     * changeSku and the refresh methods dereference it without checks.
     */
    protected SkuItems skuModel;
    /**
     * GUID of the SKU the tool views were last refreshed for. refreshToolViews and
     * ConsultationSkuPanel.onHidden compare it case-insensitively to send banner events only when
     * the selection changed.
     */
    protected String lastSkuId = "";
    /**
     * Read by FeatureSkuPanel.setBrandIconVisible to suppress the try-more hint. The
     * refreshToolViews overrides reset it to false after each refresh.
     */
    protected boolean brandHidden;
    /**
     * Set when a series item is picked or when markPendingBack is called. OneBrandSkuPanel and
     * ConsultationSkuPanel consume it with getAndSet(false) in onHidden, so a later close does not
     * act on a stale flag.
     */
    protected AtomicBoolean pendingBack = new AtomicBoolean(false);
    /**
     * skuIdCounts and skuIdLogs are only cleared here and passed to the feature-room events.
     * Nothing in this class adds entries to them.
     */
    protected final Map<Long, Integer> skuIdCounts = new HashMap<>();
    protected final Map<String, Integer> vendorCounts = new HashMap<>();
    /**
     * Vendor click counts and values, keyed by vendor name. recordVendor fills them on each vendor
     * tap, and the onRefresh overrides send them and then clear them.
     */
    protected final Map<String, String> vendorValues = new HashMap<>();
    protected final Map<Long, Integer> skuIdLogs = new HashMap<>();
    /**
     * Vendor exposure counts and values, keyed by vendor name. recordFeature fills them as vendor
     * rows scroll into view, onSkuSelected reads them, and onRefresh sends and clears them.
     */
    protected final Map<String, Integer> featureCounts = new HashMap<>();
    protected final Map<String, String> featureValues = new HashMap<>();
    /**
     * Tracks which vendor rows became visible. It stays null until a syncVendorCounts variant
     * creates it, and refreshVendorMenu and resetVendorScroll do nothing while it is null.
     */
    protected ExposedItemTracker scrollHelper;
    /**
     * Created by setSeekBarUnits. It is used without a null check by setVendorMenuVisibility and
     * updateSeekBar, so the units must be set before the panel is set up or shown.
     */
    private SeekBarController seekBarController;
    /**
     * Copied into the series layout by resolveSeriesResource on every showSeries call, so a change
     * takes effect the next time the grid is rebuilt.
     */
    private boolean useCompactStyle;


    /**
     * Looks up every panel view from panelView once. Any view may come back null, and the setters
     * below guard against that. The fragment is kept for getActivity, launchActivity and the
     * AccessChecker gates.
     */
    SkuPanel(final Fragment fragment, final View panelView)
    {
        this.fragment = fragment;
        this.panelView = panelView;

        // ToolViewHolder is an inner class that reads the fragment and skuModel later. It is built
        // here, before skuModel exists, so its constructor only looks up views and never touches
        // the model.
        toolViews = new ToolViewHolder(getActivity(), this.panelView);
        maskView = this.panelView.findViewById(R.id.skuMaskView);
        menuContainer = this.panelView.findViewById(R.id.sku_menu_container);
        vendorMenuContainer = this.panelView.findViewById(R.id.skuVendorMenuContainer);
        vendorMenu = (RecyclerView) this.panelView.findViewById(R.id.skuVendorMenu);
        vendorIndicator = (IndicatorView) this.panelView.findViewById(R.id.skuVendorMenuIndicatorView);
        seriesContainer = this.panelView.findViewById(R.id.skuSeriesContainer);
        seriesGrid = (RecyclerView) this.panelView.findViewById(R.id.skuSeriesGridView);
        closeButtonContainer = this.panelView.findViewById(R.id.skuCloseBtnContainer);

        // The mask stays out of the accessibility tree. The close container gets a spoken
        // description of hiding the brand selector.
        if (maskView != null) {
            maskView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (closeButtonContainer != null) {
            closeButtonContainer.setContentDescription(AppContext.getContext().getString(R.string.content_desc_app_camera_hide_brand_selector));
        }

    }

    /**
     * Called first in every onSetup. A tool button click routes to the subclass's onPanelClick,
     * while the mask and the close button both close the panel.
     */
    protected void bindListeners()
    {
        toolViews.setOnClickListener(this::onPanelClick);
        if (maskView != null) {
            maskView.setOnClickListener(this::onMaskClick);
        }
        if (closeButtonContainer != null) {
            closeButtonContainer.setOnClickListener(this::onCloseClick);
        }
    }

    /**
     * Tapping outside the panel first applies the series the grid still has highlighted, if it
     * differs from the model's selection, and then hides the panel.
     */
    private void onMaskClick(View v)
    {
        syncSeriesSelection();
        hide();
    }

    /**
     * Same steps as onMaskClick: sync the grid's highlighted series into the model, then hide.
     */
    private void onCloseClick(View v)
    {
        syncSeriesSelection();
        hide();
    }

    void setToolTouchListener(View.OnTouchListener onTouchListener)
    {
        toolViews.setOnTouchListener(onTouchListener);
    }

    abstract void onPanelClick(View v);

    abstract void onSkuSelected(String key);

    final Activity getActivity()
    {
        return fragment.getActivity();
    }

    final void launchActivity(Intent intent)
    {
        fragment.startActivity(intent);
    }

    abstract BeautyMode getBeautyMode();

    abstract ItemSubType getItemSubType();


    /**
     * skuModel is assigned before incrementShowCount runs, because FeatureSkuPanel's override
     * reads the new model's subtype.
     */
    void setModel(SkuItems model)
    {
        skuModel = model;

        incrementShowCount();
    }

    /** Whether the panel is still loading its SKU lists: it fills them as it is shown, so never. */
    public boolean isLoading()
    {
        return false;
    }

    /**
     * The show animator, when a subclass supplies one, is only started here. onShown and
     * skuModel.onPanelShown run at once rather than after the animation ends, which is unlike
     * hide.
     */
    public void show()
    {
        AnimatorSet showAnimation = getShowAnimator();
        if (showAnimation != null) {
            showAnimation.start();
        }
        onShown();

        skuModel.onPanelShown();
    }

    public void hide()
    {
        AnimatorSet hideAnimation = getHideAnimator();
        if (hideAnimation != null) {
            // With a hide animator, onHidden waits for the animation to end. Without one, onHidden
            // runs immediately.
            hideAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    onHidden();
                }
            });
            hideAnimation.start();
        } else {
            onHidden();
        }

        // The model is told the panel is hidden right away, so with an animator it hears this
        // before onHidden has run.
        skuModel.onPanelHidden();
    }

    abstract void onShown();

    abstract void onHidden();


    /**
     * Toggles the vendor menu, series grid, close button and mask together. OneBrandSkuPanel
     * overrides it to touch only the series.
     */
    protected void applyVisibility(int visible)
    {
        setVendorMenuVisibility(visible);
        setSeriesVisibility(visible);
        setCloseButtonVisibility(visible);
        // In accessibility mode the mask is kept GONE even while the panel is visible, so it
        // cannot swallow focus.
        setMaskVisibility(ConsultationModeUnit.isAccessibilityMode() ? View.GONE : visible);
    }

    abstract void onSetup();

    protected void incrementShowCount()
    {
        showCount++;
    }

    abstract EventListener getEventListener();

    abstract void onRefresh();

    protected final ToolViewHolder getToolViews()
    {
        return toolViews;
    }

    /**
     * Binds the brand layout, icon URL and brand text from the model. The last argument, whether
     * the selected SKU is a thumbnail SKU, makes bindBrand show the thumbnail view instead of the
     * main image. It then restarts the shimmer.
     */
    void refreshToolViews()
    {
        toolViews.bindBrand(
                skuModel.getBrandUI(),
                skuModel.getBrandIconUrl(),
                skuModel.getBrandText(),
                SkuItems.isThumbnailSku(skuModel.getSelectedSku()));
        toolViews.showShimmer();
    }

    /**
     * Acts only in exclusive mode; in any other mode it leaves the tool views as they are.
     */
    void updateToolVisibility()
    {
        if (!ExclusiveModeUnit.isActive()) {
            return;
        }

        // A selected SKU set hides the whole tool button. Otherwise, with at most one vendor, the
        // indicators and hint go invisible and the button stops responding to clicks.
        if ("SKU_SET_SKU_ID".equals(skuModel.getSelectedSku().getSkuGuid())) {
            toolViews.setFlipperVisibility(View.GONE);
        } else if (getVendorCount() <= 1) {
            toolViews.setBrandIndicatorVisibility(View.INVISIBLE);
            toolViews.setTryMoreVisibility(View.INVISIBLE);
            toolViews.setBrandNumberVisibility(View.INVISIBLE);
            toolViews.setClickableState(false);
        }
    }

    void updateLastSkuId()
    {
        lastSkuId = skuModel.getSelectedSku().getSkuGuid();
    }

    /**
     * Applies the series the grid has highlighted when the model holds a different SKU. It returns
     * early with no grid, with no adapter (logged as an error), with no highlight, or when the
     * GUIDs already match.
     */
    private void syncSeriesSelection()
    {
        if (seriesGrid == null) {
            return;
        }

        if (seriesGrid.getAdapter() == null) {
            Log.error(TAG, "Series Adapter shouldn't be null", new Throwable());
            return;
        }

        final SkuSeriesAdapter globalAdapter = (SkuSeriesAdapter) seriesGrid.getAdapter();
        if (!globalAdapter.hasSelection()) {
            return;
        }

        // Matching is by GUID string, so a highlighted item whose metadata object differs but has
        // the same GUID counts as already applied.
        final SkuMetadata activitedSkuMetadata = globalAdapter.getSelectedItem().metadata;
        if (skuModel.getSelectedSku().getSkuGuid().equals(activitedSkuMetadata.getSkuGuid())) {
            return;
        }

        // selectSku applies the SKU immediately and rebuilds the series grid around it.
        selectSku(globalAdapter.getSelectedItem().metadata);
    }

    /**
     * Shows or hides the vendor menu and keeps the seek bar and exposure tracking in step with it.
     */
    final void setVendorMenuVisibility(int visible)
    {
        // Does nothing when the layout has no vendor menu or when
        // AccessChecker.of(fragment).pass() is false. In those cases the model is not notified
        // either.
        if (vendorMenuContainer == null || !AccessChecker.of(fragment).pass()) {
            return;
        }

        vendorMenuContainer.setVisibility(visible);

        // Opening the menu first counts the vendor rows already on screen and then hides the seek
        // bar. Closing it resets the exposure tracker and lets updateSeekBar decide whether the
        // seek bar comes back.
        if (visible == View.VISIBLE) {
            refreshVendorMenu();
            seekBarController.setVisible(false);
        } else {
            resetVendorScroll();
            updateSeekBar();
        }

        // The model hears about the menu change only after the view and seek bar have been
        // updated.
        skuModel.onVendorMenuVisibilityChanged(visible);
    }

    /**
     * Same gating as setVendorMenuVisibility: nothing happens, and the model is not notified, when
     * the container is missing or the access check fails.
     */
    final void setSeriesVisibility(int visible)
    {
        if (seriesContainer == null || !AccessChecker.of(fragment).pass()) {
            return;
        }

        seriesContainer.setVisibility(visible);
        skuModel.onSeriesVisibilityChanged(visible);
    }


    public final void setCloseButtonVisibility(int visibility)
    {
        if (closeButtonContainer != null) {
            closeButtonContainer.setVisibility(visibility);
        }
    }

    /**
     * ConsultationSkuPanel disables the close button and mask while the model is locked and
     * enables them again on a vendor tap.
     */
    public final void setButtonsEnabled(boolean enabled)
    {
        if (closeButtonContainer != null) {
            closeButtonContainer.setEnabled(enabled);
        }
        if (maskView != null) {
            maskView.setEnabled(enabled);
        }
    }

    public final void setMaskVisibility(int visibility)
    {
        if (maskView != null) {
            maskView.setVisibility(visibility);
        }
    }

    /**
     * Expects showSeries to have attached a SkuSeriesAdapter. It redraws only when the adapter
     * reports needsRefresh.
     */
    protected final void refreshSeriesAdapter()
    {
        if (seriesGrid == null) {
            return;
        }

        final SkuSeriesAdapter seriesAdapter = (SkuSeriesAdapter) seriesGrid.getAdapter();
        if (seriesAdapter.needsRefresh()) {
            seriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the grid highlight to the given SKU without applying it, and returns silently when
     * there is no grid or adapter.
     */
    final void setSelectedSku(final SkuMetadata sku)
    {
        if (seriesGrid == null || seriesGrid.getAdapter() == null) {
            return;
        }

        final SkuSeriesAdapter seriesAdapter = (SkuSeriesAdapter) seriesGrid.getAdapter();
        // The grid is redrawn only when setSelectedPosition reports true for the position found
        // for this SKU.
        if (seriesAdapter.setSelectedPosition(seriesAdapter.findPositionByMetadata(sku))) {
            seriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the vendor row whose name matches the selected SKU's vendor. It expects a
     * SkuVendorAdapter to be attached.
     */
    void refreshVendorSelection()
    {
        if (vendorMenu == null) {
            return;
        }

        final SkuVendorAdapter vendorAdapter = (SkuVendorAdapter) vendorMenu.getAdapter();
        // The index comes from matching vendor names, so two rows with the same name resolve to
        // whichever one indexOfVendor returns.
        final int selectedIdx = vendorAdapter.indexOfVendor(skuModel.getSelectedSku().getVendor());
        vendorAdapter.setSelectedPosition(selectedIdx);
    }

    abstract void trackBannerEvent();

    abstract boolean hasClickedBrandIcon();

    /**
     * Needs at least two units: the first and second become the controller's primary and secondary
     * bars, and any further units are ignored.
     */
    void setSeekBarUnits(SeekBarUnit... units)
    {
        seekBarController = new SeekBarController(units[0], units[1]);
    }

    void setBrandHidden(boolean hidden)
    {
        brandHidden = hidden;
    }

    /**
     * Counts one click for the tapped vendor and records its brand-id value. It is called from
     * every vendor trigger before the SKU is applied.
     */
    protected void recordVendor(SkuItemInfo vendor)
    {
        incrementCount(this.vendorCounts, vendor);
        recordValue(this.vendorValues, vendor);
    }

    /**
     * Counts one exposure for a vendor row that scrolled into view and records its value.
     */
    private void recordFeature(SkuItemInfo vendor)
    {
        incrementCount(this.featureCounts, vendor);
        recordValue(this.featureValues, vendor);
    }

    /**
     * Vendors with an empty name are skipped. The first sighting stores 1 and each later one adds
     * 1, so tapping vendor "A" three times leaves A→3.
     */
    private static void incrementCount(final Map<String, Integer> container, final SkuItemInfo vendor)
    {
        if (vendor.getName().isEmpty()) {
            return;
        }

        if (container.get(vendor.getName()) != null) {
            container.put(vendor.getName(), container.get(vendor.getName()) + 1);
        } else {
            container.put(vendor.getName(), 1);
        }
    }

    /**
     * Skips vendors with an empty name. Later records for the same name overwrite earlier ones.
     */
    private static void recordValue(final Map<String, String> container, final SkuItemInfo vendor)
    {
        if (vendor.getName().isEmpty()) {
            return;
        }

        // The vendor's brand id is stored when the name equals DEFAULT's name or the brand id
        // differs from DEFAULT's. A non-default name that carries DEFAULT's brand id is stored as
        // "-2" instead.
        if (SkuItemInfo.DEFAULT.getName().equals(vendor.getName()) || vendor.getBrandId() != SkuItemInfo.DEFAULT.getBrandId()) {
            container.put(vendor.getName(), String.valueOf(vendor.getBrandId()));
        } else {
            container.put(vendor.getName(), String.valueOf(-2));
        }
    }

    /**
     * Adds every vendor row that has come on screen since the last call to the feature counts.
     */
    private void refreshVendorMenu()
    {
        if (scrollHelper == null) {
            return;
        }
        // Reads every position the tracker reports as newly visible and records that row's vendor.
        // It runs on each scroll tick and each time the menu opens.
        for (final Integer position : scrollHelper.getNewlyVisiblePositions()) {
            recordFeature(((SkuVendorAdapter) vendorMenu.getAdapter()).getVendorItem(position).getVendor());
        }
    }

    /**
     * Called when the vendor menu is hidden. It does nothing before a syncVendorCounts variant has
     * created the tracker.
     */
    private void resetVendorScroll()
    {
        if (scrollHelper == null) {
            return;
        }

        scrollHelper.reset();
    }

    /**
     * Picks the analytics feature for the current mode and subtype.
     */
    protected YMKFeatures.EventFeature getEventFeature()
    {
        // An EYE_LASHES panel whose model is not the EYELASHES subtype falls through to the beauty
        // mode's own feature. FACE_CONTOUR maps to FaceHighlight only for the HIGHLIGHT subtype.
        if (getBeautyMode() == BeautyMode.EYE_LASHES) {
            if (skuModel.isSubType(ItemSubType.EYELASHES)) {
                return YMKFeatures.EventFeature.FakeEyelashes;
            }
        } else if (getBeautyMode() == BeautyMode.FACE_CONTOUR && skuModel.isSubType(ItemSubType.HIGHLIGHT)) {
            return YMKFeatures.EventFeature.FaceHighlight;
        }
        return getBeautyMode().getEventFeature();
    }

    /**
     * Key matched against the brand's two-line feature types. Eye-lash feature modes use their
     * subtype name and all others use the feature type's string form.
     */
    private String getFeatureKey()
    {
        final SkuBeautyMode.FeatureMode featureMode = skuModel.getFeatureMode();
        if (featureMode.getType() == SkuBeautyMode.FeatureType.EYE_LASH) {
            return featureMode.getSubType().getName();
        }
        return featureMode.getType().toString();
    }

    /**
     * Every scroll of the vendor list records newly visible rows. Each call adds another listener,
     * so it belongs in the one-time vendor menu setup.
     */
    protected void setupScrollListener()
    {
        vendorMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                refreshVendorMenu();
            }
        });
    }

    /**
     * Shows the seek bar only when all of these hold: the model supports it, the vendor menu is
     * missing or not visible, the selected SKU is not the SKU set, and the model says it is
     * available. If any check fails, the seek bar is hidden.
     */
    void updateSeekBar()
    {
        if (skuModel.isSeekBarSupported()) {
            // The vendor menu check comes first, so opening the vendor menu always hides the seek
            // bar even when the SKU supports one.
            if ((vendorMenuContainer == null || vendorMenuContainer.getVisibility() != View.VISIBLE)
                    && !"SKU_SET_SKU_ID".equals(skuModel.getSelectedSku().getSkuGuid())
                    && skuModel.isSeekBarAvailable()) {
                seekBarController.show(getItemSubType(), skuModel.getPrimaryIntensity(), skuModel.getSecondaryIntensity());
                return;
            }
        }
        seekBarController.setVisible(false);
    }

    /**
     * Builds the grid rows for the brand SKU's vendor: multi-colour SKUs first, then the vendor's
     * plain SKUs.
     */
    List<SkuItem> buildSeriesItems(final SkuMetadata brandSku)
    {
        final List<SkuItem> items = new ArrayList<>();
        // Each multi-colour SKU gets the shared two-colour label, the MULTI_COLOR badge and the
        // highlight flag set to true.
        final List<SkuMetadata> colors = skuModel.getMultiColorHelper().getSkus(brandSku.getVendor());
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            for (final SkuMetadata skuMetadata : colors) {
                items.add(
                        new SkuItem(
                                skuMetadata,
                                ColorResolver.getString(R.string.hair_dye_multi_color_tab_two_colors),
                                SeriesBadges.MULTI_COLOR,
                                true
                        )
                );
            }
        }
        // Plain SKUs are added only when the multi-colour flag is off or the vendor has no
        // multi-colour SKUs. With the flag on and, say, two multi-colour SKUs, the grid holds just
        // those two.
        if (!ErrorMessageHelper.MULTI_COLOR.isEnabled() || CollectionUtils.isCollectionEmpty(colors)) {
            // The default vendor, matched by name, offers only PERFECT_SKU. Any other vendor
            // filters all model SKUs down to those whose vendor name matches exactly.
            final List<SkuMetadata> skus = SkuItemInfo.DEFAULT.getName().equals(brandSku.getVendor()) ? Collections.singletonList(PanelKernel.PERFECT_SKU) : skuModel.getSkus();

            for (final SkuMetadata skuMetadata : skus) {
                if (skuMetadata.getVendor().equals(brandSku.getVendor())) {
                    items.add(
                            new SkuItem(
                                    skuMetadata,
                                    skuModel.getSkuName(skuMetadata),
                                    skuModel.getSkuBadge(skuMetadata),
                                    SkuItems.isThumbnailSku(skuMetadata)
                            )
                    );
                }
            }
        }

        return items;
    }

    /**
     * Rebuilds the series grid around the given SKU with a new adapter on each call, highlights
     * that SKU and scrolls it into view.
     */
    void showSeries(final SkuMetadata sku)
    {
        final List<String> twoLineTypes = ConsultationModeUnit.getCurrentBrand().getTwoLineFeatureTypes();
        // Two-line rows are used only when the current brand lists two-line feature types and the
        // list contains this panel's feature key. A null or empty list gives one-line rows.
        final boolean isTwoLine = !CollectionUtils.isCollectionEmpty(twoLineTypes) ? twoLineTypes.contains(getFeatureKey()) : false;
        // PanelKernel.isPerfectSku(sku) chooses the selected layout variant over the normal one
        // when the resource is resolved.
        final SkuSeriesAdapter seriesAdapter = new SkuSeriesAdapter(getActivity(),
                buildSeriesItems(sku), resolveSeriesResource(PanelKernel.isPerfectSku(sku)), isTwoLine);
        // The same position is used for the highlight and for scrolling the grid into view further
        // down.
        final int selectedPosition = seriesAdapter.findPositionByMetadata(sku);
        seriesAdapter.setSelectedPosition(selectedPosition);
        // Handles taps on view type 0 rows: highlight the tapped row, apply its SKU without
        // rebuilding the grid, mark a pending back and close the panel.
        seriesAdapter.setOnTriggerListener(0, new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
            {
                seriesAdapter.setSelectedPosition(holder.getItemPosition());
                // refreshSeries is false because the grid already shows the tapped row
                // highlighted. Rebuilding it would replace the adapter this listener belongs to.
                SkuPanel.this.changeSku(seriesAdapter.getSelectedItem().metadata, true, false, SkuItems.ApplyCallback.NONE);
                SkuPanel.this.pendingBack.set(true);
                // With a hide animation, the close is posted 100 ms later through
                // Globals.postDelayed, which leaves the tap's row state on screen briefly. Without
                // one, the panel closes at once.
                if (SkuPanel.this.getHideAnimator() != null) {
                    Globals.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            SkuPanel.this.hide();
                        }
                    }, 100L);
                } else {
                    SkuPanel.this.hide();
                }
                return true;
            }
        });
        // The adapter is always built, but it is attached and scrolled only when the layout has a
        // grid.
        if (seriesGrid != null) {
            Log.debug(TAG, "seriesAdapter.getItemCount(): " + seriesAdapter.getItemCount());
            seriesGrid.setAdapter(seriesAdapter);
            RecyclerScrollUtils.scrollIntoView(seriesGrid, selectedPosition);
        }
    }

    /**
     * Returns the grid row layout for this beauty mode, choosing the selected or normal variant.
     */
    protected int resolveSeriesResource(boolean hasSelected)
    {
        final SkuResources.SeriesLayout seriesLayout = SkuResources.of(getBeautyMode()).getSeriesLayout();
        // The compact flag is written into the shared series layout before the layout id is read,
        // so the current useCompactStyle is reflected every time.
        seriesLayout.setCompact(this.useCompactStyle);
        return hasSelected ? seriesLayout.getSelectedLayout() : seriesLayout.getNormalLayout();
    }

    /**
     * Applies the SKU now, rebuilds the grid around it, and passes the no-op callback.
     */
    protected void selectSku(SkuMetadata sku)
    {
        changeSku(sku, true, true, SkuItems.ApplyCallback.NONE);
    }

    /**
     * Central path for applying a SKU. It sets the model's GUID, applies the SKU, then refreshes
     * the grid, vendor highlight, tool button, visibility and watermark in that order.
     */
    protected void changeSku(SkuMetadata sku, boolean applyNow, boolean refreshSeries, SkuItems.ApplyCallback callback)
    {
        // The GUID is written before the identity check, so the model's selection can move even
        // when the method returns early.
        skuModel.setSkuGuid(sku.getSkuGuid());
        // This is a reference comparison. If getSelectedSku now returns the same object, the
        // callback completes and no view is refreshed or re-applied.
        if (skuModel.getSelectedSku() == sku) {
            callback.onComplete();
            return;
        }
        // Must run before showSeries, which reads getSelectedSku to build the grid around the
        // newly applied SKU.
        skuModel.applySku(sku, applyNow, callback);
        // selectSku passes true here. A series-row tap passes false because the grid already
        // reflects the choice.
        if (refreshSeries) {
            showSeries(skuModel.getSelectedSku());
        }
        // The vendor highlight, tool views and visibility all read the model's new selection, so
        // they follow applySku.
        refreshVendorSelection();
        refreshToolViews();
        updateToolVisibility();
        updateWatermark(sku);
    }

    /**
     * Shows the customer logo on the watermark only for SKUs that carry a source customer id and
     * have a local series image.
     */
    private static void updateWatermark(SkuMetadata sku)
    {
        if (TextUtils.isEmpty(sku.getSourceCustomerId())) {
            WatermarkToolbar.CustomerLogo.setVisible(false);
            return;
        }
        // In consultation mode, the consultation series type and its logo query are used.
        // Otherwise the general type and the stored local-image preference are used.
        final CustomerLogoFetcher.SkuSeriesType seriesType = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                ? CustomerLogoFetcher.SkuSeriesType.CONSULTATION : CustomerLogoFetcher.SkuSeriesType.GENERAL;
        final String logoQuery = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                ? QuickLaunchPreferenceHelper.ConsultationPreference.getLogoQuery() : PreferenceHelper.getSeriesCustomerIdLocalImage();
        // The logo becomes visible only when CustomerLogoFetcher returns a non-empty image path
        // for this customer and query.
        WatermarkToolbar.CustomerLogo.setVisible(!TextUtils.isEmpty(CustomerLogoFetcher.getSkuSeriesImagePath(seriesType, sku.getSourceCustomerId(), logoQuery)));
    }

    /**
     * Returns 0 when there is no vendor menu or no adapter. For that reason, updateToolVisibility
     * treats a panel without a menu as single-vendor.
     */
    int getVendorCount()
    {
        if (vendorMenu != null && vendorMenu.getAdapter() != null) {
            return vendorMenu.getAdapter().getItemCount();
        }
        return 0;
    }

    /**
     * Expects the series grid and its adapter to exist, as showSeries sets them up.
     */
    int getSeriesCount()
    {
        return seriesGrid.getAdapter().getItemCount();
    }

    /**
     * Returns false whenever the caller passes false, so callers use the argument to force the
     * badge off.
     */
    final boolean isBrandNumberVisible(boolean visible)
    {
        if (visible) {
            // With true, the badge shows only when the model has vendor SKUs and consultation mode
            // is off, and one more condition holds. That condition is either more than one vendor
            // with the brand icon never clicked, or video consultation enabled with more than one
            // SKU. For example, three vendors and an unclicked icon outside consultation give
            // true.
            if (skuModel.hasVendorSkus(skuModel.getSkus()) && !QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    && (getVendorCount() > 1 && !hasClickedBrandIcon()
                    || VideoConsultationUtility.isEnabled() && skuModel.getSkus().size() > 1)) {
                return true;
            }
        }
        return false;
    }

    final void setBrandNumberVisible(boolean visible)
    {
        getToolViews().setBrandNumberVisibility(isBrandNumberVisible(visible) ? View.VISIBLE : View.INVISIBLE);
    }

    void setUseCompactStyle(boolean compact)
    {
        this.useCompactStyle = compact;
    }

    /**
     * Detaches and re-attaches the same adapter after changing its layout type, so the
     * RecyclerView binds its rows again with the new layout. It does nothing unless a
     * SkuSeriesAdapter is attached.
     */
    public void updateSeriesLayout(int layoutType)
    {
        if (seriesGrid != null && seriesGrid.getAdapter() != null && seriesGrid.getAdapter() instanceof SkuSeriesAdapter) {
            final SkuSeriesAdapter seriesAdapter = (SkuSeriesAdapter) seriesGrid.getAdapter();
            seriesGrid.setAdapter(null);
            seriesAdapter.setLayoutType(layoutType);
            seriesGrid.setAdapter(seriesAdapter);
        }
    }

    /**
     * Lets callers outside the grid ask for the back button to get focus on the next onHidden of
     * the panels that consume pendingBack.
     */
    public void markPendingBack()
    {
        pendingBack.set(true);
    }

    /**
     * Null means show() applies visibility without animating. ConsultationSkuPanel returns a
     * slide-up animator instead.
     */
    protected AnimatorSet getShowAnimator()
    {
        return null;
    }

    protected AnimatorSet getHideAnimator()
    {
        return null;
    }

    /**
     * Variant for the live camera panels. It reads the launch intent once to learn whether the
     * camera came from the live camera, editor or makeup flows, and whether this user hosts a
     * consultation meeting.
     */
    static class LiveMakeupSkuPanel extends SkuPanel
    {
        final LiveMakeupPanel liveMakeupPanel;
        private boolean isFromLiveCamera;
        private boolean isFromEditor;
        private boolean isFromMakeup;
        private boolean isConsultation;


        LiveMakeupSkuPanel(LiveMakeupPanel liveMakeupPanel)
        {
            super(liveMakeupPanel, liveMakeupPanel.getView());

            this.liveMakeupPanel = liveMakeupPanel;
            // The panel's activity must exist at construction. The flags below are read once here
            // and are not refreshed if the intent changes later.
            final Activity activity = NonNullChecks.checkNotNull(this.liveMakeupPanel.getActivity());
            this.isFromLiveCamera = CameraCtrl.isFromLiveCamera(activity.getIntent());
            this.isFromEditor = CameraCtrl.isFromEditor(activity.getIntent());
            this.isFromMakeup = CameraCtrl.isFromMakeup(activity.getIntent());
            // Hosting a consultation requires a MEETING_INFO extra whose isHost is set; a missing
            // extra counts as not hosting.
            final MeetingInfo meeting = activity.getIntent().getParcelableExtra("MEETING_INFO");
            this.isConsultation = meeting != null && meeting.isHost;
        }

        @Override
        BeautyMode getBeautyMode()
        {
            return liveMakeupPanel.getBeautyMode();
        }

        /**
         * Returns null unless the wrapped panel is a SubTypeCameraPanel.
         */
        @Override
        ItemSubType getItemSubType()
        {
            if (this.liveMakeupPanel instanceof SubTypeCameraPanel) {
                return ((SubTypeCameraPanel) this.liveMakeupPanel).getItemSubType();
            }
            return null;
        }

        /**
         * Opens the panel from the tool button after sending the brand click event, recording the
         * icon click in preferences and hiding the number badge.
         */
        @Override
        void onPanelClick(View v)
        {
            // The click is ignored only while the panel state is both not ready and busy.
            if (!this.liveMakeupPanel.panelState.isReady() && this.liveMakeupPanel.panelState.isBusy()) {
                return;
            }

            // The brand click event is sent on every accepted tap, HairCam or LiveCam depending on
            // the intent.
            markFirstUse();

            hideWatermarkIfNeeded();

            setBrandNumberVisible(false);

            show();
        }

        /**
         * After the views are made visible, every vendor row is refreshed and the list scrolls to
         * the highlighted vendor. The cast requires a vendor adapter set by syncVendorCounts.
         */
        @Override
        void onShown()
        {
            applyVisibility(View.VISIBLE);

            final AdapterTypes adapter = (AdapterTypes) vendorMenu.getAdapter();
            adapter.refreshAll();
            // NO_POSITION means no vendor is highlighted, so the list keeps its scroll position.
            if (adapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                vendorMenu.smoothScrollToPosition(adapter.getSelectedPosition());
            }
        }

        /**
         * Hides the views, sends banner events if the tool button is on screen, and then decides
         * whether the number badge returns.
         */
        @Override
        void onHidden()
        {
            applyVisibility(View.INVISIBLE);

            // trackBannerEvent runs on every close, not only when the selection changed.
            trackBannerEvent();

            // With video consultation, only the meeting host sees the badge again. Otherwise it
            // needs exclusive mode off and a launch from neither the live camera nor makeup. In
            // both cases isBrandNumberVisible must still pass.
            if (VideoConsultationUtility.isEnabled()) {
                setBrandNumberVisible(isConsultation);
            } else {
                setBrandNumberVisible(!ExclusiveModeUnit.isActive() && !isFromLiveCamera && !isFromMakeup);
            }
        }

        /**
         * Order matters. Listeners and the vendor adapter come first so that showSeries,
         * refreshToolViews and updateToolVisibility see the vendor count. The final hide leaves
         * the panel closed and runs onHidden once.
         */
        @Override
        protected void onSetup()
        {
            bindListeners();

            syncVendorCounts();

            showSeries(skuModel.getSelectedSku());

            refreshToolViews();

            updateToolVisibility();

            // This panel starts closed, unlike the one-brand and consultation variants, which end
            // onSetup with show().
            hide();
        }

        /**
         * Same rule as the base class: multi-colour SKUs of the vendor first, then its plain SKUs
         * when the multi-colour flag is off or there are none.
         */
        @Override
        List<SkuItem> buildSeriesItems(final SkuMetadata brandSku)
        {
            final List<SkuItem> items = new ArrayList<>();
            final List<SkuMetadata> colors = skuModel.getMultiColorHelper().getSkus(brandSku.getVendor());
            if (!CollectionUtils.isCollectionEmpty(colors)) {
                for (final SkuMetadata skuMetadata : colors) {
                    items.add(
                            new SkuItem(
                                    skuMetadata,
                                    ColorResolver.getString(R.string.hair_dye_multi_color_tab_two_colors),
                                    SeriesBadges.MULTI_COLOR,
                                    true
                            )
                    );
                }
            }
            if (!ErrorMessageHelper.MULTI_COLOR.isEnabled() || CollectionUtils.isCollectionEmpty(colors)) {
                final List<SkuMetadata> skus = SkuItemInfo.DEFAULT.getName().equals(brandSku.getVendor()) ? Collections.singletonList(PanelKernel.PERFECT_SKU) : skuModel.getSkus();

                for (final SkuMetadata skuMetadata : skus) {
                    if (skuMetadata.getVendor().equals(brandSku.getVendor())) {
                        items.add(
                                new SkuItem(
                                        skuMetadata,
                                        skuModel.getSkuName(skuMetadata),
                                        skuModel.getSkuBadge(skuMetadata),
                                        SkuItems.isThumbnailSku(skuMetadata)
                                )
                        );
                    }
                }
            }

            return items;
        }

        @Override
        EventListener getEventListener()
        {
            return this.liveMakeupPanel.getSkuEventListener();
        }

        /**
         * Flushes the vendor click counters and then the exposure counters into events; each step
         * clears its maps afterwards.
         */
        @Override
        void onRefresh()
        {
            trackSkuOpen();

            trackSeriesEvents();
        }

        /**
         * Sends the brand show and banner events only while the tool flipper and all its ancestors
         * are visible on screen.
         */
        @Override
        void trackBannerEvent()
        {
            if (toolViews.isFlipperShown()) {
                trackFeatureEvents();
                trackBannerClick();
            }
        }

        /**
         * Sends HairCamBrandShowEvent when the intent is in hair-cam mode, and
         * LiveCamBrandShowEvent with the event feature otherwise, both keyed by the selected SKU's
         * GUID.
         */
        private void trackFeatureEvents()
        {
            final Activity activity = getActivity();
            if (CameraCtrl.isHairCamMode(activity.getIntent())) {
                new HairCamBrandShowEvent(skuModel.getSelectedSku().getSkuGuid()).send();
            } else {
                new LiveCamBrandShowEvent(skuModel.getSelectedSku().getSkuGuid(), getEventFeature()).send();
            }
        }

        /**
         * Sends one BannerShowEvent for the first banner whose SKU GUID equals the selected SKU's.
         * Nothing is sent when the banner map or the model's banners are empty.
         */
        private void trackBannerClick()
        {
            final Map<String, List<BannerEntity.BannerItem>> allBanners = BannerUtils.getBannerMap();
            if (CollectionUtils.isMapEmpty(allBanners)) {
                return;
            }

            final List<BannerEntity.BannerItem> liveBanners = skuModel.getBanners(allBanners);
            if (CollectionUtils.isCollectionEmpty(liveBanners)) {
                return;
            }

            for (final BannerEntity.BannerItem liveBanner : liveBanners) {
                // Null banners and banners for other SKUs are skipped.
                if (liveBanner == null || !liveBanner.getSkuGuid().equals(skuModel.getSelectedSku().getSkuGuid())) {
                    continue;
                }

                // HAIR_DYE banners are tagged "haircam" and every other mode "livecam".
                switch (getBeautyMode()) {
                    case HAIR_DYE:
                        new BannerShowEvent(liveBanner.getId(), "haircam").send();
                        break;
                    default:
                        new BannerShowEvent(liveBanner.getId(), "livecam").send();
                        break;
                }
                // Only the first matching banner is reported.
                break;
            }
        }

        /**
         * Extends the base binding with live-camera rules for the badge, indicator, clickability
         * and banner tracking.
         */
        @Override
        void refreshToolViews()
        {
            super.refreshToolViews();

            // The try-more hint is hidden in every live camera variant that uses this refresh.
            toolViews.setTryMoreVisibility(View.INVISIBLE);
            toolViews.setBrandNumberText(String.valueOf(getVendorCount()));
            // Outside video consultation the badge goes through isBrandNumberVisible(true). With
            // it, only the host gets that check, and anyone else has the badge forced off.
            setBrandNumberVisible(!VideoConsultationUtility.isEnabled() || this.isConsultation);

            // The brand indicator needs more than one vendor, plus either no video consultation
            // and no live camera launch, or video consultation as host. For example, two vendors
            // in an editor launch without consultation gives VISIBLE.
            final boolean isBrandVisible = getVendorCount() > 1 && (!VideoConsultationUtility.isEnabled() && !isFromLiveCamera || VideoConsultationUtility.isEnabled() && this.isConsultation);

            toolViews.setBrandIndicatorVisibility(isBrandVisible ? View.VISIBLE : View.INVISIBLE);

            setBrandLogo();

            // The banner event fires only when the selected GUID differs from the last refreshed
            // one, ignoring case. lastSkuId is updated right after, so repeated refreshes of one
            // SKU send it once.
            if (!lastSkuId.equalsIgnoreCase(skuModel.getSelectedSku().getSkuGuid())) {
                trackBannerEvent();
            }
            updateLastSkuId();
            setBrandHidden(false);

            // In editor launches this hides the tool flipper entirely.
            trackSkuOpenIfVisible();
        }

        /**
         * The tool button stays clickable unless the camera was opened from the live camera or
         * makeup flows.
         */
        void setBrandLogo()
        {
            getToolViews().setClickableState(!isFromLiveCamera && !isFromMakeup);
        }

        /**
         * Sets up the vertical vendor list. It does nothing when the layout has no vendor menu,
         * which also leaves scrollHelper null.
         */
        void syncVendorCounts()
        {
            if (vendorMenu == null) {
                return;
            }

            // The tracker is created before the adapter is attached, so the first visible rows can
            // be reported once the menu opens.
            scrollHelper = new ExposedItemTracker(vendorMenu);
            final SkuVendorAdapter.Edit vendorAdapter = new SkuVendorAdapter.Edit(getActivity(), skuModel.getVendors());
            vendorMenu.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            vendorMenu.setAdapter(vendorAdapter);
            // The current vendor is highlighted before tap listeners exist, so this selection does
            // not count as a click.
            refreshVendorSelection();

            bindVendorListeners(vendorAdapter);

            setupScrollListener();
        }

        /**
         * Vendor rows of all three view types (PERFECT, LUXURY, VENDOR) share one tap handler.
         */
        private void bindVendorListeners(final SkuVendorAdapter vendorAdapter)
        {
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.PERFECT.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.LUXURY.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.VENDOR.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
        }

        /**
         * Handles a vendor tap: record the click, find that vendor's first SKU, show its series,
         * and decide whether to apply the SKU at once.
         */
        private void onVendorTrigger(SkuVendorAdapter vendorAdapter, AdapterTypes.AdapterItemHolder holder)
        {
            vendorAdapter.setSelectedPosition(holder.getItemPosition());

            final SkuItemInfo activeVendor = vendorAdapter.getSelectedItem().getVendor();
            recordVendor(activeVendor);

            // The default vendor is recognised by identity, not by name, and offers only
            // PERFECT_SKU.
            final Collection<SkuMetadata> dataSet = activeVendor == SkuItemInfo.DEFAULT ? Collections.singletonList(PanelKernel.PERFECT_SKU) : skuModel.getSkus();

            SkuMetadata activatedSku = null;
            // The first SKU in model order whose vendor name matches becomes the activated one.
            for (SkuMetadata sku : dataSet) {
                if (sku.getVendor().equals(activeVendor.getName())) {
                    activatedSku = sku;
                    break;
                }
            }
            // If no SKU matches, an error is logged with the vendor name and candidate count, and
            // PERFECT_SKU is used.
            if (activatedSku == null) {
                Log.error(TAG, "activatedSku == null, vendor is " + activeVendor.getName() + ", skus.size(): " + dataSet.size(), new Throwable());
                activatedSku = PanelKernel.PERFECT_SKU;
            }

            if (seriesGrid != null) {
                showSeries(activatedSku);
            }

            // Choosing the default vendor applies PERFECT_SKU and closes the panel. For other
            // vendors the SKU is applied here only when there is no grid to choose from.
            if (activeVendor == SkuItemInfo.DEFAULT) {
                selectSku(PanelKernel.PERFECT_SKU);
                hide();
            } else if (seriesGrid == null) {
                selectSku(activatedSku);
            }

            // The model hears which SKU the vendor tap activated even when nothing was applied.
            skuModel.onSkuActivated(activatedSku);
        }


        /**
         * Sends the brand click event on each tool tap: HairCamBrandClickEvent in hair-cam mode,
         * otherwise LiveCamBrandClickEvent with the event feature.
         */
        void markFirstUse()
        {
            final Activity activity = getActivity();
            if (CameraCtrl.isHairCamMode(activity.getIntent())) {
                new HairCamBrandClickEvent(skuModel.getSelectedSku().getSkuGuid()).send();
            } else {
                new LiveCamBrandClickEvent(skuModel.getSelectedSku().getSkuGuid(), getEventFeature()).send();
            }
        }


        /**
         * Sends the vendor click event when any of the three maps has entries. HairCam events take
         * the counts and values, LiveCam events add the feature.
         */
        private void trackSkuOpen()
        {
            if (!skuIdCounts.isEmpty() || !vendorCounts.isEmpty() || !vendorValues.isEmpty()) {
                final Activity activity = getActivity();
                if (CameraCtrl.isHairCamMode(activity.getIntent())) {
                    new HairCamVendorClickEvent(vendorCounts, vendorValues).send();
                } else {
                    new LiveCamVendorClickEvent(vendorCounts, vendorValues, getEventFeature()).send();
                }
            }
            // All three maps are cleared even when nothing was sent. skuIdCounts is only cleared
            // on this path and never sent.
            skuIdCounts.clear();
            vendorCounts.clear();
            vendorValues.clear();
        }


        /**
         * Same pattern for exposures: send HairCam or LiveCam vendor show events from the feature
         * maps, then clear them.
         */
        private void trackSeriesEvents()
        {
            if (!skuIdLogs.isEmpty() || !featureCounts.isEmpty() || !featureValues.isEmpty()) {
                final Activity activity = getActivity();
                if (CameraCtrl.isHairCamMode(activity.getIntent())) {
                    new HairCamVendorShowEvent(featureCounts, featureValues).send();
                } else {
                    new LiveCamVendorShowEvent(featureCounts, featureValues, getEventFeature()).send();
                }
            }
            skuIdLogs.clear();
            featureCounts.clear();
            featureValues.clear();
        }

        /**
         * Marks the brand icon as clicked both globally and for this beauty mode.
         * hasClickedBrandIcon reads the per-mode flag, which later keeps the number badge hidden.
         */
        private void hideWatermarkIfNeeded()
        {
            PreferenceHelper.setLiveBrandIconClicked(true);
            PreferenceHelper.setLiveBrandIconClickedForMode(getBeautyMode(), true);
        }

        @Override
        boolean hasClickedBrandIcon()
        {
            return PreferenceHelper.isLiveBrandIconClicked(getBeautyMode());
        }

        /**
         * Sends a series event built from the exposure maps for the chosen key. It is skipped when
         * either exposure map is empty.
         */
        @Override
        void onSkuSelected(final String datePattern)
        {
            if (CollectionUtils.isMapEmpty(featureCounts) || CollectionUtils.isMapEmpty(featureValues)) {
                return;
            }
            final PatternAdapter.Builder reporter = new PatternAdapter.Builder(getEventFeature())
                    .setVendors(featureCounts, featureValues);

            // The SKU-set key reports a SKU set, "Perfect" sends nothing, and any other string is
            // reported as a vendor name.
            switch (datePattern) {
                case "SKU_SET_SKU_ID":
                    reporter.useSkuSet().send();
                    break;
                case "Perfect":
                    break;
                default:
                    reporter.setVendor(datePattern).send();
                    break;
            }
        }

        void trackSkuOpenIfVisible()
        {
            if (isFromEditor) {
                toolViews.setFlipperVisibility(View.GONE);
            }
        }

    }

    /**
     * Variant for the editing panels. It uses the feature-room events, a one-time first-click
     * event, and a try-more hint limited to certain show counts.
     */
    static class FeatureSkuPanel extends SkuPanel
    {
        final EditingSessionPanel featurePanel;


        FeatureSkuPanel(final EditingSessionPanel featurePanel, final View view)
        {
            super(featurePanel, view);
            this.featurePanel = featurePanel;
        }

        @Override
        BeautyMode getBeautyMode()
        {
            return this.featurePanel.getBeautyMode();
        }

        @Override
        ItemSubType getItemSubType() {
            return this.featurePanel.getItemSubType();
        }

        /**
         * Sends the brand click events, marks the icon as clicked, and hides both the badge and
         * the try-more hint before opening.
         */
        @Override
        public void onPanelClick(final View v)
        {
            // The first-click event is sent before syncBrandIconPrefs writes the global flag.
            // isBrandIconFirstClick reads that same flag, so the order decides what a later hint
            // check sees.
            trackFirstClick();

            syncBrandIconPrefs();

            setBrandNumberVisible(false);
            setBrandIconVisible(false);

            show();
        }

        /**
         * Same as the live variant: make the views visible, refresh the vendor rows, and scroll to
         * the highlighted vendor if there is one.
         */
        @Override
        public void onShown()
        {
            applyVisibility(View.VISIBLE);

            final AdapterTypes adapter = (AdapterTypes) vendorMenu.getAdapter();
            adapter.refreshAll();
            if (adapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                vendorMenu.smoothScrollToPosition(adapter.getSelectedPosition());
            }
        }

        /**
         * On close, the badge may return outside exclusive mode, subject to isBrandNumberVisible.
         */
        @Override
        public void onHidden()
        {
            applyVisibility(View.INVISIBLE);

            setBrandNumberVisible(!ExclusiveModeUnit.isActive());
        }

        /**
         * Same order as the live variant: listeners, vendor adapter, series, tool views,
         * visibility. The final hide leaves the panel closed.
         */
        @Override
        protected void onSetup()
        {
            bindListeners();

            syncVendorCountsEdit();
            showSeries(skuModel.getSelectedSku());
            refreshToolViews();
            updateToolVisibility();

            hide();
        }

        @Override
        public EventListener getEventListener()
        {
            return this.featurePanel.getSkuEventListener();
        }

        /**
         * Flushes the exposure counters first and the click counters second, each into its
         * feature-room event.
         */
        @Override
        void onRefresh()
        {
            trackSeriesSelection();

            trackFeatureSelection();
        }

        /**
         * After the base binding, the badge shows the vendor count and the indicator shows with
         * more than one vendor.
         */
        @Override
        void refreshToolViews()
        {
            super.refreshToolViews();
            toolViews.setBrandNumberText(String.valueOf(getVendorCount()));
            // true lets isBrandNumberVisible alone decide.
            setBrandNumberVisible(true);
            markSeriesVisible();

            // The try-more hint and banner events are refreshed only when the selected GUID
            // differs, ignoring case, from the last refresh.
            if (!lastSkuId.equalsIgnoreCase(skuModel.getSelectedSku().getSkuGuid())) {
                setBrandIconVisible(skuModel.shouldShowTryMore());
                trackBannerEvent();
            }
            updateLastSkuId();
            setBrandHidden(false);
        }

        /**
         * Eyelash models do not count toward showCount, so they never move it toward the promotion
         * counts.
         */
        @Override
        protected void incrementShowCount()
        {
            if (skuModel.isSubType(ItemSubType.EYELASHES)) {
                return;
            }

            super.incrementShowCount();
        }

        /**
         * Builds the vertical vendor list for editing, the same steps as the live variant's setup.
         * It does nothing without a vendor menu.
         */
        void syncVendorCountsEdit()
        {
            if (vendorMenu == null) {
                return;
            }

            scrollHelper = new ExposedItemTracker(vendorMenu);
            final SkuVendorAdapter.Edit vendorAdapter = new SkuVendorAdapter.Edit(getActivity(), skuModel.getVendors());
            vendorMenu.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            vendorMenu.setAdapter(vendorAdapter);
            refreshVendorSelection();

            bindVendorListeners(vendorAdapter);

            setupScrollListener();
        }

        /**
         * Vendor rows of all three view types (PERFECT, LUXURY, VENDOR) share one tap handler.
         */
        private void bindVendorListeners(final SkuVendorAdapter vendorAdapter)
        {
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.PERFECT.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.LUXURY.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
            vendorAdapter.setOnTriggerListener(SkuVendorAdapter.Edit.ViewType.VENDOR.ordinal(), new AdapterTypes.TriggerListener() {
                @Override
                public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                {
                    onVendorTrigger(vendorAdapter, holder);
                    return true;
                }
            });
        }

        /**
         * Same lookup as the live variant, but it differs in what the default vendor and a missing
         * grid do.
         */
        private void onVendorTrigger(SkuVendorAdapter vendorAdapter, AdapterTypes.AdapterItemHolder holder)
        {
            vendorAdapter.setSelectedPosition(holder.getItemPosition());

            final SkuItemInfo activeVendor = vendorAdapter.getSelectedItem().getVendor();
            recordVendor(activeVendor);

            final Collection<SkuMetadata> dataSet = activeVendor == SkuItemInfo.DEFAULT ? Collections.singletonList(PanelKernel.PERFECT_SKU) : skuModel.getSkus();

            SkuMetadata activatedSku = null;
            for (SkuMetadata sku : dataSet) {
                if (sku.getVendor().equals(activeVendor.getName())) {
                    activatedSku = sku;
                    break;
                }
            }
            if (activatedSku == null) {
                Log.error(TAG, "activatedSku == null, vendor is " + activeVendor.getName() + ", skus.size(): " + dataSet.size(), new Throwable());
                activatedSku = PanelKernel.PERFECT_SKU;
            }

            if (seriesGrid != null) {
                showSeries(activatedSku);
            }

            // The default vendor is only reported to the model through onPerfectVendorSelected.
            // Nothing is applied here and the panel stays open.
            if (activeVendor == SkuItemInfo.DEFAULT) {
                skuModel.onPerfectVendorSelected();
            } else if (seriesGrid == null) {
                selectSku(activatedSku);
                hide();
            }

            skuModel.onSkuActivated(activatedSku);
        }

        /**
         * Writes the global first-click flag and the per-mode flag that hasClickedBrandIcon reads.
         */
        protected void syncBrandIconPrefs()
        {
            PreferenceHelper.writeBoolean("IS_BRAND_ICON_CLICK", true);
            PreferenceHelper.writeBoolean(
                    brandIconKey(getBeautyMode()),
                    true
            );
        }

        /**
         * Per-mode preference key, formed as the prefix followed by the beauty mode's string form.
         */
        private static String brandIconKey(BeautyMode beautyMode)
        {
            return "IS_BRAND_ICON_CLICK_" + beautyMode;
        }

        /**
         * Stays true until syncBrandIconPrefs has written the global flag once, in any mode.
         */
        private static boolean isBrandIconFirstClick()
        {
            return !PreferenceHelper.readBoolean("IS_BRAND_ICON_CLICK", false);
        }

        /**
         * Reads the per-mode flag and defaults to false, so a mode never tapped counts as not
         * clicked.
         */
        @Override
        boolean hasClickedBrandIcon()
        {
            return PreferenceHelper.readBoolean(
                    brandIconKey(getBeautyMode()),
                    false
            );
        }

        /**
         * Same routing as the live variant but through FeatureRoomSeriesEvent. It is skipped when
         * either exposure map is empty.
         */
        @Override
        void onSkuSelected(final String configName)
        {
            if (CollectionUtils.isMapEmpty(featureCounts) || CollectionUtils.isMapEmpty(featureValues)) {
                return;
            }

            final FeatureRoomSeriesEvent.Builder helper =
                    new FeatureRoomSeriesEvent.Builder(getEventFeature())
                            .setVendors(
                                    featureCounts,
                                    featureValues
                            );

            switch (configName) {
                case "SKU_SET_SKU_ID":
                    helper.useSkuSet().send();
                    break;
                case "Perfect":
                    break;
                default:
                    helper.setVendor(configName).send();
                    break;
            }
        }

        /**
         * Pulses the try-more hint only when every condition holds, and hides it otherwise.
         */
        void setBrandIconVisible(final boolean allowed)
        {
            // All must hold: the caller allows it, the model has vendor SKUs, the global icon flag
            // is unset, showCount is 1, 5 or 10, the brand is not hidden, and consultation mode is
            // off. For example, showCount 5 passes while 4 fails.
            final boolean needToShow =
                    allowed &&
                            skuModel.hasVendorSkus(skuModel.getSkus()) &&
                            isBrandIconFirstClick() &&
                            PROMOTION_COUNTS.contains(showCount) &&
                            !brandHidden &&
                    !QuickLaunchPreferenceHelper.ConsultationPreference.isActivated();
            getToolViews().setTryMoreVisibility(needToShow ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * The brand indicator shows only with more than one vendor row.
         */
        void markSeriesVisible()
        {
            getToolViews().setBrandIndicatorVisibility(getVendorCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        }


        /**
         * Sends a brand show event when the tool button is on screen and the model has SKUs, then
         * a "featureroom" banner event for the first banner of the selected SKU.
         */
        @Override
        void trackBannerEvent()
        {
            // The brand show check is independent of the banner lookup below, so it can fire even
            // when there are no banners.
            if (toolViews.isFlipperShown() && !skuModel.getSkus().isEmpty()) {
                new FeatureRoomBrandShowEvent(skuModel.getSelectedSku().getSkuGuid(), getEventFeature()).send();
            }

            final Map<String, List<BannerEntity.BannerItem>> allBanners = BannerUtils.getBannerMap();
            // Only a null banner map stops here. An empty map goes on to getBanners, and an empty
            // result stops at the next check.
            if (allBanners == null) {
                return;
            }

            final List<BannerEntity.BannerItem> featureBanners = skuModel.getBanners(allBanners);
            if (CollectionUtils.isCollectionEmpty(featureBanners)) {
                return;
            }

            // Null banners and banners for other SKUs are skipped, and only the first match is
            // reported.
            for (final BannerEntity.BannerItem featureBanner : featureBanners) {
                if (featureBanner == null || !featureBanner.getSkuGuid().equals(skuModel.getSelectedSku().getSkuGuid())) {
                    continue;
                }

                new BannerShowEvent(featureBanner.getId(), "featureroom").send();
                break;
            }
        }

        /**
         * Sends skuIdCounts with the click counts when any click map has entries, then clears all
         * three maps.
         */
        private void trackFeatureSelection()
        {
            if (!skuIdCounts.isEmpty() || !vendorCounts.isEmpty() || !vendorValues.isEmpty()) {
                new FeatureRoomVendorClickEvent(skuIdCounts, vendorCounts, vendorValues, getEventFeature()).send();
            }
            skuIdCounts.clear();
            vendorCounts.clear();
            vendorValues.clear();
        }

        /**
         * Sends skuIdLogs with the exposure maps when any has entries, then clears all three maps.
         */
        private void trackSeriesSelection()
        {
            if (!skuIdLogs.isEmpty() || !featureCounts.isEmpty() || !featureValues.isEmpty()) {
                new FeatureRoomVendorShowEvent(skuIdLogs, featureCounts, featureValues, getEventFeature()).send();
            }
            skuIdLogs.clear();
            featureCounts.clear();
            featureValues.clear();
        }

        /**
         * Sends the brand click event on every tap. The first-click event goes once per install
         * and carries the vendor row count minus one; with four rows it reports 3.
         */
        private void trackFirstClick() {
            new FeatureRoomBrandClickEvent(skuModel.getSelectedSku().getSkuGuid(), getEventFeature()).send();
            // The flag defaults to true and is cleared only after the event is sent. Without a
            // vendor adapter the flag stays set and the event is tried on the next tap.
            if (PreferenceHelper.readBoolean("FIRST_CLICK_BRAND_ICON", true) && vendorMenu != null && vendorMenu.getAdapter() != null) {
                new FeatureRoomFirstBrandClickEvent.Builder(getEventFeature(), vendorMenu.getAdapter().getItemCount() - 1).send();
                PreferenceHelper.writeBoolean("FIRST_CLICK_BRAND_ICON", false);
            }
        }

    }

    /**
     * Single-brand variant built on the live camera panel. There is no vendor menu setup; the grid
     * lists every model SKU, and the panel opens as soon as it is set up.
     */
    static class OneBrandSkuPanel extends LiveMakeupSkuPanel
    {


        OneBrandSkuPanel(PatternItemView liveMakeupPanel)
        {
            super(liveMakeupPanel);

            // The tool button is shown as activated but cannot be tapped. toolFlipper is private
            // to ToolViewHolder, but the outer class can reach it directly.
            toolViews.toolFlipper.setActivated(true);
            toolViews.toolFlipper.setEnabled(false);
        }

        @Override
        ItemSubType getItemSubType()
        {
            if (this.liveMakeupPanel instanceof PatternItemView) {
                return ((PatternItemView) this.liveMakeupPanel).getItemSubType();
            }
            return null;
        }

        /**
         * Opens with no click tracking or preference writes.
         */
        @Override
        void onPanelClick(View v)
        {
            show();
        }

        /**
         * Only the series grid is made visible, then focus moves to its first row.
         */
        @Override
        void onShown()
        {
            applyVisibility(View.VISIBLE);

            FeatureModeNames.focusView(seriesGrid.getChildAt(0));
        }

        /**
         * Focus returns to the one-brand back button only when a series pick or markPendingBack
         * set pendingBack. The flag is cleared in the same step.
         */
        @Override
        void onHidden()
        {
            applyVisibility(View.INVISIBLE);

            if (pendingBack.getAndSet(false)) {
                FeatureModeNames.focusViewById(getActivity(), R.id.onebrand_back_button);
            }
        }

        /**
         * No vendor adapter is built, so scrollHelper stays null and vendor tracking is inert. The
         * panel ends open, not closed.
         */
        @Override
        protected void onSetup()
        {
            bindListeners();

            showSeries(skuModel.getSelectedSku());
            refreshToolViews();
            updateToolVisibility();

            // This show also runs the PatternItemView hook below.
            show();
        }

        /**
         * The PatternItemView hook runs after the base show has already started any animation and
         * notified the model.
         */
        @Override
        public void show()
        {
            super.show();

            PatternItemView.onBrandPanelShown(getActivity());
        }

        @Override
        public void hide()
        {
            super.hide();

            PatternItemView.onBrandPanelHidden(getActivity());
        }

        /**
         * The one-brand row layout depends only on accessibility mode, not on the compact flag or
         * selection.
         */
        @Override
        protected int resolveSeriesResource(boolean hasSelected)
        {
            return SkuResources.of(getBeautyMode()).getSeriesLayout().getOneBrandLayout(ConsultationModeUnit.isAccessibilityMode());
        }

        /**
         * Only the series grid changes. The vendor menu, close button and mask keep whatever
         * visibility they had.
         */
        @Override
        protected void applyVisibility(int visible)
        {
            setSeriesVisibility(visible);
        }

        /**
         * Lists every SKU in the model regardless of vendor. Names and thumbnail flags come from
         * PanelKernel, keyed by GUID and the SKU type derived from it.
         */
        @Override
        List<SkuItem> buildSeriesItems(final SkuMetadata brandSku)
        {
            final List<SkuItem> items = new ArrayList<>();
            for (SkuMetadata skuMetadata : skuModel.getSkus()) {
                items.add(
                        new SkuItem(
                                skuMetadata,
                                PanelKernel.getInstance().getSkuName(skuMetadata.getSkuGuid(), SkuItems.getSkuType(skuMetadata.getSkuGuid())),
                                skuModel.getSkuBadge(skuMetadata),
                                PanelKernel.getInstance().isSkuThumbnail(skuMetadata.getSkuGuid(), SkuItems.getSkuType(skuMetadata.getSkuGuid()))
                        )
                );
            }
            return items;
        }

        /**
         * Shows the selected SKU's icon and name instead of the brand's, with no indicator and no
         * banner tracking. Because it does not call the base method, lastSkuId is never updated
         * here.
         */
        @Override
        void refreshToolViews()
        {
            toolViews.bindBrand(
                    skuModel.getBrandUI(),
                    skuModel.getSkuIconUrl(),
                    skuModel.getSkuName(skuModel.getSelectedSku()),
                    false);
            toolViews.setBrandIndicatorVisibility(View.GONE);
            // The tool button is hidden for the eye shadow and eye lashes feature modes and shown
            // for all others.
            toolViews.setFlipperVisibility(
                    skuModel.getFeatureMode() == SkuBeautyMode.FeatureMode.EYE_SHADOW
                            || skuModel.getFeatureMode() == SkuBeautyMode.FeatureMode.EYE_LASHES
                            ? View.GONE : View.VISIBLE
            );
            toolViews.showShimmer();
            // Style precedence: accessibility styling first, then the luxury styling with white
            // text for luxury SKUs in consultation mode, otherwise the captured text colour and
            // backgrounds are restored.
            if (ConsultationModeUnit.isAccessibilityMode()) {
                toolViews.applyAccessibilityStyle();
            } else if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && SkuItems.isLuxurySku(skuModel.getSelectedSku())) {
                toolViews.setTextWhite();
                toolViews.applyLuxuryStyle();
            } else {
                toolViews.restoreTextColor();
                toolViews.restoreBackgrounds();
            }
        }

        /**
         * Sends nothing and leaves the counters as they are.
         */
        @Override
        void onRefresh()
        {

        }

        @Override
        void trackBannerEvent()
        {

        }

    }

    /**
     * Consultation variant. It has a horizontal paged vendor menu with a dot indicator, slide
     * animations, and accessibility changes to the surrounding camera bars while open.
     */
    static class ConsultationSkuPanel extends LiveMakeupSkuPanel
    {
        private final CameraBasePanel consultationPanel;
        private final ViewGroupHelper tabHelper;


        ConsultationSkuPanel(final CameraBasePanel liveMakeupPanel)
        {
            super(liveMakeupPanel);

            this.consultationPanel = liveMakeupPanel;
            toolViews.toolFlipper.setActivated(true);
            toolViews.toolFlipper.setEnabled(false);

            // Views around the camera whose accessibility importance show() and hide() switch,
            // taken from the category, media button, bottom bar and consultation button
            // containers.
            tabHelper = ViewGroupHelper.fromActivity(
                    getActivity(),
                    R.id.liveCameraCategoryContainer,
                    R.id.cameraMediaButtonContainer,
                    R.id.cameraBottomBarContainer,
                    R.id.consultationCameraButtonContainer
            );
        }

        /**
         * Sends the brand click event and opens; no panel-state check applies here.
         */
        @Override
        void onPanelClick(View v)
        {
            markFirstUse();
            show();
        }

        @Override
        ItemSubType getItemSubType()
        {
            if (this.liveMakeupPanel instanceof CameraBasePanel) {
                return ((CameraBasePanel) this.liveMakeupPanel).getSkuSubType();
            }
            return null;
        }

        /**
         * Opens the views, then overrides the vendor menu visibility, lock state and page
         * position.
         */
        @Override
        void onShown()
        {
            applyVisibility(View.VISIBLE);

            // With at most one vendor outside multi-brand mode, the vendor menu is set GONE right
            // after applyVisibility made it VISIBLE.
            setVendorMenuVisibility(skuModel.getVendors().size() <= 1 && !ConsultationModeUnit.isMultiBrandMode() ? View.GONE : View.VISIBLE);

            // A locked model cannot be closed through the mask or close button until a vendor tap
            // enables them again.
            setButtonsEnabled(!skuModel.isLocked());
            // Scrolls to the page that holds the highlighted vendor row.
            scrollToVendor(SkuVendorAdapter.Live.getPageOf(((AdapterTypes) vendorMenu.getAdapter()).getSelectedPosition()));
        }

        /**
         * Sends banner events only when the selection changed since the last close, then records
         * the current GUID.
         */
        @Override
        void onHidden()
        {
            applyVisibility(View.INVISIBLE);

            if (!lastSkuId.equalsIgnoreCase(skuModel.getSelectedSku().getSkuGuid())) {
                trackBannerEvent();
            }
            updateLastSkuId();

            // A pending back moves focus to the back button. Otherwise the camera controller, if
            // there is one, is told the SKU panel closed.
            if (pendingBack.getAndSet(false)) {
                FeatureModeNames.focusViewById(getActivity(), R.id.onebrand_back_button);
            } else {
                final BaseCameraCtrl cameraCtrl = liveMakeupPanel.liveCameraCtrl;
                if (cameraCtrl != null) {
                    cameraCtrl.onSkuPanelClosed();
                }
            }

        }

        /**
         * Same setup order as the live variant, but ending in show() so the panel starts open.
         */
        @Override
        protected void onSetup()
        {
            bindListeners();

            syncVendorCounts();
            showSeries(skuModel.getSelectedSku());
            refreshToolViews();
            updateToolVisibility();

            show();
        }

        /**
         * After the base show, the surrounding bars hide their descendants from accessibility, and
         * then the camera panel is notified.
         */
        @Override
        public void show()
        {
            super.show();

            // Each view from tabHelper goes through onMaskClickInternal.
            tabHelper.applyActions(new ViewGroupHelper.ViewAction[]{ConsultationSkuPanel::onMaskClickInternal});

            CameraBasePanel.onPanelShown(getActivity());
        }

        /**
         * Sets IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS on the given view.
         */
        private static void onMaskClickInternal(final View maskView)
        {
            maskView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        /**
         * After the base hide, the surrounding bars become accessible again, and then the
         * consultation panel is told it was hidden.
         */
        @Override
        public void hide()
        {
            super.hide();

            tabHelper.applyActions(new ViewGroupHelper.ViewAction[]{ConsultationSkuPanel::onCloseClickInternal});

            this.consultationPanel.onPanelHidden(getActivity());
        }

        private static void onCloseClickInternal(final View closeBtn)
        {
            closeBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        /**
         * Selects SKUs by customer rather than by vendor name. It matches the source customer id
         * first and falls back to the numeric customer id.
         */
        @Override
        List<SkuItem> buildSeriesItems(SkuMetadata brandSku)
        {
            final List<SkuItem> items = new ArrayList<>();
            // A non-default brand SKU supplies its own source customer id and customer id. For the
            // default vendor, both come from the first vendor row's name and brand id.
            final String vendorId;
            if (!SkuItemInfo.DEFAULT.getName().equals(brandSku.getVendor())) {
                vendorId = brandSku.getSourceCustomerId();
            } else {
                vendorId = ((SkuVendorAdapter) vendorMenu.getAdapter()).getItem(0).getVendor().getName();
            }
            final long vendorNumber;
            if (!SkuItemInfo.DEFAULT.getName().equals(brandSku.getVendor())) {
                vendorNumber = brandSku.getCustomerId();
            } else {
                vendorNumber = ((SkuVendorAdapter) vendorMenu.getAdapter()).getItem(0).getVendor().getBrandId();
            }

            // First pass: SKUs whose source customer id equals a non-empty vendorId. Any match is
            // returned as is.
            for (SkuMetadata skuMetadata : skuModel.getSkus()) {
                if (!TextUtils.isEmpty(vendorId) && skuMetadata.getSourceCustomerId().equals(vendorId)) {
                    items.add(
                            new SkuItem(
                                    skuMetadata,
                                    skuModel.getSkuName(skuMetadata),
                                    skuModel.getSkuBadge(skuMetadata),
                                    SkuItems.isThumbnailSku(skuMetadata)
                            )
                    );
                }
            }
            // A non-empty vendorId with no matches also skips the numeric pass below, since that
            // pass requires an empty vendorId, so the result is empty.
            if (!CollectionUtils.isCollectionEmpty(items)) {
                return items;
            }

            // Numeric pass: only when vendorId is empty and vendorNumber is non-zero. For example,
            // vendorNumber 42 keeps the SKUs whose customer id is 42.
            for (SkuMetadata skuMetadata : skuModel.getSkus()) {
                if (TextUtils.isEmpty(vendorId) && vendorNumber != 0 && skuMetadata.getCustomerId() == vendorNumber) {
                    items.add(
                            new SkuItem(
                                    skuMetadata,
                                    skuModel.getSkuName(skuMetadata),
                                    skuModel.getSkuBadge(skuMetadata),
                                    SkuItems.isThumbnailSku(skuMetadata)
                            )
                    );
                }
            }

            return items;
        }

        /**
         * Slides the menu container up from its own height to its resting place. A new animator is
         * built on each call.
         */
        @Override
        protected AnimatorSet getShowAnimator()
        {
            // The height is read when the animator is built. Before the container is laid out it
            // is 0, and the slide has no distance.
            final AnimatorSet showAnimator = new AnimatorSet().setDuration(200);
            showAnimator.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(
                            menuContainer,
                            PropertyValuesHolder.ofFloat(
                                    "TranslationY",
                                    menuContainer.getHeight(),
                                    0f
                            )
                    )
            );

            // When the slide ends, FeatureModeNames.performAction is run with code 64 on the first
            // vendor row.
            showAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    FeatureModeNames.performAction(vendorMenu.getChildAt(0), 64, null);
                }
            });
            return showAnimator;
        }

        /**
         * The reverse slide: from its resting place down by its own height, over 200 ms.
         */
        @Override
        protected AnimatorSet getHideAnimator()
        {
            final AnimatorSet hideAnimator = new AnimatorSet().setDuration(200);
            hideAnimator.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(
                            menuContainer,
                            PropertyValuesHolder.ofFloat(
                                    "TranslationY",
                                    0f,
                                    menuContainer.getHeight()
                            )
                    )
            );

            return hideAnimator;
        }

        /**
         * The consultation row layout depends only on accessibility mode.
         */
        @Override
        protected int resolveSeriesResource(boolean hasSelected)
        {
            return SkuResources.of(getBeautyMode()).getSeriesLayout().getConsultationLayout(ConsultationModeUnit.isAccessibilityMode());
        }

        /**
         * Binds the SKU icon with either the brand name or the SKU name, hides the badge and
         * indicator, and applies the consultation styling.
         */
        @Override
        void refreshToolViews()
        {
            final String vendorName;
            // The brand name is used when it is non-empty, or in EYE_SHADOW mode even when it is
            // empty. Otherwise the selected SKU's name is used.
            if (!TextUtils.isEmpty(skuModel.getBrandName()) || skuModel.beautyMode == BeautyMode.EYE_SHADOW) {
                vendorName = skuModel.getBrandName();
            } else {
                vendorName = skuModel.getSkuName(skuModel.getSelectedSku());
            }

            toolViews.bindBrand(
                    skuModel.getBrandUI(),
                    skuModel.getSkuIconUrl(),
                    vendorName,
                    false
            );
            // Unlike the live variant, the badge and indicator are GONE rather than invisible, so
            // they take no space.
            toolViews.setBrandNumberVisibility(View.GONE);
            toolViews.setBrandIndicatorVisibility(View.GONE);
            toolViews.showShimmer();
            if (ConsultationModeUnit.isAccessibilityMode()) {
                toolViews.applyAccessibilityStyle();
            } else if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && SkuItems.isLuxurySku(skuModel.getSelectedSku())) {
                toolViews.setTextWhite();
                toolViews.applyLuxuryStyle();
            } else {
                toolViews.restoreTextColor();
                toolViews.restoreBackgrounds();
            }
        }

        /**
         * Adds page-wise fling and snap behaviour to the base exposure tracking.
         */
        @Override
        protected void setupScrollListener()
        {
            super.setupScrollListener();

            // The returned value is the detector's result. On the event that completes a fling it
            // is true, which consumes the event so the list's own fling does not run.
            vendorMenu.setOnTouchListener(new View.OnTouchListener()
            {
                GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
                {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                    {
                        // Scrolls one page from the first on-screen row that starts a page.
                        final View currentView = ConsultationSkuPanel.this.getSelectedVendorView();
                        int dx;
                        // Worked example with a width of 1000 and that row's left at -300. A
                        // leftward fling gives 700, moving it to -1000 so the next page starts at
                        // 0. A rightward fling gives -1300, which is then raised to -300, bringing
                        // it back to 0.
                        if (velocityX < 0) {
                            dx = currentView.getLeft() + vendorMenu.getWidth();
                        } else {
                            dx = currentView.getLeft() - vendorMenu.getWidth();
                        }
                        // The two corrections each shift by one width, so a page start already a
                        // full page away is not scrolled two pages.
                        if (dx > vendorMenu.getWidth()) {
                            dx -= vendorMenu.getWidth();
                        }
                        if (dx < -vendorMenu.getWidth()) {
                            dx += vendorMenu.getWidth();
                        }
                        vendorMenu.smoothScrollBy(dx, 0);
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch also feeds the detector, which only reports a fling on the
                    // release.
                    return detector.onTouchEvent(event);
                }
            });
            // When scrolling settles, it either updates the indicator or snaps the page start to
            // the left edge.
            vendorMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only the idle state triggers the snap. Its own smoothScrollBy comes back
                    // here when it ends, so the indicator is set after the snap.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final View currentView = ConsultationSkuPanel.this.getSelectedVendorView();
                        // A page start at left 0 or 2 counts as aligned and updates the indicator.
                        // Any other offset scrolls by that offset to align it.
                        if (currentView.getLeft() == 0 || currentView.getLeft() == 2) {
                            vendorIndicator.setIndex(ConsultationSkuPanel.this.getSelectedVendorIndex());
                        } else {
                            vendorMenu.smoothScrollBy(currentView.getLeft(), 0);
                        }
                    }
                }
            });
        }

        /**
         * Builds the horizontal paged vendor grid, its dot indicator, and the tap handler.
         */
        @Override
        void syncVendorCounts()
        {
            scrollHelper = new ExposedItemTracker(vendorMenu);
            final SkuVendorAdapter.Live vendorAdapter = new SkuVendorAdapter.Live(getActivity(), getVendors());
            // The grid's span count comes from the adapter and the vendors come sorted from
            // getVendors.
            vendorMenu.setLayoutManager(new GridLayoutManager(getActivity(), vendorAdapter.getSpanCount(), RecyclerView.HORIZONTAL, false));
            vendorMenu.setAdapter(vendorAdapter);
            // The scroll listeners are added before the selection highlight, unlike the other
            // variants' order.
            setupScrollListener();

            refreshVendorSelection();

            final Resources resources = vendorIndicator.getResources();
            // The dots are 5 dp square in pixels, spaced by twice that.
            final float indicatorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.getDisplayMetrics());
            vendorIndicator.setNormalDrawable(
                    resources.getDrawable(R.drawable.shape_indicator_dot_n_vendor_menu),
                    indicatorWidth,
                    indicatorWidth,
                    0
            );
            vendorIndicator.setSelectedDrawable(
                    resources.getDrawable(R.drawable.shape_indicator_dot_p_vendor_menu),
                    indicatorWidth,
                    indicatorWidth,
                    0
            );
            vendorIndicator.setSpacing(indicatorWidth * 2, 0);
            // The indicator shows at least one dot and is visible only when there is more than one
            // page.
            vendorIndicator.setCount(Math.max(vendorAdapter.getPageCount(), 1));
            vendorIndicator.setVisibility(vendorAdapter.getPageCount() > 1 ? View.VISIBLE : View.GONE);

            // Handles a vendor tap: record the click, enable the buttons, then show the series of
            // the vendor's first SKU, apply it, and notify the model.
            vendorAdapter.setOnTriggerListener(
                    SkuVendorAdapter.Live.ViewType.VENDOR.ordinal(),
                    new AdapterTypes.TriggerListener()
                    {
                        @Override
                        public boolean onTrigger(AdapterTypes.AdapterItemHolder holder)
                        {
                            vendorAdapter.setSelectedPosition(holder.getItemPosition());

                            final SkuItemInfo vendor = vendorAdapter.getVendorItem(vendorAdapter.getSelectedPosition()).getVendor();
                            recordVendor(vendor);

                            setButtonsEnabled(true);

                            // The first SKU in model order whose vendor name equals the tapped
                            // vendor's name is activated.
                            final List<SkuMetadata> metadataList = skuModel.getSkus();
                            SkuMetadata activatedMetadata = null;
                            for (final SkuMetadata metadata : metadataList) {
                                if (metadata.getVendor().equals(vendor.getName())) {
                                    activatedMetadata = metadata;
                                    break;
                                }
                            }
                            // The SKU is applied whether or not there is a grid, unlike the other
                            // variants.
                            if (seriesGrid != null) {
                                showSeries(activatedMetadata);
                            }
                            selectSku(activatedMetadata);
                            skuModel.onSkuActivated(activatedMetadata);
                            return true;
                        }
                    }
            );
        }

        /**
         * Orders the model's vendors by the current brand's vendor ids.
         */
        List<SkuItemInfo> getVendors()
        {
            // Enabled vendor ids from checkBrandSettingUpdate take priority. Next come the ids of
            // getBrands, and finally an empty list.
            final List<Long> enabledVendorIds = ConsultationModeUnit.getCurrentBrand().checkBrandSettingUpdate();
            final List<BrandEntry> filteredBrandIds = ConsultationModeUnit.getCurrentBrand().getBrands();
            final List<Long> vendorIds;
            if (!CollectionUtils.isCollectionEmpty(enabledVendorIds)) {
                vendorIds = enabledVendorIds;
            } else if (!CollectionUtils.isCollectionEmpty(filteredBrandIds)) {
                // Lists.transform gives a view that maps each brand to its id as it is read, with
                // no copy.
                vendorIds = Lists.transform(
                        filteredBrandIds,
                        brand -> toLong(brand)
                );
            } else {
                vendorIds = Collections.emptyList();
            }
            final List<SkuItemInfo> vendors = skuModel.getVendors();
            // Sorts the list returned by skuModel.getVendors() and returns that same list.
            // Collections.sort is stable, so vendors with equal positions keep their order. With
            // ids [7, 3], vendors 9, 3, 7 sort as 9 (index -1), 7, 3.
            Collections.sort(
                    vendors,
                    new VendorComparator(vendorIds)
            );
            return vendors;
        }

        /**
         * Returns the first attached row whose adapter position starts a page, or null if none
         * does. The LinearLayoutManager cast works because GridLayoutManager extends it.
         */
        View getSelectedVendorView()
        {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) vendorMenu.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                final View itemView = layoutManager.getChildAt(i);
                if (SkuVendorAdapter.Live.isPageStart(layoutManager.getPosition(itemView))) {
                    return itemView;
                }
            }

            return null;
        }

        /**
         * Returns the child index, not the adapter position, of the first attached page-start row,
         * or -1 if none.
         */
        int getSelectedVendorPosition()
        {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) vendorMenu.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                if (SkuVendorAdapter.Live.isPageStart(layoutManager.getPosition(layoutManager.getChildAt(i)))) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Page number of the first on-screen page start. With no attached rows, -1 is passed to
         * getPageOf.
         */
        int getSelectedVendorIndex()
        {
            return SkuVendorAdapter.Live.getPageOf(vendorMenu.getChildCount() > 0 ? vendorMenu.getChildAdapterPosition(vendorMenu.getChildAt(getSelectedVendorPosition())) : -1);
        }

        /**
         * Moves the indicator at once, then scrolls by the page difference times the list width.
         * Going from page 0 to page 2 with a width of 1000 scrolls 2000.
         */
        void scrollToVendor(final int index)
        {
            // The current page is read before posting, so the distance is measured from where the
            // list is now.
            final int selectedIdx = getSelectedVendorIndex();

            vendorIndicator.setIndex(index);
            // Posting lets the scroll run after the list has laid out its rows and width.
            vendorMenu.post(new Runnable()
            {
                @Override
                public void run()
                {
                    vendorMenu.smoothScrollBy((index - selectedIdx) * vendorMenu.getWidth(), 0);
                }
            });
        }


        /**
         * checkNotNull rejects a null brand entry before its id is read.
         */
        private static Long toLong(BrandEntry id)
        {
            return NonNullChecks.checkNotNull(id).id;
        }

        /**
         * Orders vendors by their position in the id list. Vendors whose brand id is absent get -1
         * and sort ahead of all listed ones.
         */
        private class VendorComparator implements Comparator<SkuItemInfo>
        {
            private final List<Long> list;


            VendorComparator(final List<Long> list)
            {
                this.list = list;
            }

            @Override
            public int compare(SkuItemInfo lhs, SkuItemInfo rhs)
            {
                return compareVendor(lhs, rhs);
            }

            /**
             * The result is the difference of two list indexes. These are small, non-negative or
             * -1, so the subtraction cannot overflow.
             */
            public int compareVendor(SkuItemInfo lhs, SkuItemInfo rhs)
            {
                return indexOf(lhs) - indexOf(rhs);
            }

            /**
             * Linear scan; the first equal id wins, so duplicate ids in the list use their
             * earliest position.
             */
            int indexOf(SkuItemInfo vendor)
            {
                for (int i = 0; i < list.size(); i++) {
                    if (vendor.getBrandId() == list.get(i)) {
                        return i;
                    }
                }

                return -1;
            }

        }
    }

    /**
     * Default handling of the SKU promotion buttons. Each click sends a
     * YMKClickFeatureRoomPromotionButtonEvent tagged as from the feature room with the given
     * feature, and the promotion show/hide/close callbacks do nothing.
     */
    public static class DefaultEventListener implements EventListener
    {

        /**
         * Sends a "purchase" click event that records whether the SKU has a non-empty purchase
         * URL.
         */
        @Override
        public void onPurchaseClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature)
        {
            if (sku.isItemLevel() && sku.isItemPurchasable()) {
                new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                        sku.getSkuGuid(),
                        sku.getItemGuid(),
                        "purchase"
                ).setHasUrl(
                        SkuUrls.hasUrl(sku.getPurchaseUrl())
                ).setFromFeatureRoom().setFeature(eventFeature).send();
                return;
            }
            final SkuMetadata.ItemInfo promotion = sku.getItemInfo();
            new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                    sku.getSkuGuid(),
                    sku.getItemGuid(),
                    "purchase"
            ).setHasUrl(
                    SkuUrls.hasUrl(sku.getPurchaseUrl())
            ).setFromFeatureRoom().setFeature(eventFeature).send();
        }

        /**
         * Sends a "free_sample" click event that records whether the free sample URL is non-empty.
         */
        @Override
        public void onFreeSampleClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature)
        {
            final SkuMetadata.ItemInfo promotion = sku.getItemInfo();
            new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                    sku.getSkuGuid(),
                    sku.getItemGuid(),
                    "free_sample"
            ).setHasUrl(
                    SkuUrls.hasUrl(sku.getFreeSampleUrl())
            ).setFromFeatureRoom().setFeature(eventFeature).send();
        }

        /**
         * Sends a "more_info" click event that records whether the more-info URL is non-empty.
         */
        @Override
        public void onMoreInfoClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature)
        {
            final SkuMetadata.ItemInfo promotion = sku.getItemInfo();
            new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                    sku.getSkuGuid(),
                    sku.getItemGuid(),
                    "more_info"
            ).setHasUrl(
                    SkuUrls.hasUrl(sku.getMoreInfoUrl())
            ).setFromFeatureRoom().setFeature(eventFeature).send();
        }

        /**
         * Sends a "product_review" click event that always reports a URL as present.
         */
        @Override
        public void onProductReviewClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature)
        {
            final SkuMetadata.ItemInfo promotion = sku.getItemInfo();
            new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                    sku.getSkuGuid(),
                    sku.getItemGuid(),
                    "product_review"
            ).setHasUrl(true).setFromFeatureRoom().setFeature(eventFeature).send();
        }

        /**
         * Sends a DOWNLOAD operation event.
         */
        @Override
        public void onDownload()
        {
            new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.DOWNLOAD).send();
        }

        @Override
        public void onPromotionShown()
        {
        }

        @Override
        public void onPromotionHidden()
        {

        }

        @Override
        public void onPromotionClosed()
        {
        }
    }

    /**
     * The panel's side of the SKU panel: told when a tab of the panel is selected, when the user
     * finishes dragging a seek bar and when the user has adjusted an item. Every call defaults to
     * doing nothing.
     */
    /**
     * Told when an item of the SKU menu changes (the face contour panel reselects its palette when
     * its series' item changed): the series, the item's index, the items before and after, and the
     * kind of change.
     */
    public interface SkuEventListener
    {
        /**
         * Listener that ignores every item change, for callers with nothing to react to.
         */
        SkuEventListener NONE = (metadata, indexOfItem, lastBeforeSelectedItem, selectedItem, operation) -> {};

        void onItemChange(SkuMetadata metadata, int indexOfItem,
                com.torletro.youcammakeup.template.PanelDataCenter.SkuPanelDataItem lastBeforeSelectedItem,
                com.torletro.youcammakeup.template.PanelDataCenter.SkuPanelDataItem selectedItem, int operation);
    }

    /**
     * Callbacks from an SKU panel to its host panel; every method defaults to doing nothing.
     */
    public interface SkuListener
    {
        /**
         * DEFAULT is the same instance as EMPTY, so both ignore every callback.
         */
        SkuListener EMPTY = new SkuListener() {};
        SkuListener DEFAULT = EMPTY;

        default void onTabSelected() {}

        default void onStopTracking() {}

        default void onUserAdjust() {}

        // The panel's life cycle and reset button, as the edit panels report them.
        default void onResetClick() {}

        default void onResume() {}

        default void onPause() {}

        default void onSessionPrepared() {}

        default void onShown() {}

        default void onApplied() {}

        default void cancelChecks() {}

        default void onPanelViewed() {}

        default void onSkuPanelUpdated() {}
    }

    /** What a panel with SKU units does when its SKU panel refreshes or is released. */
    public abstract static class Controller
    {
        public abstract void refreshUnits();

        public abstract void releaseUnits();
    }

    /** The SKU listener under the name the skin care panels type it by. */
    public interface SkuPanelListener extends SkuListener
    {
    }

    /**
     * Told about the purchase actions of an item row (more info, cart, free sample, web page) and
     * when the store opens. Every method does nothing by default.
     */
    public interface ItemActionListener
    {
        /**
         * Shared listener that ignores every action; it is the field's starting value and the
         * setter's replacement for null.
         */
        ItemActionListener NONE = new ItemActionListener()
        {
        };

        default void onMoreInfoClick(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature)
        {
        }

        default void onShoppingCartClick(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature)
        {
        }

        default void onFreeSampleClick(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature)
        {
        }

        default void onWebClick(SkuUnit.ItemHolder<?> item, YMKFeatures.EventFeature eventFeature)
        {
        }

        default void onStoreOpen()
        {
        }
    }

    /**
     * Never null: it starts as NONE and the setter maps null to NONE, so callers can invoke it
     * without a check.
     */
    private ItemActionListener itemActionListener = ItemActionListener.NONE;

    /** The listener of the item rows' purchase actions; NONE until one is set. */
    public ItemActionListener getItemActionListener()
    {
        return itemActionListener;
    }

    /**
     * Passing null resets to NONE instead of storing null.
     */
    public void setItemActionListener(ItemActionListener listener)
    {
        itemActionListener = listener == null ? ItemActionListener.NONE : listener;
    }

    /**
     * Concrete listener that keeps every default no-op, for subclassing or direct use.
     */
    public static class SkuListenerAdapter implements SkuPanelListener
    {
    }

    /** A panel's listener of its SKU panel, told also when the series changes. */
    public static class PanelListener extends SkuListenerAdapter
    {
        public void onSeriesChange(SkuMetadata sku, boolean refreshItem)
        {
        }
    }

    /** URL checks of the promotion events: a URL counts when it is not empty. */
    static final class SkuUrls
    {
        private SkuUrls()
        {
        }

        static boolean hasUrl(String url)
        {
            return !TextUtils.isEmpty(url);
        }
    }

    /**
     * What the panel reports about promotion actions on a SKU entry and about downloads.
     */
    public interface EventListener
    {
        /**
         * A single shared DefaultEventListener used as the fallback.
         */
        EventListener DEFAULT_LISTENER = new DefaultEventListener();

        void onPurchaseClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature);

        void onFreeSampleClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature);

        void onMoreInfoClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature);

        void onProductReviewClick(SkuItems.SkuEntry<?> sku, YMKFeatures.EventFeature eventFeature);

        void onPromotionShown();

        void onPromotionHidden();

        /** The SKU panel retries a failed load. */
        default void onRetry() {
        }

        void onPromotionClosed();

        void onDownload();
    }

    /**
     * Inner rather than static because showShimmer uses the outer fragment and bindBrand calls
     * getFeatureKey, which reads the outer skuModel. bindBrand therefore needs setModel to have
     * run.
     */
    class ToolViewHolder
    {
        private final ViewFlipper toolFlipper;
        private final ImageView toolImage;
        private final ImageView toolThumbnail;
        private final TextView toolText;
        private final View brandIndicator;
        private final View brandNumberIndicator;
        private final TextView brandNumberText;
        private final View tryMoreView;
        private final Animation tryMoreAnimation;
        private final View shimmerView;
        private final View brandBackground;
        private final ActivityImageLoader imageLoader;
        private final int normalTextColor;
        private final Drawable textBackground;
        private final Drawable brandBackgroundDrawable;
        /**
         * The brand's two-line feature types, read once at construction. A later brand change is
         * not seen by bindBrand.
         */
        private final List<String> consultationTags;


        /**
         * Finds the brand button views and captures the text colour and backgrounds before any
         * styling. The restore methods put these captured values back.
         */
        private ToolViewHolder(
                Activity activity,
                View panelView
        )
        {
            this.toolFlipper = (ViewFlipper) panelView.findViewById(R.id.toolView);
            this.toolImage = (ImageView) panelView.findViewById(R.id.toolViewImage);
            this.toolThumbnail = (ImageView) panelView.findViewById(R.id.toolViewThumbnailImage);
            this.toolText = (TextView) panelView.findViewById(R.id.toolViewText);
            this.brandIndicator = panelView.findViewById(R.id.brandIndicator);
            this.brandNumberIndicator = panelView.findViewById(R.id.brandNumberIndicator);
            this.brandNumberText = (TextView) panelView.findViewById(R.id.brandNumberIndicatorText);
            this.tryMoreView = panelView.findViewById(R.id.skuBrandTryMore);
            this.tryMoreAnimation = AnimationUtils.loadAnimation(Globals.getAppContext(), R.anim.brand_try_more);
            this.shimmerView = panelView.findViewById(R.id.shimmer_animation);

            this.brandBackground = panelView.findViewById(R.id.brandBackground);
            this.imageLoader = ActivityImageLoader.getManager(activity);
            // Captured here so restoreTextColor and restoreBackgrounds can undo setTextWhite and
            // the luxury or accessibility styles.
            this.normalTextColor = this.toolText.getCurrentTextColor();
            this.textBackground = this.toolText.getBackground();
            this.brandBackgroundDrawable = this.brandBackground.getBackground();

            this.consultationTags = ConsultationModeUnit.getCurrentBrand().getTwoLineFeatureTypes();

            // When the try-more pulse ends, the hint is set invisible, which also clears its
            // animation.
            tryMoreAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setTryMoreVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }

        /**
         * Only the flipper receives clicks and touches, so every tool button tap arrives as a
         * click on the flipper.
         */
        public final void setOnClickListener(View.OnClickListener listener)
        {
            toolFlipper.setOnClickListener(listener);
        }

        public final void setOnTouchListener(View.OnTouchListener l)
        {
            toolFlipper.setOnTouchListener(l);
        }

        /**
         * When false, the flipper no longer reacts to taps; exclusive mode and some launch sources
         * set this.
         */
        public final void setClickableState(boolean clickable)
        {
            toolFlipper.setClickable(clickable);
        }

        public final void setFlipperVisibility(int visibility)
        {
            toolFlipper.setVisibility(visibility);
        }

        public final void setBrandIndicatorVisibility(int visibility)
        {
            brandIndicator.setVisibility(visibility);
        }

        public final void setBrandNumberText(CharSequence text)
        {
            brandNumberText.setText(text);
        }

        /**
         * The number text and its background indicator always change visibility together.
         */
        public final void setBrandNumberVisibility(int visibility)
        {
            brandNumberText.setVisibility(visibility);
            brandNumberIndicator.setVisibility(visibility);
        }

        /**
         * VISIBLE restarts the pulse animation, and any other value stops it before the visibility
         * changes.
         */
        public final void setTryMoreVisibility(int visibility)
        {
            if (visibility == View.VISIBLE) {
                tryMoreView.startAnimation(tryMoreAnimation);
            } else {
                tryMoreView.clearAnimation();
            }

            tryMoreView.setVisibility(visibility);
        }

        /**
         * Binds one brand state: which flipper child shows, its image and its text.
         */
        public final void bindBrand(BrandUI brandUI, String iconUrl, String vendorName, boolean needToPreload)
        {
            // Exactly one of the thumbnail and main image views is visible, chosen by
            // needToPreload, and the image is loaded into that one.
            this.toolThumbnail.setVisibility(needToPreload ? View.VISIBLE : View.INVISIBLE);
            this.toolImage.setVisibility(needToPreload ? View.INVISIBLE : View.VISIBLE);

            // The text uses the two-line style only when the brand's tag list contains this
            // panel's feature key. A null or empty list means one line.
            final boolean isConsultationFeatureTag = !CollectionUtils.isCollectionEmpty(this.consultationTags) ? this.consultationTags.contains(getFeatureKey()) : false;
            brandUI.showFlipperChild(this.toolFlipper);
            // The MORE and CUSTOM layouts ignore the image and text, so only the NORMAL layout
            // loads the icon and sets the name.
            brandUI.bindImage(this.imageLoader, needToPreload ? this.toolThumbnail : this.toolImage, iconUrl);
            brandUI.bindText(this.toolText, vendorName, isConsultationFeatureTag);
        }

        public final void setTextWhite()
        {
            this.toolText.setTextColor(Color.WHITE);
        }

        public final void restoreTextColor()
        {
            this.toolText.setTextColor(this.normalTextColor);
        }

        /**
         * Replaces the text and brand backgrounds with the luxury drawables until
         * restoreBackgrounds puts the captured ones back.
         */
        final void applyLuxuryStyle()
        {
            toolText.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
            brandBackground.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
        }

        final void applyAccessibilityStyle()
        {
            toolText.setBackgroundResource(R.drawable.bg_item_accessibility_template_text);
            brandBackground.setBackgroundResource(R.drawable.image_selector_item_sku_live_brand_accessibility);
        }

        /**
         * Puts back the drawables captured at construction, undoing either the luxury or the
         * accessibility style.
         */
        final void restoreBackgrounds()
        {
            toolText.setBackground(textBackground);
            brandBackground.setBackground(brandBackgroundDrawable);
        }

        /**
         * True only when the flipper and all its ancestors are visible and attached to a window;
         * the banner tracking depends on it.
         */
        public final boolean isFlipperShown()
        {
            return this.toolFlipper.isShown();
        }


        /**
         * Starts two shimmer pulses once the shimmer view has been laid out. In consultation mode
         * it hides the shimmer instead.
         */
        void showShimmer()
        {
            // A laid-out view has its size, which the pulse uses for its pivot and travel.
            // Otherwise the work waits for the first layout.
            if (shimmerView.isLaidOut()) {
                if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    new PulseAnimator(
                            shimmerView,
                            AccessChecker.of(fragment)
                    ).startPulseAfter(2);
                } else {
                    shimmerView.setVisibility(View.GONE);
                }
            } else {
                // A one-time layout listener carries out the same choice after the view's first
                // layout.
                shimmerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Removing the listener first means later layout changes do not start more
                        // pulses.
                        v.removeOnLayoutChangeListener(this);
                        if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                            new PulseAnimator(
                                    shimmerView,
                                    AccessChecker.of(fragment)
                            ).startPulseAfter(2);
                        } else {
                            shimmerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }

    /**
     * Plays a scale-and-sweep pulse on a view a given number of times, 100 ms apart, while an
     * access check passes.
     */
    public static final class PulseAnimator
    {
        /**
         * Held weakly so a pending pulse does not keep a detached view alive; once it is
         * collected, the chain stops.
         */
        private final WeakReference<View> viewRef;
        /**
         * Checked before each pulse is scheduled. Once it fails, no further pulses are posted.
         */
        private final ActivityUtils.Checker visibilityChecker;
        /**
         * Pulses still to play, including the one about to run; set again by each
         * scheduleAnimation call.
         */
        private int retryCount;
        /**
         * Plays one pulse and, when it ends, schedules the next while pulses remain.
         */
        private final Runnable pulseRunnable = new Runnable()
        {
            @Override
            public void run() {
                final Animator pulseAnimator = createPulseAnimator();
                if (pulseAnimator == null) {
                    return;
                }

                pulseAnimator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With startPulseAfter(2), the first pulse ends with the count going from
                        // 2 to 1 and a reschedule. The second ends at 0 and the chain stops,
                        // giving two pulses in all.
                        retryCount--;
                        if (retryCount > 0) {
                            scheduleAnimation(retryCount);
                        }
                    }
                });
            }
        };


        /**
         * The checker is evaluated on each schedule, not at construction.
         */
        public PulseAnimator(View target, ActivityUtils.Checker visibilityChecker)
        {
            this.viewRef = new WeakReference<>(target);
            this.visibilityChecker = visibilityChecker;
        }

        /**
         * A single pulse.
         */
        public void startPulse()
        {
            startPulseAfter(1);
        }

        /**
         * Plays the pulse the given number of times, the first one 100 ms from now.
         */
        public void startPulseAfter(int times)
        {
            scheduleAnimation(times);
        }

        /**
         * Resets the remaining count and posts the next pulse on the target view.
         */
        private void scheduleAnimation(int times)
        {
            this.retryCount = times;

            final View targetView = viewRef.get();
            // A failed check or a collected view ends the chain without posting.
            if (!visibilityChecker.pass() || targetView == null) {
                return;
            }

            // Posting on the view ties the pulse to that view's message queue.
            targetView.postDelayed(pulseRunnable, 100);
        }

        /**
         * Builds and starts a pulse followed by a pause, and returns it so the runnable can listen
         * for its end. Returns null once the view is gone.
         */
        private Animator createPulseAnimator()
        {
            final View v = viewRef.get();
            if (v == null) {
                return null;
            }
            // The pivot is the view's centre. Over 720 ms the view sweeps from minus half to plus
            // half its width and height while it scales from 0 to 3 and back to 0 and fades from
            // 0.8 to 0.7.
            final float transX = v.getWidth() / 2.f;
            final float transY = v.getHeight() / 2.f;
            v.setPivotX(transX);
            v.setPivotY(transY);

            // For a 200×100 view this is a sweep from (-100, -50) to (100, 50).
            final ObjectAnimator pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    v,
                    PropertyValuesHolder.ofFloat("Alpha", .8f, .75f, .7f),
                    PropertyValuesHolder.ofFloat("TranslationX", -transX, transX),
                    PropertyValuesHolder.ofFloat("TranslationY", -transY, transY),
                    PropertyValuesHolder.ofFloat("ScaleX", 0.f, 3.f, 0.f),
                    PropertyValuesHolder.ofFloat("ScaleY", 0.f, 3.f, 0.f)
            ).setDuration(720);

            // An animator with no properties just spends 600 ms, spacing the pulses apart.
            final ObjectAnimator pauseAnimator = ObjectAnimator.ofPropertyValuesHolder(v).setDuration(600);

            final AnimatorSet set = new AnimatorSet();
            // The set is started here, before the runnable adds its end listener. The listener
            // still fires because the set runs for 1320 ms.
            set.playSequentially(
                    pulseAnimator,
                    pauseAnimator
            );
            set.start();
            return set;
        }
    }

    /**
     * A row of the series grid. metadata is what the tap handler and syncSeriesSelection apply,
     * and the label and badge are what the row shows.
     */
    static class SkuItem implements ItemListAdapter.ItemModel, app.pattern.ItemAdapter.Item
    {
        SkuMetadata metadata;
        String label;
        String badge;
        boolean highlighted;
        /** The series' colour group when the series is shown as a colour; null shows its image. */
        com.torletro.youcammakeup.unit.ColorDistanceUnit.ColorGroup colorGroup;
        /** Local path of the series image ("" when none is downloaded). */
        String imagePath;
        /** The image is the series thumbnail (the callers pass isThumbnailSku as the highlight flag). */
        boolean useThumbnail;


        /**
         * Sets the display fields and looks up the series' locally stored image by SKU GUID.
         */
        public SkuItem(SkuMetadata metadata, String label, String badge, boolean highlighted)
        {
            this.metadata = metadata;
            this.label = label;
            this.badge = badge;
            this.highlighted = highlighted;
            // The thumbnail flag always follows the highlight flag given here.
            this.useThumbnail = highlighted;
            // With no entry in the local path map, the image path is the empty string rather than
            // null.
            final String path = CustomerLogoFetcher.skuSeriesLocalPathMap.get(metadata.getSkuGuid());
            this.imagePath = path != null ? path : "";
        }

    }

    /**
     * The three layouts of the tool button, each showing a different flipper child and deciding
     * whether the brand image and name are bound.
     */
    enum BrandUI
    {
        /**
         * Shows flipper child 0 with the cropped brand icon and the vendor name.
         */
        NORMAL {
            private final ImageTransforms.Transform CROP_BRAND_IMAGE = new ImageTransforms.CropTransform(9);

            @Override
            void showFlipperChild(final ViewFlipper flipper)
            {
                flipper.setDisplayedChild(0);
            }

            @Override
            void bindImage(ActivityImageLoader loader, ImageView imageView, String iconUrl)
            {
                loader.load(iconUrl, imageView, CROP_BRAND_IMAGE);
                imageView.setVisibility(View.VISIBLE);
            }

            // In consultation mode, feature-tag text is set to the t6dp size on two lines and
            // other text to t9dp on one line. Outside consultation the size and line count are
            // left as they are.
            @Override
            void bindText(final TextView textView, String vendorName, final boolean isConsultationFeatureTag)
            {
                // The size is given in pixels, as ColorResolver.getDimension returns the resolved
                // dimension.
                if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    if (isConsultationFeatureTag) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorResolver.getDimension(R.dimen.t6dp));
                        textView.setLines(2);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorResolver.getDimension(R.dimen.t9dp));
                        textView.setLines(1);
                    }
                }
                // An empty name makes the text INVISIBLE, keeping its space, rather than GONE.
                textView.setVisibility(TextUtils.isEmpty(vendorName) ? View.INVISIBLE : View.VISIBLE);
                textView.setText(vendorName);
            }

        },

        /**
         * Shows flipper child 1 and leaves the image and text untouched.
         */
        MORE {
            @Override
            void showFlipperChild(final ViewFlipper flipper)
            {
                flipper.setDisplayedChild(1);
            }

            @Override
            void bindImage(ActivityImageLoader loader, ImageView imageView, String iconUrl)
            {
            }

            @Override
            void bindText(final TextView textView, String vendorName, final boolean isConsultationFeatureTag)
            {
            }

        },

        /**
         * Shows flipper child 2 and leaves the image and text untouched.
         */
        CUSTOM {
            @Override
            void showFlipperChild(final ViewFlipper flipper)
            {
                flipper.setDisplayedChild(2);
            }

            @Override
            void bindImage(ActivityImageLoader loader, ImageView imageView, String iconUrl)
            {
            }

            @Override
            void bindText(final TextView textView, String vendorName, final boolean isConsultationFeatureTag)
            {
            }

        };

        /**
         * Each layout picks its own flipper child; bindBrand calls this before binding the image
         * and text.
         */
        abstract void showFlipperChild(ViewFlipper flipper);

        abstract void bindText(final TextView textView, String vendorName, final boolean isConsultationFeatureTag);

        abstract void bindImage(ActivityImageLoader loader, ImageView imageView, String iconUrl);

    }
}
