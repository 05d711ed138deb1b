/*
 * Static helpers for SKU-based makeup templates: they map feature-type names to BeautyMode and
 * FeatureMode values, build asset paths for menu and room images, pick action-button drawables,
 * and check the local database for a look's palette, pattern or SKU set. SkuTryItUrl carries a
 * try-it request as a Serializable intent extra, which getTryItUrlFromIntent reads back unless the
 * preview flag is set. checkItemExistsForMode runs isItemMissing on an IO thread and shows a toast
 * on the main thread when something is missing. The preview, initialized and needs-refresh flags
 * are static, so every caller in the process shares them.
 */
package com.torletro.youcammakeup.template;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.look.LookInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import peltarel.PeltaRelUtilsKt;

import app.multilayer.DatabaseHelper;

import io.reactivex.Single;

import app.palette.ColorInfoQuery;

import pattern.palette.db.PeltaRelCatalog;
import com.pf.ymk.template.PatternInfo;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SkuTemplateUtils {

    // When set, try-it URLs passed in the activity intent are ignored.
    public static boolean tryItPreviewEnabled = false;

    /**
     * Pairs an action-button colour and a button name with a drawable resource; UNDEFINED is the
     * fallback and has drawable 0.
     */
    public enum ActionButtonImage {
        LOCATION_RED(SkuBeautyMode.FeatureMode.ActionButtonColor.RED, "location", R.drawable.image_selector_color_list_item_location_btn),
        LOCATION_GREEN(SkuBeautyMode.FeatureMode.ActionButtonColor.GREEN, "location", R.drawable.image_selector_color_list_item_location_ex_btn),
        LOCATION_NO_BG(SkuBeautyMode.FeatureMode.ActionButtonColor.NO_BG, "location", R.drawable.image_selector_button_location),
        UNDEFINED(SkuBeautyMode.FeatureMode.ActionButtonColor.UNDEFINED, "", 0);

        public final SkuBeautyMode.FeatureMode.ActionButtonColor color;
        public final String name;
        @DrawableRes
        public final int drawable;

        ActionButtonImage(SkuBeautyMode.FeatureMode.ActionButtonColor color, String name, int drawable) {
            this.color = color;
            this.name = name;
            this.drawable = drawable;
        }

        /**
         * Builds a new array on each call, in declaration order, so callers may change it freely.
         */
        public static ActionButtonImage[] getAllButtons() {
            return new ActionButtonImage[]{
                    LOCATION_RED,
                    LOCATION_GREEN,
                    LOCATION_NO_BG,
                    UNDEFINED
            };
        }

        /**
         * Iterates values() and returns the first entry whose colour matches exactly and whose
         * name matches ignoring case, so "Location" with GREEN gives LOCATION_GREEN. Any other
         * pair, including a null name, falls through to UNDEFINED rather than null.
         */
        public static ActionButtonImage findButton(SkuBeautyMode.FeatureMode.ActionButtonColor color, String name) {
            for (ActionButtonImage btn : ActionButtonImage.values()) {
                if (btn.color == color && btn.name.equalsIgnoreCase(name)) {
                    return btn;
                }
            }

            return ActionButtonImage.UNDEFINED;
        }
    }

    /**
     * Serialized into the activity intent under "EXTRA_KEY_SKU_TRY_IT_URL", so serialVersionUID
     * must stay fixed for stored or in-flight extras to deserialize.
     */
    public static class SkuTryItUrl implements Serializable {
        /**
         * beauty mode name string
         */
        public final String type;
        /**
         * sku guid
         */
        public final String skuGuid;
        /**
         * palette guid
         */
        public final String itemGuid;
        /**
         * pattern guid
         */
        public final String patternGuid;

        public final String peltaRelPattern;
        /**
         * To determine if need to apply "none" palette
         */
        private final boolean applyNone;


        private final List<String> subPalette;

        private final List<String> skuSetIds;

        private final String focusSkuSetId;

        private static final long serialVersionUID = 6535603139105924665L;

        /**
         * Shared instance with null type and guids, no sku sets and an empty focus id;
         * getFocusOrFirstSkuSetId therefore returns null for it.
         */
        public static final SkuTryItUrl EMPTY = new SkuTryItUrl(null, null, null, null);

        /**
         * Every shorter constructor delegates to the nine-argument one, filling applyNone with
         * false, lists with empty lists and strings with "".
         */
        public SkuTryItUrl(String type, String skuGuid, String itemGuid, String patternGuid) {
            this(type, skuGuid, itemGuid, patternGuid, false, Collections.emptyList(), Collections.emptyList(), "", "");
        }

        public SkuTryItUrl(String type, String skuGuid, String itemGuid, String patternGuid, @NonNull List<String> subPalette) {
            this(type, skuGuid, itemGuid, patternGuid, false, subPalette, Collections.emptyList(), "", "");
        }

        public SkuTryItUrl(String type, String skuGuid, String itemGuid, String patternGuid, boolean applyNone, @NonNull List<String> subPalette, String peltaRelPattern) {
            this(type, skuGuid, itemGuid, patternGuid, applyNone, subPalette, Collections.emptyList(), "", peltaRelPattern);
        }

        /**
         * Used for SKU-set requests: the sku, item and pattern guids are all "", so isBlank is
         * true for such a URL.
         */
        public SkuTryItUrl(String type, List<String> skuSetIds, String focusSkuSetId) {
            this(type, "", "", "", false, Collections.emptyList(), skuSetIds, focusSkuSetId,"");
        }

        public SkuTryItUrl(String type, String skuGuid, String itemGuid, String patternGuid, boolean applyNone, @NonNull List<String> subPalette, List<String> skuSetIds, String focusSkuSetId, String peltaRelPattern) {
            this.type = type;
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
            this.patternGuid = patternGuid;
            this.applyNone = applyNone;
            this.subPalette = subPalette;
            this.skuSetIds = skuSetIds;
            this.focusSkuSetId = focusSkuSetId;
            this.peltaRelPattern = peltaRelPattern;
        }

        public boolean isApplyNone() {
            return applyNone;
        }

        /**
         * True when neither a pattern guid nor a visible item guid is set.
         */
        public boolean isBlank() {
            return TextUtils.isEmpty(getPatternGuid()) && TextUtils.isEmpty(getVisibleItemGuid());
        }

        /**
         * Returns null when there is no focus id and no sku set ids. Otherwise the focus id wins,
         * falling back to the first list entry; for example, focus "" with ids [a, b] gives a.
         */
        public String getFocusOrFirstSkuSetId() {
            if (TextUtils.isEmpty(focusSkuSetId) && CollectionUtils.isCollectionEmpty(skuSetIds)) {
                return null;
            }
            if (TextUtils.isEmpty(focusSkuSetId)) {
                return skuSetIds.get(0);
            }
            return focusSkuSetId;
        }


        /**
         * Hides the item guid for accessory types, so an accessory URL that carries only an item
         * guid counts as blank. A null type matches no feature type and maps through UNDEFINED.
         */
        public String getVisibleItemGuid() {
            if (isAccessoryMode(beautyModeForName(type))) {
                return null;
            }

            return itemGuid;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        /**
         * Wraps the list in a read-only view, while getSubPalette returns its list as stored.
         */
        public List<String> getSkuSetIds() {
            return Collections.unmodifiableList(skuSetIds);
        }

        public List<String> getSubPalette() {
            return subPalette;
        }
    }

    /**
     * Three cases. Without a look id, the source URL is checked as a palette guid and the
     * thumbnail URL as a pattern guid. A name that SkuManager accepts as a perfect SKU id is never
     * missing. Otherwise the look id is checked as a SKU set id. Reads the database, so it belongs
     * off the main thread.
     */
    public static Boolean isItemMissing(LookInfo lookInfo, BeautyMode beautyMode) {
        if (TextUtils.isEmpty(lookInfo.getLookId())) {
            return isSelectableItem(lookInfo.getSourceUrl(), beautyMode) ||
                isSelectablePattern(lookInfo.getThumbnailUrl(), beautyMode);
        } else if (SkuManager.isPerfectSkuId(lookInfo.getName())) {
            return false;
        } else {
            return isSelectableSkuSet(lookInfo.getLookId());
        }
    }

    /**
     * Unboxes its argument, so a null value throws.
     */
    public static void showMissingItemError(Boolean isItemMissing) {
        if (isItemMissing) {
            ToastUtils.showToastResIdDefaultGravity(R.string.common_error_item_does_not_exist);
        }
    }

    /**
     * Returns accessoryImage for accessory types and originalImage otherwise.
     */
    public static String pickIfAccessory(String type, String originalImage, String accessoryImage) {
        BeautyMode beautyMode = SkuTemplateUtils.beautyModeForName(type);

        if (isAccessoryMode(beautyMode)) {
            return accessoryImage;
        }
        return originalImage;
    }

    /**
     * The parameter order is the reverse of pickIfAccessory, but the result is the same:
     * originalImage for non-accessory types and accessoryImage for accessory ones.
     */
    public static String pickIfNotAccessory(String type, String accessoryImage, String originalImage) {
        BeautyMode beautyMode = SkuTemplateUtils.beautyModeForName(type);

        if (!isAccessoryMode(beautyMode)) {
            return originalImage;
        }
        return accessoryImage;
    }

    public static void setTryItPreviewEnabled(boolean enabled) {
        tryItPreviewEnabled = enabled;
    }

    // The SKU templates were set up for the current edit (setInitialized), and have to be read again (setNeedsRefresh).
    private static boolean initialized;
    private static boolean needsRefresh;

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }

    public static boolean needsRefresh() {
        return needsRefresh;
    }

    /**
     * Returns true if {@link SkuBeautyMode.FeatureMode#getPerfectImagePrefix()} is null or an empty string.
     */
    public static boolean isFeatureNameEmpty(@NonNull SkuBeautyMode.FeatureMode featureMode) {
        return TextUtils.isEmpty(featureMode.getPerfectImagePrefix());
    }

    public static Completable checkItemExists(@NonNull final Activity activity, @NonNull final LookInfo lookInfo) {
        return checkItemExistsForMode(activity, lookInfo, BeautyMode.UNDEFINED);
    }
    /**
     * Runs the lookup on the IO scheduler, applies the activity-condition hang-up guard, then
     * switches to the main thread so the toast can be shown. Errors from the lookup reach the
     * Completable as an error, and a missing item still completes normally once the toast is
     * shown.
     */
    public static Completable checkItemExistsForMode(@NonNull final Activity activity, @NonNull final LookInfo lookInfo, @NonNull final BeautyMode beautyMode) {
        return Single.fromCallable(() -> isItemMissing(lookInfo, beautyMode))
                .subscribeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(activity)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(SkuTemplateUtils::showMissingItemError)
                .toCompletable();
    }

    /**
     * Returns 0 when the mode's colour and the name match no button.
     */
    public static int getActionButtonDrawable(@NonNull final SkuBeautyMode.FeatureMode featureMode, String name) {
        return ActionButtonImage.findButton(featureMode.getActionButtonColor(), name).drawable;
    }

    public static String toSkuAssetUrl(String path) {
        return "assets://sku/" + path;
    }

    /**
     * Loops over every mode without breaking, so when several modes share a feature type the last
     * one in declaration order is returned. With no match it returns UNDEFINED.
     */
    @NonNull
    public static BeautyMode beautyModeForFeatureType(@NonNull final SkuBeautyMode.FeatureType featureType) {
        BeautyMode beautyMode = BeautyMode.UNDEFINED;

        for (BeautyMode mode : BeautyMode.values()) {
            if (mode.getFeatureType() == featureType) {
                beautyMode = mode;
            }
        }

        return beautyMode;
    }

    @NonNull
    public static BeautyMode beautyModeForName(@NonNull final String name) {
        return beautyModeForFeatureType(featureTypeForName(name));
    }

    /**
     * Resolves the feature type from the name, then the sub type within the matching BeautyMode,
     * and looks up the mode by both.
     */
    public static SkuBeautyMode.FeatureMode featureModeFor(final String featureTypeName, final String subTypeName) {
        final SkuBeautyMode.FeatureType featureType = SkuTemplateUtils.featureTypeForName(featureTypeName);
        final BeautyMode beautyMode = SkuTemplateUtils.beautyModeForName(featureTypeName);

        ItemSubType itemSubType = ItemSubType.fromName(beautyMode, subTypeName);
        return SkuBeautyMode.FeatureMode.findByTypeAndSubType(featureType, itemSubType);
    }

    /**
     * Compares each enum's toString ignoring case, with the last match winning. A null name
     * matches nothing and yields UNDEFINED.
     */
    @NonNull
    public static SkuBeautyMode.FeatureType featureTypeForName(@NonNull final String name) {
        SkuBeautyMode.FeatureType featureType = SkuBeautyMode.FeatureType.UNDEFINED;

        for (SkuBeautyMode.FeatureType item : SkuBeautyMode.FeatureType.values()) {
            if (item.toString().equalsIgnoreCase(name)) {
                featureType = item;
            }
        }

        return featureType;
    }

    /**
     * Uses the default channel and no sub-type filter, and returns null when the SKU has no
     * palette.
     */
    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPaletteDataForSku(SkuMetadata skuMetadata) {
        String paletteGuid = getFirstPaletteGuid(skuMetadata, ChannelUnit.getDefaultChannelId());
        YMKPrimitiveData.PaletteData paletteData = null;
        if (paletteGuid != null) {
            paletteData = PanelDataCenter.getPalette(paletteGuid, Boolean.FALSE);
        }
        return paletteData;
    }

    /**
     * An empty itemSubTypes array is passed on as an empty list. When no palette matches, a
     * NullPointerException is built only to carry the log message; nothing is thrown, and null is
     * returned.
     */
    @WorkerThread
    public static String getFirstPaletteGuid(SkuMetadata skuMetadata, ChannelUnit.ChannelId channelId, ItemSubType... itemSubTypes) {
        List<String> paletteIds = PanelDataCenter.getSkuTemplateIds(skuMetadata, Arrays.asList(itemSubTypes), channelId);
        if (!paletteIds.isEmpty()) {
            return paletteIds.get(0);
        }
        Log.wtfFromThrowable("SkuTemplateUtils", new NullPointerException("getFirstPaletteGuid: No matched palette, skuGuid = " + skuMetadata.getSkuGuid()));
        return null;
    }

    public static String buildPerfectJpgName(SkuBeautyMode.FeatureMode featureMode, String postfix) {
        // e.g. LIPSTICK (prefix "Lip") and postfix "menu" give "Lip_PERFECT_menu.jpg".
        return featureMode.getPerfectImagePrefix() + "_PERFECT_" + postfix + ".jpg";
    }

    public static String getMenuImagePath(SkuBeautyMode.FeatureMode featureMode) {
        return SkuTemplateUtils.toSkuAssetUrl(
                SkuTemplateUtils.isFeatureNameEmpty(featureMode) ? "PERFECT_menu.png" : SkuTemplateUtils.buildPerfectJpgName(featureMode, "menu"));
    }

    public static String getRoomImagePath(SkuBeautyMode.FeatureMode featureMode) {
        return SkuTemplateUtils.toSkuAssetUrl(
                SkuTemplateUtils.isFeatureNameEmpty(featureMode) ? "PERFECT_room.png" : SkuTemplateUtils.buildPerfectJpgName(featureMode, "room"));
    }

    @WorkerThread
    public static String resolveSkuName(String guid) {
        return ColorInfoQuery.getSkuName(DatabaseHelper.getDatabase(), guid);
    }

    @WorkerThread
    public static String resolveSkuImage(String peltaRelPattern) {
        return PeltaRelCatalog.getSkuImage(DatabaseHelper.getDatabase(), peltaRelPattern);
    }

    /** The GUID of the SKU the pattern belongs to (its row's SkuGUID); "" when the pattern isn't stored. */
    @WorkerThread
    public static String getPatternSkuGuid(String patternGuid) {
        final PatternInfo pattern = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(), patternGuid);
        return pattern == null ? "" : pattern.getSkuGuid();
    }

    /**
     * Returns null when the activity fails its condition, has no intent, or preview is enabled.
     * The extra must be a SkuTryItUrl or absent, since it is cast directly.
     */
    public static SkuTryItUrl getTryItUrlFromIntent(Activity activity) {
        SkuTryItUrl tryItUrl = null;
        if (ConditionalGuards.activityCondition(activity).isSatisfied() && activity.getIntent() != null && !isTryItPreviewEnabled()) {
            Serializable serializableExtra = activity.getIntent().getSerializableExtra("EXTRA_KEY_SKU_TRY_IT_URL");
            tryItUrl = (SkuTryItUrl) serializableExtra;
        }
        return tryItUrl;
    }

    /**
     * Despite its name, this is true when the guid is non-empty, not the NONE palette guid and not
     * found by isPaletteAvailable, that is, when the palette is missing. Hex colour strings are
     * always available, so they always give false.
     */
    @WorkerThread
    public static boolean isSelectableItem(final String guid, final BeautyMode beautyMode) {
        return !TextUtils.isEmpty(guid) && !YMKPrimitiveData.PaletteData.NONE.getGuid().equals(guid) && !isPaletteAvailable(guid, beautyMode);
    }

    @WorkerThread
    public static boolean isSelectablePattern(final String guid, final BeautyMode beautyMode) {
        return !TextUtils.isEmpty(guid)
            && !YMKPrimitiveData.ItemInfo.NONE.getGuid().equals(guid)
            && !"pattern_eyebrow_210722_original_eyebrow_3D".equals(guid)
            && (beautyMode == BeautyMode.EYE_SHADOW ? !PeltaRelCatalog.hasEyeShadowPattern(DatabaseHelper.getDatabase(), guid) : !PeltaRelCatalog.hasPattern(DatabaseHelper.getDatabase(), guid));
    }

    /**
     * True when a non-empty SKU set id has no row in the database.
     */
    @WorkerThread
    public static boolean isSelectableSkuSet(final String guid) {
        return !TextUtils.isEmpty(guid) && !SkuSetDao.existsById(DatabaseHelper.getDatabase(), guid);
    }

    /** A mode whose items come from SKUs (BeautyMode.getSkuFeatures()). */
    public static boolean isSkuMode(BeautyMode mode) {
        // A null mode gives false instead of throwing.
        return mode != null && BeautyMode.getSkuFeatures().contains(mode);
    }

    public static boolean isNotAccessoryMode(BeautyMode mode) {
        return !isAccessoryMode(mode);
    }

    /**
     * The mode must not be null, because a switch on a null enum throws.
     */
    public static boolean isSkinOrHairMode(final BeautyMode beautyMode) {
        switch (beautyMode) {
            case SKIN_TONER:
            case HAIR_DYE:
                return true;
            default:
                return false;
        }
    }

    /**
     * EYE_CONTACT and WIG count as accessories whatever their isAccessory() returns. Any other
     * mode, including null, reaches beautyMode.isAccessory(), so null throws.
     */
    public static boolean isAccessoryMode(final BeautyMode beautyMode) {
        return (beautyMode == BeautyMode.EYE_CONTACT) || (beautyMode == BeautyMode.WIG) || beautyMode.isAccessory();
    }

    /** The app-wide "template handed over last was applied" flag of DownloadUseUtils. */
    public static void setTemplateApplied(boolean applied) {
        DownloadUseUtils.setTemplateApplied(applied);
    }

    public static boolean isTryItPreviewEnabled() {
        return tryItPreviewEnabled;
    }

    /**
     * Compares the SKU's sub type with each template name using case-sensitive equals; a null sub
     * type never matches.
     */
    public static boolean isSkuInSubType(SkuMetadata newSku, ItemSubType subType) {
        for (String templateId : subType.getTypeNames()) {
            if (templateId.equals(newSku.getSubType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The input is trimmed first, and any guid containing "_fakePalette_" counts as a colour.
     * After an optional leading "#", only 6 or 8 hex digits pass, so "#FF00AA" and " 12AB34CD "
     * give true while "#FFF" and "#GG0000" give false.
     */
    public static boolean isHexColorString(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return false;
        }
        skuGuid = skuGuid.trim();

        if (skuGuid.contains("_fakePalette_")) {
            return true;
        }

        if (skuGuid.startsWith("#")) {
            skuGuid = skuGuid.substring(1);
        }

        if (skuGuid.length() == 6 || skuGuid.length() == 8) {
            for (int i = 0; i < skuGuid.length(); ++i) {
                char c = skuGuid.charAt(i);

                boolean valid = (c >= '0' && c <= '9') || ( c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
                if (!valid) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Hex colour strings are accepted without a database read. Eye shadow checks its own colour
     * table. Hair dye also accepts a PeltaRel colour when the palette table lacks the guid. Every
     * other mode checks the palette table only.
     */
    public static boolean isPaletteAvailable(final String guid, final BeautyMode beautyMode) {
        if (SkuTemplateUtils.isHexColorString(guid)) {
            return true;
        }
        if (beautyMode == BeautyMode.EYE_SHADOW) {
            return ColorInfoQuery.hasEyeShadowColor(DatabaseHelper.getDatabase(), guid);
        } else if (beautyMode == BeautyMode.HAIR_DYE) {
            return ColorInfoQuery.hasPalette(DatabaseHelper.getDatabase(), guid) || PeltaRelUtilsKt.isPeltaRelColor(guid);
        } else {
            return ColorInfoQuery.hasPalette(DatabaseHelper.getDatabase(), guid);
        }
    }

    /**
     * Readies the SKU template a camera panel opens (CameraHairPanel.createSkuPanelBuilder). The SKU unit reads
     * its lists on each call and loads nothing ahead, so there is nothing to ready here.
     */
    public static void prepareTemplate(androidx.fragment.app.FragmentActivity activity, MakeupItemId template) {
    }
}
