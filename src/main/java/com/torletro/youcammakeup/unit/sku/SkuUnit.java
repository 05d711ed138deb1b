package com.torletro.youcammakeup.unit.sku;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.annotation.WorkerThread;

import app.colorpicker.EditingSessionPanel;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfoFactory;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.SeekBarUnit;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import live.fragment.LiveBaseFragment;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import io.reactivex.Completable;
import app.multilayer.DatabaseHelper;
import io.reactivex.Single;
import java.util.concurrent.Future;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

/**
 * A makeup panel's SKU controller: the SKU (series) the panel shows and its current pattern and
 * palette, plus the holders the panels' adapters keep for the SKU's patterns and palettes. It does
 * the job {@link SkuItems} does for the other panels: the holders wrap {@link SkuItems.SkuItem}
 * (patterns) and {@link SkuItems.SkuColorItem} (palettes). The statics keep the SKUs the user has
 * picked (from a barcode, a deep link or a family) for the SKU queries' "selected" flag.
 */
public class SkuUnit {

    // ---- statics ------------------------------------------------------------------------------

    private static final Set<String> selectedSkus = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** Kotlin-object form used by callers: {@code SkuUnit.INSTANCE.getDefaultSkuId()}. */
    public static final Defaults INSTANCE = new Defaults();

    public static final class Defaults {
        /** Id standing for "no particular SKU" (collage templates of the default SKU). */
        public static final long DEFAULT_SKU_ID = -1L;

        private Defaults() {
        }

        public long getDefaultSkuId() {
            return DEFAULT_SKU_ID;
        }
    }

    public static boolean isSelectedSku(@Nullable String skuGuid) {
        return skuGuid != null && selectedSkus.contains(skuGuid);
    }

    /**
     * Orders vendors within one rank of the vendor menu: by vendor name, ignoring case; equal
     * names keep their order (the sort is stable).
     */
    public static void sortWithPriority(List<SkuItemInfo> vendors) {
        Collections.sort(vendors, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
    }

    public static Collection<String> getSelectedSkus() {
        synchronized (selectedSkus) {
            return new ArrayList<>(selectedSkus);
        }
    }

    public static void addSelectedSku(@Nullable String skuGuid) {
        if (skuGuid != null && !skuGuid.isEmpty()) {
            selectedSkus.add(skuGuid);
        }
    }

    public static void addSelectedSku(@Nullable Collection<String> skuGuids) {
        if (skuGuids != null) {
            for (String guid : skuGuids) {
                addSelectedSku(guid);
            }
        }
    }

    public static String getSkuType(String skuGuid) {
        return SkuItems.getSkuType(skuGuid);
    }

    /** The non-deleted SKUs are shown beside the white list only while the exclusive (one-brand) mode is off, as for SKU sets. */
    public static boolean isNeedShowNonDeletedSku() {
        return !ExclusiveModeUnit.isActive();
    }

    /** The vendors the panels are limited to: no mode stores a vendor limit, so empty (any vendor). */
    public static List<String> getVendorFilter() {
        return new ArrayList<>();
    }

    /** The SKUs the exclusive mode limits the panels to; empty (no limit) when it is off. */
    public static List<String> getSkuWhiteList() {
        List<String> ids = new ArrayList<>();
        if (ExclusiveModeUnit.isActive()) {
            ids.addAll(ExclusiveModeUnit.getItemGuids(ExclusiveModeUnit.ItemType.SKU));
        }
        return ids;
    }

    public static boolean isLuxuryCustomer(@Nullable SkuMetadata metadata) {
        return SkuItems.isLuxurySku(metadata);
    }

    /** Index of the holder whose guid is {@code id}, -1 when none. */
    public static int indexOfItemId(List<? extends ItemHolder<?>> holders, @Nullable String id) {
        for (int i = 0; i < holders.size(); ++i) {
            ItemHolder<?> holder = holders.get(i);
            if (holder.getGuid().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfPalette(List<? extends PaletteHolder> holders, @Nullable PaletteHolder palette) {
        return palette == null ? -1 : indexOfItemId(holders, palette.getGuid());
    }

    /** Position of the first holder whose palette holds the same colours as palette's; -1 when none does. */
    @WorkerThread
    public static int indexOfPaletteByColor(List<? extends PaletteHolder> holders, @Nullable PaletteHolder palette) {
        if (palette == null) {
            return -1;
        }
        List<YMKPrimitiveData.MakeupColor> colors = palette.getSkuColors();
        for (int i = 0; i < holders.size(); i++) {
            PaletteHolder holder = holders.get(i);
            if (holder != null && java.util.Objects.equals(holder.getSkuColors(), colors)) {
                return i;
            }
        }
        return -1;
    }

    // ---- the panel's state ----------------------------------------------------------------------

    private SkuInfo currentSku = SkuManager.noSkuInfo;
    private PatternHolder currentPattern = PatternHolder.EMPTY;
    private PaletteHolder currentPalette = PaletteHolder.EMPTY_PALETTE;

    // What the builder set: the panel hosting the unit and its options.
    private final Object host;
    private final SkuSetUnit skuSetUnit;
    private final boolean videoMode;
    private final Set<SupportedMode> supportedModes;
    private final List<ItemSubType> subTypes;
    private final Map<Integer, SeekBarUnit> seekBars;
    @Nullable
    private final OnSkuChangedListener skuChangedListener;
    @Nullable
    private final SkuSelectedListener skuSelectedListener;
    @Nullable
    private final PatternFilter patternFilter;
    @Nullable
    private final String defaultGuid;
    @Nullable
    private final SkuChangeListener skuChangeListener;
    private final IndexListener indexListener;
    @Nullable
    private final BooleanSupplier visibilityRule;
    private final String tag;
    private final boolean fixedSkuEnabled;
    private final boolean brandMenu;
    private boolean skuChanged;
    @Nullable
    private SkuPanel panel;
    /** The SKU menu's model (SkuPanel reads its brand and series from SkuItems): this unit's SKU, kept the same both ways. */
    @Nullable
    private SkuItems panelModel;

    /**
     * A unit of the given SKU type with no host panel: EyeShadowPanel's SKU loader (its palette
     * browser's downloader). The loader's subclass hears of finished downloads (onSkuDownloaded).
     */
    protected SkuUnit(String skuType) {
        this(new Builder(null).setTag(skuType));
    }

    /**
     * A SKU's pattern or palette was downloaded for this unit; the panel decides what follows. The
     * store page downloads the items, so no download of the unit's own calls it.
     */
    protected void onSkuDownloaded(boolean isPattern, String skuGuid) {
    }

    /** Whether a downloaded item is applied at once; a panel that takes over answers false. */
    protected boolean shouldApplyAfterDownload() {
        return true;
    }

    /** The panel's palette list the loader serves (EyeShadowPanel binds it on every series change). */
    @Nullable
    private com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter<?, ?> boundAdapter;

    public void bindAdapter(@Nullable com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter<?, ?> adapter) {
        boundAdapter = adapter;
    }

    private SkuUnit(Builder builder) {
        host = builder.host;
        skuSetUnit = builder.skuSetUnit != null ? builder.skuSetUnit : SkuSetUnit.defaultUnit;
        videoMode = builder.videoMode;
        supportedModes = builder.supportedModes;
        subTypes = Collections.unmodifiableList(new ArrayList<>(builder.subTypes));
        seekBars = new TreeMap<>(builder.seekBars);
        skuChangedListener = builder.skuChangedListener;
        skuSelectedListener = builder.skuSelectedListener;
        patternFilter = builder.patternFilter;
        defaultGuid = builder.defaultGuid;
        skuChangeListener = builder.skuChangeListener;
        indexListener = builder.indexListener;
        visibilityRule = builder.visibilityRule;
        tag = builder.tag;
        fixedSkuEnabled = builder.fixedSkuEnabled;
        brandMenu = builder.brandMenu;
        String skuGuid = builder.initialItem != null ? builder.initialItem.getName() : builder.initialSkuGuid;
        if (skuGuid != null && !skuGuid.isEmpty()) {
            SkuMetadata metadata = SkuItems.forGuid(skuGuid);
            if (!SkuManager.isNoSkuMetadata(metadata)) {
                currentSku = SkuInfoFactory.createEmptySkuInfo(metadata);
            }
        }
        if (builder.initialItem != null) {
            // MakeupItemId: getThumbnailUrl() is the pattern id, getSourceUrl() the palette id.
            String patternId = builder.initialItem.getThumbnailUrl();
            String paletteId = builder.initialItem.getSourceUrl();
            if (patternId != null && !patternId.isEmpty()) {
                currentPattern = new PatternHolder(currentSku, patternId);
            }
            if (paletteId != null && !paletteId.isEmpty()) {
                currentPalette = new PaletteHolder(currentSku, paletteId, ChannelUnit.getDefaultChannel());
            }
        }
    }

    /**
     * Selects a template's item in the unit as a unit built with Builder.setInitialItem starts: the SKU
     * its name gives, the pattern of its thumbnail url and the palette of its source url. True once
     * selected; false for no template or a SKU that isn't known.
     */
    public Single<Boolean> applyTemplate(@Nullable MakeupItemId template) {
        return Single.fromCallable(() -> {
            if (template == null || template.getName() == null || template.getName().isEmpty()) {
                return false;
            }
            SkuMetadata metadata = SkuItems.forGuid(template.getName());
            if (SkuManager.isNoSkuMetadata(metadata)) {
                return false;
            }
            currentSku = SkuInfoFactory.createEmptySkuInfo(metadata);
            String patternId = template.getThumbnailUrl();
            String paletteId = template.getSourceUrl();
            if (patternId != null && !patternId.isEmpty()) {
                currentPattern = new PatternHolder(currentSku, patternId);
            }
            if (paletteId != null && !paletteId.isEmpty()) {
                currentPalette = new PaletteHolder(currentSku, paletteId);
            }
            return true;
        });
    }

    public SkuInfo getCurrentSkuLocked() {
        return currentSku;
    }

    public SkuMetadata getCurrentMetadataLocked() {
        return currentSku.getMetadata();
    }

    /**
     * The SKUs the unit offers (CameraHairPanel.initTab looks for the ombre and SKU-set entries in it). The unit
     * keeps no list of offered SKUs, so none.
     */
    public AvailableSkus getAvailableSkus() {
        return AvailableSkus.NONE;
    }

    /** The guids of the SKUs a unit offers. */
    public static final class AvailableSkus {
        static final AvailableSkus NONE = new AvailableSkus(Collections.emptyList());

        private final List<String> guids;

        AvailableSkus(List<String> guids) {
            this.guids = guids;
        }

        public List<String> getGuids() {
            return guids;
        }
    }

    /** A new SKU clears the pattern and palette of the old one; the same SKU keeps them. */
    public void setSku(@NonNull SkuInfo sku) {
        boolean changed = !Objects.equals(currentSku.getMetadataId(), sku.getMetadataId());
        if (changed) {
            clearSelection();
            skuChanged = true;
        }
        currentSku = sku;
        if (panelModel != null) {
            panelModel.setSkuMetadata(sku.getMetadata());
        }
        if (skuChangedListener != null) {
            skuChangedListener.onSkuChanged(this, sku, changed);
        }
        if (skuSelectedListener != null) {
            skuSelectedListener.onSkuSelected(this, sku, false);
        }
        if (skuChangeListener != null) {
            skuChangeListener.onSkuChange(this, sku.getMetadata(), changed, Callback.EMPTY_CALLBACK);
        }
    }

    public boolean isPerfect() {
        return SkuManager.isPerfectSkuInfo(currentSku);
    }

    public PatternHolder getSelectedPattern() {
        return currentPattern;
    }

    public PaletteHolder getSelectedPalette() {
        return currentPalette;
    }

    public void setCurrentPattern(@Nullable PatternHolder pattern) {
        currentPattern = pattern == null ? PatternHolder.EMPTY : pattern;
    }

    public void setCurrentPalette(@Nullable PaletteHolder palette) {
        currentPalette = palette == null ? PaletteHolder.EMPTY_PALETTE : palette;
    }

    public void selectPalette(@Nullable PaletteHolder palette) {
        setCurrentPalette(palette);
        if (indexListener != null) {
            indexListener.onIndexChanged(this, currentPalette.getItemPosition());
        }
    }

    /** Whether the SKU menu shows the custom (own colours) brand: WigPanel's colour tab. */
    private boolean customBrandShown;

    /** The colour tab is shown: the SKU menu shows the custom brand. */
    public void showCustomBrand() {
        customBrandShown = true;
        refreshView();
    }

    /** The pattern tab is shown: the SKU menu shows the SKU's own brand again. */
    public void setBrandNormal() {
        customBrandShown = false;
        refreshView();
    }

    /** Whether the current SKU comes with a brand banner (its banner logo). */
    public boolean hasBannerBrand() {
        return !android.text.TextUtils.isEmpty(getCurrentSkuLocked().getBannerLogoPath());
    }

    public void clearSelection() {
        currentPattern = PatternHolder.EMPTY;
        currentPalette = PaletteHolder.EMPTY_PALETTE;
    }

    /** True when the selected SKU is the built-in one (no SKU). */
    public boolean isBuiltinSelected() {
        return currentSku == SkuManager.noSkuInfo || SkuManager.isNoSkuMetadata(getCurrentMetadataLocked());
    }

    // ---- the SKU's items and the builder's settings ----------------------------------------------

    /**
     * Restores the SKU, pattern and palette from the session's makeup layer of the host's mode
     * (undo, redo, a new session), as the builder's initial item does; a state without that
     * layer clears the selection, a layer without a SKU selects no SKU.
     */
    public Completable restoreState(@NonNull SessionState sessionState) {
        return Completable.fromAction(() -> {
            final AbstractMakeupState makeupState = sessionState.getMakeupState();
            final AbstractMakeupState.MakeupLayer layer = makeupState == null ? null
                    : makeupState.getGeneralSetting(getBeautyMode(), subTypes.toArray(new ItemSubType[0]));
            if (layer == null) {
                clearSelection();
                return;
            }
            final SkuMetadata metadata = layer.getMetadata();
            // The SKU listeners are not told: the panels compare the restored SKU with the one before and rebuild
            // their lists themselves (WigPanel.onSessionState keeps its grid for the same vendor).
            currentSku = metadata == null || SkuManager.isNoSkuMetadata(metadata)
                    ? SkuManager.noSkuInfo : SkuInfoFactory.createEmptySkuInfo(metadata);
            if (panelModel != null) {
                panelModel.setSkuMetadata(currentSku.getMetadata());
            }
            final String patternId = layer.getPatternId();
            final String paletteId = layer.getPaletteId();
            currentPattern = patternId == null || patternId.isEmpty()
                    ? PatternHolder.EMPTY : new PatternHolder(currentSku, patternId);
            currentPalette = paletteId == null || paletteId.isEmpty()
                    ? PaletteHolder.EMPTY_PALETTE : new PaletteHolder(currentSku, paletteId);
        });
    }

    /** The SKU set (hair colour sets) part of the panel; the shared default unit when none was set. */
    public SkuSetUnit getSkuSetUnit() {
        return skuSetUnit;
    }

    /**
     * The SKU menu of the panel hosting the unit, made on first use: a photo-edit panel gets the
     * feature menu over its own view, a live camera panel the live makeup menu; null for other hosts.
     * The menu's model mirrors the unit's SKU.
     */
    @Nullable
    public SkuPanel getPanel() {
        if (panel == null) {
            if (host instanceof EditingSessionPanel) {
                panel = new SkuPanel.FeatureSkuPanel((EditingSessionPanel) host, ((EditingSessionPanel) host).getView());
            } else if (host instanceof LiveMakeupPanel) {
                panel = new SkuPanel.LiveMakeupSkuPanel((LiveMakeupPanel) host);
            }
            if (panel != null) {
                panelModel = new SkuItems.Builder(host).setSubTypes(subTypes.toArray(new ItemSubType[0]))
                        .setSkuChangeListener((items, metadata) -> onMenuSkuChanged(metadata)).build();
                panelModel.setSkuMetadata(getCurrentMetadataLocked());
                panel.setModel(panelModel);
            }
        }
        return panel;
    }

    /** A series picked in the SKU menu becomes the unit's SKU. */
    private void onMenuSkuChanged(SkuMetadata metadata) {
        if (!SkuMetadata.isSameSku(getCurrentMetadataLocked(), metadata)) {
            setSku(SkuManager.isNoSkuMetadata(metadata) ? SkuManager.noSkuInfo : SkuInfoFactory.createEmptySkuInfo(metadata));
        }
    }

    /** Redraws the SKU menu's tool views (brand, series) from the unit's current state. */
    public void refreshView() {
        SkuPanel skuPanel = getPanel();
        if (skuPanel != null) {
            skuPanel.refreshToolViews();
        }
    }

    /** The beauty mode of the panel hosting the unit. */
    public BeautyMode getBeautyMode() {
        return beautyModeOf(host);
    }

    /** The beauty mode of a host panel: a camera panel or a photo-edit panel; UNDEFINED for others. */
    static BeautyMode beautyModeOf(Object host) {
        if (host instanceof LiveBaseFragment) {
            return ((LiveBaseFragment) host).getBeautyMode();
        }
        if (host instanceof EditingSessionPanel) {
            return ((EditingSessionPanel) host).getBeautyMode();
        }
        return BeautyMode.UNDEFINED;
    }

    /** True when the unit belongs to a live camera panel. */
    public boolean isLiveMode() {
        return host instanceof LiveBaseFragment;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public String getSkuType() {
        return getSkuType(currentSku.getMetadataId());
    }

    public String getTag() {
        return tag;
    }

    /** False when the panel asked for no fixed (pre-selected) SKU. */
    public boolean isFixedSkuEnabled() {
        return fixedSkuEnabled;
    }

    public boolean hasBrandMenu() {
        return brandMenu;
    }

    /** The panel's visibility rule for the SKU views (visible when it set none). */
    public boolean isVisible() {
        return visibilityRule == null || visibilityRule.getAsBoolean();
    }

    /** A brand's SKU is selected (not the built-in one). */
    public boolean isSkuMode() {
        return !isBuiltinSelected();
    }

    public List<ItemSubType> getSubTypes() {
        return subTypes;
    }

    @Nullable
    public Set<SupportedMode> getSupportedModes() {
        return supportedModes;
    }

    /** The seek bar bound at the slot (0 = colour intensity, 1 = shape intensity), null when none. */
    @Nullable
    public SeekBarUnit getSeekBar(int slot) {
        return seekBars.get(slot);
    }

    /** Binds the panel's seek bars to slots 0 and 1; a null second bar leaves slot 1 empty. */
    public void setSeekBars(@Nullable SeekBarUnit first, @Nullable SeekBarUnit second) {
        seekBars.clear();
        if (first != null) {
            seekBars.put(0, first);
        }
        if (second != null) {
            seekBars.put(1, second);
        }
    }

    /** True when the bound seek bars are not the given ones (in slot order). */
    public boolean shouldUpdateSeekBars(List<SeekBarUnit> bars) {
        return !new ArrayList<>(seekBars.values()).equals(bars);
    }

    public void updateSeekBars(@Nullable SeekBarUnit first, @Nullable SeekBarUnit second) {
        setSeekBars(first, second);
        updateSeekBars();
    }

    /** Shows the selected palette's own intensity on the colour bar (slot 0) when the palette has one. */
    public void updateSeekBars() {
        SeekBarUnit colorBar = seekBars.get(0);
        int intensity = currentPalette.item.getIntensity();
        if (colorBar != null && intensity >= 0) {
            colorBar.setProgress(intensity);
        }
    }

    /** Shows the bound seek bars (the panel hides them itself for the empty pattern). */
    public void showSeekBars() {
        for (SeekBarUnit bar : seekBars.values()) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel's default params as the SKU gives them: the selected palette's own intensity
     * (updateSeekBars' rule) replaces the colour intensity when the palette has one.
     */
    public MakeupParams adjustParams(MakeupParams params) {
        int intensity = currentPalette.item.getIntensity();
        if (intensity < 0) {
            return params;
        }
        return new MakeupParams.Builder().setColorIntensity(intensity).setShapeIntensity(params.getShapeIntensity())
                .setSize(params.getSize()).build();
    }

    /** The selected palette is one the user customized (its holder's own rule). */
    public boolean isCustomized() {
        return currentPalette.isCustom();
    }

    /** With no face to edit, the SKU menu's buttons take no taps (the panels' no-face lock). */
    public void disable() {
        setMenuEnabled(false);
    }

    public void enable() {
        setMenuEnabled(true);
    }

    private void setMenuEnabled(boolean enabled) {
        if (panel != null) {
            panel.setButtonsEnabled(enabled);
        }
    }

    /**
     * The current SKU's patterns: the built-in patterns of the panel's mode for the built-in SKU,
     * else the SKU's templates of the panel's sub types. Each holder carries its stored pattern, whose
     * name and thumbnail the pattern cells show (BasePatternAdapter.PatternItem reads the holder's data).
     */
    @WorkerThread
    public List<PatternHolder> getPatterns() {
        List<String> ids;
        if (isBuiltinSelected()) {
            ids = PanelDataCenter.listTemplateIdsFiltered(getBeautyMode(), YMKPrimitiveData.SourceType.DEFAULT, true);
        } else {
            ids = PanelDataCenter.filterSkuTemplateIds(getCurrentMetadataLocked(),
                    subTypes.isEmpty() ? Collections.singletonList(ItemSubType.NONE) : subTypes);
        }
        List<PatternHolder> patterns = new ArrayList<>();
        for (String id : ids) {
            patterns.add(new PatternHolder(currentSku, id, ChannelUnit.getDefaultChannel()));
        }
        return patterns;
    }

    /** Some pattern of the current SKU has a 3D texture (its texture mode supports 3D). */
    @WorkerThread
    public boolean isThreeDSupported() {
        for (PatternHolder pattern : getPatterns()) {
            YMKPrimitiveData.ItemInfo info = PanelDataCenter.findPatternInfo(pattern.getGuid(), ChannelUnit.getDefaultChannel());
            if (info != null && info.getTextureSupportedMode() != null && info.getTextureSupportedMode().is3D()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The current SKU's palettes: each visible item of a brand's SKU (the item guid is the palette
     * guid), else the palettes of the built-in patterns. Each holder carries its stored palette, whose
     * name the palette cells show (MakeupPanelAdapter.MakeupItem reads the holder's data).
     */
    @WorkerThread
    public List<PaletteHolder> getPalettes() {
        Set<String> ids = new LinkedHashSet<>();
        if (isBuiltinSelected()) {
            for (PatternHolder pattern : getPatterns()) {
                for (String paletteId : PanelDataCenter.getPatternPaletteGuids(pattern.getGuid())) {
                    if (paletteId != null && !paletteId.isEmpty()) {
                        ids.add(paletteId);
                    }
                }
            }
        } else {
            for (SkuMetadata.Item item : getCurrentMetadataLocked().getItems()) {
                ids.add(item.getItemGuid());
            }
        }
        List<PaletteHolder> palettes = new ArrayList<>();
        for (String id : ids) {
            palettes.add(new PaletteHolder(currentSku, id, ChannelUnit.getDefaultChannel()));
        }
        return palettes;
    }

    /** The palettes of the given metadata's items (item guid = palette guid) that hold colorCount colours. */
    @WorkerThread
    public List<PaletteHolder> getPalettesByMetadata(SkuMetadata metadata, int colorCount) {
        SkuInfo sku = SkuInfoFactory.createEmptySkuInfo(metadata);
        List<PaletteHolder> palettes = new ArrayList<>();
        for (SkuMetadata.Item item : metadata.getItems()) {
            YMKPrimitiveData.Palette palette = PanelDataCenter.getPalette(item.getItemGuid());
            if (palette != null && palette.getColorCount() == colorCount) {
                palettes.add(new PaletteHolder(sku, palette));
            }
        }
        return palettes;
    }

    /**
     * The palettes of the unit's patterns whose hair dye pattern type value starts with prefix, that hold
     * colorCount colours; each holder carries its pattern (getPattern()).
     */
    @WorkerThread
    public List<PaletteHolder> getPalettesByPrefix(int colorCount, String prefix) {
        List<PaletteHolder> palettes = new ArrayList<>();
        for (PatternHolder patternHolder : getPatterns()) {
            YMKPrimitiveData.PeltaRelPattern pattern = PanelDataCenter.findPattern(patternHolder.getGuid());
            if (pattern == null || prefix == null || !pattern.getPatternType().getValue().startsWith(prefix)) {
                continue;
            }
            for (String paletteGuid : PanelDataCenter.getPatternPaletteGuids(pattern.getGuid())) {
                YMKPrimitiveData.Palette palette = PanelDataCenter.getPalette(paletteGuid);
                if (palette != null && palette.getColorCount() == colorCount) {
                    PaletteHolder holder = new PaletteHolder(currentSku, palette);
                    holder.getSkuItem().setSkuItem(new SkuItems.SkuItem(holder.getSkuGuid(), pattern));
                    palettes.add(holder);
                }
            }
        }
        return palettes;
    }

    /**
     * The unit's palettes that hold colorCount colours; two-colour palettes only when their lipstick style is
     * the given one (ombre or upper/lower).
     */
    @WorkerThread
    public List<PaletteHolder> getPalettes(int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
        List<PaletteHolder> palettes = new ArrayList<>();
        for (PaletteHolder holder : getPalettes()) {
            YMKPrimitiveData.Palette palette = PanelDataCenter.getPalette(holder.getGuid());
            if (palette == null || palette.getColorCount() != colorCount) {
                continue;
            }
            if (colorCount == 2) {
                YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyle(holder.getGuid());
                if (lipstickStyle == null || lipstickStyle.getStyle() != style) {
                    continue;
                }
            }
            palettes.add(new PaletteHolder(currentSku, palette));
        }
        return palettes;
    }

    /** The first palette of the SKU, EMPTY_PALETTE when it has none. */
    public PaletteHolder getFirstPalette() {
        List<PaletteHolder> palettes = getPalettes();
        return palettes.isEmpty() ? PaletteHolder.EMPTY_PALETTE : palettes.get(0);
    }

    /** The pattern the builder named as the default, else the SKU's first pattern; EMPTY when none. */
    public PatternHolder getDefaultPattern() {
        List<PatternHolder> patterns = getPatterns();
        int index = defaultGuid == null ? -1 : indexOfItemId(patterns, defaultGuid);
        return index >= 0 ? patterns.get(index) : patterns.isEmpty() ? PatternHolder.EMPTY : patterns.get(0);
    }

    /** The pattern the selected palette carries. */
    public PatternHolder getPatternByPalette() {
        return currentPalette.getPatternHolder();
    }

    public void clearPattern() {
        currentPattern = PatternHolder.EMPTY;
    }

    /** The pattern filter the panel set accepts the current pattern (true when none is set). */
    public boolean isPatternAccepted() {
        return patternFilter == null || patternFilter.accept();
    }

    /** Whether the unit is loading: it runs no load of its own (its lists are read on each call), so false. */
    public boolean isBusy() {
        return false;
    }

    /** True once the SKU has changed since the last {@link #resetSkuChanged()}. */
    public boolean isSkuChanged() {
        return skuChanged;
    }

    public void resetSkuChanged() {
        skuChanged = false;
    }

    /**
     * Drops what the unit loaded for its SKU. It keeps no loaded lists (getPatterns and getPalettes
     * read the tables on each call), so the selection stays and nothing is left to drop; the
     * panels call this before applying a newly tapped colour.
     */
    public void clearSkuCache() {
    }

    public void clearSkuSetSelection() {
        skuSetUnit.reset();
    }

    /** Told when the SKU is set: the new SKU and whether it differs from the last one. */
    public interface OnSkuChangedListener {
        void onSkuChanged(SkuUnit unit, SkuInfo info, boolean changed);
    }

    /** Told when the SKU is set, with its metadata, whether it changed and the apply callback. */
    public interface SkuChangeListener {
        void onSkuChange(SkuUnit unit, SkuMetadata metadata, boolean propagate, Callback callback);
    }

    /** Whether the current pattern may be applied (hair: a two-colour pigment needs two colours). */
    public interface PatternFilter {
        boolean accept();
    }

    public static class Builder {
        private final Object host;
        private SkuSetUnit skuSetUnit;
        @Nullable
        private MakeupItemId initialItem;
        @Nullable
        private String initialSkuGuid;
        @Nullable
        private String defaultGuid;
        private boolean videoMode;
        @Nullable
        private Set<SupportedMode> supportedModes;
        private final List<ItemSubType> subTypes = new ArrayList<>();
        private final Map<Integer, SeekBarUnit> seekBars = new HashMap<>();
        private OnSkuChangedListener skuChangedListener;
        private SkuSelectedListener skuSelectedListener;
        private PatternFilter patternFilter;
        private SkuChangeListener skuChangeListener;
        private IndexListener indexListener;
        private BooleanSupplier visibilityRule;
        private String tag = "";
        private boolean fixedSkuEnabled = true;
        private boolean brandMenu;

        public Builder(Object host) {
            this.host = host;
        }

        public Builder(Object host, Object extra) {
            this.host = host;
        }

        /** The makeup item the activity asks for (null for none): its SKU, pattern and palette start selected. */
        public Builder setInitialItem(@Nullable MakeupItemId item) {
            initialItem = item;
            return this;
        }

        /**
         * With no item asked for, the unit starts from the live camera's current item of the host's
         * mode (the live panels' builders).
         */
        public Builder applyLiveSettings() {
            if (initialItem == null) {
                initialItem = MakeupItemId.fromLiveSetting(LiveSettingCtrl.getCurrent(), beautyModeOf(host), null);
            }
            return this;
        }

        public Builder setInitialSkuGuid(@Nullable String skuGuid) {
            initialSkuGuid = skuGuid;
            return this;
        }

        /** The guid of the pattern {@link SkuUnit#getDefaultPattern()} answers. */
        public Builder setDefaultGuid(@Nullable String patternGuid) {
            defaultGuid = patternGuid;
            return this;
        }

        public Builder setVideoMode(boolean videoMode) {
            this.videoMode = videoMode;
            return this;
        }

        public Builder setSupportedMode(Set<SupportedMode> modes) {
            supportedModes = modes;
            return this;
        }

        public Builder setSubTypes(ItemSubType... types) {
            subTypes.clear();
            subTypes.addAll(Arrays.asList(types));
            return this;
        }

        public Builder setSkuSetUnit(SkuSetUnit unit) {
            skuSetUnit = unit;
            return this;
        }

        /** Binds a seek bar to a slot (0 = colour intensity, 1 = shape intensity). */
        public Builder setSeekBar(int slot, SeekBarUnit seekBar) {
            seekBars.put(slot, seekBar);
            return this;
        }

        public Builder setOnSkuChangedListener(OnSkuChangedListener listener) {
            skuChangedListener = listener;
            return this;
        }

        public Builder setSkuChangeListener(SkuChangeListener listener) {
            skuChangeListener = listener;
            return this;
        }

        public Builder setVisibilityRule(BooleanSupplier rule) {
            visibilityRule = rule;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder disableFixedSku() {
            fixedSkuEnabled = false;
            return this;
        }

        public Builder withBrandMenu() {
            brandMenu = true;
            return this;
        }

        /** Keeps the builder's defaults (fixed SKU on, no brand menu). */
        public Builder withDefaults() {
            return this;
        }

        public Builder setSkuSelectedListener(SkuSelectedListener listener) {
            skuSelectedListener = listener;
            return this;
        }

        public Builder setPatternFilter(PatternFilter filter) {
            patternFilter = filter;
            return this;
        }

        public Builder setIndexListener(IndexListener listener) {
            indexListener = listener;
            return this;
        }

        public SkuUnit build() {
            return new SkuUnit(this);
        }
    }

    // ---- holders --------------------------------------------------------------------------------

    /** Anything a panel adapter holds for a SKU: the SKU it belongs to and the item's guid. */
    public abstract static class SkuHolder {
        protected final SkuInfo sku;

        protected SkuHolder(@Nullable SkuInfo sku) {
            this.sku = sku == null ? SkuManager.noSkuInfo : sku;
        }

        public SkuInfo getSkuInfo() {
            return sku;
        }

        public SkuMetadata getMetadata() {
            return sku.getMetadata();
        }

        public String getSkuGuid() {
            return sku.getMetadataId();
        }

        public abstract String getGuid();
    }

    /** A SKU item with its primitive data, under its guid. */
    public abstract static class ItemHolder<T> extends SkuHolder {
        private static final URI EMPTY_URI = URI.create("");
        private int itemPosition = -1;

        protected ItemHolder(@Nullable SkuInfo sku) {
            super(sku);
        }

        @Nullable
        public abstract T getItem();

        public int getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(int position) {
            itemPosition = position;
        }

        /** The SKU's config entry for this item (its name is the item's name in the SKU). */
        public SkuInfo.SkuItemInfo getButtonHolder() {
            return sku.getItemInfo(getGuid());
        }

        public String getSkuName() {
            return sku.getMetadataName();
        }

        /** The item's own name (its primitive data's). */
        public abstract String getName();

        /** The item's title in the SKU's config. */
        public String getTitle() {
            return sku.getTitle(getGuid());
        }

        /**
         * The background resource of the item's action buttons: no item names one, so 0, which
         * keeps the row layout's own button backgrounds.
         */
        public int getTitleRes() {
            return 0;
        }

        /** SKUs that ship with the app (no SKU, the perfect style, the default SKU). */
        public boolean isBuiltin() {
            SkuMetadata metadata = sku.getMetadata();
            return metadata == null || SkuManager.isNoSkuMetadata(metadata) || SkuManager.isPerfectSku(metadata)
                    || metadata.isDefault();
        }

        @Nullable
        private SkuMetadata.Item metadataItem() {
            return sku.getMetadata() == null ? null : sku.findItem(getGuid());
        }

        public URI getShoppingUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getShoppingUri(getSkuGuid());
        }

        public URI getFreeSampleUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getFreeSampleUri();
        }

        public URI getMoreInfoUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getMoreInfoUri();
        }

        public boolean hasShopping() {
            return !getShoppingUri().toString().isEmpty();
        }

        public boolean hasFreeSample() {
            return !getFreeSampleUri().toString().isEmpty();
        }

        public boolean hasMoreInfo() {
            return !getMoreInfoUri().toString().isEmpty();
        }

        public boolean hasFreeSampleOrMore() {
            return hasFreeSample() || hasMoreInfo();
        }
    }

    public static class PatternHolder extends ItemHolder<YMKPrimitiveData.ItemInfo> {
        public static final PatternHolder EMPTY = new PatternHolder(SkuManager.noSkuInfo, "");
        public static final PatternHolder NONE = EMPTY;

        private final SkuItems.SkuItem item;

        public PatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid) {
            super(sku);
            this.item = new SkuItems.SkuItem(getSkuGuid(), patternGuid);
        }

        public PatternHolder(@Nullable SkuInfo sku, @NonNull YMKPrimitiveData.ItemInfo pattern) {
            super(sku);
            this.item = new SkuItems.SkuItem(getSkuGuid(), pattern);
        }

        /** The holder of a pattern guid, its pattern read from the given channel's database (guid only when none). */
        @WorkerThread
        public PatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid, @NonNull ChannelUnit.ChannelId channel) {
            super(sku);
            YMKPrimitiveData.ItemInfo pattern = patternGuid == null || patternGuid.isEmpty()
                    ? null : PanelDataCenter.findPatternInfo(patternGuid, channel);
            this.item = pattern == null ? new SkuItems.SkuItem(getSkuGuid(), patternGuid) : new SkuItems.SkuItem(getSkuGuid(), pattern);
        }

        @WorkerThread
        public PatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid, BeautyMode mode, @NonNull ChannelUnit.ChannelId channel) {
            this(sku, patternGuid, channel);
        }

        @Override
        public String getGuid() {
            return item.getGuid();
        }

        /**
         * The holder's pattern data; the empty holder (no pattern guid) reads as the empty pattern, as the panels dereference it.
         * A holder made from a guid alone reads its pattern by the guid once (SkuPanelAdapter lists the
         * unit's patterns beside holders read from the database; EyebrowsPanel reads the default pattern's getItem()).
         */
        @Nullable
        @Override
        public YMKPrimitiveData.ItemInfo getItem() {
            if (item.getPrimitive() == null && hasNoneOption()) {
                return YMKPrimitiveData.ItemInfo.EMPTY;
            }
            if (item.getPrimitive() == null && stored == null) {
                stored = PanelDataCenter.findPattern(getGuid());
            }
            return item.getPrimitive() != null ? item.getPrimitive() : stored;
        }

        /** The pattern read by the guid of a holder made from a guid alone. */
        @Nullable
        private YMKPrimitiveData.ItemInfo stored;

        /** Whether the pattern carries colours (palettes to pick from). */
        public boolean hasPalettes() {
            return item.isColorSupported();
        }

        /** A holder over a SKU item that already holds its pattern data (a palette's pattern). */
        PatternHolder(@Nullable SkuInfo sku, @NonNull SkuItems.SkuItem item) {
            super(sku);
            this.item = item;
        }

        /** The holder's pattern; the predefined NONE pattern when it holds none (the empty holder, a guid with no pattern data). */
        @NonNull
        public YMKPrimitiveData.Pattern getPattern() {
            return item.getPattern() != null ? item.getPattern() : YMKPrimitiveData.PeltaRelPattern.NONE;
        }

        /** The SKU pattern entry this holder wraps. */
        public SkuItems.SkuItem getSkuItem() {
            return item;
        }

        @Override
        public String getName() {
            return item.getName();
        }

        /** A pattern the user made (custom source). */
        public boolean isCustomized() {
            YMKPrimitiveData.ItemInfo info = getItem();
            return info != null && info.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
        }

        /** The list's "none" item (the empty holder, no pattern guid): its row offers to take the pattern off. */
        public boolean hasNoneOption() {
            return android.text.TextUtils.isEmpty(getGuid());
        }

        /** A pattern that is not shipped with the app (a downloaded one) can be deleted. */
        public boolean isRemovable() {
            return !isBuiltin();
        }

        /**
         * Whether the pattern's own settings can be edited in its row (the wig rows). Unset:
         * false.
         */
        public boolean isEditable() {
            return false;
        }
    }

    public static class PaletteHolder extends ItemHolder<YMKPrimitiveData.PaletteData> {
        public static final PaletteHolder EMPTY_PALETTE = new PaletteHolder(SkuManager.noSkuInfo, "");
        public static final PaletteHolder NONE = EMPTY_PALETTE;

        /** A real palette: not the empty one and with a palette guid. */
        public boolean isValid() {
            return this != EMPTY_PALETTE && !android.text.TextUtils.isEmpty(getPaletteGuid());
        }

        /** The palette's data is on the device (read from its channel's database). */
        public boolean isAvailable() {
            return getItem() != null;
        }

        /** The palette's SKU is one the exclusive mode lists (the camera panels' exclusive button). */
        public boolean isExclusive() {
            return ExclusiveModeUnit.isActive()
                    && ExclusiveModeUnit.getItemGuids(ExclusiveModeUnit.ItemType.SKU).contains(getSkuGuid());
        }

        private final SkuItems.SkuColorItem item;

        public PaletteHolder(@Nullable SkuInfo sku, @Nullable String paletteGuid) {
            super(sku);
            this.item = new SkuItems.SkuColorItem(getSkuGuid(), paletteGuid);
        }

        public PaletteHolder(@Nullable SkuInfo sku, @NonNull YMKPrimitiveData.PaletteData palette) {
            super(sku);
            this.item = new SkuItems.SkuColorItem(getSkuGuid(), palette);
        }

        /** The holder of a palette guid, its palette read from the given channel's database (guid only when none is stored). */
        @WorkerThread
        public PaletteHolder(@Nullable SkuInfo sku, @Nullable String paletteGuid, @NonNull ChannelUnit.ChannelId channel) {
            super(sku);
            YMKPrimitiveData.Palette palette = PanelDataCenter.resolvePalette(paletteGuid, Boolean.FALSE, channel);
            this.item = palette == YMKPrimitiveData.Palette.NONE
                    ? new SkuItems.SkuColorItem(getSkuGuid(), paletteGuid) : new SkuItems.SkuColorItem(getSkuGuid(), palette);
        }

        @Override
        public String getGuid() {
            return item.getGuid();
        }

        public String getPaletteGuid() {
            return item.getGuid();
        }

        public String getPaletteId() {
            return item.getPaletteId();
        }

        /** The palette's label in the product bar: its name in the current locale ("" without palette data). */
        public SkuMetadata.Label getLabel() {
            YMKPrimitiveData.PaletteData data = getItem();
            return new SkuMetadata.Label(data == null ? "" : data.getName());
        }

        /**
         * The holder's palette data; a holder made from a guid alone reads its palette by the guid (the first
         * commit's ItemPanelAdapter.createItems makes such holders and EyebrowsPanel reads their getItem()); null
         * for the empty holder or a guid not stored.
         */
        @Nullable
        @Override
        public YMKPrimitiveData.PaletteData getItem() {
            return item.getPrimitive() != null ? item.getPrimitive() : item.getData();
        }

        /** The palette's colour intensities (its data's), empty while no data is held. */
        public List<Integer> getIntensities() {
            final YMKPrimitiveData.PaletteData data = getItem();
            return data == null || data.getColorIntensities() == null ? Collections.emptyList() : data.getColorIntensities();
        }

        public List<Integer> getColorIndices() {
            return item.getColorIndices();
        }

        public boolean isCustom() {
            return item.isCustom();
        }

        @Override
        public String getName() {
            return name != null ? name : item.getName();
        }

        /** The name the row shows in place of the palette's own (LipstickPaletteAdapter: the selected tag). */
        @Nullable
        private String name;

        public void setName(@Nullable String name) {
            this.name = name;
        }

        /** The palette's colours once loaded (empty before). */
        public List<YMKPrimitiveData.MakeupColor> getSkuColors() {
            return item.getColors();
        }

        /** The palette's colours, read from the database on the database scheduler. */
        public Future<List<YMKPrimitiveData.MakeupColor>> getSkuColorsAsync() {
            final YMKPrimitiveData.PaletteData data = getItem();
            return Single.fromCallable(() -> PanelDataCenter.getPaletteColors(
                            data != null ? data : PanelDataCenter.getPalette(getPaletteGuid())))
                    .subscribeOn(DatabaseHelper.DB_SCHEDULER)
                    .toFuture();
        }

        /**
         * The SKU colour entry this holder wraps; the empty holder gives the NONE entry, a palette of no colours
         * (CameraLipstickPanel.categoryOf casts the pick's getPrimitive(), as LipstickPanel.categoryFor does).
         */
        public SkuItems.SkuColorItem getSkuItem() {
            return this == EMPTY_PALETTE ? SkuItems.SkuColorItem.NONE : item;
        }

        /**
         * The holder's data as a Palette (the camera panels' name); a holder of a guid alone, or of other palette data,
         * reads its palette by the guid (Palette.NONE for the empty holder or a guid not stored).
         */
        @NonNull
        @WorkerThread
        public YMKPrimitiveData.Palette getPalette() {
            final YMKPrimitiveData.PaletteData data = getItem();
            return data instanceof YMKPrimitiveData.Palette ? (YMKPrimitiveData.Palette) data : PanelDataCenter.getPalette(getGuid());
        }

        /** The colour indices of the sub palette this holder shows (the entry's sub palette indices). */
        public List<Integer> getSubColorIndices() {
            return item.getSubPaletteIndices();
        }

        /** The pattern item this palette is shown with; ItemInfo.NONE when it stands alone. */
        public YMKPrimitiveData.ItemInfo getPattern() {
            final YMKPrimitiveData.ItemInfo pattern = item.getSkuItem().getPrimitive();
            return pattern != null ? pattern : YMKPrimitiveData.ItemInfo.NONE;
        }

        /** The pattern this palette is shown with (EMPTY's guid when it stands alone). */
        public PatternHolder getPatternHolder() {
            return new PatternHolder(sku, item.getSkuItem());
        }

        /** The palette is shown with a pattern (getPatternHolder names one). */
        public boolean hasPattern() {
            return !android.text.TextUtils.isEmpty(getPatternHolder().getGuid());
        }

        /** The guid of the sub palette (colour set) this holder shows, "" for the whole palette. */
        public String getSubPaletteGuid() {
            return item.getSubPaletteGuid();
        }

        /**
         * The sub palette's colour index text, the PaletteColorIndex its pattern rows are stored
         * under (the text getSubPaletteGuid gives); "" for the whole palette.
         */
        public String getColorIdString() {
            return getSubPaletteGuid();
        }
    }

    /** The perfect-style (built-in) forms of the holders. */
    public static class PfPatternHolder extends PatternHolder {
        public PfPatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid) {
            super(sku, patternGuid);
        }

        /** A built-in item of the mode (hat, wig, hair dye); the mode does not change the holder. */
        public PfPatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid, BeautyMode mode) {
            this(sku, patternGuid);
        }
    }

    public static class PfPaletteHolder extends PaletteHolder {
        public PfPaletteHolder(@Nullable SkuInfo sku, @Nullable String paletteGuid) {
            super(sku, paletteGuid);
        }

        /** The palette shown with the given pattern, on the given sub palette (its guid / index text). */
        public PfPaletteHolder(@NonNull PatternHolder pattern, @Nullable SkuInfo sku, @Nullable String paletteGuid, @Nullable String subPaletteIndex) {
            super(sku, paletteGuid);
            getSkuItem().setSkuItem(pattern.getSkuItem());
            getSkuItem().setSubPaletteIndices(subPaletteIndex, null);
        }
    }

    // ---- callbacks and values -----------------------------------------------------------------

    /**
     * What a panel hears about applying a selection. Callers override different steps (applied,
     * done, finish, cancel, error), so each step is a no-op unless overridden.
     */
    public interface Callback {
        Callback EMPTY_CALLBACK = new Callback() {
        };

        default void onApplied() {
        }

        default void onDone() {
        }

        default void onFinish() {
        }

        default void onComplete() {
        }

        default void onCancel() {
        }

        default void onError(Throwable t) {
        }
    }

    /** The intensities a panel applies: colour intensity and shape intensity (one value sets both). */
    public static final class MakeupParams {
        private final int colorIntensity;
        private final int shapeIntensity;
        // The pattern's size strength (the eye colour panel's pattern bar); 0 when not set.
        private final int size;

        private MakeupParams(Builder builder) {
            this.colorIntensity = builder.colorIntensity;
            this.shapeIntensity = builder.shapeIntensity;
            this.size = builder.size;
        }

        public int getSize() {
            return size;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getShapeIntensity() {
            return shapeIntensity;
        }

        public static final class Builder {
            private int colorIntensity;
            private int shapeIntensity;
            private int size;

            public Builder setSize(int value) {
                size = value;
                return this;
            }

            public Builder setIntensity(int value) {
                colorIntensity = value;
                shapeIntensity = value;
                return this;
            }

            public Builder setColorIntensity(int value) {
                colorIntensity = value;
                return this;
            }

            public Builder setShapeIntensity(int value) {
                shapeIntensity = value;
                return this;
            }

            public MakeupParams build() {
                return new MakeupParams(this);
            }
        }
    }

    /** Told the list position of each palette the unit selects (BaseEyelashPanel's free-trial banner). */
    public interface IndexListener {
        void onIndexChanged(SkuUnit unit, int index);
    }

    public interface SkuSelectedListener {
        void onSkuSelected(SkuUnit skuUnit, SkuInfo skuInfo, boolean isNextPatternApplied);
    }

    /**
     * A panel that follows the SKU unit's steps: a section of the SKU panel was opened (section
     * other than 0) or collapsed (section 0).
     */
    public interface StepListener {
        void onSectionToggled(SkuUnit skuUnit, int section);

        /** Another name of {@link #onSectionToggled} (WigPanel calls it on its base). */
        default void onSkuPanelReady(SkuUnit skuUnit, int section) {
            onSectionToggled(skuUnit, section);
        }
    }

    /** Seek bar positions for a hair colour; callers use 50 for a value the payload doesn't give. */
    public static final class SeekBarValues {
        private static final int UNSET = 50;
        private final int color;
        private final int shine;
        private final int coverage;
        private final int blend;

        private SeekBarValues(Builder builder) {
            this.color = builder.color;
            this.shine = builder.shine;
            this.coverage = builder.coverage;
            this.blend = builder.blend;
        }

        public int getColor() {
            return color;
        }

        public int getShine() {
            return shine;
        }

        public int getCoverage() {
            return coverage;
        }

        public int getBlend() {
            return blend;
        }

        public static final class Builder {
            private int color = UNSET;
            private int shine = UNSET;
            private int coverage = UNSET;
            private int blend = UNSET;

            public Builder setColor(int value) {
                color = value;
                return this;
            }

            public Builder setShine(int value) {
                shine = value;
                return this;
            }

            public Builder setCoverage(int value) {
                coverage = value;
                return this;
            }

            public Builder setBlend(int value) {
                blend = value;
                return this;
            }

            public SeekBarValues build() {
                return new SeekBarValues(this);
            }
        }
    }

    /** Intensity and shape values handed to a panel's apply step. */
    public static final class ParamsHolder {
        private final int intensity;
        private final int shape;

        private ParamsHolder(Builder builder) {
            this.intensity = builder.intensity;
            this.shape = builder.shape;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getShape() {
            return shape;
        }

        public static final class Builder {
            private int intensity;
            private int shape;

            public Builder setIntensity(int value) {
                intensity = value;
                return this;
            }

            public Builder setShape(int value) {
                shape = value;
                return this;
            }

            public ParamsHolder build() {
                return new ParamsHolder(this);
            }
        }
    }
}
