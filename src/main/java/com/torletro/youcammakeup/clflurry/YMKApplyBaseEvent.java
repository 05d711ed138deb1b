/*
 * Fills the string parameter map of one makeup event. Static helpers read makeup layer state,
 * palettes and patterns from PanelDataCenter and write keys through putParam. They record feature
 * names in usedFeatures and set user_select_feature or wrinkle_use through recordFeatureUse. The
 * instance field feature acts as a cursor: most helpers set it, write keys under its prefix, then
 * reset it to null, so putParam and the record methods must run while it is set. Static lookGuid,
 * source and favoriteUse are shared by all events and copied in when an event is built with a
 * feature, so they are set beforehand and cleared with clearPending.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SelraTiaUtils;
import com.torletro.youperfect.pfphotoedit.PhotoClip;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKFeatures.EventFeature;
import com.pf.ymk.model.YMKPrimitiveData;
import pattern.palette.db.PatternPaletteInfo;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each instance collects one event's params; the static members hold state shared across events
 * plus the helpers that fill an event from makeup state.
 */
public class YMKApplyBaseEvent extends FlurryBaseEvent {
    /**
     * Brow reshape actions collected for this event. Being a set, an action added twice is written
     * once, and its iteration order, which putActions uses for the joined string, is not fixed.
     */
    public final Set<YMKTryoutEvent.Action> tryoutActions = new HashSet<>();
    /**
     * Look guid shared by every event and copied into look_guid when an event is built with a
     * feature. It starts as "original", and resets to it; recordUsedFeature treats that value as
     * no look used.
     */
    public static String lookGuid = "original";
    /**
     * Entry point shared by every event. The feature constructor writes it under source and, for
     * SHADE_FINDER_CAM, also marks shade_finder. Change it through setSource, which also clears
     * the save event's changed flag.
     */
    public static Source source = Source.NONE;
    /**
     * Favourite look use shared by every event; it is written only when putFavoriteUse is called,
     * and resetLookGuid sets it back to NO.
     */
    public static FavoriteUse favoriteUse = FavoriteUse.NO;

    /**
     * Feature names recorded for this event, where each wrinkle feature collapses to "wrinkles";
     * repeats are kept once.
     */
    public final Set<String> usedFeatures = new HashSet<>();
    /**
     * Wrinkle feature prefixes seen so far; addWrinkleUse rewrites wrinkle_use from the whole set
     * each time one is added.
     */
    public final Set<String> wrinkleUses = new HashSet<String>();
    /**
     * Lowercased pattern name last given to setEyebrowsPattern.
     */
    public String eyebrowPattern;
    /**
     * Current feature. putParam prefixes keys with its prefix name and the record methods read it,
     * so it must be non-null while they run. The static helpers usually set it, log, then reset it
     * to null.
     */
    public EventFeature feature;
    /**
     * Set by markMultipleFaceEdit when an AI transfer setting reports several edited faces;
     * nothing here writes it into params.
     */
    public boolean multipleFaceEdit = false;

    /**
     * This constructor adds no version, look guid or source of its own; callers fill params
     * themselves.
     */
    public YMKApplyBaseEvent(String pageId) {
        super(pageId);
    }

    /**
     * Version comes first because putVersion creates params when absent; then the shared look guid
     * and source are copied in. So setLookGuid and setSource must run before construction for
     * their values to appear.
     */
    public YMKApplyBaseEvent(String pageId, EventFeature feature) {
        super(pageId);

        this.feature = feature;

        putVersion();
        params.put("look_guid", lookGuid);

        source.putSource(params);
        // The shade finder camera source also writes shade_finder=yes right away, so each event
        // built under that source carries it.
        if (source == Source.SHADE_FINDER_CAM) {
            markSelraTia();
        }
    }

    /**
     * Changes the shared source for events built afterwards and clears the save event's changed
     * flag in the same step; events already built keep the source they copied.
     */
    public static void setSource(Source source) {
        YMKApplyBaseEvent.source = source;
        YMKSaveEvent.setChanged(false);
    }

    public static Source getSource() {
        return YMKApplyBaseEvent.source;
    }

    /**
     * A null guid is ignored and keeps the previous one; "default_original_looks" is stored as
     * "original", so recordUsedFeature treats both as no look used.
     */
    public static void setLookGuid(String lookGuid) {
        if (lookGuid != null) {
            if ("default_original_looks".equals(lookGuid)) {
                lookGuid = "original";
            }
            YMKApplyBaseEvent.lookGuid = lookGuid;
        }
    }

    public static String getLookGuid() {
        return lookGuid;
    }

    /**
     * Puts the look back to "original" and the favourite use back to NO; the source is left alone,
     * which clearPending resets as well.
     */
    public static void resetLookGuid() {
        lookGuid = "original";
        resetFavoriteUse();
    }

    /** The source the next events report goes back to none (setSource's step). */
    public static void resetSource() {
        setSource(Source.NONE);
    }

    /**
     * Forgets what earlier features left for the next event: the tracked look, its favourite use
     * and the source.
     */
    public static void clearPending() {
        resetLookGuid();
        resetSource();
    }

    /** clearPending under the name the beard panel uses before it builds its tryout event. */
    public static void resetTracking() {
        clearPending();
    }

    /**
     * Clears YMKSavingPageEvent's session, passes true and false to
     * YMKTryoutEvent.setUserSelection, and marks the save event as changed.
     */
    public static void endSession() {
        YMKSavingPageEvent.clearSession();
        YMKTryoutEvent.setUserSelection(true, false);
        YMKSaveEvent.setChanged(true);
    }

    /**
     * Same user selection call as endSession but with both flags false, without touching the
     * saving session or the changed flag.
     */
    public static void endTryout() {
        YMKTryoutEvent.setUserSelection(false, false);
    }

    public static void setFavoriteUse(FavoriteUse favoriteUse) {
        YMKApplyBaseEvent.favoriteUse = favoriteUse;
    }

    public static void resetFavoriteUse() {
        YMKApplyBaseEvent.favoriteUse = FavoriteUse.NO;
    }

    /**
     * Writes the enum name lowercased, e.g. BROW_RESHAPE becomes "brow_reshape", under the
     * unprefixed key eyebrows_pattern.
     */
    public void setEyebrowsPattern(YMKTryoutEvent.EyeBrowPattern pattern) {
        eyebrowPattern = pattern.name().toLowerCase();
        if (!TextUtils.isEmpty(eyebrowPattern)) {
            params.put("eyebrows_pattern", eyebrowPattern);
        }
    }

    /**
     * Creates params when missing before writing ver=7, which is what lets the constructor call it
     * first.
     */
    public void putVersion() {
        ensureParams();
        params.put("ver", "7");
    }

    /**
     * Copies the shared favoriteUse into favorite_use at call time, so setFavoriteUse must run
     * before this.
     */
    public void putFavoriteUse() {
        params.put("favorite_use", favoriteUse.getEventValue());
    }

    /**
     * Writes nothing for an empty set; otherwise lowercases each action and joins with "^". For
     * example, {HEIGHT, ARCH} gives "height^arch" or "arch^height", since set order is not fixed.
     * Call it after the last addTryoutAction, as logBrowReshape does.
     */
    public void putActions() {
        if (tryoutActions.isEmpty()) {
            return;
        }
        String actions = "";
        for (YMKTryoutEvent.Action action : tryoutActions) {
            if (TextUtils.isEmpty(actions)) {
                actions = action.name().toLowerCase();
            } else {
                actions += ("^" + action.name().toLowerCase());
            }
        }
        params.put("action", actions);
    }

    public void setFeature(EventFeature feature) {
        this.feature = feature;
    }

    /**
     * Only collects the action; putActions writes the set.
     */
    public void addTryoutAction(YMKTryoutEvent.Action action) {
        tryoutActions.add(action);
    }

    /**
     * Stores "1" or "0" under the current feature's prefix plus "_yn", so feature must be set
     * first.
     */
    public void setYn(boolean yn) {
        putParam("_yn", yn ? "1" : "0");
    }

    /**
     * Joins the non-empty suffixes with the delimiter. Only the last six characters of each suffix are used.
     */
    public static String joinSuffixes(String delim, String... suffixes) {
        // A null array gives an empty string. Null and empty entries are dropped before joining,
        // so they leave no extra delimiter.
        if (suffixes == null) {
            return "";
        }

        List<String> result = new ArrayList<>();
        for (String suffix : suffixes) {
            if (!TextUtils.isEmpty(suffix)) {
                // Example: "12AB34CD", eight characters, keeps substring(2), "AB34CD"; a
                // four-character value stays whole.
                if (suffix.length() > 6) {
                    suffix = suffix.substring(suffix.length() - 6);
                }
                result.add(suffix);
            }
        }

        return joinWith(delim, result.toArray(new String[result.size()]));
    }

    /**
     * Same as joinSuffixes with comma delim.
     */
    public static String joinCommaSuffixes(String... suffixes) {
        return joinSuffixes(",", suffixes);
    }

    /**
     * Skips null elements but keeps empty ones, so joinWith(",", "a", "", "b") gives "a,,b" while
     * a null middle element gives "a,b". The delimiter goes before every kept element except the
     * first.
     */
    public static String joinWith(String delim, String... elements) {
        String result = "";
        for (String e : elements) {
            if (e != null) {
                if (!result.isEmpty()) {
                    result = result + delim;
                }

                result = result + e;
            }
        }

        return result;
    }

    /**
     * Sets the feature for logBooleanFeature, which reads it through setYn and the record methods,
     * then clears it so later calls on the same builder do not write under this prefix.
     */
    public static void logFeatureBoolean(EventFeature feature, Boolean value, YMKApplyBaseEvent builder) {
        builder.setFeature(feature);
        logBooleanFeature(feature, value, builder);
        builder.setFeature(null);
    }

    /**
     * Needs builder.feature already set to the same feature, since setYn and the record calls read
     * the field, not the argument. A null builder or value writes nothing, and features outside
     * the listed cases are ignored.
     */
    public static void logBooleanFeature(EventFeature feature, Boolean data, YMKApplyBaseEvent builder) {
        if (builder == null || data == null) {
            return;
        }

        switch (feature) {
            case BlemishRemoval:
            case RedEyeRemoval:
            case DradeZoRemoval:
            case Taller:
            case AiEnhance:
            case AiReplace:
            case Expansion:
            case AiRetake:
                builder.setYn(data);
                builder.recordUsedFeature();
                builder.recordFeatureUse();
                break;
            default:
                break;
        }
    }

    /**
     * Filters default values before logging. Listed reshape features skip -1000 and 0 but log any
     * other value, negatives included. Every other feature logs only positive values, e.g. 5 is
     * logged while -3 or 0 is skipped.
     */
    public static void logReshapeIntensity(EventFeature feature, int value, YMKApplyBaseEvent builder) {
        if (reshapeFeatures.contains(feature)) {
            if (value == -1000 || value == 0) {
                // Reshape features at their default value are not recorded.
                return;
            }
        } else {
            if (value <= -1 || value == 0) {
                return;
            }
        }

        // The feature is set for the duration of the call because both branches write through
        // putParam and the record methods; builder must be non-null here, unlike in logIntensity.
        builder.setFeature(feature);
        final ReshapeMinerixHelper reshapeMinerixHelper = ReshapeMinerixHelper.INSTANCE;
        // Features the reshape helper knows are logged by it, and the numeric value is not passed
        // on; the rest go through logIntensity's ordinal table.
        if (reshapeMinerixHelper.isReshapeFeature(feature)) {
            reshapeMinerixHelper.logReshape(feature, builder);
        } else {
            logIntensity(feature, value, builder);
        }
        builder.setFeature(null);
    }

    /**
     * Maps the feature's ordinal to one of three rules, writes the result with setIntensity, then
     * records the feature; ordinals not listed write nothing. builder.feature must already be set
     * because setIntensity prefixes with it.
     */
    public static void logIntensity(EventFeature feature, int data, YMKApplyBaseEvent builder) {
        if (builder == null) {
            return;
        }

        // Cases are EventFeature ordinals.
        switch (feature.ordinal()) {
            // Without processing the data
            case 43:
            case 22:
            case 31:
            case 1:
            case 7:
            case 11:
            case 13:
            case 34:
            case 24:
            case 25:
            case 26:
            case 27:
            case 65:
            case 66:
            case 64:
            case 58:
            case 59:
            case 60:
            case 61:
            case 0:
            case 107:
                // Example: data 35 is written as "35", and -1000 is written unchanged as "-1000".
                builder.setIntensity(String.valueOf(data));
                builder.recordUsedFeature();
                builder.recordFeatureUse();
                break;

            // The default value -1000 is logged as 0
            case 23:
            case 80:
            case 81:
            case 4:
            case 5:
            case 6:
            case 44:
            case 53:
            case 54:
            case 55:
            case 63:
            case 62:
            case 56:
            case 67:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 82:
            case 83:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 92:
            case 89:
            case 90:
            case 91:
            case 51:
            case 52:
            case 68:
            case 69:
            case 70:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
                // Example: 40 gives "40" and -1000 gives "0"; other negative values pass
                // unchanged.
                if (data != -1000) {
                    builder.setIntensity(String.valueOf(data));
                } else {
                    builder.setIntensity("0");
                }

                builder.recordUsedFeature();
                builder.recordFeatureUse();
                break;

            // Reverse the data
            case 102:
                // Example: 25 gives "-25", -30 gives "30", and -1000 gives "0" rather than "1000".
                builder.setIntensity(data != -1000 ? String.valueOf(data * -1) : "0");
                builder.recordUsedFeature();
                builder.recordFeatureUse();
                break;
            default:
                break;
        }
    }

    /**
     * Each of the following setters through setTexture uses putParam: the key gets the current
     * feature's prefix and null or empty values are dropped, so a feature must be set first.
     */
    public void setIntensity(String intensity) {
        putParam("_intensity", intensity);
    }

    public void setIntensityList(String intensityList) {
        putParam("_intensity_list", intensityList);
    }

    public void setPaletteIndexList(String paletteIndexList) {
        putParam("_palette_index_list", paletteIndexList);
    }

    public void setPaletteColorList(String paletteColorList) {
        putParam("_palette_color_list", paletteColorList);
    }

    public void setColorCount(String count) {
        putParam("_color_count", count);
    }

    public void setShimmerIntensityList(String shimmerIntensityList) {
        putParam("_shimmer_intensity_list", shimmerIntensityList);
    }

    public void setColorCode(String colorCodes) {
        putParam("_color_code", colorCodes);
    }

    public void setPaletteGuid(String paletteGuid) {
        putParam("_palette_guid", paletteGuid);
    }

    public void setPaletteGuidList(String paletteGuidList) {
        putParam("_palette_guid_list", paletteGuidList);
    }

    public void setPatternGuidList(String patternGuidList) {
        putParam("_pattern_guid_list", patternGuidList);
    }

    public void setPatternGuid(String patternGuid) {
        putParam("_pattern_guid", patternGuid);
    }

    public void setSkuSetGuid(String skuSetGuid) {
        putParam("_sku_set_guid", skuSetGuid);
    }

    public void setItemGuidList(String itemGuidList) {
        putParam("_item_guid_list", itemGuidList);
    }

    public void setSkuGuidList(String skuGuidList) {
        putParam("_sku_guid_list", skuGuidList);
    }

    public void setItemGuid(String itemGuid) {
        putParam("_item_guid", itemGuid);
    }

    public void setSkuGuid(String skuGuid) {
        putParam("_sku_guid", skuGuid);
    }

    public void setStyle(String style) {
        putParam("_style", style);
    }

    public void setTexture(String texture) {
        putParam("_texture", texture);
    }

    /**
     * From here on, setters call params.put directly with unprefixed keys. They need no current
     * feature and pass null or empty values straight through, but params must already exist.
     */
    public void setAiAgingTemplate(String aiAgingTemplate) {
        params.put("ai_aging_template", aiAgingTemplate);
    }

    public void setAiAgingGenerateType(String aiAgingGenerateType) {
        params.put("ai_aging_generate_type", aiAgingGenerateType);
    }

    public void setAiAgingFaceCount(String aiAgingFaceCount) {
        params.put("ai_aging_face_count", aiAgingFaceCount);
    }

    public void setExpressionGuid(String expressionGuid) {
        params.put("expression_guid", expressionGuid);
    }

    public void setGridUse(String gridUse) {
        params.put("grid_use", gridUse);
    }

    public void setVariationChange(String variationChange) {
        params.put("variation_change", variationChange);
    }

    public void setAiTransferLookType(String lookType) {
        params.put("ai_tranfer_look_type", lookType);
    }

    public void setAiTransferSwitchOriginal(String switchOriginal) {
        params.put("ai_tranfer_switch_oringinal_photo", switchOriginal);
    }

    public void setAiTransferFaceCount(String faceCount) {
        params.put("ai_tranfer_face_count", faceCount);
    }

    public void setAiTransferFaceSelect(String faceSelect) {
        params.put("ai_tranfer_face_select", faceSelect);
    }

    public void setAiTransferFaceEdit(String faceEdit) {
        params.put("ai_tranfer_face_edit", faceEdit);
    }

    public void setAiStyleCategory(String aiStyleCategory) {
        params.put("ai_style_category", aiStyleCategory);
    }

    public void setAiStyleGuid(String aiStyleGuid) {
        params.put("ai_style_guid", aiStyleGuid);
    }

    public void setAiHairstyleCategory(String category) {
        params.put("ai_hairstyle_category", category);
    }

    public void setAiHairstyleSubcategory(String subcategory) {
        params.put("ai_hairstyle_subcategory", subcategory);
    }

    /**
     * Only YMKTryoutEvent instances get user_select_feature. For other event types
     * recordFeatureUse then changes nothing except wrinkle_use.
     */
    public void setUserSelectFeature(String userSelectFeature) {
        if (this instanceof YMKTryoutEvent) {
            params.put("user_select_feature", userSelectFeature);
        }
    }

    /**
     * Null or empty values are skipped; ensureParams lets it run before params has been created.
     */
    public void setProtectUse(String protectUse) {
        if (!StringUtils.isEmpty(protectUse)) {
            ensureParams();
            params.put("protect_use", protectUse);
        }
    }

    public void setClothesUse(String clothesUse) {
        params.put("clothes_use", clothesUse);
    }

    public void setClothesFabricGuid(String fabricGuid) {
        params.put("clothes_fabric_guid", fabricGuid);
    }

    public void setPhotoRepairPhotoEnhance(String photoEnhance) {
        params.put("photo_repair_ui_photo_enhance", photoEnhance);
    }

    public void setPhotoRepairAiLighting(String aiLighting) {
        params.put("photo_repair_ui_ai_lighting", aiLighting);
    }

    public void setPhotoRepairAiColorize(String aiColorize) {
        params.put("photo_repair_ui_ai_colorize", aiColorize);
    }

    public void setPhotoRepairColorCorrection(String colorCorrection) {
        params.put("photo_repair_ui_color_correction", colorCorrection);
    }

    public void setPhotoRepairScratchRemoval(String scratchRemoval) {
        params.put("photo_repair_ui_scratch_removal", scratchRemoval);
    }

    /**
     * The count is written as decimal text, e.g. 2 becomes "2".
     */
    public void setBodyCount(int count) {
        params.put("body_count", String.valueOf(count));
    }

    /**
     * The two boolean setters here write "yes" or "no".
     */
    public void setBeardEraser(boolean eraser) {
        params.put("beard_eraser", eraser ? "yes" : "no");
    }

    public void setClothesStyleGuid(String style) {
        params.put("clothes_style_guid", style);
    }

    public void setClothesCategory(String category) {
        params.put("clothes_category", category);
    }

    public void setClothesSubcategory(String clothesSubcategory) {
        params.put("clothes_subcategory", clothesSubcategory);
    }

    public void setBodyTunerSwitch(boolean on) {
        params.put("body_tuner_switch", on ? "yes" : "no");
    }

    public void setClothesCategoryId(String id) {
        params.put("clothes_category_id", id);
    }

    public void setClothesApplicationPart(String clothesApplicationPart) {
        params.put("clothes_application_part", clothesApplicationPart);
    }

    /**
     * Null or empty values are skipped, which logSmile relies on for modes it does not name.
     */
    public void setSmileUse(String smileUse) {
        if (!StringUtils.isEmpty(smileUse)) {
            ensureParams();
            params.put("smile_use", smileUse);
        }
    }

    /**
     * Chooses what the event reports as selected. Wrinkle features add their own prefix to
     * wrinkle_use but report "wrinkles" as the selection; other features report their prefix.
     * Requires a non-null feature.
     */
    public void recordFeatureUse() {
        if (wrinkleFeatures.contains(feature)) {
            addWrinkleUse(feature.getPrefixName());
            setUserSelectFeature("wrinkles");
        } else {
            setUserSelectFeature(feature.getPrefixName());
        }
    }

    /**
     * Adds to the set and rebuilds wrinkle_use from every entry joined with "^", so two different
     * prefixes give "a^b" in set order. An empty argument leaves params unchanged.
     */
    public void addWrinkleUse(String wrinkleUse) {
        if (!StringUtils.isEmpty(wrinkleUse)) {
            this.wrinkleUses.add(wrinkleUse);
            ensureParams();
            StringBuilder builder = new StringBuilder();
            for (String use : this.wrinkleUses) {
                if (builder.length() <= 0) {
                    builder.append(use);
                    continue;
                }
                builder.append("^");
                builder.append(use);
            }
            params.put("wrinkle_use", builder.toString());
        }
    }

    /**
     * Wrinkle features are recorded as "wrinkles"; nothing is recorded for the original look.
     */
    public void recordUsedFeature() {
        // The Looks feature counts only when the shared look guid is not "original", compared
        // ignoring case.
        if (feature == EventFeature.Looks && "original".equalsIgnoreCase(YMKApplyBaseEvent.getLookGuid())) {
            return;
        }
        if (wrinkleFeatures.contains(feature)) {
            usedFeatures.add("wrinkles");
        } else {
            usedFeatures.add(feature.getPrefixName());
        }
    }

    /**
     * Returns the live set, so callers' changes affect this event.
     */
    public Set<String> getUsedFeatures() {
        return this.usedFeatures;
    }

    /**
     * Merges names as given, without the wrinkle collapsing recordUsedFeature applies; an empty
     * set is skipped.
     */
    public void addUsedFeatures(Set<String> featureSet) {
        if (!featureSet.isEmpty()) {
            usedFeatures.addAll(featureSet);
        }
    }

    /**
     * Lets finalizeParams process the collected params, then returns this event so the call can
     * end a chain.
     */
    public YMKApplyBaseEvent build() {
        finalizeParams(params);
        return this;
    }

    /**
     * Puts the value under the current feature's prefix; empty values are skipped.
     */
    public final void putParam(String eventName, String val) {
        // Creates params first so even an event built without a feature can accept values. The
        // feature is dereferenced only for a non-empty value; the key is its prefix name followed
        // by eventName, e.g. prefix "p" with "_intensity" gives "p_intensity".
        ensureParams();

        if (val != null && !val.isEmpty()) {
            params.put(feature.getPrefixName() + eventName, val);
        }
    }

    /**
     * Null or empty values are skipped.
     */
    public void setReshapeUse(String reshapeUse) {
        if (!StringUtils.isEmpty(reshapeUse)) {
            ensureParams();
            params.put("reshape_use", reshapeUse);
        }
    }

    /**
     * The reshape sliders in use ("^"-joined), beside the groups of setReshapeUse. The event has no
     * key for them, so nothing is written.
     */
    public void setReshapeFeatures(String reshapeFeatures) {
    }

    /* Marks that multiple faces were edited. */
    public final void markMultipleFaceEdit() {
        this.multipleFaceEdit = true;
    }

    public boolean isMultipleFaceEdit() {
        return multipleFaceEdit;
    }

    /**
     * Writes shade_finder with the base event's yes value; the constructor calls it for the shade
     * finder source, and logFeatureWithColor calls it for foundation.
     */
    public final void markSelraTia() {
        params.put("shade_finder", FlurryBaseEvent.yesNo(true));
    }

    /**
     * Puts the category's event name under color_matched, replacing any earlier value.
     */
    public final void putColorMatched(SelraTiaUtils.SelraTiaCategory category) {
        params.put("color_matched", category.getEventName());
    }

    /**
     * Lazily creates params; methods that may run before params exists call this first.
     */
    public void ensureParams() {
        if (params == null) {
            params = new HashMap<>();
        }
    }

    /**
     * Removes all palette index and intensity entries, except the AI lighting and face lift intensities.
     */
    public void removeIntensityEntries() {
        // Walks the entries with an explicit iterator because removing through it is how entries
        // can be deleted while iterating.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Keys are lowercased with Locale.US for matching only. Any key containing
            // "_intensity" is dropped, which also takes shimmer and list keys, while the three
            // named intensity keys survive.
            String key = entry.getKey().toLowerCase(Locale.US);
            if (!key.equals("ai_lighting_intensity") && !key.equals("ai_valsavel_intensity") && !key.equals("reshape_ai_valsavel_intensity") &&
                    (key.contains("_palette_index_list") || key.contains("_intensity") || key.contains("_intensity_list"))) {
                iterator.remove();
            }
        }
    }

    /**
     * A save event gets the prefixed key and so needs a current feature; a tryout event gets the
     * plain color_picker_use key; any other event type writes nothing.
     */
    public final void setColorPickerUse(boolean colorPickerUse) {
        if (this instanceof YMKSaveEvent) {
            putParam("_color_picker_use", yesNo(colorPickerUse));
        } else if (this instanceof YMKTryoutEvent) {
            params.put("color_picker_use", yesNo(colorPickerUse));
        }
    }

    /**
     * Sets the feature around one layer's logging and clears it afterwards, so keys written inside
     * carry this feature's prefix.
     */
    public static void logFeatureOnce(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        builder.setFeature(feature);
        logSingleFeature(feature, makeup, builder);
        builder.setFeature(null);
    }

    /**
     * Same wrapper as logFeatureOnce for an eyebrow layer, annotated to be called off the main
     * thread.
     */
    @WorkerThread
    public static void logReshapeFeature(EventFeature feature, AbstractMakeupState.EyebrowState data, YMKApplyBaseEvent builder) {
        builder.setFeature(feature);
        logSingleFeature(feature, data, builder);
        builder.setFeature(null);
    }

    /**
     * Wraps one layer in a list so it reaches the same dispatcher used for multi-layer features.
     */
    @WorkerThread
    public static void logSingleFeature(EventFeature feature, AbstractMakeupState.MakeupLayer data, YMKApplyBaseEvent builder) {
        logFeatureStates(feature, Collections.singletonList(data), builder);
    }

    public static void logStickerOrEffect(String guid, PhotoClip.Type type, YMKApplyBaseEvent builder) {
        if (type == PhotoClip.Type.animation_sticker) {
            builder.putParam("_sticker_guid", guid);
        } else {
            builder.putParam("_effect_guid", guid);
        }
        builder.recordFeatureUse();
    }

    /**
     * Sends a feature's layers to the logger for its kind; an empty list or null builder writes
     * nothing. The first switch validates input and picks the single layer, and the second chooses
     * the logger. Features without a case are ignored.
     */
    @WorkerThread
    public static void logFeatureStates(EventFeature feature, List<AbstractMakeupState.MakeupLayer> makeups, YMKApplyBaseEvent builder) {
        if (CollectionUtils.isCollectionEmpty(makeups) || builder == null) {
            return;
        }

        AbstractMakeupState.MakeupLayer singleMakeup = null;

        // Highlight and contour features keep the whole list, read as index 0 and index 1, and
        // need at least one of the two non-null. All other features use only the first layer and
        // stop if it is null.
        switch (feature) {
            case FaceHighlight:
            case FaceContourPattern:
            case HighlightContour:
                if (!CollectionUtils.isCollectionEmpty(makeups) && (makeups.get(0) != null || makeups.get(1) != null)) {
                    singleMakeup = null;
                    break;
                }
                return;
            default:
                singleMakeup = makeups.get(0);
                if (singleMakeup == null) {
                    return;
                }
        }

        // Most loggers here write through putParam, so the caller must have set builder.feature.
        // logMakeupColors, logFeatureWithColorList and logFaceHighlightContour set it themselves
        // before writing.
        switch (feature) {
            case FaceHighlight:
            case FaceContourPattern:
            case HighlightContour:
                logFaceHighlightContour(feature, makeups, builder);
                break;
            case Foundation:
            case Blush:
            case EyeLiner:
            case Eyelashes:
            case Eyebrows:
            case BrowReshape:
                logFeatureWithColor(feature, singleMakeup, builder);
                break;
            case EyeColor:
            case Wig:
                logWig(feature, singleMakeup, builder);
                break;
            case PeltaRel:
                logMakeupColors(feature, singleMakeup, builder);
                break;
            case EyeShadow:
                logFeatureWithColorList(feature, singleMakeup, builder);
                break;
            case LipColor:
                logLipstick(feature, singleMakeup, builder);
                break;
            case NaturalLookTexture:
                // The texture case records the pattern and the used feature but does not call
                // recordFeatureUse.
                builder.setPatternGuid(Preconditions2.checkNotNull(singleMakeup).getPatternGuid());
                builder.recordUsedFeature();
                break;
            case EyeWrinkles:
                logColorIntensity(feature, singleMakeup, builder);
                break;
            case ForeheadLines:
                logJoinedList(singleMakeup, builder);
                break;
            case NaturalLookTone:
                logIndexedValue(singleMakeup, builder);
                break;
            case Effect:
                logPackItem(singleMakeup, builder);
                break;
            case Background:
                logBackgroundGuid(singleMakeup, builder);
                break;
            default:
                break;
        }
    }

    /**
     * Only effect layers are logged, with the item guid under _guid and the pack guid under
     * _pack_guid; other layer types write nothing.
     */
    public static void logPackItem(AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        if (makeup instanceof AbstractMakeupState.EffectState) {
            AbstractMakeupState.EffectState effectState = (AbstractMakeupState.EffectState) makeup;
            builder.putParam("_guid", effectState.getEffectItem().guid);
            builder.putParam("_pack_guid", effectState.getEffect().guid);
            builder.recordUsedFeature();
            builder.recordFeatureUse();
        }
    }

    /**
     * Only level layers are logged; the integer level is written as the intensity, e.g. level 3
     * gives "3".
     */
    public static void logIndexedValue(AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        if (makeup instanceof AbstractMakeupState.LevelState) {
            builder.setIntensity(String.valueOf(((AbstractMakeupState.LevelState) makeup).getLevel()));
            builder.recordUsedFeature();
            builder.recordFeatureUse();
        }
    }

    /**
     * The layer must be a ColorLayer for the cast. Its copied guids are joined with commas,
     * skipping null entries.
     */
    public static void logJoinedList(AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        List<String> patternGuids = ((AbstractMakeupState.ColorLayer) makeup).copyGuids();
        builder.setPatternGuid(joinWith(",", patternGuids.toArray(new String[patternGuids.size()])));
        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Logs nothing unless PanelDataCenter knows the pattern. The float intensity is written as
     * Java prints it, e.g. 50 becomes "50.0".
     */
    public static void logColorIntensity(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        final String patternGuid = makeup.getPatternGuid();
        if (PanelDataCenter.findPattern(patternGuid) == null) {
            // Add nothing if pattern guid is not available.
            return;
        }

        final float intensity = makeup.getIntensity();
        builder.setPatternGuid(patternGuid);
        builder.setIntensity(String.valueOf(intensity));
        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Only background layers are logged; the custom image id is reported as "user_photo" and any
     * other id as is.
     */
    public static void logBackgroundGuid(AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        if (makeup instanceof AbstractMakeupState.BackgroundItemState) {
            AbstractMakeupState.BackgroundItemState bg = (AbstractMakeupState.BackgroundItemState) makeup;
            final String guid = TextUtils.equals(bg.getBackgroundId(), "Background_custom_image") ? "user_photo" : bg.getBackgroundId();
            builder.putParam("_guid", guid);
            builder.setColorPickerUse(makeup.isColorPickerUsed());
            builder.recordUsedFeature();
            builder.recordFeatureUse();
        }
    }

    /**
     * Logs a lipstick layer only when both its palette and its pattern resolve. The two early
     * returns come before any write, so a layer with either lookup failing leaves the event
     * untouched.
     */
    public static void logLipstick(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        final String colorSet = makeup.getPaletteId();
        YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(colorSet);
        // EMPTY is compared by identity.
        if (palette == YMKPrimitiveData.PaletteData.EMPTY) {
            // Add nothing if missing palette info.
            return;
        }

        final List<YMKPrimitiveData.MakeupColor> makeupColors = PanelDataCenter.getPaletteColors(palette);
        // Each palette colour code is cut to its last six characters and the codes are
        // comma-joined, e.g. two codes give "aaaaaa,bbbbbb".
        final String[] logColorCodes = new String[makeupColors.size()];
        for (int i = 0; i < makeupColors.size(); ++i) {
            logColorCodes[i] = makeupColors.get(i).getColorCode();
        }
        final String colorCodes = joinCommaSuffixes(logColorCodes);

        final String patternGuid = makeup.getPatternGuid();
        YMKPrimitiveData.ItemInfo item = PanelDataCenter.findPattern(patternGuid);
        if (item == null) {
            // Add nothing if missing item info.
            return;
        }

        final float intensity = makeup.getIntensity();
        String texture = null;
        // A pattern without a lipstick style leaves texture null, and setTexture then writes
        // nothing because putParam drops null.
        if (item.getLipstickStyle() != null) {
            texture = item.getLipstickStyle().getTexture();
        }

        // SKU and item guids come from the palette and are written only when the palette has a SKU
        // guid.
        if (palette.getSkuGuid() != null) {
            String skuGuid = palette.getSkuGuid();
            String itemGuid = palette.getItemGuid();

            builder.setSkuGuid(skuGuid);
            builder.setItemGuid(itemGuid);
        }
        builder.setPaletteGuid(colorSet);
        builder.setColorCode(colorCodes);

        builder.setPatternGuid(patternGuid);
        builder.setIntensity(String.valueOf(intensity));
        builder.setTexture(texture);

        // A style name is written only for palettes with exactly two colours; one or three colours
        // get none.
        if (makeupColors.size() == 2) {
            YMKPrimitiveData.LipstickStyle ls = PanelDataCenter.getLipstickStyle(colorSet);
            if (ls != null && !TextUtils.isEmpty(ls.getStyleName())) {
                builder.setStyle(ls.getStyleName());
            }
        }

        builder.setColorCount(String.valueOf(makeupColors.size()));

        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Unlike logLipstick, colour codes come from the layer's own colours and the SKU from the
     * pattern's item info. A null colour list or unknown pattern writes nothing.
     */
    public static void logWig(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        final String colorSet = makeup.getPaletteId();
        List<YMKPrimitiveData.MakeupColor> makeupColors = makeup.getColors();

        if (makeupColors == null) {
            return;
        }

        final String[] logColorCodes = new String[makeupColors.size()];
        for (int i = 0; i < makeupColors.size(); ++i) {
            logColorCodes[i] = makeupColors.get(i).getColorCode();
        }
        final String colorCodes = joinCommaSuffixes(logColorCodes);

        final String patternGuid = makeup.getPatternGuid();
        YMKPrimitiveData.ItemInfo item = PanelDataCenter.findPattern(patternGuid);
        if (item == null) {
            // Add nothing if missing item info.
            return;
        }

        // Wig intensity is inverted.
        final float intensity = (feature == EventFeature.Wig) ? 100.0f - makeup.getIntensity() : makeup.getIntensity();

        if (item.getSkuGuid() != null) {
            String skuGuid = item.getSkuGuid();
            String itemGuid = item.getItemGuid();
            builder.setSkuGuid(skuGuid);
            builder.setItemGuid(itemGuid);
        }

        builder.setPatternGuid(patternGuid);
        builder.setPaletteGuid(colorSet);
        builder.setColorCode(colorCodes);
        // For Wig, a layer intensity of 30 is written as "70.0"; for EyeColor, 30 is written as
        // "30.0".
        builder.setIntensity(String.valueOf(intensity));
        builder.setColorCount(String.valueOf(makeupColors.size()));
        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Logs a multi-colour pattern layer as parallel "^"-joined lists with one entry per colour;
     * the cast requires a PatternMakeupState.
     */
    public static void logMakeupColors(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        final AbstractMakeupState.PatternMakeupState colorsMakeup = (AbstractMakeupState.PatternMakeupState) makeup;
        List<String> paletteGuids = colorsMakeup.getPaletteGuids();
        List<YMKPrimitiveData.PaletteData> palettes = new ArrayList<>();
        // Whatever getPalette returns is added even for an unknown guid, so palettes stays the
        // same length as paletteGuids.
        for (String paletteGuid : paletteGuids) {
            palettes.add(PanelDataCenter.getPalette(paletteGuid));
        }

        final List<Integer> intensities = colorsMakeup.getIntensities();
        final List<YMKPrimitiveData.MakeupColor> colors = colorsMakeup.getColors();
        final boolean isReversed = colorsMakeup.isReversed();
        final int colorSize = colors.size();

        final String skuSetGuid = colorsMakeup.getSkuSetGuid();
        final List<String> logColorCodes = new ArrayList<>();

        String logIntensities = "";
        String logPatternGuidList = "";
        // logging color palette index list
        String logPaletteIndices = "";
        // color item guid
        String logColorItemGuids = "";
        String logSkuGuids = "";
        String logPaletteGuidList = "";

        final String[] logColorCodesArray;

        for (int i = 0; i < colorSize; ++i) {
            final YMKPrimitiveData.MakeupColor color = colors.get(i);
            // The pattern is the same on every pass. It is listed once per colour when there are
            // several colours, and for a single colour only when non-empty.
            String patternGuid = getPeltaRelPattern(colorsMakeup);
            if (colorSize > 1 || !StringUtils.isEmpty(patternGuid)) {
                if (!TextUtils.isEmpty(logPatternGuidList)) {
                    patternGuid = "^" + patternGuid;
                }
                logPatternGuidList = logPatternGuidList + patternGuid;
            }

            // A SKU set always uses palette index 0.
            int paletteIndex = 0;
            // Without a SKU set the index follows colour position, reversed when the layer is
            // reversed: three colours give "0^1^2", or "2^1^0" reversed, while with a SKU set they
            // give "0^0^0".
            if (TextUtils.isEmpty(skuSetGuid)) {
                paletteIndex = isReversed ? (colorSize - 1 - i) : i;
            }
            logPaletteIndices += TextUtils.isEmpty(logPaletteIndices) ? String.valueOf(paletteIndex) : "^" + paletteIndex;
            logColorCodes.add(color.getColorCode());

            // Colours beyond the intensities list get 0, e.g. intensities [40, 60] for three
            // colours give "40^60^0".
            String intensity = String.valueOf(i < intensities.size() ? intensities.get(i) : 0);
            if (!TextUtils.isEmpty(logIntensities)) {
                intensity = "^" + intensity;
            }
            logIntensities = logIntensities + intensity;

            // With several palettes, colour i uses palette i; with one palette, every colour
            // shares it; with none, no SKU, item or palette guid is written for any colour.
            int index = -1;
            if (palettes.size() > 1) {
                index = i;
            } else if (palettes.size() == 1) {
                index = 0;
            }

            if (index != -1) {
                YMKPrimitiveData.PaletteData palette = palettes.get(index);
                if (!TextUtils.isEmpty(palette.getSkuGuid())) {
                    logSkuGuids += TextUtils.isEmpty(logSkuGuids) ? palette.getSkuGuid() : "^" + palette.getSkuGuid();
                }
                logColorItemGuids += TextUtils.isEmpty(logColorItemGuids) ? palette.getItemGuid() : "^" + palette.getItemGuid();
                String paletteGuid = paletteGuids.get(index);
                if (!TextUtils.isEmpty(logPaletteGuidList)) {
                    paletteGuid = "^" + paletteGuid;
                }
                logPaletteGuidList = logPaletteGuidList + paletteGuid;
            }
        }

        logColorCodesArray = new String[logColorCodes.size()];
        logColorCodes.toArray(logColorCodesArray);

        // The feature is set before the setters because they write under its prefix.
        builder.setFeature(feature);
        // Pure-colour layers omit the palette guid list; putParam drops any other list that stayed
        // empty.
        if (!makeup.isPureColor()) {
            builder.setPaletteGuidList(logPaletteGuidList);
        }
        builder.setPatternGuidList(logPatternGuidList);
        builder.setPaletteIndexList(logPaletteIndices);
        builder.setPaletteColorList(joinSuffixes("^", logColorCodesArray));
        builder.setItemGuidList(logColorItemGuids);
        builder.setSkuGuidList(logSkuGuids);

        builder.setIntensityList(logIntensities);
        builder.setColorCount(String.valueOf(colorSize));

        builder.setColorPickerUse(makeup.isColorPickerUsed());
        if (!TextUtils.isEmpty(skuSetGuid)) {
            builder.setSkuSetGuid(skuSetGuid);
        }
        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Prefers the state's own pattern guid. Otherwise it scans the patterns registered for its
     * palette and returns the one-colour-full id if present, else an empty string.
     */
    public static String getPeltaRelPattern(AbstractMakeupState.PatternMakeupState state) {
        if (!TextUtils.isEmpty(state.getPatternGuid())) {
            return state.getPatternGuid();
        }

        List<PatternPaletteInfo> patternPaletteInfos = PanelDataCenter.getPatternPalettes(state.getPaletteId());
        if (!CollectionUtils.isCollectionEmpty(patternPaletteInfos)) {
            for (PatternPaletteInfo info : patternPaletteInfos) {
                if (TextUtils.equals("peltarel_pattern_one_color_full", info.getPatternId())) {
                    return "peltarel_pattern_one_color_full";
                }
            }
        }

        return "";
    }

    /**
     * Records the eyebrow pattern. A reshaped (dirty) brow adds the brow group name when at least
     * one of its four values moved, while a clean brow records the current feature. Any exception
     * is logged and swallowed, so event building continues.
     */
    public static void logEyebrowPattern(YMKApplyBaseEvent builder, AbstractMakeupState.EyebrowState eyebrow) {
        try {
            final YMKTryoutEvent.EyeBrowPattern pattern = eyebrow.isDirty() ? YMKTryoutEvent.EyeBrowPattern.BROW_RESHAPE : YMKTryoutEvent.EyeBrowPattern.EYEBROWS;
            builder.setEyebrowsPattern(pattern);

            if (eyebrow.isDirty()) {
                // Add used feature for changing reshaped eyebrows.
                Set<String> usedFeatures = new HashSet<>();

                // A value counts as moved when above -1000 and non-zero: yOffset -1000 or 0 adds
                // nothing, while 12 adds the height name. The local set only decides whether the
                // group name is added.
                if (eyebrow.getYOffset() > -1000 && eyebrow.getYOffset() != 0) {
                    usedFeatures.add(EventFeature.BrowHeight.getPrefixName());
                }
                if (eyebrow.getRotation() > -1000 && eyebrow.getRotation() != 0) {
                    usedFeatures.add(EventFeature.BrowThickness.getPrefixName());
                }
                if (eyebrow.getScale() > -1000 && eyebrow.getScale() != 0) {
                    usedFeatures.add(EventFeature.BrowArch.getPrefixName());
                }
                if (eyebrow.getXOffset() > -1000 && eyebrow.getXOffset() != 0) {
                    usedFeatures.add(EventFeature.BrowDistance.getPrefixName());
                }

                if (!usedFeatures.isEmpty()) {
                    builder.addUsedFeatures(ImmutableSet.of(ReshapeMinerixHelper.Group.BROW.getFeatureName()));
                }
            } else {
                builder.recordUsedFeature();
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("ApplyBaseEvent", "setupEyebrowUsedFeatureNameByPattern", e);
        }
    }

    /**
     * Logs a single-colour layer with palette, colour codes, pattern and intensity. The
     * used-feature and selection records come before the palette lookup, so they happen even when
     * the palette is unknown.
     */
    public static void logFeatureWithColor(EventFeature feature, AbstractMakeupState.MakeupLayer makeup, YMKApplyBaseEvent builder) {
        // Eyelash items with a known subtype replace the current feature, so later keys and
        // records use the subtype's prefix while the parameter keeps the original.
        if (feature == EventFeature.Eyelashes) {
            String guid = makeup.getMetadata() != null ? makeup.getItemGuid() : "";
            ItemSubType subType = ItemSubType.fromGuid(BeautyMode.EYE_LASHES, guid);
            if (subType != ItemSubType.NONE) {
                builder.setFeature(subType.getEventFeature());
            }
        }
        // For a brow reshape try-out, the feature comes from the action already in params.
        if (builder instanceof YMKTryoutEvent && EventFeature.BrowReshape == feature) {
            setupFeatureNameByAction(builder);
        }

        // Save and capture events log brow reshape actions and the brow pattern instead of the
        // plain used-feature record.
        if ((builder instanceof YMKSaveEvent || builder instanceof CaptureEvent) && makeup instanceof AbstractMakeupState.EyebrowState) {
            // Add reshaped EyebrowState log into the used features.
            AbstractMakeupState.EyebrowState eyebrow = (AbstractMakeupState.EyebrowState) makeup;
            logBrowReshape(builder, eyebrow);
            logEyebrowPattern(builder, eyebrow);
        } else {
            builder.recordUsedFeature();
        }

        builder.recordFeatureUse();

        final String colorSet = makeup.getPaletteId();
        YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(colorSet);
        if (palette == YMKPrimitiveData.PaletteData.EMPTY) {
            // With no palette, eyebrow features still record their pattern guid; other features
            // write nothing further.
            if (feature == EventFeature.Eyebrows || feature == EventFeature.BrowReshape) {
                final String patternGuid = makeup.getPatternGuid();
                if (!TextUtils.isEmpty(patternGuid)) {
                    builder.setPatternGuid(patternGuid);
                }
            }
            // Add nothing if missing palette info.
            return;
        }

        final List<YMKPrimitiveData.MakeupColor> makeupColors = PanelDataCenter.getPaletteColors(palette);
        final String[] logColorCodes = new String[makeupColors.size()];
        for (int i = 0; i < makeupColors.size(); ++i) {
            logColorCodes[i] = makeupColors.get(i).getColorCode();
        }
        final String colorCodes = joinCommaSuffixes(logColorCodes);

        final String patternGuid = makeup.getPatternGuid();
        final float intensity = makeup.getIntensity();
        String skuGuid = null;
        String itemGuid = null;

        if (palette.getSkuGuid() != null) {
            skuGuid = palette.getSkuGuid();
            itemGuid = palette.getItemGuid();
            builder.setSkuGuid(skuGuid);
            builder.setItemGuid(itemGuid);
        }
        builder.setPaletteGuid(colorSet);
        builder.setColorCode(colorCodes);

        builder.setPatternGuid(patternGuid);
        builder.setIntensity(String.valueOf(intensity));
        builder.setColorCount(String.valueOf(makeupColors.size()));

        // A foundation picked from the shade finder camera marks shade_finder and writes
        // color_matched for each category. Every category uses the same key, so the last one
        // stays.
        if (source == Source.SHADE_FINDER_CAM && feature == EventFeature.Foundation) {
            builder.markSelraTia();
            for (SelraTiaUtils.SelraTiaCategory category : SelraTiaUtils.getSelraTiaCategories(makeup.getMetadata().getSkuGuid(), colorSet)) {
                builder.putColorMatched(category);
            }
        }
    }

    /**
     * Logs an eye shadow layer as "^"-joined lists with one entry per colour unit; the cast
     * requires a ColorUnitsState, and the colour count is the number of units.
     */
    public static void logFeatureWithColorList(EventFeature feature, AbstractMakeupState.MakeupLayer data, YMKApplyBaseEvent builder) {
        AbstractMakeupState.ColorUnitsState color = (AbstractMakeupState.ColorUnitsState) data;
        String paletteId = color.getPaletteId();
        YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(paletteId);
        List<AbstractMakeupState.ColorUnitsState.ColorUnit> units = color.getColorUnits();
        Collection<String> colors = new ArrayList<>();

        String paletteGuids = "";
        String patternGuids = "";
        String indices = "";
        String itemGuids = "";
        String skuGuids = "";
        String intensities = "";
        String shimmerIntensities = "";

        for (int i = 0; i < units.size(); i++) {
            AbstractMakeupState.ColorUnitsState.ColorUnit unit = units.get(i);
            List<YMKPrimitiveData.MakeupColor> makeupColors = unit.getUnmodifiableColors();

            patternGuids += TextUtils.isEmpty(patternGuids) ? unit.getPatternId() : "^" + unit.getPatternId();

            // Each unit's palette colour index selects from that unit's own colours. An index out
            // of range adds empty entries, e.g. index 5 in a three-colour unit after a first unit
            // at 80 gives "80^".
            int index = unit.getPaletteColorIndex();
            indices += TextUtils.isEmpty(indices) ? String.valueOf(index) : "^" + index;
            colors.add((index >= 0 && index < makeupColors.size()) ? makeupColors.get(index).getColorCode() : "");

            String shimmerIntensity = (index >= 0 && index < makeupColors.size()) ? String.valueOf(makeupColors.get(index).getShimmerIntensity()) : "";
            if (!TextUtils.isEmpty(shimmerIntensities)) {
                shimmerIntensity = "^" + shimmerIntensity;
            }
            shimmerIntensities = shimmerIntensities + shimmerIntensity;

            String intensity = (index >= 0 && index < makeupColors.size()) ? String.valueOf(makeupColors.get(index).getIntensity()) : "";
            if (!TextUtils.isEmpty(intensities)) {
                intensity = "^" + intensity;
            }
            intensities = intensities + intensity;

            // Check if the color changed by item or pure color
            if (!color.isPureColor() && palette.getSourceType() != YMKPrimitiveData.SourceType.CUSTOM) {
                if (palette.getSkuGuid() != null) {
                    skuGuids += TextUtils.isEmpty(skuGuids) ? palette.getSkuGuid() : "^" + palette.getSkuGuid();
                    itemGuids += TextUtils.isEmpty(itemGuids) ? palette.getItemGuid() : "^" + palette.getItemGuid();
                }
                paletteGuids += TextUtils.isEmpty(paletteGuids) ? paletteId : "^" + paletteId;
            }
        }

        String[] colorStrings = new String[colors.size()];
        colors.toArray(colorStrings);

        builder.setFeature(feature);
        builder.setPaletteGuidList(paletteGuids);
        builder.setPatternGuidList(patternGuids);
        builder.setPaletteIndexList(indices);
        builder.setPaletteColorList(joinSuffixes("^", colorStrings));
        builder.setItemGuidList(itemGuids);
        builder.setSkuGuidList(skuGuids);
        builder.setIntensityList(intensities);
        builder.setShimmerIntensityList(shimmerIntensities);
        builder.setColorCount(String.valueOf(units.size()));

        builder.recordUsedFeature();
        builder.recordFeatureUse();
    }

    /**
     * Logs the layers at index 0 and 1 into "^"-joined lists. When both are present with different
     * palettes, FaceHighlight logs only index 0 and FaceContourPattern only index 1;
     * HighlightContour, or a shared palette, logs both.
     */
    public static void logFaceHighlightContour(EventFeature event, List<AbstractMakeupState.MakeupLayer> datas, YMKApplyBaseEvent builder) {

        AbstractMakeupState.MakeupLayer highlightLayer = datas.get(0);
        AbstractMakeupState.MakeupLayer contourLayer = datas.get(1);

        List<AbstractMakeupState.MakeupLayer> makeupLayers = datas;
        if (highlightLayer != null && contourLayer != null && !Preconditions2.equal(highlightLayer.getPaletteId(), contourLayer.getPaletteId())) {
            if (event == EventFeature.FaceHighlight) {
                makeupLayers = Collections.singletonList(datas.get(0));
            } else if (event == EventFeature.FaceContourPattern) {
                makeupLayers = Collections.singletonList(datas.get(1));
            }
        }

        // Save and capture events record a used-feature name for each layer that has a pattern;
        // this method never calls recordUsedFeature, so other events record none.
        if (YMKSaveEvent.class.isInstance(builder) || CaptureEvent.class.isInstance(builder)) {
            Set<String> featureNames = new HashSet<>();
            if (highlightLayer != null && !TextUtils.isEmpty(highlightLayer.getPatternGuid())) {
                featureNames.add(EventFeature.FaceHighlight.getPrefixName());
            }
            if (contourLayer != null && !TextUtils.isEmpty(contourLayer.getPatternGuid())) {
                featureNames.add(EventFeature.FaceContourPattern.getPrefixName());
            }
            builder.addUsedFeatures(featureNames);
        }

        Collection<String> colors = new ArrayList<String>();
        int itemCount = 0;
        boolean isPure = false;
        String paletteGuids = "";
        String patternGuids = "";
        String colorIndices = "";
        String itemGuids = "";
        String skuGuids = "";
        String intensities = "";

        for (int i = 0; i < makeupLayers.size(); i++) {
            AbstractMakeupState.OverlayLayer makeup = (AbstractMakeupState.OverlayLayer) makeupLayers.get(i);
            // A layer counts only with both a palette id and a pattern guid, and itemCount counts
            // only these layers.
            if (makeup != null && !TextUtils.isEmpty(makeup.getPaletteId()) && !TextUtils.isEmpty(makeup.getPatternGuid())) {
                YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(makeup.getPaletteId());

                // One pure-colour layer is enough to omit the palette guid list.
                if (makeup.isPureColor() && !isPure) {
                    isPure = true;
                }
                paletteGuids += TextUtils.isEmpty(paletteGuids) ? makeup.getPaletteId() : "^" + makeup.getPaletteId();
                patternGuids += TextUtils.isEmpty(patternGuids) ? makeup.getPatternGuid() : "^" + makeup.getPatternGuid();
                colorIndices += TextUtils.isEmpty(colorIndices) ? String.valueOf(makeup.getColorIndex()) : "^" + makeup.getColorIndex();
                String colorCode = (makeup.getColorIndex() < makeup.getColors().size() && makeup.getColorIndex() >= 0)
                        ? makeup.getColors().get(makeup.getColorIndex()).getColorCode() : "";
                colors.add(colorCode);

                // "Perfect" is used for a palette without a SKU guid and removed before writing:
                // "Perfect^abc" becomes "^abc", and a result of just "^" is not written.
                String itemGuid = TextUtils.isEmpty(palette.getSkuGuid()) ? "Perfect" : palette.getItemGuid();
                if (!TextUtils.isEmpty(itemGuids) && !itemGuid.contains("^")) {
                    itemGuid = "^" + itemGuid;
                }
                itemGuids = itemGuids + itemGuid;

                String skuGuid = TextUtils.isEmpty(palette.getSkuGuid()) ? "Perfect" : palette.getSkuGuid();
                if (!TextUtils.isEmpty(skuGuids) && !skuGuids.contains("^")) {
                    skuGuid = "^" + skuGuid;
                }
                skuGuids = skuGuids + skuGuid;

                String intensity = makeup.getColorIndex() < makeup.getColors().size() && makeup.getColorIndex() >= 0
                        ? String.valueOf(makeup.getColors().get(makeup.getColorIndex()).getIntensity()) : "";
                if (!TextUtils.isEmpty(intensities)) {
                    intensity = "^" + intensity;
                }
                intensities = intensities + intensity;
                ++itemCount;
            }
        }
        String[] colorStrings = new String[colors.size()];
        colors.toArray(colorStrings);

        builder.setFeature(event);
        if (!isPure) {
            builder.setPaletteGuidList(paletteGuids);
        }
        builder.setPatternGuidList(patternGuids);
        builder.setPaletteIndexList(colorIndices);
        builder.setPaletteColorList(joinSuffixes("^", colorStrings));
        if (!TextUtils.isEmpty(itemGuids)) {
            String replacedStr = itemGuids.replace("Perfect", "");
            if (!TextUtils.isEmpty(replacedStr) && !Preconditions2.equal(replacedStr, "^")) {
                builder.setItemGuidList(replacedStr);
            }
        }
        if (!TextUtils.isEmpty(skuGuids)) {
            String replacedStr = skuGuids.replace("Perfect", "");
            if (!TextUtils.isEmpty(replacedStr) && !Preconditions2.equal(replacedStr, "^")) {
                builder.setSkuGuidList(replacedStr);
            }
        }
        builder.setIntensityList(intensities);
        builder.setColorCount(String.valueOf(itemCount));

        // Only the selection is recorded here; used features were handled above for save and
        // capture events.
        builder.recordFeatureUse();
    }

    /**
     * An empty guid writes nothing; otherwise the current feature must be set for the prefixed
     * key.
     */
    public static void logEffectGuid(String effectGuid, YMKApplyBaseEvent builder) {
        if (!StringUtils.isEmpty(effectGuid)) {
            builder.putParam("_effect_guid", effectGuid);
            builder.recordUsedFeature();
            builder.recordFeatureUse();
        }
    }

    /**
     * Same as logEffectGuid, under _sticker_guid.
     */
    public static void logStickerGuid(String stickerGuid, YMKApplyBaseEvent builder) {
        if (!StringUtils.isEmpty(stickerGuid)) {
            builder.putParam("_sticker_guid", stickerGuid);
            builder.recordUsedFeature();
            builder.recordFeatureUse();
        }
    }

    /**
     * Records the feature string under the prefixed _use key and also writes protect_use when it
     * contains "protect"; an empty feature string writes nothing.
     */
    public static void logProtectUse(String feature, String protectUse, YMKApplyBaseEvent builder) {
        if (!StringUtils.isEmpty(feature)) {
            builder.recordUsedFeature();
            builder.putParam("_use", feature);
            builder.recordFeatureUse();
            if (feature.contains("protect")) {
                builder.setProtectUse(protectUse);
            }
        }
    }

    /**
     * Gated on the session's AI_ENHANCE free-trial key, then logged as a yes flag through
     * logFeatureBoolean.
     */
    public static void logAiEnhance(YMKApplyBaseEvent builder) {
        logFreeTrialBoolean(builder, PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_ENHANCE, EventFeature.AiEnhance);
    }

    /**
     * Nothing happens unless the current session lists this free-trial key. Then the feature is
     * set, recorded as used and selected, and cleared.
     */
    public static void logAiReplace(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_REPLACE.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiReplace);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Same gated yes flag as logAiEnhance, for TALLER.
     */
    public static void logTaller(YMKApplyBaseEvent builder) {
        logFreeTrialBoolean(builder, PremiumFeatureFreeTrialUtils.FreeTrialFeature.TALLER, EventFeature.Taller);
    }

    /**
     * Same gate and records as logAiReplace, for EXPANSION.
     */
    public static void logExpansion(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EXPANSION.getKey())) {
            return;
        }

        event.setFeature(EventFeature.Expansion);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Same gated yes flag as logAiEnhance; the DOUBLE_CHIN key logs DradeZoRemoval.
     */
    public static void logDradeZo(YMKApplyBaseEvent builder) {
        logFreeTrialBoolean(builder, PremiumFeatureFreeTrialUtils.FreeTrialFeature.DOUBLE_CHIN, EventFeature.DradeZoRemoval);
    }

    /**
     * Same gate and records as logAiReplace, for AI_RETAKE.
     */
    public static void logAiRetake(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_RETAKE.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiRetake);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Same gate and records as logAiReplace, for AI_LIGHTING.
     */
    public static void logAiLighting(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_LIGHTING.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiLighting);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Same gate and records as logAiReplace, for AI_TRANSFER, without the transfer details that
     * logAiTransferSetting adds.
     */
    public static void logAiTransfer(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_TRANSFER.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiTransfer);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * After the gate, also writes the expression guid and grid use; the setting must be non-null.
     */
    public static void logAiExpression(YMKApplyBaseEvent event, AbstractMakeupState.AiExpressionSetting aiExpressionSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_EXPRESSION.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiExpression);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setExpressionGuid(aiExpressionSetting.guid);
        event.setGridUse(aiExpressionSetting.gridUse);
        event.setFeature(null);
    }

    /**
     * The AI_SCENE key gates it, but the feature logged is AiStyle. It writes use=yes before the
     * records, then the style guid and category.
     */
    public static void logAiScene(YMKApplyBaseEvent event, AbstractMakeupState.AiSceneSetting aiSceneSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_SCENE.getKey())) {
            return;
        }

        event.setFeature(EventFeature.AiStyle);
        logUseYes(event);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setAiStyleGuid(aiSceneSetting.guid);
        event.setAiStyleCategory(aiSceneSetting.category);
        event.setFeature(null);
    }

    /**
     * Not gated by free trial: any non-null setting is logged with use=yes, template, generate
     * type and face count.
     */
    public static void logAiAging(YMKApplyBaseEvent event, AbstractMakeupState.AiAgingSetting aiAgingSetting) {

        if (aiAgingSetting == null) {
            return;
        }

        event.setFeature(EventFeature.AiAging);
        logUseYes(event);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setAiAgingTemplate(aiAgingSetting.aiAgingTemplate);
        event.setAiAgingGenerateType(aiAgingSetting.aiAgingGenerateType);
        event.setAiAgingFaceCount(aiAgingSetting.aiAgingFaceCount);
        event.setFeature(null);
    }

    /**
     * Maps the three smile modes to names. Other modes give an empty name, which setSmileUse
     * skips, yet Smile is still recorded as used. No selection is recorded.
     */
    public static void logSmile(YMKApplyBaseEvent event, AbstractMakeupState.FaceShapeLayer layer) {
        if (layer == null || layer.smileMode == null) {
            return;
        }

        String smileMode = "";
        UISmileMode mode = layer.smileMode;
        switch (mode) {
            case SMILE_CLASSIC:
                smileMode = "classic";
                break;
            case SMILE_CHIC:
                smileMode = "chic";
                break;
            case SMILE_SMIRK:
                smileMode = "smirk";
                break;
            default:
                break;
        }

        event.setSmileUse(smileMode);
        event.setFeature(EventFeature.Smile);
        event.recordUsedFeature();
        event.setFeature(null);
    }

    /**
     * Gated on OBJECT_REMOVAL and logged as Removal with use=yes.
     */
    public static void logObjectRemoval(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.getKey())) {
            return;
        }

        event.setFeature(EventFeature.Removal);
        logUseYes(event);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Same gate and records as logAiReplace, for FACE_SWAP.
     */
    public static void logFaceSwap(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.FACE_SWAP.getKey())) {
            return;
        }

        event.setFeature(EventFeature.FaceSwap);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * Gated on SLIM and logged with use=yes.
     */
    public static void logSlim(YMKApplyBaseEvent event) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.SLIM.getKey())) {
            return;
        }

        event.setFeature(EventFeature.Slim);
        logUseYes(event);
        event.recordUsedFeature();
        event.recordFeatureUse();
        event.setFeature(null);
    }

    /**
     * With the free-trial key, it writes use=yes and the clothes details but records no selection.
     * Without it, an event whose feature_name already equals the AiClothing prefix only gets the
     * used feature.
     */
    public static void logAiClothing(YMKApplyBaseEvent event, AbstractMakeupState.AiClothingSetting aiClothingSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state != null && state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_CLOTHING.getKey())) {
            event.setFeature(EventFeature.AiClothing);
            logUseYes(event);
            event.recordUsedFeature();
            event.setClothesUse(aiClothingSetting.clothesUse);
            event.setClothesFabricGuid(aiClothingSetting.clothesFabricGuid);
            event.setClothesStyleGuid(aiClothingSetting.clothesStyleGuid);
            event.setClothesApplicationPart(aiClothingSetting.clothesApplicationPart);
            event.setClothesCategory(aiClothingSetting.clothesCategory);
            event.setClothesSubcategory(aiClothingSetting.clothesSubcategory);
            event.setClothesCategoryId(aiClothingSetting.clothesCategoryId);
            event.setFeature(null);
        } else if (Preconditions2.equal(event.params.get("feature_name"), EventFeature.AiClothing.getPrefixName())) {
            event.setFeature(EventFeature.AiClothing);
            event.recordUsedFeature();
            event.setFeature(null);
        }
    }

    /**
     * A grid use of "yes" picks AiHairStyleGrid and writes the hairstyle as a SKU guid list,
     * otherwise AiHairStyle with it as item guid. Without the key, an event whose feature_name is
     * "ai_hairstyle" only records the used feature.
     */
    public static void logAiHairStyle(YMKApplyBaseEvent event, AbstractMakeupState.AiHairStyleSetting aiHairStyleSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state != null && state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_HAIRSTYLE.getKey())) {
            final boolean isHairStyleGrid = TextUtils.equals(aiHairStyleSetting.gridUse, "yes");
            event.setFeature(isHairStyleGrid ? EventFeature.AiHairStyleGrid : EventFeature.AiHairStyle);
            logUseYes(event);
            event.recordUsedFeature();
            event.recordFeatureUse();

            if (isHairStyleGrid) {
                event.setSkuGuidList(aiHairStyleSetting.hairStyle);
            } else {
                event.setItemGuid(aiHairStyleSetting.hairStyle);
            }
            event.setGridUse(aiHairStyleSetting.gridUse);
            event.setVariationChange(aiHairStyleSetting.variationChange);
            event.setAiHairstyleCategory(aiHairStyleSetting.category);
            event.setAiHairstyleSubcategory(aiHairStyleSetting.subcategory);
            event.setFeature(null);
        } else if (Preconditions2.equal(event.params.get("feature_name"), "ai_hairstyle")) {
            event.setFeature(EventFeature.AiHairStyle);
            event.recordUsedFeature();
            event.setFeature(null);
        }
    }

    /**
     * Gated on AI_TRANSFER. Writes the transfer details under unprefixed keys and flags multiple
     * face edits on the event field.
     */
    public static void logAiTransferSetting(YMKApplyBaseEvent event, AbstractMakeupState.AiTransferSetting aiTransferSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state != null && state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_TRANSFER.getKey())) {
            event.setFeature(EventFeature.AiTransfer);
            logUseYes(event);
            event.recordUsedFeature();
            event.recordFeatureUse();
            event.setAiTransferLookType(aiTransferSetting.lookType);
            event.setAiTransferSwitchOriginal(aiTransferSetting.switchOriginalPhoto);
            event.setAiTransferFaceCount(aiTransferSetting.faceCount);
            event.setAiTransferFaceSelect(aiTransferSetting.faceSelect);
            event.setAiTransferFaceEdit(aiTransferSetting.faceEdit);
            if (aiTransferSetting.multipleFaceEdit) {
                event.markMultipleFaceEdit();
            }
            event.setFeature(null);
        }
    }

    /**
     * Gated on PHOTO_REPAIR; records the used feature and five repair values, but no selection.
     */
    public static void logPhotoRepair(YMKApplyBaseEvent builder, AbstractMakeupState.AiPhotoRepairSetting aiPhotoRepairSetting) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();
        if (state != null && state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PHOTO_REPAIR.getKey())) {
            builder.setFeature(EventFeature.PhotoRepair);
            builder.recordUsedFeature();
            builder.setPhotoRepairPhotoEnhance(aiPhotoRepairSetting.photoEnhance);
            builder.setPhotoRepairAiLighting(aiPhotoRepairSetting.aiLighting);
            builder.setPhotoRepairAiColorize(aiPhotoRepairSetting.aiColorize);
            builder.setPhotoRepairColorCorrection(aiPhotoRepairSetting.colorCorrection);
            builder.setPhotoRepairScratchRemoval(aiPhotoRepairSetting.scratchRemoval);
            builder.setFeature(null);
        }
    }

    /**
     * Writes body_tuner_switch as yes or no, with no gate and no feature needed.
     */
    public static void logBodyTuner(boolean on, YMKApplyBaseEvent builder) {
        builder.setBodyTunerSwitch(on);
    }

    public static void logBodyCount(int bodyCount, YMKApplyBaseEvent builder) {
        builder.setBodyCount(bodyCount);
    }

    /**
     * Delegates to logBeardSetting.
     */
    public static void logBeard(YMKApplyBaseEvent builder, AbstractMakeupState.DetailLayer detailLayer) {
        logBeardSetting(builder, detailLayer);
    }

    /**
     * Reads the action param, so putActions must have run first. Known brow actions replace the
     * current feature, while other actions leave it; failures are logged and swallowed.
     */
    public static void setupFeatureNameByAction(YMKApplyBaseEvent builder) {
        try {
            YMKTryoutEvent.Action selectedAction = YMKTryoutEvent.Action.fromName(builder.getParams().get("action"));
            final EventFeature usedFeatureByAction = featureForAction(selectedAction);
            if (usedFeatureByAction != null) {
                builder.setFeature(usedFeatureByAction);
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("ApplyBaseEvent", "setupFeatureNameByAction", e);
        }
    }

    /**
     * For each moved brow value (above -1000 and non-zero), adds an action and a reshape log, then
     * writes all collected actions at once; if no action has been collected, putActions writes
     * nothing.
     */
    public static void logBrowReshape(YMKApplyBaseEvent builder, AbstractMakeupState.EyebrowState data) {
        if (data.getYOffset() > -1000 && data.getYOffset() != 0) {
            builder.addTryoutAction(YMKTryoutEvent.Action.HEIGHT);
            ReshapeMinerixHelper.INSTANCE.logReshape(EventFeature.BrowHeight, builder);
        }
        if (data.getRotation() > -1000 && data.getRotation() != 0) {
            builder.addTryoutAction(YMKTryoutEvent.Action.THICKNESS);
            ReshapeMinerixHelper.INSTANCE.logReshape(EventFeature.BrowThickness, builder);
        }
        if (data.getScale() > -1000 && data.getScale() != 0) {
            builder.addTryoutAction(YMKTryoutEvent.Action.ARCH);
            ReshapeMinerixHelper.INSTANCE.logReshape(EventFeature.BrowArch, builder);
        }
        if (data.getXOffset() > -1000 && data.getXOffset() != 0) {
            builder.addTryoutAction(YMKTryoutEvent.Action.DISTANCE);
            ReshapeMinerixHelper.INSTANCE.logReshape(EventFeature.BrowDistance, builder);
        }

        builder.putActions();
    }

    /**
     * Gated on BEARD. Writes use=yes, the layer's text as SKU guid and its flag as beard_eraser
     * yes or no.
     */
    public static void logBeardSetting(YMKApplyBaseEvent builder, AbstractMakeupState.DetailLayer data) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state == null || !state.getFreeTrialFeatures().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.BEARD.getKey())) {
            return;
        }

        builder.setFeature(EventFeature.Beard);
        logUseYes(builder);
        builder.recordUsedFeature();
        builder.recordFeatureUse();
        builder.setSkuGuid(data.text);
        builder.setBeardEraser(data.flag);
        builder.setFeature(null);
    }

    /**
     * Shared gate: reads the session from the commit helper's session manager and logs a true
     * boolean only when the session's free-trial features contain the key.
     */
    public static void logFreeTrialBoolean(YMKApplyBaseEvent event, PremiumFeatureFreeTrialUtils.FreeTrialFeature freeTrialFeature, EventFeature eventFeature) {
        SessionState state = BeautifierCommitHelper.INSTANCE.getSessionManager().getSessionState();

        if (state != null && state.getFreeTrialFeatures().contains(freeTrialFeature.getKey())) {
            logFeatureBoolean(eventFeature, Boolean.TRUE, event);
        }
    }

    /**
     * Writes the prefixed _use key as "yes", so the feature must be set.
     */
    public static void logUseYes(YMKApplyBaseEvent builder) {
        builder.putParam("_use", "yes");
    }

    /**
     * Features that logReshapeIntensity treats as reshape: they skip only -1000 and 0, so negative
     * values are logged.
     */
    public static final List<EventFeature> reshapeFeatures = ImmutableList.of(
            EventFeature.FaceReshaper,
            EventFeature.FaceReshaperLeft,
            EventFeature.FaceReshaperRight,
            EventFeature.HeadSize,
            EventFeature.ChinReshaper,
            EventFeature.ChinReshaperLeft,
            EventFeature.ChinReshaperRight,
            EventFeature.FaceWidth,
            EventFeature.FaceMiddle,
            EventFeature.ChinLength,
            EventFeature.FaceForehead,
            EventFeature.FaceTemple,
            EventFeature.FaceTempleLeft,
            EventFeature.FaceTempleRight,
            EventFeature.PointyChin,
            EventFeature.PointyChinLeft,
            EventFeature.PointyChinRight,
            EventFeature.NoseSize,
            EventFeature.NoseLength,
            EventFeature.NoseBridge,
            EventFeature.NoseTip,
            EventFeature.NoseWing,
            EventFeature.NoseWidth,
            EventFeature.NoseRoot,
            EventFeature.EyeEnlarger,
            EventFeature.EyeLeft,
            EventFeature.EyeRight,
            EventFeature.EyeWidth,
            EventFeature.EyeHeight,
            EventFeature.EyeDistance,
            EventFeature.EyeAngle,
            EventFeature.EyePosition,
            EventFeature.EyePositionLeft,
            EventFeature.EyePositionRight,
            EventFeature.EyeInner,
            EventFeature.EyeInnerLeft,
            EventFeature.EyeInnerRight,
            EventFeature.EyeOuter,
            EventFeature.EyeOuterLeft,
            EventFeature.EyeOuterRight,
            EventFeature.EyeUnder,
            EventFeature.EyeUnderLeft,
            EventFeature.EyeUnderRight,
            EventFeature.EyeTail,
            EventFeature.EyeTailLeft,
            EventFeature.EyeTailRight,
            EventFeature.LipReshape,
            EventFeature.LipWidth,
            EventFeature.LipHeight,
            EventFeature.LipHeightUpper,
            EventFeature.LipHeightLower,
            EventFeature.LipPeak,
            EventFeature.AllWrinkle,
            EventFeature.ForeheadLines,
            EventFeature.EyeWrinkles,
            EventFeature.NasolabialFolds,
            EventFeature.LipPlumper,
            EventFeature.LipWrinkle);

    /**
     * Wrinkle features are reported as "wrinkles" in usedFeatures and user_select_feature, while
     * their own prefixes go into wrinkle_use.
     */
    public Set<EventFeature> wrinkleFeatures =
            ImmutableSet.of(
                    EventFeature.AllWrinkle,
                    EventFeature.EyeWrinkles,
                    EventFeature.ForeheadLines,
                    EventFeature.NasolabialFolds
            );

    /**
     * Maps the four brow actions to their reshape features; any other action gives null, which
     * setupFeatureNameByAction treats as no change.
     */
    public static YMKFeatures.EventFeature featureForAction(YMKTryoutEvent.Action selectedAction) {
        switch (selectedAction) {
            case HEIGHT:
                return EventFeature.BrowHeight;
            case THICKNESS:
                return EventFeature.BrowThickness;
            case ARCH:
                return EventFeature.BrowArch;
            case DISTANCE:
                return EventFeature.BrowDistance;
            default:
                return null;
        }
    }

    /**
     * Each constant's string is the value written under source; NONE writes no key.
     */
    public enum Source {
        LIVE_CAM("livecam"),
        RESULT_PAGE("resultpage"),
        BARCODE_SCAN("barcode_scan"),
        AI_TRANSFER("ai_transfer"),
        CM_GENERIC("cm_generic"),
        SHADE_FINDER_CAM("selratia_cam"),
        AI_SKIN_CARE("skin_concern"),
        PHOTO_LOBBY("lobby"),
        LAUNCHER("launcher"),
        BEAUTY_AGENT("beauty_agent"),
        NONE("");

        private final String name;

        /**
         * Returns a new array on each call, listing the constants in declaration order.
         */
        public static Source[] allSources() {
            return new Source[]{
                    LIVE_CAM,
                    RESULT_PAGE,
                    BARCODE_SCAN,
                    AI_TRANSFER,
                    CM_GENERIC,
                    SHADE_FINDER_CAM,
                    AI_SKIN_CARE,
                    PHOTO_LOBBY,
                    LAUNCHER,
                    BEAUTY_AGENT,
                    NONE
            };
        }

        Source(String name) {
            this.name = name;
        }

        /**
         * Same as putSource.
         */
        public void putEventParams(Map<String, String> params) {
            putSource(params);
        }

        public void putSource(Map<String, String> params) {
            if (this != Source.NONE) {
                params.put("source", this.name);
            }
        }

        /**
         * Removes the source key whichever constant it is called on.
         */
        public void removeSource(Map<String, String> params) {
            params.remove("source");
        }
    }

    /**
     * Each constant's string is what putFavoriteUse writes under favorite_use.
     */
    public enum FavoriteUse {
        NO("no"),
        PF_LOOK("pf_look"),
        MY_LOOK("my_look");

        private final String eventValue;

        FavoriteUse(String eventValue) {
            this.eventValue = eventValue;
        }

        /**
         * Returns a new array on each call in declaration order.
         */
        public static FavoriteUse[] allFavoriteUses() {
            return new FavoriteUse[]{
                    NO,
                    PF_LOOK,
                    MY_LOOK,
            };
        }

        public final String getEventValue() {
            return eventValue;
        }
    }
}
