/*
 * Wraps the different origins of a makeup item behind the LookInfo accessors, so callers read the
 * SKU guid, pattern id, palette id, beauty mode and a pattern-index string the same way. The
 * origins are a download-use template, a SKU try-it link, a color picker selection, the editing
 * session, live camera settings or builder values. fromActivity probes the activity for the first
 * three in a fixed order; the other factories wrap an object the caller already holds. Each
 * subclass keeps its source in AbstractItemId.value and answers the accessors from it. For face
 * contour, hair dye and eye shadow, getAuthor matches the current selection against template ids
 * looked up through PanelDataCenter.
 */
package com.torletro.youcammakeup.template;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.look.LookInfo;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.HighlightContourSettings;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupSettingsList;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.template.TemplateConsts;

import live.fragment.MakeupStateFactory;

import java.util.Collections;
import java.util.List;

public abstract class MakeupItemId implements LookInfo {

    /**
     * Private, so only the nested classes here can subclass it; callers get instances through the
     * static factories or the builders.
     */
    private MakeupItemId() {
    }

    /** The template's GUID: the look it stands for. */
    public String getGuid() {
        return getLookId();
    }

    /**
     * Tries three sources in a fixed order and wraps the first that is non-null: the download-use
     * template, then the SKU try-it link, then the color picker arguments. Returns null when the
     * activity carries none of them, so callers must handle a missing item.
     */
    public static MakeupItemId fromActivity(Activity activity) {
        DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(activity);
        if (useTemplate != null) {
            return new DownloadUseItemId(useTemplate);
        }
        SkuTemplateUtils.SkuTryItUrl skuTryItUrl = SkuTemplateUtils.getTryItUrlFromIntent(activity);
        if (skuTryItUrl != null) {
            return new SkuTryItItemId(skuTryItUrl);
        }
        ColorPickerUnit.ColorPickerArgs colorSelection = ColorPickerUnit.parseArgs(activity);
        if (colorSelection != null) {
            return new ColorPickerItemId(colorSelection);
        }
        return null;
    }

    /**
     * Wraps the session's layer for the given mode with sub type NONE.
     */
    public static MakeupItemId fromSession(final SessionState sessionState, final BeautyMode mode) {
        return new SessionItemId(sessionState, mode);
    }

    /**
     * Only FACE_CONTOUR honours the sub type, because highlight and contour sit on separate
     * layers; every other mode goes through fromSession and the sub type is dropped.
     */
    public static MakeupItemId fromSessionAndSubType(final SessionState sessionState, final BeautyMode mode, ItemSubType itemSubType) {
        return BeautyMode.FACE_CONTOUR == mode ?
                new SessionItemId(sessionState, mode, itemSubType)
                : fromSession(sessionState, mode);
    }

    /**
     * Finishes the builder into a BuiltPatternId that carries only the beauty mode, pattern id and
     * palette id.
     */
    public static MakeupItemId fromBuilder(PatternIdBuilder builder) {
        return builder.build();
    }

    public static MakeupItemId fromSkuTryItUrl(SkuTemplateUtils.SkuTryItUrl skuTryItUrl) {
        return new SkuTryItItemId(skuTryItUrl);
    }

    /**
     * The item keeps the controller and reads it on every accessor call, so its answers follow
     * later changes to the live settings.
     */
    public static MakeupItemId fromLiveSetting(LiveSettingCtrl liveSettingCtrl, final BeautyMode mode, ItemSubType itemSubType) {
        return new LiveSettingItemId(liveSettingCtrl, mode, itemSubType);
    }

    /**
     * getThumbnailUrl and getSourceUrl hold the pattern id and the palette id, as the toString
     * labels show. Example: a BuiltPatternId with pattern "P" and a null or empty palette gives
     * true; with palette "C" it gives false.
     */
    public boolean isPatternOnly() {
        return !TextUtils.isEmpty(getThumbnailUrl()) && TextUtils.isEmpty(getSourceUrl());
    }

    /**
     * The backing source object (a UseTemplate, SkuTryItUrl, color picker selection, ...); the
     * panels test its type to learn where the item came from.
     */
    public Object getSource() {
        return getExtra();
    }

    /**
     * Shared base that stores the source object in value and hands it back through getExtra, which
     * getSource exposes. isFavorite is false unless a subclass overrides it.
     */
    private static abstract class AbstractItemId<T> extends MakeupItemId {

        protected final T value;

        AbstractItemId(final T value) {
            this.value = value;
        }

        @Override
        public T getExtra() {
            return value;
        }

        @Override
        public boolean isFavorite() {
            return false;
        }

        /**
         * Labels the accessors by what they hold: the thumbnail URL is the pattern id, the source
         * URL is the palette id, the name is the SKU id and the type is the beauty mode.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("PatternId=").append(getThumbnailUrl())
                    .append(", PaletteId=").append(getSourceUrl())
                    .append(", SkuId=").append(getName())
                    .append(", BeautyMode=").append(getType())
                    .toString();
        }
    }

    /**
     * Item applied in an editing session. The layer for the mode is captured once at construction.
     * Category, description, preview path and getAuthor query the session's makeup state on every
     * call, so the two can disagree if the session changes after the item is made.
     */
    private static class SessionItemId extends AbstractItemId<SessionState> {
        private final BeautyMode mode;
        private ItemSubType subType;
        /**
         * Null when the session has no layer for the mode; the accessors then return null,
         * NO_SKU_ID or UNDEFINED instead of dereferencing it.
         */
        private final AbstractMakeupState.MakeupLayer generalColor;
        private final MakeupState makeupState;

        /**
         * Reads the layer registered for the mode and sets sub type NONE, so getAuthor's face
         * contour fallback uses the overlay layer.
         */
        SessionItemId(final SessionState sessionState, final BeautyMode mode) {
            super(sessionState);
            this.mode = mode;
            this.subType = ItemSubType.NONE;
            makeupState = sessionState.getDataEditCenter();
            generalColor = sessionState.getDataEditCenter().getLayer(mode);
        }

        /**
         * Face contour constructor. HIGHLIGHT reads the highlight layer; any other sub type,
         * CONTOUR or NONE, reads the overlay layer, which getAuthor pairs with the contour
         * position.
         */
        SessionItemId(final SessionState sessionState, BeautyMode mode, ItemSubType itemSubType) {
            super(sessionState);
            this.mode = mode;
            this.makeupState = sessionState.getDataEditCenter();
            if (itemSubType == ItemSubType.HIGHLIGHT)
                generalColor = sessionState.getDataEditCenter().getHighlight();
            else
                generalColor = sessionState.getDataEditCenter().getOverlayLayer();
            this.subType = itemSubType;
        }

        /**
         * Takes the SKU guid from the layer metadata, or returns the NO_SKU_ID marker when the
         * layer or its metadata is missing.
         */
        @Override
        public String getName() {
            return generalColor != null && generalColor.getMetadata() != null ? generalColor.getMetadata().getGuid() : "NO_SKU_ID";
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        /**
         * The look id, pattern id and palette id all come from the captured layer and are null
         * when there is none.
         */
        @Override
        public String getLookId() {
            return generalColor != null ? generalColor.getLookId() : null;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return generalColor != null ? generalColor.getPatternId() : null;
        }

        @Override
        public String getSourceUrl() {
            return generalColor != null ? generalColor.getPaletteId() : null;
        }

        /**
         * Reports UNDEFINED when no layer exists for the mode, so a caller can tell an empty
         * session item from a real one by its type.
         */
        @Override
        public BeautyMode getType() {
            return generalColor != null ? mode : BeautyMode.UNDEFINED;
        }

        /**
         * Category, description and preview path come from the session's skin background and
         * current effect. These are the same three values DownloadUseItemId reads from a use
         * template.
         */
        @Override
        public String getCategory() {
            return makeupState.getSkinLayer() != null ? makeupState.getSkinLayer().getBackground().guid : null;
        }

        @Override
        public String getDescription() {
            return makeupState.getEffectState() != null ? makeupState.getEffectState().getEffectItem().packGuid : null;
        }

        @Override
        public String getPreviewPath() {
            return makeupState.getEffectState() != null ? makeupState.getEffectState().getEffectItem().guid : null;
        }

        /**
         * Builds the pattern-index string for the current selection, and only for HAIR_DYE,
         * FACE_CONTOUR and EYE_SHADOW; every other mode, and every failed match, returns null.
         */
        @Override
        public String getAuthor() {
            String resultPatternId = null;
            boolean bothSet;
            switch (mode) {
                case HAIR_DYE:
                    // Only an active hair-dye layer with exactly two items qualifies; the result
                    // is the first SKU guid listed for its source URL.
                    if (makeupState != null) {
                        AbstractMakeupState.MakeupLayer peltaRelState = makeupState.getPeltaRelState();
                        if (peltaRelState != null && peltaRelState.isActive()) {
                            if(!CollectionUtils.isCollectionEmpty(peltaRelState.getItems()) && peltaRelState.getItems().size() == 2) {
                                List<String> skuDefaultNameList = PanelDataCenter.getPaletteSkuGuids(peltaRelState.getSourceUrl());
                                if (!CollectionUtils.isCollectionEmpty(skuDefaultNameList)) {
                                    resultPatternId = skuDefaultNameList.get(0);
                                }
                            }
                        }
                    }
                    break;
                case FACE_CONTOUR:
                    if (makeupState != null) {
                        bothSet = hasBothColorsSet();
                        // If the highlight & contour layers share the same source url (one item holding both
                        // a highlight position and a contour position),
                        // we should record the pattern index information as follows:
                        // "${index-of-highlight-pattern}, ${index-of-contour-pattern}"
                        if (bothSet) {
                            String highlightSkuId = makeupState.getHighlight().getSourceUrl();
                            String contourSkuId = makeupState.getOverlayLayer().getSourceUrl();
                            // The combined form also needs the highlight layer to hold at least
                            // two items; otherwise the single-position fallback below runs.
                            if (!TextUtils.isEmpty(highlightSkuId) && !TextUtils.isEmpty(contourSkuId)
                                    && highlightSkuId.equals(contourSkuId) && makeupState.getHighlight().getItems().size() >= 2) {
                                // Example: highlight pattern index 0 and contour index 1 on shared
                                // source "X" form "0, 1". That string is kept only if it appears
                                // among the ids registered for X at the combined
                                // contour-and-highlight position.
                                List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(highlightSkuId,
                                        Collections.singletonList(TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT)));
                                if (!CollectionUtils.isCollectionEmpty(pattenIds) && pattenIds.contains(makeupState.getHighlight().getPatternIndex()
                                        + ", " + makeupState.getOverlayLayer().getPatternIndex())) {
                                    resultPatternId = makeupState.getHighlight().getPatternIndex()
                                            + ", " + makeupState.getOverlayLayer().getPatternIndex();
                                }
                            }
                        }
                        // Otherwise we should record the pattern index information as follows:
                        // "${index-of-highlight-or-contour-pattern}"
                        if (TextUtils.isEmpty(resultPatternId)) {
                            // Any sub type other than HIGHLIGHT, NONE included, reads the contour
                            // layer. This fallback also runs when both colors are set but their
                            // combined string was not registered.
                            AbstractMakeupState.OverlayLayer overlayLayer = subType == ItemSubType.HIGHLIGHT ? makeupState.getHighlight() : makeupState.getOverlayLayer();
                            // Still needs at least two items; a match yields the bare index, for
                            // example "1" when index 1 is listed for the contour position.
                            if (overlayLayer != null && overlayLayer.getItems().size() >= 2) {
                                int itemIdType = subType == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT.getPosition() : TemplateConsts.PatternPosition.CONTOUR.getPosition();
                                List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(overlayLayer.getSourceUrl(),
                                        Collections.singletonList(itemIdType));
                                if (!CollectionUtils.isCollectionEmpty(pattenIds) && pattenIds.contains(String.valueOf(overlayLayer.getPatternIndex()))) {
                                    resultPatternId = String.valueOf(overlayLayer.getPatternIndex());
                                }
                            }
                        }
                    }
                    break;
                case EYE_SHADOW:
                    if (makeupState != null) {
                        AbstractMakeupState.ColorUnitsState colorUnitsState = makeupState.getColorUnitsState();
                        if (colorUnitsState != null && colorUnitsState.isActive()) {
                            // Joins each color unit's palette color index with ", ", so indices 2,
                            // 0 and 3 give "2, 0, 3". That exact string is then looked for among
                            // all template ids of the palette, with no position filter. The loop
                            // does not stop at a match, but every match is the same string.
                            String itemColorIndex = Joiner.on(", ")
                                    .join(Lists.transform(colorUnitsState.getColorUnits(), AbstractMakeupState.ColorUnitsState.ColorUnit::getPaletteColorIndex));
                            List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(colorUnitsState.getSourceUrl(), null);
                            for (String patternId : pattenIds) {
                                if (itemColorIndex.equals(patternId))
                                    resultPatternId = patternId;
                            }
                        }
                    }
                    break;
            }
            return resultPatternId;
        }

        /**
         * Both layers exist and both carry a non-empty source URL; whether the two URLs match is
         * checked afterwards in getAuthor.
         */
        private boolean hasBothColorsSet() {
            return makeupState.getHighlight() != null
                    && makeupState.getOverlayLayer() != null
                    && !TextUtils.isEmpty(makeupState.getHighlight().getSourceUrl())
                    && !TextUtils.isEmpty(makeupState.getOverlayLayer().getSourceUrl());
        }

        @Override
        public String toString() {
            return "Session [mMode=" + mode + ", mGeneralColor=" + generalColor + ", super={" + super.toString() + "}]";
        }
    }

    /**
     * Item taken from the live camera controller for one mode. getName, getLookId, getThumbnailUrl
     * and getSourceUrl first check that the controller reports the mode active, and return
     * NO_SKU_ID or null otherwise. getType and getAuthor read without that check.
     */
    static class LiveSettingItemId extends AbstractItemId<LiveSettingCtrl> {
        private final BeautyMode mode;
        private ItemSubType subType;

        /**
         * Only stores the controller, mode and sub type; nothing is read from the controller until
         * an accessor is called.
         */
        LiveSettingItemId(final LiveSettingCtrl liveSettingCtrl, final BeautyMode mode, ItemSubType subType) {
            super(liveSettingCtrl);
            this.mode = mode;
            this.subType = subType;
        }

        /**
         * Face contour looks up metadata per sub type, since highlight and contour can be
         * different SKUs; other modes look up by mode alone.
         */
        @Override
        public String getName() {
            final SkuMetadata skuMetadata = mode == BeautyMode.FACE_CONTOUR ?
                    MakeupStateFactory.getSkuMetadata(mode, this.subType) : MakeupStateFactory.getSkuMetadata(mode);
            return supportsMode() && skuMetadata != null ? skuMetadata.getGuid() : "NO_SKU_ID";
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        /**
         * While the mode is active, the look id is the controller's group for that mode; otherwise
         * it is null.
         */
        @Override
        public String getLookId() {
            return supportsMode()? getExtra().getModeGroup(mode) :null;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        /**
         * For face contour, resolveSkuId picks the pattern id from the highlight and contour item
         * ids; other modes use the controller's mode name.
         */
        @Override
        public String getThumbnailUrl() {
            if (!supportsMode()) {
                return null;
            }

            if (mode == BeautyMode.FACE_CONTOUR) {
                return resolveSkuId(getExtra().getModePayload(mode));
            } else {
                return getExtra().getModeName(mode);
            }
        }

        /**
         * Mirrors getThumbnailUrl: face contour picks the palette from the item keys through
         * resolvePaletteId, and other modes use the controller's file for the mode.
         */
        @Override
        public String getSourceUrl() {
            if (!supportsMode()) {
                return null;
            }

            if (mode == BeautyMode.FACE_CONTOUR) {
                return resolvePaletteId(getExtra().getModePayload(mode));
            } else {
                return getExtra().getFileFor(mode);
            }
        }

        /**
         * Returns the mode as given even when it is inactive, unlike SessionItemId, which reports
         * UNDEFINED for a missing layer.
         */
        @Override
        public BeautyMode getType() {
            return mode;
        }

        @Override
        public String getCategory() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPreviewPath() {
            return null;
        }

        /**
         * Same scheme as SessionItemId.getAuthor, but read from the controller payload. Color
         * indices take the place of pattern indices and item keys the place of source URLs. For
         * eye shadow, intensities take the place of palette color indices.
         */
        @Override
        public String getAuthor() {
            String resultPatternId = null;
            switch (mode) {
                case FACE_CONTOUR:
                    HighlightContourSettings highlightContourSettings = (HighlightContourSettings) getExtra().getModePayload(mode);
                    if (highlightContourSettings != null) {
                        // If the highlight & contour settings share the same item key (one item holding both
                        // a highlight position and a contour position),
                        // we should record the pattern index information as follows:
                        // "${index-of-highlight-pattern}, ${index-of-contour-pattern}"
                        if (highlightContourSettings.getHighlight() != null && highlightContourSettings.getContour() != null) {
                            String highlightSkuId = highlightContourSettings.getHighlight().getItemKey();
                            String contourSkuId = highlightContourSettings.getContour().getItemKey();
                            // The combined form needs a shared non-empty item key and at least two
                            // highlight colors; for example, highlight color index 2 and contour
                            // color index 0 give "2, 0".
                            if (!TextUtils.isEmpty(highlightSkuId) && !TextUtils.isEmpty(contourSkuId)
                                    && highlightSkuId.equals(contourSkuId)
                                    && highlightContourSettings.getHighlight().getColors().size() >= 2) {
                                List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(highlightSkuId,
                                        Collections.singletonList(TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT)));
                                if (!CollectionUtils.isCollectionEmpty(pattenIds)
                                        && pattenIds.contains(highlightContourSettings.getHighlight().getColorIndex()
                                        + ", " + highlightContourSettings.getContour().getColorIndex())) {
                                    resultPatternId = highlightContourSettings.getHighlight().getColorIndex()
                                            + ", " + highlightContourSettings.getContour().getColorIndex();
                                }
                            }
                        }
                        // Otherwise we should record the pattern index information as follows:
                        // "${index-of-highlight-or-contour-pattern}"
                        if (TextUtils.isEmpty(resultPatternId)) {
                            HighlightContourSettings.MakeupItemSetting makeupItemSetting = subType == ItemSubType.HIGHLIGHT ?
                                    highlightContourSettings.getHighlight() : highlightContourSettings.getContour();
                            // Unlike the session version, one color is enough for the
                            // single-position form.
                            if (makeupItemSetting != null && makeupItemSetting.getColors().size() >= 1) {
                                int itemIdType = subType == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT.getPosition() : TemplateConsts.PatternPosition.CONTOUR.getPosition();
                                List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(makeupItemSetting.getItemKey(),
                                        Collections.singletonList(itemIdType));
                                if (!CollectionUtils.isCollectionEmpty(pattenIds) && pattenIds.contains(String.valueOf(makeupItemSetting.getColorIndex()))) {
                                    resultPatternId = String.valueOf(makeupItemSetting.getColorIndex());
                                }
                            }
                        }
                    }
                    break;
                case HAIR_DYE:
                    // Uses the controller's file for hair dye as the palette key and returns its
                    // first SKU guid; an empty list leaves the result null.
                    List<String> skuDefaultNameList = PanelDataCenter.getPaletteSkuGuids(getExtra().getFileFor(mode));
                    if (!CollectionUtils.isCollectionEmpty(skuDefaultNameList)) {
                        resultPatternId = skuDefaultNameList.get(0);
                    }
                    break;
                case EYE_SHADOW:
                    MakeupSettingsList makeupSettingsList = (MakeupSettingsList) getExtra().getModePayload(mode);
                    if (makeupSettingsList != null) {
                        List<MakeupSettingsList.MakeupColorSetting> makeupColorSettings = makeupSettingsList.getSettings();
                        if (!CollectionUtils.isCollectionEmpty(makeupColorSettings)) {
                            // Joins each setting's intensity with ", ", so intensities 1 and 4
                            // give "1, 4". It then matches that string against every template id
                            // under the first setting's item key.
                            String itemColorIndex = Joiner.on(", ").join(Lists.transform(makeupColorSettings, MakeupSettingsList.MakeupColorSetting::getIntensity));
                            List<String> pattenIds = PanelDataCenter.getTemplateIdsByKey(makeupColorSettings.get(0).getItemKey(), null);
                            for (String patternId : pattenIds) {
                                if (itemColorIndex.equals(patternId))
                                    resultPatternId = patternId;
                            }
                        }
                    }
                    break;
            }
            return resultPatternId;
        }

        @Override
        public String toString() {
            return "LiveSetting [mMode=" + mode + ", super={" + super.toString() + "}]";
        }

        private boolean supportsMode() {
            return getExtra().isActive(mode);
        }

        /**
         * Picks the pattern id for the current sub type from the highlight and contour item ids.
         * If either id is missing, the present one is returned only when the sub type asks for it.
         * If both are present and equal, the shared id is returned whatever the sub type. Example:
         * highlight "A", contour "B" gives "B" for CONTOUR and null for NONE; highlight "A",
         * contour "A" gives "A".
         */
        private String resolveSkuId(Object modePayload) {
            HighlightContourSettings highlightContourSettings = (HighlightContourSettings) modePayload;
            String highlightSkuId = null;
            String contourSkuId = null;
            if (highlightContourSettings != null) {
                highlightSkuId = highlightContourSettings.getHighlight()!= null ?
                        highlightContourSettings.getHighlight().getItemId() :null;
                contourSkuId = highlightContourSettings.getContour()!= null ?
                        highlightContourSettings.getContour().getItemId() :null;
            }
            if(StringUtils.isEmpty(highlightSkuId) || TextUtils.isEmpty(contourSkuId)) {
                if (subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlightSkuId))
                    return highlightSkuId;
                if (subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contourSkuId))
                    return contourSkuId;
                return null;
            }
            if (highlightSkuId != null && highlightSkuId.equals(contourSkuId)) {
                return highlightSkuId;
            }
            if (subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlightSkuId))
                return highlightSkuId;
            if (subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contourSkuId))
                return contourSkuId;
            return null;
        }

        /**
         * Same selection as resolveSkuId, applied to item keys instead of item ids, so an item
         * holding both highlight and contour resolves to one shared key.
         */
        private String resolvePaletteId(Object modePayload) {
            HighlightContourSettings highlightContourSettings = (HighlightContourSettings) modePayload;
            String highlightSkuId = null;
            String contourSkuId = null;
            if (highlightContourSettings != null) {
                highlightSkuId = highlightContourSettings.getHighlight()!= null ?
                        highlightContourSettings.getHighlight().getItemKey() :null;
                contourSkuId = highlightContourSettings.getContour()!= null ?
                        highlightContourSettings.getContour().getItemKey() :null;
            }
            if(StringUtils.isEmpty(highlightSkuId) || TextUtils.isEmpty(contourSkuId)) {
                if (subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlightSkuId))
                    return highlightSkuId;
                if (subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contourSkuId))
                    return contourSkuId;
                return null;
            }
            if (highlightSkuId != null && highlightSkuId.equals(contourSkuId)) {
                return highlightSkuId;
            }
            if (subType == ItemSubType.HIGHLIGHT && !TextUtils.isEmpty(highlightSkuId))
                return highlightSkuId;
            if (subType == ItemSubType.CONTOUR && !TextUtils.isEmpty(contourSkuId))
                return contourSkuId;
            return null;
        }
    }

    /**
     * Item from a SKU try-it link. The link supplies the SKU guid, pattern guid and visible item
     * guid, and the beauty mode named by its type string.
     */
    private static class SkuTryItItemId extends AbstractItemId<SkuTemplateUtils.SkuTryItUrl> {
        SkuTryItItemId(final SkuTemplateUtils.SkuTryItUrl skuTryItUrl) {
            super(skuTryItUrl);
        }

        @Override
        public String getName() {
            return value.skuGuid;
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        @Override
        public String getLookId() {
            return value.getFocusOrFirstSkuSetId();
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return value.getPatternGuid();
        }

        @Override
        public String getSourceUrl() {
            return value.getVisibleItemGuid();
        }

        @Override
        public BeautyMode getType() {
            return SkuTemplateUtils.beautyModeForName(value.type);
        }

        @Override
        public String getCategory() {
            return null;
        }


        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPreviewPath() {
            return null;
        }

        /**
         * Trims each sub palette entry and joins them with ", ", so [" 1", "2 "] gives "1, 2". A
         * separator is added only once the result is non-empty, so a leading blank entry leaves no
         * stray comma: ["", "3"] gives "3". An empty list gives null.
         */
        @Override
        public String getAuthor() {
            if (CollectionUtils.isCollectionEmpty(value.getSubPalette())) {
                return null;
            }
            String result = "";
            for (String subPalette: value.getSubPalette()) {
                result += TextUtils.isEmpty(result) ? subPalette.trim() : ", " + subPalette.trim();
            }
            return result;
        }

        @Override
        public String toString() {
            return "SkuTryIt [" + super.toString() + "]";
        }
    }

    /**
     * Item for a download-use template. Category, description and preview path carry the
     * template's background, effect pack and effect item guids, and the pattern and palette ids
     * come from the template itself.
     */
    private static class DownloadUseItemId extends AbstractItemId<DownloadUseUtils.UseTemplate> {
        DownloadUseItemId(final DownloadUseUtils.UseTemplate useTemplate) {
            super(useTemplate);
        }

        /**
         * dummy values
         **/

        @Override
        public String getName() {
            return "Perfect";
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        @Override
        public String getLookId() {
            return null;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getAuthor() {
            return null;
        }

        @Override
        public String getCategory() {
            return value.backgroundGuid;
        }

        @Override
        public String getDescription() {
            return value.effectPackGuid;
        }

        @Override
        public String getPreviewPath() {
            return value.effectItemGuid;
        }

        @Override
        public String getThumbnailUrl() {
            return value.getThumbnailUrl();
        }

        @Override
        public String getSourceUrl() {
            return value.getSourceUrl();
        }

        @Override
        public BeautyMode getType() {
            return value.beautyMode;
        }

        @Override
        public String toString() {
            return "DownloadUse [" + super.toString() + "]";
        }
    }

    /**
     * Item rebuilt from color picker arguments. It is the only subclass here that reports itself
     * as a favorite, and getAuthor returns the stored sub palette index string unchanged.
     */
    private static class ColorPickerItemId extends AbstractItemId<ColorPickerUnit.ColorPickerArgs> {
        ColorPickerItemId(final ColorPickerUnit.ColorPickerArgs selection) {
            super(selection);
        }

        @Override
        public String getName() {
            return value.getSkuId();
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        @Override
        public String getLookId() {
            return value.getSkuSetId();
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isFavorite() {
            return true;
        }

        @Override
        public String getThumbnailUrl() {
            return value.getPatternId();
        }

        @Override
        public String getSourceUrl() {
            return value.getPaletteId();
        }

        @Override
        public BeautyMode getType() {
            return value.getBeautyMode();
        }

        @Override
        public String getCategory() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPreviewPath() {
            return null;
        }

        @Override
        public String getAuthor() {
            return value.getSubPaletteIndex();
        }

        @Override
        public String toString() {
            return "ColorPickerItem [" + super.toString() + "]";
        }
    }

    /**
     * Collects SKU item fields; unset strings stay null and unset flags stay false. Setters return
     * the builder so calls can be chained.
     */
    static final class SkuItemIdBuilder {
        private String skuId;
        private String patternId;
        private String paletteId;
        private boolean showPreview;
        private boolean applyOnly;
        private BeautyMode beautyMode;


        SkuItemIdBuilder() {
        }

        SkuItemIdBuilder setSkuId(final String skuId) {
            this.skuId = skuId;
            return this;
        }

        SkuItemIdBuilder setPatternId(final String patternId) {
            this.patternId = patternId;
            return this;
        }

        SkuItemIdBuilder setPaletteId(final String paletteId) {
            this.paletteId = paletteId;
            return this;
        }

        SkuItemIdBuilder setShowPreview(final boolean showPreview) {
            this.showPreview = showPreview;
            return this;
        }

        SkuItemIdBuilder setApplyOnly(final boolean applyOnly) {
            this.applyOnly = applyOnly;
            return this;
        }

        SkuItemIdBuilder setBeautyMode(final BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            return this;
        }

        /**
         * Each call makes a new item from the current fields; setter calls made afterwards do not
         * change items already built.
         */
        BuiltSkuItemId build() {
            return new BuiltSkuItemId(this);
        }
    }

    /**
     * Item built from SkuItemIdBuilder: isPremium reports the builder's showPreview flag and
     * isVisible its applyOnly flag. Look id, author and extra are empty strings rather than null,
     * so getSource returns an empty string, not the SKU id held in value.
     */
    private static final class BuiltSkuItemId extends AbstractItemId<String> {
        private final String skuId;
        private final String patternId;
        private final String paletteId;
        private final boolean showPreview;
        private final boolean applyOnly;
        private final BeautyMode beautyMode;

        private BuiltSkuItemId(final SkuItemIdBuilder builder) {
            super(builder.skuId);
            this.skuId = builder.skuId;
            this.patternId = builder.patternId;
            this.paletteId = builder.paletteId;
            this.showPreview = builder.showPreview;
            this.applyOnly = builder.applyOnly;
            this.beautyMode = builder.beautyMode;
        }

        @Override
        public String getName() {
            return skuId;
        }

        @Override
        public boolean isPremium() {
            return showPreview;
        }

        @Override
        public String getLookId() {
            return "";
        }

        @Override
        public boolean isVisible() {
            return applyOnly;
        }

        @Override
        public String getThumbnailUrl() {
            return patternId;
        }

        @Override
        public String getSourceUrl() {
            return paletteId;
        }

        @Override
        public BeautyMode getType() {
            return beautyMode;
        }

        @Override
        public String getCategory() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPreviewPath() {
            return null;
        }

        @Override
        public String getAuthor() {
            return "";
        }

        @Override
        public String getExtra() {
            return "";
        }
    }

    /**
     * Collects the beauty mode, pattern id and palette id for a BuiltPatternId; fromBuilder is the
     * public way to finish it.
     */
    static final class PatternIdBuilder {
        private BeautyMode beautyMode;
        private String patternId;
        private String paletteId;

        PatternIdBuilder() {
        }

        PatternIdBuilder setBeautyMode(final BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            return this;
        }

        PatternIdBuilder setPatternId(final String patternId) {
            this.patternId = patternId;
            return this;
        }

        PatternIdBuilder setPaletteId(final String paletteId) {
            this.paletteId = paletteId;
            return this;
        }


        BuiltPatternId build() {
            return new BuiltPatternId(this);
        }
    }

    /**
     * Item defined only by mode, pattern id and palette id. getLookId and getExtra return empty
     * strings, and getAuthor does too outside face contour and hair dye.
     */
    static final class BuiltPatternId extends AbstractItemId<String> {
        private final String patternId;
        private final String paletteId;
        private final BeautyMode beautyMode;

        /**
         * Passes the fixed name to the base as value; getExtra below returns an empty string
         * instead.
         */
        private BuiltPatternId(final PatternIdBuilder builder) {
            super("Perfect");
            this.patternId = builder.patternId;
            this.paletteId = builder.paletteId;
            this.beautyMode = builder.beautyMode;
        }

        @Override
        public String getName() {
            return "Perfect";
        }

        @Override
        public boolean isPremium() {
            return false;
        }

        @Override
        public String getLookId() {
            return "";
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public String getThumbnailUrl() {
            return patternId;
        }

        @Override
        public String getSourceUrl() {
            return paletteId;
        }

        @Override
        public BeautyMode getType() {
            return beautyMode;
        }

        @Override
        public String getCategory() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPreviewPath() {
            return null;
        }

        /**
         * Calls PanelDataCenter, hence the worker-thread annotation. For face contour it lists
         * every pattern index of the palette: three patterns give "0, 1, 2", and none gives an
         * empty string. For hair dye it returns the palette's first SKU guid, or an empty string
         * when there is none.
         */
        @Override
        @WorkerThread
        public String getAuthor() {
            if (beautyMode == BeautyMode.FACE_CONTOUR) {
                int pattenSize = PanelDataCenter.listPatternIds(paletteId, null).size(); // the palette's patterns
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pattenSize; ++i) {
                    // The first index is appended bare and later ones with a ", " prefix; once
                    // index 0 is appended the builder is never empty again.
                    sb.append(StringUtils.isEmpty(sb.toString()) ? i : ", " + i);
                }
                return sb.toString();
            } else if (beautyMode == BeautyMode.HAIR_DYE) {
                List<String> skuDefaultNameList = PanelDataCenter.getPaletteSkuGuids(paletteId);
                if (!CollectionUtils.isCollectionEmpty(skuDefaultNameList)) {
                    return skuDefaultNameList.get(0);
                }
            }
            return "";
        }

        @Override
        public String getExtra() {
            return "";
        }
    }
}
