package com.torletro.youcammakeup.unit.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import dbservice.YMKDatabaseService;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import io.reactivex.Completable;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadataDao;
import com.torletro.youcammakeup.database.banner.BannerEntity;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.CustomerLogoFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A makeup panel's SKU state: the series (SKU) it shows, the selected pattern and palette of that
 * SKU, and the panel's seek bars. Panels build one with {@link Builder} and listen to series and
 * SKU changes. The nested types are the SKU items the panels' adapters hold (pattern items,
 * colour/palette items, purchase entries) and the small request/parameter values they pass in.
 */
public class SkuItems {

    // ---- static helpers over the SKU table -------------------------------------------------

    /**
     * A thumbnail SKU shows its items by image rather than by colour: it ships a SKU image
     * package (room or DFP zip).
     */
    public static boolean isThumbnailSku(@Nullable SkuMetadata sku) {
        return sku != null && (sku.getSkuImagesRoomZipUri() != null || sku.getSkuImagesDfpZipUri() != null);
    }

    /** A luxury SKU belongs to a customer (brand) of the cached luxury status. */
    public static boolean isLuxurySku(@Nullable SkuMetadata sku) {
        return sku != null && SkuVendorAdapter.Edit.luxuryCustomerIds.contains(sku.getCustomerId());
    }

    public static boolean isLuxury(String skuGuid) {
        return isLuxurySku(findMetadata(skuGuid));
    }

    /** The SKU row of the given guid, or {@link SkuManager#noSkuMetadata} when it is not stored. */
    @NonNull
    public static SkuMetadata forGuid(String skuGuid) {
        SkuMetadata sku = findMetadata(skuGuid);
        return sku != null ? sku : SkuManager.noSkuMetadata;
    }

    /** The type the SKU's texts are stored under (its feature type); "" for an unknown SKU. */
    @NonNull
    public static String getSkuType(String skuGuid) {
        SkuMetadata sku = findMetadata(skuGuid);
        return sku == null || sku.getType() == null ? "" : sku.getType();
    }

    @NonNull
    public static String getFeatureType(String skuGuid) {
        return getSkuType(skuGuid);
    }

    /** Position of the item with the given guid, -1 when none has it. */
    public static int indexOf(List<SkuColorItem> items, String guid) {
        for (int i = 0; i < items.size(); i++) {
            SkuColorItem item = items.get(i);
            if (item != null && TextUtils.equals(item.getGuid(), guid)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private static SkuMetadata findMetadata(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return null;
        }
        SQLiteDatabase db = YMKDatabaseService.getDatabase(null);
        List<SkuMetadata> rows = SkuMetadataDao.querySkuMetadata(db, "SkuGuid=?", new String[]{skuGuid});
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    // ---- the panel's SKU state -------------------------------------------------------------

    private final SeriesChangeListener seriesChangeListener;
    private final SkuChangeListener skuChangeListener;
    private final Collection<ItemSubType> subTypes;

    private SkuMetadata sku = SkuManager.noSkuMetadata;
    private SkuItem pattern = SkuItem.NONE;
    private SkuColorItem palette = SkuColorItem.NONE;
    private PaletteItem selectedPaletteItem = PaletteItem.NONE;
    private PatternItem selectedPatternItem = PatternItem.NONE;
    private boolean manuallySelected;
    private Tab selectedTab = Tab.PATTERN;
    /** Whether picking an item applies it (the panel turns it on once a palette is chosen). */
    private boolean applyEnabled;
    private boolean editMode;
    private SkuSetUnit skuSetUnit = SkuSetUnit.defaultUnit;

    /** The beauty mode of the panel the items belong to. */
    public final BeautyMode beautyMode;

    /** The panel the SKU state belongs to (the builder's host). */
    private final Object host;
    private SkuPanel panel;

    SkuItems(Builder builder) {
        host = builder.host;
        beautyMode = SkuUnit.beautyModeOf(builder.host);
        seriesChangeListener = builder.seriesChangeListener;
        skuChangeListener = builder.skuChangeListener;
        subTypes = Collections.unmodifiableCollection(new ArrayList<>(builder.subTypes));
    }

    @NonNull
    public SkuMetadata getSkuMetadata() {
        return sku;
    }

    /** The SKU the panel shows (the selected one). */
    @NonNull
    public SkuMetadata getSelectedSku() {
        return sku;
    }

    public String getSkuGuid() {
        return sku.getSkuGuid();
    }

    /**
     * Switches the series. A new SKU clears the selection and tells the SKU listener, then the
     * series listener; the same SKU again changes nothing (so a listener may call this back).
     */
    public void setSkuMetadata(@NonNull SkuMetadata sku) {
        if (SkuMetadata.isSameSku(this.sku, sku) && TextUtils.equals(this.sku.getSkuGuid(), sku.getSkuGuid())) {
            return;
        }
        this.sku = sku;
        clearSelection();
        if (skuChangeListener != null) {
            skuChangeListener.onSkuChange(this, sku);
        }
        if (seriesChangeListener != null) {
            seriesChangeListener.onSeriesChange(this, sku, true);
        }
    }

    /** Switches to the series of the guid (no series for an unknown guid). */
    public void setSkuGuid(String skuGuid) {
        setSkuMetadata(forGuid(skuGuid));
    }

    public boolean hasValidSku() {
        return !SkuManager.isNoSkuMetadata(sku);
    }

    /** The app's own (default/perfect) SKU, as opposed to a brand's. */
    public boolean isBuiltInSku() {
        return !hasValidSku() || SkuManager.isPerfectSku(sku) || sku.isDefault();
    }

    public boolean isPerfectStyle() {
        return SkuManager.isPerfectSku(sku);
    }

    @NonNull
    public SkuItem getSelectedPattern() {
        return pattern;
    }

    public void setSelectedPattern(@Nullable SkuItem pattern) {
        this.pattern = pattern != null ? pattern : SkuItem.NONE;
    }

    @NonNull
    public SkuColorItem getSelectedPalette() {
        return palette;
    }

    public void setSelectedPalette(@Nullable SkuColorItem palette) {
        this.palette = palette != null ? palette : SkuColorItem.NONE;
    }

    /**
     * The series' palettes: each visible item of the SKU (getItems() filters) is one palette
     * (the SKU item guid is the palette guid, as PanelDataCenter reads it). With no series, the
     * palettes of the built-in patterns (getPatterns), as SkuUnit.getPalettes lists them; the
     * Perfect series (the app's own, which holds no items) lists them too.
     */
    @WorkerThread
    @NonNull
    public List<SkuColorItem> getPalettes() {
        List<SkuColorItem> palettes = new ArrayList<>();
        if (!hasValidSku() || isPerfectStyle()) {
            for (SkuItem pattern : getPatterns()) {
                for (String id : PanelDataCenter.getPatternPaletteGuids(pattern.getGuid())) {
                    if (!TextUtils.isEmpty(id) && indexOf(palettes, id) < 0) {
                        palettes.add(new SkuColorItem(sku.getSkuGuid(), id));
                    }
                }
            }
            return palettes;
        }
        for (SkuMetadata.Item item : sku.getItems()) {
            palettes.add(new SkuColorItem(sku.getSkuGuid(), item.getItemGuid()));
        }
        return palettes;
    }

    /**
     * The series' patterns as SKU items (SkuUnit.getPatterns' twin): the mode's built-in templates
     * for the built-in SKU, else the SKU's templates of the panel's sub types; each holds its
     * pattern where one is stored (the panels cast getPrimitive() to the pattern).
     */
    @WorkerThread
    @NonNull
    public List<SkuItem> getPatterns() {
        List<String> ids = isBuiltInSku()
                ? PanelDataCenter.listTemplateIdsFiltered(beautyMode, YMKPrimitiveData.SourceType.DEFAULT, true)
                : PanelDataCenter.filterSkuTemplateIds(sku, subTypes.isEmpty() ? Collections.singletonList(ItemSubType.NONE) : subTypes);
        List<SkuItem> patterns = new ArrayList<>();
        for (String id : ids) {
            YMKPrimitiveData.Pattern data = PanelDataCenter.findPattern(id);
            patterns.add(data != null ? new SkuItem(sku.getSkuGuid(), data) : new SkuItem(sku.getSkuGuid(), id));
        }
        return patterns;
    }

    /** The series' palettes (read from the database, with their colours) that hold the given number of colours. */
    @WorkerThread
    @NonNull
    public List<SkuColorItem> getPalettesByColorCount(int colorCount) {
        List<SkuColorItem> palettes = new ArrayList<>();
        for (SkuColorItem item : getPalettes()) {
            YMKPrimitiveData.Palette data = PanelDataCenter.getPalette(item.getGuid());
            if (data != null && data.getColorCount() == colorCount) {
                SkuColorItem palette = new SkuColorItem(sku.getSkuGuid(), data);
                palette.setColors(PanelDataCenter.getColors(data));
                palettes.add(palette);
            }
        }
        return palettes;
    }

    /**
     * The series' palettes that hold colorCount colours; two-colour palettes only when their lipstick style is
     * the given one (ombre or upper/lower), as SkuUnit.getPalettes(int, Style) picks them.
     */
    @WorkerThread
    @NonNull
    public List<SkuColorItem> getPalettes(int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
        List<SkuColorItem> palettes = new ArrayList<>();
        for (SkuColorItem item : getPalettesByColorCount(colorCount)) {
            if (colorCount == 2) {
                YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyle(item.getGuid());
                if (lipstickStyle == null || lipstickStyle.getStyle() != style) {
                    continue;
                }
            }
            palettes.add(item);
        }
        return palettes;
    }

    /**
     * The pattern to apply: the selected one; while none is selected, the series' first pattern when
     * useFirst is set (NONE when the series has none), else NONE.
     */
    @WorkerThread
    @NonNull
    public SkuItem resolvePattern(boolean useFirst) {
        if (pattern != SkuItem.NONE || !useFirst) {
            return pattern;
        }
        List<SkuItem> patterns = getPatterns();
        return patterns.isEmpty() ? SkuItem.NONE : patterns.get(0);
    }

    /** The user's saved palettes of the panel's mode (stored with the CUSTOM source). */
    @WorkerThread
    @NonNull
    public List<SkuColorItem> getCustomPalettes() {
        List<SkuColorItem> palettes = new ArrayList<>();
        for (String id : PanelDataCenter.getPaletteIds(beautyMode)) {
            YMKPrimitiveData.Palette data = PanelDataCenter.getPalette(id);
            if (data != null && data.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM) {
                palettes.add(new SkuColorItem(getSkuGuid(), data));
            }
        }
        return palettes;
    }

    public void setApplyEnabled(boolean applyEnabled) {
        this.applyEnabled = applyEnabled;
    }

    public boolean isApplyEnabled() {
        return applyEnabled;
    }

    /** The series offers recommended items: no SKU data carries recommendations, so none. */
    public boolean hasRecommendation() {
        return false;
    }

    /** The panel shows the series' pattern page. */
    public void onPatternTabSelected() {
        selectedTab = Tab.PATTERN;
    }

    /** The panel shows the series' colour page. */
    public void onColorTabSelected() {
        selectedTab = Tab.COLOR;
    }

    /** The panel shows the recommended items. */
    public void onRecommendTabSelected() {
        selectedTab = Tab.RECOMMEND;
    }

    /** The page the panel last said it shows (PATTERN until told). */
    @NonNull
    public Tab getSelectedTab() {
        return selectedTab;
    }

    /** The pages a panel shows the series on. */
    public enum Tab {
        PATTERN,
        COLOR,
        RECOMMEND
    }

    /** The series' items as SKU items (SKU guid + item guid). */
    @NonNull
    public List<SkuItem> getItems() {
        List<SkuItem> items = new ArrayList<>();
        if (!hasValidSku()) {
            return items;
        }
        for (SkuMetadata.Item item : sku.getItems()) {
            items.add(new SkuItem(sku.getSkuGuid(), item.getItemGuid()));
        }
        return items;
    }

    /** The palette row the user picked in a palette adapter. */
    @NonNull
    public PaletteItem getSelectedPaletteItem() {
        return selectedPaletteItem;
    }

    public void selectPalette(@Nullable PaletteItem item) {
        selectedPaletteItem = item != null ? item : PaletteItem.NONE;
    }

    public void selectPattern(@Nullable PatternItem item) {
        selectedPatternItem = item != null ? item : PatternItem.NONE;
    }

    /** Marks the palette selection as the user's own (not a recommendation or a restore). */
    public void setManuallySelected(boolean manuallySelected) {
        this.manuallySelected = manuallySelected;
    }

    public boolean isManuallySelected() {
        return manuallySelected;
    }

    /** Restores the series, pattern and palette from the session state (see restore), for the panel's first sub type. */
    public Completable restoreState(@NonNull SessionState sessionState) {
        return restore(sessionState, subTypes.isEmpty() ? null : subTypes.iterator().next());
    }

    /**
     * Restores the series, pattern and palette from the session's makeup layer of the panel's
     * mode and the given sub type (undo, redo, a new session); a state without that layer clears
     * the selection, a layer without a SKU selects no series.
     */
    public Completable restore(@NonNull SessionState sessionState, @Nullable ItemSubType subType) {
        return Completable.fromAction(() -> {
            final AbstractMakeupState makeupState = sessionState.getMakeupState();
            final AbstractMakeupState.MakeupLayer layer = makeupState == null ? null
                    : subType != null ? makeupState.getGeneralSetting(beautyMode, subType)
                    : makeupState.getGeneralSetting(beautyMode);
            if (layer == null) {
                clearSelection();
                return;
            }
            final SkuMetadata metadata = layer.getMetadata();
            // The series is set without telling the listeners: the panels reload themselves after a
            // restore, comparing the series from before and after it.
            sku = metadata != null ? metadata : SkuManager.noSkuMetadata;
            // The restored pick holds its pattern and palette, as the listed items do: the panels read them after a
            // restore (LipstickPanel.reloadPatterns and categoryFor cast getPrimitive(), FaceContourPanel reads
            // getData().getColorCount()).
            final String patternId = layer.getPatternId();
            final String paletteId = layer.getPaletteId();
            final YMKPrimitiveData.Pattern pattern = TextUtils.isEmpty(patternId) ? null : PanelDataCenter.findPattern(patternId);
            setSelectedPattern(pattern != null ? new SkuItem(getSkuGuid(), pattern)
                    : TextUtils.isEmpty(patternId) ? SkuItem.NONE : new SkuItem(getSkuGuid(), patternId));
            setSelectedPalette(TextUtils.isEmpty(paletteId) ? SkuColorItem.NONE
                    : SkuColorItem.EMPTY.getGuid().equals(paletteId) ? SkuColorItem.EMPTY : new SkuColorItem(getSkuGuid(), paletteId));
            palette.getData();
        });
    }

    /** Drops every selection of the series, keeping the series itself. */
    public void clearSelection() {
        pattern = SkuItem.NONE;
        palette = SkuColorItem.NONE;
        selectedPaletteItem = PaletteItem.NONE;
        selectedPatternItem = PatternItem.NONE;
        manuallySelected = false;
    }

    /**
     * The SKU menu of the panel the items belong to, made on first use as SkuUnit.getPanel makes
     * it: a photo-edit panel gets the feature menu over its own view, with these items as the menu's
     * model; null for other hosts. The panels bind their palette adapters' item actions to it (ItemActionUnit).
     */
    @Nullable
    public SkuPanel getPanel() {
        if (panel == null && host instanceof app.colorpicker.EditingSessionPanel) {
            panel = new SkuPanel.FeatureSkuPanel((app.colorpicker.EditingSessionPanel) host,
                    ((app.colorpicker.EditingSessionPanel) host).getView());
            panel.setModel(this);
        }
        return panel;
    }

    /** The SKU set (hair colour sets) part of the panel; the shared default unit until one is set. */
    public SkuSetUnit getSkuSetUnit() {
        return skuSetUnit;
    }

    public void setSkuSetUnit(@Nullable SkuSetUnit unit) {
        skuSetUnit = unit != null ? unit : SkuSetUnit.defaultUnit;
    }

    public void enterEditMode() {
        editMode = true;
    }

    public void resetEditMode() {
        editMode = false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** The type of the selected series (getSkuType of its guid): EyeShadowPanel's SKU loader is made for it. */
    @NonNull
    public String getSkuType() {
        return getSkuType(getSkuGuid());
    }

    /**
     * The palette category the user picked (EyeShadowPanel's category row). No analytics event
     * names a category pick, so it goes to the debug log.
     */
    public void logCategoryEvent(String eventName) {
        com.pf.common.utility.Log.debug("SkuItems", "category: " + eventName);
    }

    /** The panel reloads the series' items: its series listener is told again of the current series. */
    public void refreshItems() {
        if (seriesChangeListener != null) {
            seriesChangeListener.onSeriesChange(this, sku, false);
        }
    }

    /** The series changed (PeltaRelPanel's series listener, last step); the items hold no view to refresh. */
    public void M() {
    }

    /**
     * The palette selection was set or cleared (PeltaRelPanel.setColorItem, an empty SKU-set result):
     * the SKU change listener, if any, is told of the current series.
     */
    public void notifySkuChanged() {
        if (skuChangeListener != null) {
            skuChangeListener.onSkuChange(this, getSkuMetadata());
        }
    }

    /** The SKU-set items start to load (PeltaRelPanel.loadSkuSetItems); the items hold no busy state of their own. */
    public void O() {
    }

    /**
     * Read when the perfect style (two colours) unit opens: its items are set up on first show
     * unless this answers true. Unset: false.
     */
    public boolean B() {
        return false;
    }

    /** Clears the selection; DEFAULT also goes back to no series. */
    public void reset(boolean keepSeries, ResetType type) {
        clearSelection();
        if (!keepSeries && type == ResetType.DEFAULT) {
            sku = SkuManager.noSkuMetadata;
        }
    }

    @NonNull
    public Collection<ItemSubType> getSubTypes() {
        return subTypes;
    }

    /** The SKU feature of the panel: its mode's feature type with its (first) sub type. */
    public SkuBeautyMode.FeatureMode getFeatureMode() {
        return SkuBeautyMode.FeatureMode.findByTypeAndSubType(beautyMode.getFeatureType(),
                subTypes.isEmpty() ? ItemSubType.NONE : subTypes.iterator().next());
    }

    /** The name a series shows (its metadata's name). */
    public String getSkuName(@NonNull SkuMetadata sku) {
        return sku.getName();
    }

    public boolean isSubType(ItemSubType type) {
        return subTypes.contains(type);
    }

    // ---- the vendor/series model SkuPanel reads ------------------------------------------------

    /** The SKUs the panel offers; the owner fills them (see setSkus), empty until then. */
    private final List<SkuMetadata> skus = new ArrayList<>();
    private final MultiColorHelper multiColorHelper = new MultiColorHelper();
    private boolean locked;
    private boolean panelShown;
    private int vendorMenuVisibility = View.GONE;
    private int seriesVisibility = View.GONE;
    @Nullable
    private SkuMetadata activatedSku;

    /** Replaces the offered SKUs; the multi-colour ones are indexed by vendor as well. */
    public void setSkus(@Nullable Collection<SkuMetadata> list) {
        skus.clear();
        if (list != null) {
            skus.addAll(list);
        }
        multiColorHelper.index(skus);
    }

    @NonNull
    public List<SkuMetadata> getSkus() {
        return Collections.unmodifiableList(skus);
    }

    /** True when the list holds at least one real (vendor) SKU, not the no-SKU or perfect one. */
    public boolean hasVendorSkus(@Nullable Collection<SkuMetadata> list) {
        if (list == null) {
            return false;
        }
        for (SkuMetadata metadata : list) {
            if (metadata != null && !SkuManager.isNoSkuMetadata(metadata) && !SkuManager.isPerfectSku(metadata)
                    && !TextUtils.isEmpty(metadata.getVendor())) {
                return true;
            }
        }
        return false;
    }

    /** The vendors of the offered SKUs, in first-seen order, as a new list the caller may sort. */
    @NonNull
    public List<SkuItemInfo> getVendors() {
        Map<String, SkuItemInfo> vendors = new LinkedHashMap<>();
        for (SkuMetadata r : skus) {
            String vendor = r.getVendor();
            if (TextUtils.isEmpty(vendor) || vendors.containsKey(vendor)) {
                continue;
            }
            vendors.put(vendor, new SkuItemInfo(vendor, r.getCustomerId(),
                    nonNull(r.getSourceCustomerId()), nonNull(r.getSourceVendor())));
        }
        return new ArrayList<>(vendors.values());
    }

    @NonNull
    public MultiColorHelper getMultiColorHelper() {
        return multiColorHelper;
    }

    /** The badge a series item shows: luxury SKUs get the luxury badge, others none. */
    @NonNull
    public String getSkuBadge(@NonNull SkuMetadata metadata) {
        return isLuxurySku(metadata) ? SeriesBadges.LUXURY : SeriesBadges.NONE;
    }

    /** Perfect style (or no SKU) shows the "more" face of the brand tool, a SKU set the custom one. */
    SkuPanel.BrandUI getBrandUI() {
        if (SkuManager.isNoSkuMetadata(sku) || isPerfectStyle()) {
            return SkuPanel.BrandUI.MORE;
        }
        if (SkuManager.isSkuSet(sku)) {
            return SkuPanel.BrandUI.CUSTOM;
        }
        return SkuPanel.BrandUI.NORMAL;
    }

    /** Local path of the selected SKU's customer logo, "" when none is downloaded. */
    @NonNull
    public String getBrandIconUrl() {
        return nonNull(CustomerLogoFetcher.idLocalPathMap.get(sku.getCustomerId()));
    }

    /** Local path of the selected series' image, "" when none is downloaded. */
    @NonNull
    public String getSkuIconUrl() {
        return nonNull(CustomerLogoFetcher.skuSeriesLocalPathMap.get(sku.getSkuGuid()));
    }

    @NonNull
    public String getBrandName() {
        return nonNull(sku.getVendor());
    }

    /** The brand tool's text: the brand name, else the series name. */
    @NonNull
    public String getBrandText() {
        String brand = getBrandName();
        return TextUtils.isEmpty(brand) ? nonNull(getSkuName(sku)) : brand;
    }

    /** The banners of this panel's feature, keyed by its feature type; empty when there are none. */
    @NonNull
    public List<BannerEntity.BannerItem> getBanners(@Nullable Map<String, List<BannerEntity.BannerItem>> allBanners) {
        if (allBanners == null || beautyMode == null) {
            return Collections.emptyList();
        }
        List<BannerEntity.BannerItem> banners = allBanners.get(String.valueOf(beautyMode.getFeatureType()));
        return banners == null ? Collections.<BannerEntity.BannerItem>emptyList() : banners;
    }

    public boolean isSeekBarSupported() {
        return beautyMode != null;
    }

    /** The seek bar has something to change once a pattern or a palette is selected. */
    public boolean isSeekBarAvailable() {
        return pattern != SkuItem.NONE || palette != SkuColorItem.NONE;
    }

    /** The selected palette's intensity, 0 when none is set. */
    public int getPrimaryIntensity() {
        return palette == SkuColorItem.NONE ? 0 : Math.max(0, palette.getIntensity());
    }

    /** The selected pattern's intensity, 0 when none is set. */
    public int getSecondaryIntensity() {
        return pattern == SkuItem.NONE ? 0 : Math.max(0, pattern.getIntensity());
    }

    /** Locked while a SKU change is being applied; the panel disables its buttons meanwhile. */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Switches to the SKU and tells the callback. applyNow is kept for the panels' call shape;
     * the change is applied at once either way.
     */
    public void applySku(@NonNull SkuMetadata metadata, boolean applyNow, @Nullable ApplyCallback callback) {
        locked = true;
        try {
            setSkuMetadata(metadata);
        } finally {
            locked = false;
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Perfect style has one fixed SKU, so choosing its vendor switches to that SKU. */
    public void onPerfectVendorSelected() {
        setSkuMetadata(SkuManager.perfectSkuMetadata);
    }

    public void onSkuActivated(@Nullable SkuMetadata metadata) {
        activatedSku = metadata;
    }

    @Nullable
    public SkuMetadata getActivatedSku() {
        return activatedSku;
    }

    /** "Try more" is offered when the panel has vendor SKUs and perfect style is selected. */
    public boolean shouldShowTryMore() {
        return hasVendorSkus(skus) && isPerfectStyle();
    }

    public void onPanelShown() {
        panelShown = true;
    }

    public void onPanelHidden() {
        panelShown = false;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void onVendorMenuVisibilityChanged(int visibility) {
        vendorMenuVisibility = visibility;
    }

    public void onSeriesVisibilityChanged(int visibility) {
        seriesVisibility = visibility;
    }

    public int getVendorMenuVisibility() {
        return vendorMenuVisibility;
    }

    public int getSeriesVisibility() {
        return seriesVisibility;
    }

    @NonNull
    private static String nonNull(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * The multi-colour (two-colour hair dye) SKUs of the panel by vendor: those whose feature sub
     * type names a multi-colour item.
     */
    public static class MultiColorHelper {
        private final Map<String, List<SkuMetadata>> byVendor = new HashMap<>();

        void index(@NonNull Collection<SkuMetadata> all) {
            byVendor.clear();
            for (SkuMetadata metadata : all) {
                String subtype = metadata.getFeatureSubtype();
                if (subtype == null || !subtype.toLowerCase(java.util.Locale.US).contains("multi")) {
                    continue;
                }
                List<SkuMetadata> list = byVendor.get(metadata.getVendor());
                if (list == null) {
                    list = new ArrayList<>();
                    byVendor.put(metadata.getVendor(), list);
                }
                list.add(metadata);
            }
        }

        @NonNull
        public List<SkuMetadata> getSkus(@Nullable String vendor) {
            List<SkuMetadata> list = byVendor.get(vendor);
            return list == null ? Collections.<SkuMetadata>emptyList() : Collections.unmodifiableList(list);
        }
    }

    /** The intensity to show: the selected palette's own intensity, else the request's fallback. */
    @NonNull
    public IntensityRequest queryIntensity(@NonNull IntensityRequest request) {
        int own = palette == SkuColorItem.NONE ? -1 : palette.getIntensity();
        return new IntensityRequest.Builder()
                .setFallbackIntensity(request.getFallbackIntensity())
                .setIntensity(own >= 0 ? own : request.getFallbackIntensity())
                .build();
    }

    // ---- builder and listeners -------------------------------------------------------------

    public static class Builder {
        final Object host;
        SeriesChangeListener seriesChangeListener;
        SkuChangeListener skuChangeListener;
        final Map<Integer, Object> seekBars = new HashMap<>();
        final Collection<ItemSubType> subTypes = new ArrayList<>();
        boolean seriesEnabled;
        boolean subPaletteEnabled;
        boolean skuPackageEnabled;
        boolean consultationEnabled;

        /** The host is the panel the SKU state belongs to. */
        public Builder(Object host) {
            this.host = host;
        }

        public Builder setSeriesChangeListener(SeriesChangeListener listener) {
            seriesChangeListener = listener;
            return this;
        }

        public Builder setSkuChangeListener(SkuChangeListener listener) {
            skuChangeListener = listener;
            return this;
        }

        /**
         * Registers the panel's seek bar at the given slot (0 = intensity). The bars and the
         * enable flags below are kept by the builder; the SKU state itself does not read them yet.
         */
        public Builder setSeekBar(int slot, Object seekBar) {
            seekBars.put(slot, seekBar);
            return this;
        }

        /** Whether the panel's seek bars take input now (PeltaRelPanel: not in two-colours mode); kept as the bars above. */
        io.reactivex.functions.BooleanSupplier seekBarEnabled = () -> true;

        public Builder setSeekBarEnabled(io.reactivex.functions.BooleanSupplier seekBarEnabled) {
            this.seekBarEnabled = seekBarEnabled;
            return this;
        }

        public Builder setSubTypes(ItemSubType... types) {
            subTypes.clear();
            subTypes.addAll(Arrays.asList(types));
            return this;
        }

        public Builder enableSeries() {
            seriesEnabled = true;
            return this;
        }

        public Builder enableSubPalette() {
            subPaletteEnabled = true;
            return this;
        }

        public Builder enableSkuPackage() {
            skuPackageEnabled = true;
            return this;
        }

        public Builder enableConsultation() {
            consultationEnabled = true;
            return this;
        }

        /** Series on, nothing else: the plain panel. */
        public Builder withDefaults() {
            return enableSeries();
        }

        public SkuItems build() {
            return new SkuItems(this);
        }
    }

    public interface SeriesChangeListener {
        void onSeriesChange(SkuItems items, SkuMetadata series, boolean invalidate);
    }

    public interface OnSeriesChangeListener extends SeriesChangeListener {
    }

    public interface SkuChangeListener {
        void onSkuChange(SkuItems items, SkuMetadata sku);
    }

    public interface OnSkuChangeListener extends SkuChangeListener {
    }

    /** Told when a SKU change has been applied. */
    public interface ApplyCallback {
        ApplyCallback NONE = new ApplyCallback() {
            @Override
            public void onComplete() {
            }
        };

        void onComplete();
    }

    public enum ResetType {
        DEFAULT,
        KEEP_SELECTION
    }

    /** Holds one item of an adapter row. */
    public interface ItemHolder<V> {
        V getData();
    }

    // ---- items -----------------------------------------------------------------------------

    /**
     * A pattern (shape) item of a SKU: the SKU guid and the pattern guid, with the pattern data once
     * loaded and the colours applied to it.
     */
    public static class SkuItem {
        public static final SkuItem NONE = new SkuItem("", "");
        public static final SkuItem DEFAULT = new SkuItem("", YMKPrimitiveData.ItemInfo.DEFAULT);

        private final String skuGuid;
        private final String guid;
        @Nullable
        private final YMKPrimitiveData.ItemInfo primitive;
        private List<YMKPrimitiveData.MakeupColor> colors = Collections.emptyList();
        private List<Integer> subPaletteIndices = Collections.emptyList();
        private List<Integer> colorIntensities = Collections.emptyList();
        private String subPaletteGuid = "";

        public SkuItem(String skuGuid, String guid) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.guid = guid == null ? "" : guid;
            this.primitive = null;
        }

        public SkuItem(String skuGuid, @NonNull YMKPrimitiveData.ItemInfo primitive) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.guid = primitive.getGuid();
            this.primitive = primitive;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        @Nullable
        public YMKPrimitiveData.ItemInfo getPrimitive() {
            return primitive;
        }

        /** The item's data: an item of a guid alone reads its pattern by the guid; the NONE pattern for the empty item or a guid not stored. */
        @NonNull
        public Object getData() {
            final YMKPrimitiveData.ItemInfo data = primitive != null || guid.isEmpty() ? primitive : PanelDataCenter.findPattern(guid);
            return data != null ? data : YMKPrimitiveData.ItemInfo.NONE;
        }

        /** The pattern this item stands for; null for an item made from guids only. */
        @Nullable
        public YMKPrimitiveData.Pattern getPattern() {
            return primitive instanceof YMKPrimitiveData.Pattern ? (YMKPrimitiveData.Pattern) primitive : null;
        }

        public String getName() {
            return primitive == null || primitive.getName() == null ? "" : primitive.getName().toString();
        }

        public YMKPrimitiveData.SourceType getSourceType() {
            return primitive == null ? null : primitive.getSourceType();
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return colors;
        }

        public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            this.colors = colors == null ? Collections.<YMKPrimitiveData.MakeupColor>emptyList() : new ArrayList<>(colors);
        }

        public void setColorIntensities(List<Integer> intensities) {
            colorIntensities = intensities == null ? Collections.<Integer>emptyList() : new ArrayList<>(intensities);
        }

        public int getIntensity() {
            return colorIntensities.isEmpty() ? -1 : colorIntensities.get(0);
        }

        public boolean isColorSupported() {
            return !colors.isEmpty();
        }

        public String getSubPaletteGuid() {
            return subPaletteGuid;
        }

        public List<Integer> getSubPaletteIndices() {
            return subPaletteIndices;
        }

        public void setSubPaletteIndices(String subPaletteGuid, List<Integer> indices) {
            this.subPaletteGuid = subPaletteGuid == null ? "" : subPaletteGuid;
            this.subPaletteIndices = indices == null ? Collections.<Integer>emptyList() : new ArrayList<>(indices);
        }
    }

    /**
     * A colour (palette) item of a SKU: the SKU guid and the palette guid, with the palette data
     * once loaded, an optional sub palette (a subset of the palette's colour indices) and the
     * pattern item it is shown with.
     */
    public static class SkuColorItem implements ItemHolder<YMKPrimitiveData.Palette> {
        public static final SkuColorItem NONE = new SkuColorItem("", YMKPrimitiveData.PaletteData.NONE);
        public static final SkuColorItem EMPTY = new SkuColorItem("", YMKPrimitiveData.PaletteData.EMPTY);
        public static final SkuColorItem NO_ITEM = NONE;

        private final String skuGuid;
        private final String guid;
        @Nullable
        private YMKPrimitiveData.PaletteData primitive;
        private SkuItem skuItem = SkuItem.NONE;
        private List<YMKPrimitiveData.MakeupColor> colors = Collections.emptyList();
        private List<Integer> colorIntensities = Collections.emptyList();
        private List<Integer> subPaletteIndices = Collections.emptyList();
        private String subPaletteGuid = "";
        private boolean styleColors;

        public SkuColorItem(String skuGuid, String guid) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.guid = guid == null ? "" : guid;
            this.primitive = null;
        }

        public SkuColorItem(String skuGuid, @NonNull YMKPrimitiveData.PaletteData primitive) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.guid = primitive.getGuid();
            this.primitive = primitive;
        }

        // The palette adapter's HD badge: no palette, pattern or texture row stores an HD version, so none is shown.
        public boolean hasHdPreview() {
            return false;
        }

        public boolean hasHdPattern() {
            return false;
        }

        public boolean hasHdTexture() {
            return false;
        }

        // The camera palette's concept mark: no palette row stores a concept or a new mark.
        public boolean isConceptItem() {
            return false;
        }

        public boolean isNewItem() {
            return false;
        }

        public String getGuid() {
            return guid;
        }

        public String getPaletteId() {
            return primitive == null ? guid : primitive.getGuid();
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        @Nullable
        public YMKPrimitiveData.PaletteData getPrimitive() {
            return primitive;
        }

        /**
         * The palette this entry holds, or null when it holds none or another kind of palette data; an entry made
         * from a guid reads its palette once (EyeShadowPanel preloads it off the main thread).
         */
        @Nullable
        public YMKPrimitiveData.Palette getData() {
            if (primitive == null && !guid.isEmpty()) {
                YMKPrimitiveData.Palette stored = PanelDataCenter.getPalette(guid);
                primitive = stored != YMKPrimitiveData.Palette.NONE ? stored : null;
            }
            return primitive instanceof YMKPrimitiveData.Palette ? (YMKPrimitiveData.Palette) primitive : null;
        }

        public String getName() {
            return primitive == null || primitive.getName() == null ? "" : primitive.getName();
        }

        public String getDisplayName() {
            return getName();
        }

        public YMKPrimitiveData.SourceType getSourceType() {
            return primitive == null ? null : primitive.getSourceType();
        }

        /** The pattern item this colour goes with; NONE when it stands alone. */
        @NonNull
        public SkuItem getSkuItem() {
            return skuItem;
        }

        public SkuColorItem setSkuItem(@Nullable SkuItem skuItem) {
            this.skuItem = skuItem != null ? skuItem : SkuItem.NONE;
            return this;
        }

        /** The entry's colours; until some are set, its palette's colours, read once (EyeShadowPanel preloads them off the main thread). */
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            if (colors == Collections.<YMKPrimitiveData.MakeupColor>emptyList() && getData() != null) {
                colors = PanelDataCenter.getPaletteColors(getData());
            }
            return colors;
        }

        /**
         * The row's colours as loaded from its palette, as copies: the face contour panel splits and
         * re-weights them by sub type while the row keeps its own.
         */
        public List<YMKPrimitiveData.MakeupColor> getLockedColors() {
            final List<YMKPrimitiveData.MakeupColor> copies = new ArrayList<>(getColors().size());
            for (YMKPrimitiveData.MakeupColor color : getColors()) {
                copies.add(new YMKPrimitiveData.MakeupColor(color));
            }
            return copies;
        }

        /** Whether a colour of the row is a shimmer colour (the camera eye shadow panel's shimmer switch). */
        public boolean hasShimmer() {
            for (YMKPrimitiveData.MakeupColor color : getColors()) {
                if (color.isShimmer()) {
                    return true;
                }
            }
            return false;
        }

        public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            this.colors = colors == null ? Collections.<YMKPrimitiveData.MakeupColor>emptyList() : new ArrayList<>(colors);
        }

        public void setColorIntensities(List<Integer> intensities) {
            colorIntensities = intensities == null ? Collections.<Integer>emptyList() : new ArrayList<>(intensities);
        }

        /** The first colour's intensity, -1 when none is set. */
        public int getIntensity() {
            return colorIntensities.isEmpty() ? -1 : colorIntensities.get(0);
        }

        /** The palette indices this item uses: the sub palette's, else every colour's. */
        public List<Integer> getColorIndices() {
            if (!subPaletteIndices.isEmpty()) {
                return subPaletteIndices;
            }
            List<Integer> all = new ArrayList<>();
            for (int i = 0; i < getColors().size(); i++) {
                all.add(i);
            }
            return all;
        }

        public String getSubPaletteGuid() {
            return subPaletteGuid;
        }

        public List<Integer> getSubPaletteIndices() {
            return subPaletteIndices;
        }

        public void setSubPaletteIndices(String subPaletteGuid, List<Integer> indices) {
            this.subPaletteGuid = subPaletteGuid == null ? "" : subPaletteGuid;
            this.subPaletteIndices = indices == null ? Collections.<Integer>emptyList() : new ArrayList<>(indices);
        }

        /** True for the colours of a perfect-style look rather than of one palette. */
        public boolean isStyleColors() {
            return styleColors;
        }

        public SkuColorItem setStyleColors(boolean styleColors) {
            this.styleColors = styleColors;
            return this;
        }

        public boolean isCustom() {
            return getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
        }

        /** The explicit index list that picks and orders the palette's colours; empty when all are shown. */
        public List<Integer> getColorIndexList() {
            return subPaletteIndices;
        }

        /** The index list as the pattern-palette rows store it ("0,2,1"); "" when there is none. */
        public String getColorIndexText() {
            return TextUtils.join(",", subPaletteIndices);
        }

        /** True when the SKU's item for this palette has a shopping link. */
        public boolean hasShopLink() {
            return hasLink(findSkuItem().getShoppingUri(skuGuid));
        }

        /** True when the SKU's item for this palette has a more-info link. */
        public boolean hasMoreInfoLink() {
            return hasLink(findSkuItem().getMoreInfoUri());
        }

        /** True when the SKU's item for this palette has a promotion (free sample) link. */
        public boolean hasPromotionLink() {
            return hasLink(findSkuItem().getFreeSampleUri());
        }

        /** The SKU's item of this palette (a brand SKU's item guid is the palette guid). */
        @NonNull
        private SkuMetadata.Item findSkuItem() {
            SkuMetadata.Item item = forGuid(skuGuid).findItem(guid);
            return item != null ? item : SkuMetadata.Item.DEFAULT;
        }

        private static boolean hasLink(@Nullable java.net.URI uri) {
            return uri != null && !TextUtils.isEmpty(uri.toString());
        }
    }

    /** A palette row of a palette adapter: the palette guid and the colour indices it shows. */
    public static class PaletteItem {
        public static final PaletteItem NONE = new PaletteItem("", "", Collections.<Integer>emptyList());

        private final String skuGuid;
        private final String guid;
        private final List<Integer> colorIndexes;
        @Nullable
        private Object data;
        private String subPaletteGuid = "";
        private boolean userDefined;
        private List<Integer> lockedColors = Collections.emptyList();

        public PaletteItem(String skuGuid, String guid, List<Integer> colorIndexes) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.guid = guid == null ? "" : guid;
            this.colorIndexes = colorIndexes == null ? Collections.<Integer>emptyList() : colorIndexes;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public List<Integer> getColorIndexes() {
            return colorIndexes;
        }

        @Nullable
        public Object getData() {
            return data;
        }

        public String getSubPaletteGuid() {
            return subPaletteGuid;
        }

        public boolean isUserDefined() {
            return userDefined;
        }

        public List<Integer> getLockedColors() {
            return lockedColors;
        }
    }

    /** A pattern row of a pattern adapter: one item of the SKU. */
    public static class PatternItem {
        public static final PatternItem NONE = new PatternItem(SkuManager.noSkuMetadata, "");

        private final SkuMetadata sku;
        private final String guid;
        @Nullable
        private Object data;
        private List<Integer> colorIndexes = Collections.emptyList();
        private String subPaletteGuid = "";

        public PatternItem(@NonNull SkuMetadata sku, String guid) {
            this.sku = sku;
            this.guid = guid == null ? "" : guid;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return sku.getSkuGuid();
        }

        public List<Integer> getColorIndexes() {
            return colorIndexes;
        }

        @Nullable
        public Object getData() {
            return data;
        }

        public String getSubPaletteGuid() {
            return subPaletteGuid;
        }
    }

    /** An item the purchase / free sample / more info buttons act on. */
    public interface SkuEntry<T> {
        String getSkuGuid();

        String getItemGuid();

        SkuMetadata.ItemInfo getItemInfo();

        long getCustomerId();

        String getVendor();

        /** True when the entry is one item of the SKU rather than the whole SKU. */
        boolean isItemLevel();

        boolean isItemPurchasable();

        String getPurchaseUrl();

        String getFreeSampleUrl();

        String getMoreInfoUrl();
    }

    // ---- request values --------------------------------------------------------------------

    /** Intensity query: the value to fall back to, and the answer. */
    public static final class IntensityRequest {
        private final int fallbackIntensity;
        private final int intensity;

        IntensityRequest(Builder builder) {
            fallbackIntensity = builder.fallbackIntensity;
            intensity = builder.intensity;
        }

        public int getFallbackIntensity() {
            return fallbackIntensity;
        }

        public int getIntensity() {
            return intensity;
        }

        public static final class Builder {
            int fallbackIntensity = -1;
            int intensity = -1;

            public Builder setFallbackIntensity(int value) {
                fallbackIntensity = value;
                return this;
            }

            Builder setIntensity(int value) {
                intensity = value;
                return this;
            }

            public IntensityRequest build() {
                return new IntensityRequest(this);
            }
        }
    }

    /** Makeup values of a palette item: colour, shimmer and gloss intensity (-1 = not set). */
    public static final class MakeupParams {
        private final int colorIntensity;
        private final int shimmerIntensity;
        private final int glossIntensity;
        private boolean focusMode;

        MakeupParams(Builder builder) {
            colorIntensity = builder.colorIntensity;
            shimmerIntensity = builder.shimmerIntensity;
            glossIntensity = builder.glossIntensity;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getShimmerIntensity() {
            return shimmerIntensity;
        }

        public int getGlossIntensity() {
            return glossIntensity;
        }

        public void setFocusMode(boolean focusMode) {
            this.focusMode = focusMode;
        }

        public boolean isFocusMode() {
            return focusMode;
        }

        public static final class Builder {
            int colorIntensity = -1;
            int shimmerIntensity = -1;
            int glossIntensity = -1;

            public Builder setColorIntensity(int value) {
                colorIntensity = value;
                return this;
            }

            public Builder setShimmerIntensity(int value) {
                shimmerIntensity = value;
                return this;
            }

            public Builder setGlossIntensity(int value) {
                glossIntensity = value;
                return this;
            }

            public MakeupParams build() {
                return new MakeupParams(this);
            }
        }
    }

    /** A query of the panel's items by colour intensity and size (-1 = any). */
    public static final class Query {
        private final int colorIntensity;
        private final int size;

        Query(Builder builder) {
            colorIntensity = builder.colorIntensity;
            size = builder.size;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getSize() {
            return size;
        }

        public static final class Builder {
            int colorIntensity = -1;
            int size = -1;

            public Builder setColorIntensity(int value) {
                colorIntensity = value;
                return this;
            }

            public Builder setSize(int value) {
                size = value;
                return this;
            }

            public Query build() {
                return new Query(this);
            }
        }
    }
}
