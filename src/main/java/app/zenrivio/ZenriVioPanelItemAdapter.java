/*
 * Builds the item lists a makeup panel shows for one beauty mode, palette and SKU, by reading
 * pattern ids from PanelDataCenter and the pattern-palette database and turning each id that
 * resolves to an ItemInfo into a PanelItem. The constructor does all the loading through
 * initItems, which either fills the lists from built-in templates or hands off to initItemsBySku,
 * and in most paths finishes with refreshDeletableItems. Three public lists hold the result:
 * specialItems, defaultItems and deletableItems. getItemGuids later joins them in that order and
 * may filter by texture support, SKU link items and in-app purchase state. Loading queries
 * storage, so it is marked for a worker thread.
 */
package app.zenrivio;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.multilayer.DatabaseHelper;
import pattern.palette.db.PatternPaletteInfoDao;

@Deprecated
public final class ZenriVioPanelItemAdapter {

    private final static String TAG = "ZenriVioPanelItemAdapter";

    /**
     * Chooses which query branches initItems and refreshDeletableItems take; isAccessoryMode also
     * reads it.
     */
    public final BeautyMode beautyMode;

    /**
     * May be null when create gets no palette holder, which makes the ORIGINAL and EMPTY_PALETTE
     * guid checks come out unequal.
     */
    public final String paletteGuid;

    public final SkuMetadata sku;

    /**
     * Colour id string from the palette holder, or empty when there is none; an empty value makes
     * refreshDeletableItems list patterns by palette only.
     */
    public final String skuGuid;

    /**
     * Passed only to queryTemplateNames in initItemsBySku.
     */
    public final List<Integer> extraIds;

    /**
     * Handed to every PanelDataCenter and database call, so all loading in this class runs on this
     * channel.
     */
    public final ChannelUnit.ChannelId taskCallback;

    /**
     * Filled only for EYE_BROW on the built-in path, from TemplateConsts.EYEBROW_TEMPLATE_NAMES;
     * these are the first guids in getItemGuids.
     */
    public final List<PanelItem> specialItems = new ArrayList<>();

    /**
     * Items tied to the current palette or SKU. refreshDeletableItems compares against this list,
     * so its contents at that moment decide which downloaded guids are excluded.
     */
    public final List<PanelItem> defaultItems = new ArrayList<>();

    /**
     * Rebuilt from scratch by each refreshDeletableItems call.
     */
    public final List<PanelItem> deletableItems = new ArrayList<>();
    
    /**
     * Set to true whenever a palette-specific branch runs. Nothing in this class sets it back to
     * false.
     */
    public boolean customized;

    @WorkerThread
    public ZenriVioPanelItemAdapter(final BeautyMode beautyMode,
                                      final String paletteGuid,
                                      final SkuMetadata sku,
                                      final String skuGuid,
                                      final List<Integer> extraIds,
                                      final ChannelUnit.ChannelId taskCallback) {

        // Every field must be assigned before initItems runs, because the loaders read these
        // fields rather than parameters.
        this.beautyMode = beautyMode;
        this.paletteGuid = paletteGuid;
        this.sku = sku;
        this.skuGuid = skuGuid;
        this.extraIds = extraIds;
        this.taskCallback = taskCallback;

        Log.debug(TAG, "[ZenriVioPanelItemAdapter] mBeautyMode={" + beautyMode + "}" +
                ", mPaletteGUID='" + paletteGuid + "'" +
                ", mSku={" + sku + "}");

        // Any Throwable from loading is logged and swallowed, so a built adapter may hold lists
        // that were only partly filled when the failure happened.
        try {
            initItems();
        } catch (final Throwable e) {
            Log.wtfWithThrowable(TAG, e.getMessage(), e);
        }

        Log.debug(TAG, "[ZenriVioPanelItemAdapter] mSpecialItems={" + specialItems + "}");
        Log.debug(TAG, "[ZenriVioPanelItemAdapter] mDefaultItems={" + defaultItems + "}");
        Log.debug(TAG, "[ZenriVioPanelItemAdapter] mDeletableItems={" + deletableItems + "}");
    }

    @Deprecated
    @WorkerThread

    public static ZenriVioPanelItemAdapter create(final BeautyMode beautyMode,
                                                    final SkuUnit.PaletteHolder paletteHolder,
                                                    final SkuMetadata sku,
                                                    final List<Integer> extraIds,
                                                    final ChannelUnit.ChannelId taskCallback) {
        // A null holder gives a null paletteGuid and an empty skuGuid; the empty value then sends
        // refreshDeletableItems to listPatternIdsWithDb for EYE_SHADOW.
        final String paletteGuid = paletteHolder != null ? paletteHolder.getPaletteGuid() : null;
        final String skuGuid = paletteHolder != null ? paletteHolder.getColorIdString() : "";
        return new ZenriVioPanelItemAdapter(beautyMode, paletteGuid, sku, skuGuid, extraIds, taskCallback);
    }

    /**
     * True when the given id is absent from the web store helper's collection kept by
     * CheckPurchaseTask.
     */
    public static boolean isNotPurchased(String sku) {
        return !CheckPurchaseTask.INSTANCE.getWebStoreHelper().webStoreHelper.contains(sku);
    }

    /**
     * Returns the input list itself when there is no account hold without a subscription.
     * Otherwise it returns a new list that keeps only the ids isNotPurchased accepts. For example,
     * with a hold and a collection {"a"}, input ["a","b"] gives ["b"].
     */
    public final List<String> filterByIap(List<String> input) {
        if (!IAPPrefHelper.hasAccountHoldWithoutSubscription()) {
            return input;
        }
        else {
            return Lists.newArrayList(
                    Collections2.filter(input, item -> isNotPurchased(item))
            );
        }
    }


    public boolean isCustomized() {
        return customized;
    }

    /**
     * Collects guids in defaultItems order and keeps any duplicates.
     */
    public List<String> getDefaultGuids() {
        final List<String> result = new ArrayList<>();

        for (final PanelItem item : defaultItems) {
            result.add(item.guid);
        }

        return result;
    }

    /**
     * Resolves the SKU's first palette, lists its pattern ids with no source filter, and turns
     * each id that resolves into an item. An unresolved id is skipped, and a missing first palette
     * gives an empty collection.
     */
    public final Collection<PanelItem> loadSkuItems() {
        final Collection<PanelItem> result = new ArrayList<>();

        final String paletteGuidFirst = SkuTemplateUtils.getFirstPaletteGuid(sku, taskCallback);

        if (paletteGuidFirst == null) {
            return result;
        }

        final List<String> patternGUIDs = PanelDataCenter.listPatternIdsWithDb(paletteGuidFirst,
                null,
                taskCallback);

        for (final String patternGUID : patternGUIDs) {
            final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(patternGUID, taskCallback);

            if (patternInfo == null) {
                continue;
            }

            result.add(new PanelItem(patternInfo));
        }

        return result;
    }

    /**
     * Merges special, deletable and default items in that order without removing duplicates. When
     * checkSupported is true, items whose texture mode is unsupported are left out.
     */
    public List<String> getItemGuids(boolean checkSupported) {
        final List<PanelItem> deletableItems = this.deletableItems;
        final List<PanelItem> defaultItems = this.defaultItems;

        final List<String> result1 = new ArrayList<>();

        {
            final List<PanelItem> items = new ArrayList<>();

            items.addAll(this.specialItems);
            items.addAll(deletableItems);
            items.addAll(defaultItems);

            for (final PanelItem item : items) {
                if (checkSupported && !item.supported) {
                    continue;
                }

                result1.add(item.guid);
            }
        }

        // A perfect SKU or one with no metadata returns the merged list unfiltered. Any other SKU
        // first drops guids linked to it (see isAvailable) and then goes through filterByIap.
        return SkuManager.isPerfectSku(sku) || SkuManager.isNoSkuMetadata(sku) ? result1 :
                filterByIap(Lists.newArrayList(Collections2.filter(result1, this::isAvailable)));
    }

    /**
     * Clearing first lets this run again without stacking results; initItems and initItemsBySku
     * both call it after the constructor has set the fields.
     */
    public final void refreshDeletableItems(final BeautyMode beautyMode,
                                            final String paletteGuid) {
        this.deletableItems.clear();

        final List<String> patternGUIDs;

        // Only EYE_SHADOW with a palette takes the palette-based path; EYE_SHADOW with a null
        // palette falls through to the mode-wide list below.
        if (paletteGuid != null && beautyMode == BeautyMode.EYE_SHADOW) {
            Log.debug(TAG, "[refreshDeletableItems] EYE_SHADOW");
            this.customized = true;

            // With a sku guid, the query uses the field this.paletteGuid rather than the
            // parameter; the two are equal on every call made from this class.
            final List<String> guids = TextUtils.isEmpty(skuGuid) ?
                    PanelDataCenter.listPatternIdsWithDb(paletteGuid, SourceType.DOWNLOAD, taskCallback) :
                    PanelDataCenter.queryTemplateNames(this.paletteGuid, skuGuid, Collections.emptyList(), SourceType.DOWNLOAD, taskCallback);

            patternGUIDs = new ArrayList<>();

            // Leaves out any downloaded guid already present in defaultItems, so the same pattern
            // does not also show as deletable. With defaults [p1] and guids [p1,p2], only p2 is
            // kept.
            for (final String guid : guids) {
                boolean inclusive = false;

                for (PanelItem e : this.defaultItems) {
                    if (guid.equals(e.guid)) {
                        inclusive = true;
                        break;
                    }
                }

                if (!inclusive) {
                    patternGUIDs.add(guid);
                }
            }
        }
        else {
            Log.debug(TAG, "[refreshDeletableItems] not EYE_SHADOW");
            patternGUIDs = PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.DOWNLOAD, false, taskCallback);
        }

        // For modes other than EYE_SHADOW the downloaded list is reversed in place. For example,
        // [d1,d2,d3] becomes [d3,d2,d1].
        if (beautyMode != BeautyMode.EYE_SHADOW) {
            Collections.reverse(patternGUIDs);
        }

        // Purchased collection and premium templates are appended after the reversal, so they keep
        // their query order at the end. This happens only when the field paletteGuid is null or
        // empty.
        if (IAPInfo.getInstance().hasPurchased() && TextUtils.isEmpty(this.paletteGuid)) {
            patternGUIDs.addAll(PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.MAKEUP_COLLECTION, false, taskCallback));
            patternGUIDs.addAll(PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.MAKEUP_PREMIUM, false, taskCallback));
        }

        Log.debug(TAG, "[refreshDeletableItems] patternGUIDs={" + patternGUIDs + "}");

        // An id is dropped when it has no pattern info, when BeautyModeSkus already has a SKU item
        // for it in this mode, or when it is a 3D texture in an accessory mode.
        for (final String patternGUID : patternGUIDs) {
            final ItemInfo itemInfo = PanelDataCenter.findPatternInfo(patternGUID, taskCallback);

            if (itemInfo == null) {
                continue;
            }

            if (BeautyModeSkus.findSkuItem(patternGUID, beautyMode) != null) {
                continue;
            }
            
            if (isAccessoryMode() && itemInfo.getTextureSupportedMode() == YMKPrimitiveData.TextureSupportedMode.THREE_D) {
                continue;
            }

            this.deletableItems.add(new PanelItem(itemInfo));
        }

        Log.debug(TAG, "[refreshDeletableItems] mDeletableItems={" + deletableItems + "}");
    }

    @WorkerThread
    public final void initItems() {
        // Perfect SKUs and SKUs without metadata use the built-in template path; every other SKU
        // is loaded from its own data in initItemsBySku.
        if (SkuManager.isPerfectSku(sku) || SkuManager.isNoSkuMetadata(sku)) {
            Log.debug(TAG, "[initItems] isBuiltin");

            final List<String> defaultPatternGUIDs;

            // A null paletteGuid is never equal to the ORIGINAL guid, so it also takes this
            // customized branch.
            if (!YMKPrimitiveData.PaletteData.ORIGINAL.getGuid().equals(paletteGuid)) {
                Log.debug(TAG, "[initItems] !isOriginal");
                this.customized = true;

                // LIP_STICK gets no palette defaults here, so the fallback at the end of this
                // method fills its defaults from the mode's DEFAULT templates.
                if (beautyMode != BeautyMode.LIP_STICK) {
                    // CUSTOM patterns for this palette and colour come first. DEFAULT-source
                    // patterns are then appended in order, skipping any already listed, so [c1,c2]
                    // plus [c2,d1] gives [c1,c2,d1].
                    defaultPatternGUIDs = PatternPaletteInfoDao.getPatternIdsByPaletteAndSource(DatabaseHelper.getDatabase(taskCallback),
                            paletteGuid,
                            skuGuid,
                            SourceType.CUSTOM);

                    Log.debug(TAG, "[initItems] getPatternIds::patternGUIDs={" + defaultPatternGUIDs + "}");

                    final SourceType[] sourceTypes = new SourceType[]{SourceType.DEFAULT};

                    for (final SourceType sourceType : sourceTypes) {
                        final List<String> patternGUIDs = PatternPaletteInfoDao.queryPatternIds(DatabaseHelper.getDatabase(taskCallback),
                                paletteGuid,
                                skuGuid,
                                sourceType,
                                Collections.emptyList(),
                                null);

                        Log.debug(TAG, "[initItems] sourceType=" + sourceType + ", Guids={" + patternGUIDs + "}");

                        for (final String guid : patternGUIDs) {
                            if (!defaultPatternGUIDs.contains(guid)) {
                                defaultPatternGUIDs.add(guid);
                            }
                        }

                        Log.debug(TAG, "[initItems] sourceType=" + sourceType + ", patternGUIDs={" + defaultPatternGUIDs + "}");
                    }
                }
                else {
                    defaultPatternGUIDs = Collections.emptyList();
                }
            }
            else {
                Log.debug(TAG, "[initItems] isOriginal");

                // EYE_LINES and EYE_LASHES start with the mode's own pattern ids. The mode's
                // DEFAULT templates are then appended without a duplicate check.
                if ((beautyMode == BeautyMode.EYE_LINES || beautyMode == BeautyMode.EYE_LASHES)) {
                    defaultPatternGUIDs = PanelDataCenter.getPatternIdsForMode(beautyMode, taskCallback);
                }
                else {
                    defaultPatternGUIDs = new ArrayList<>();
                }

                Log.debug(TAG, "[initItems] isEyeLines::patternGUIDs={" + defaultPatternGUIDs + "}");

                defaultPatternGUIDs.addAll(PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.DEFAULT, false, taskCallback));

                Log.debug(TAG, "[initItems] getPatternIds::patternGUIDs={" + defaultPatternGUIDs + "}");

                // Also list the pattern currently set for eye contacts or wigs
                if (beautyMode == BeautyMode.EYE_CONTACT
                        && StatusManager.getSharedInstance().getDataEditCenter() != null
                        && StatusManager.getSharedInstance().getDataEditCenter().getAlmeZaSetting() != null
                        && PanelDataCenter.resolvePalette(StatusManager.getSharedInstance().getDataEditCenter().getAlmeZaSetting().getPaletteGuid(), true, taskCallback).getColorValue() != null
                        && !"".equals(PanelDataCenter.resolvePalette(StatusManager.getSharedInstance().getDataEditCenter().getAlmeZaSetting().getPaletteGuid(), true, taskCallback).getColorValue())) {
                    defaultPatternGUIDs.add(StatusManager.getSharedInstance().getDataEditCenter().getAlmeZaSetting().getPatternGuid());
                    Log.debug(TAG, "[initItems] isEyeColor::patternGUIDs={" + defaultPatternGUIDs + "}");
                } else if (beautyMode == BeautyMode.WIG
                            && StatusManager.getSharedInstance().getDataEditCenter() != null
                            && StatusManager.getSharedInstance().getDataEditCenter().getWigSetting() != null
                            && StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPaletteGuid() != null
                            && PanelDataCenter.resolvePalette(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPaletteGuid(), true, taskCallback).getColorValue() != null
                            && !PanelDataCenter.resolvePalette(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPaletteGuid(), true, taskCallback).getColorValue().isEmpty()
                            && PanelDataCenter.findPatternInfo(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPatternGuid(), taskCallback) != null
                            && (PanelDataCenter.findPatternInfo(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPatternGuid(), taskCallback).getColorInfo() == null
                            || PanelDataCenter.findPatternInfo(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPatternGuid(), taskCallback).getColorInfo().isEmpty())) {
                    defaultPatternGUIDs.add(StatusManager.getSharedInstance().getDataEditCenter().getWigSetting().getPatternGuid());
                    Log.debug(TAG, "[initItems] isWig::patternGUIDs={" + defaultPatternGUIDs + "}");
                }
            }

            // Guids with no pattern info are skipped, so defaultItems can be shorter than
            // defaultPatternGUIDs.
            for (int i = 0; i < defaultPatternGUIDs.size(); i++) {
                final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(defaultPatternGUIDs.get(i), taskCallback);

                if (patternInfo == null) {
                    continue;
                }

                this.defaultItems.add(new PanelItem(patternInfo));
            }

            Log.debug(TAG, "[initItems] mDefaultItems={" + defaultItems + "}");

            // Only EYE_BROW adds special items; every other mode leaves specialItems empty.
            switch (beautyMode) {
                case EYE_BROW:
                    for (final String patternName : TemplateConsts.EYEBROW_TEMPLATE_NAMES) {
                        final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(patternName, taskCallback);

                        if (patternInfo == null) {
                            continue;
                        }

                        this.specialItems.add(new PanelItem(patternInfo));
                    }

                    break;
            }

            // Runs after defaultItems is filled, so the EYE_SHADOW exclusion check can see the
            // defaults built above.
            refreshDeletableItems(beautyMode, paletteGuid);
        }
        else {
            Log.debug(TAG, "[initItems] !isBuiltin");

            initItemsBySku();
        }

        // Applies to both paths when nothing resolved. EYE_SHADOW and FACE_CONTOUR are allowed to
        // stay with no defaults.
        if (defaultItems.isEmpty() && beautyMode != BeautyMode.EYE_SHADOW && beautyMode != BeautyMode.FACE_CONTOUR) {
            Log.debug(TAG, "[initItems] mDefaultItems empty and not EYE_SHADOW");

            final List<String> patterns = PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.DEFAULT, false, taskCallback);

            if (beautyMode == BeautyMode.EYE_LINES) {
                // This appends the mode patterns after the DEFAULT templates, which is the reverse
                // of the original-palette branch order above.
                patterns.addAll(PanelDataCenter.getPatternIdsForMode(beautyMode, taskCallback));
            }

            Log.debug(TAG, "[initItems] patterns={" + patterns + "}");

            for (final String patternName : patterns) {
                final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(patternName, taskCallback);

                if (patternInfo == null) {
                    continue;
                }

                switch (beautyMode) {
                    case EYE_BROW:
                        // Eyebrow template names are skipped so that a guid already placed in
                        // specialItems does not appear in defaultItems as well.
                        if (!TemplateConsts.EYEBROW_TEMPLATE_NAMES.contains(patternInfo.getGuid())) {
                            defaultItems.add(new PanelItem(patternInfo));
                        }

                        break;

                    default:
                        defaultItems.add(new PanelItem(patternInfo));
                }
            }

            Log.debug(TAG, "[initItems] mDefaultItems={" + defaultItems + "}");
        }
    }

    @WorkerThread
    public final void initItemsBySku() {
        // A null paletteGuid is not equal to the EMPTY_PALETTE guid, so it enters this palette
        // branch.
        if (!SkuUnit.PaletteHolder.EMPTY_PALETTE.getPaletteGuid().equals(paletteGuid)) {
            Log.debug(TAG, "[initItemsBySku] !isNull");
            this.customized = true;

            final List<String> patternGUIDs = new ArrayList<>();

            {
                // Only the SKU source is queried; the loop removes duplicate guids as it merges
                // them in query order.
                final List<SourceType> sourceTypes = Collections.singletonList(SourceType.SKU);

                for (final SourceType sourceType : sourceTypes) {
                    final List<String> guids = PanelDataCenter.queryTemplateNames(paletteGuid,
                            skuGuid,
                            extraIds,
                            sourceType,
                            taskCallback);

                    Log.debug(TAG, "[initItemsBySku] Guids={" + guids + "}");

                    for (final String guid : guids) {
                        if (!patternGUIDs.contains(guid)) {
                            patternGUIDs.add(guid);
                        }
                    }

                    Log.debug(TAG, "[initItemsBySku] patternGUIDs={" + patternGUIDs + "}");
                }
            }

            // When the palette has no SKU patterns, deletable items are rebuilt first, while
            // defaultItems is still empty, and the mode's DEFAULT templates then serve as the
            // defaults.
            if (patternGUIDs.isEmpty()) {
                refreshDeletableItems(beautyMode, paletteGuid);

                patternGUIDs.addAll(PanelDataCenter.listTemplateIdsWithDb(beautyMode, SourceType.DEFAULT, false, taskCallback));
                Log.debug(TAG, "[initItemsBySku] patternGUIDs#isEmpty()={" + patternGUIDs + "}");
            }

            for (final String patternGUID : patternGUIDs) {
                final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(patternGUID, taskCallback);

                if (patternInfo == null) {
                    continue;
                }

                this.defaultItems.add(new PanelItem(patternInfo));
            }

            Log.debug(TAG, "[initItemsBySku] mDefaultItems={" + defaultItems + "}");
        }
        else {
            Log.debug(TAG, "[initItemsBySku] isNull");

            // With the empty palette, the defaults come straight from the pattern guid of each SKU
            // item, and unresolved guids are skipped.
            final Collection<? extends SkuMetadata.SkuItem> skuItems = this.sku.getItems();

            Log.debug(TAG, "[initItemsBySku] skuItems={" + skuItems + "}");

            for (final SkuMetadata.SkuItem skuItem : skuItems) {
                final String patternGUID = skuItem.getPatternGuid();

                final YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo(patternGUID, taskCallback);

                if (patternInfo == null) {
                    continue;
                }

                this.defaultItems.add(new PanelItem(patternInfo));
            }

            Log.debug(TAG, "[initItemsBySku] mDefaultItems={" + defaultItems + "}");

            // If none of the SKU items resolved, this falls back to the patterns of the SKU's
            // first palette through loadSkuItems.
            if (defaultItems.isEmpty()) {
                final Collection<PanelItem> items = loadSkuItems();

                this.defaultItems.addAll(items);
            }
        }
    }

    /**
     * True for exactly five modes: EYE_WEAR, HAIR_BAND, NECKLACE, EARRINGS and HAT.
     * refreshDeletableItems uses this to drop 3D textures for them.
     */
    public final boolean isAccessoryMode() {
        switch (beautyMode) {
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * False when SkuManager records a link item between this SKU's guid and the given guid;
     * getItemGuids removes such guids for non-built-in SKUs.
     */
    public final boolean isAvailable(String guid) {
        return !SkuManager.getInstance().containsLinkItem(sku.getSkuGuid(), guid);
    }

    /**
     * Keeps only the pattern guid and whether its texture mode is supported, taken once from the
     * ItemInfo when the item is built.
     */
    public static final class PanelItem {
        public final String guid;

        public final boolean supported;

        public PanelItem(final ItemInfo itemInfo) {
            this.guid = itemInfo.getGuid();
            this.supported = itemInfo.getTextureSupportedMode().isSupported();
        }
    }
}
