/*
 * Wraps one SKU: its metadata, a config of image paths plus per-item settings, and a banner, with
 * getters that read through to them. Per-item getters look the id up in the config and fall back
 * to a shared blank item, so an unknown id yields empty strings and false flags. Path getters
 * choose between stored paths, such as thumbnail over menu, or the 4:3 over the 16:9 banner by
 * screen shape. Two infos are equal when their metadata guids match, whatever their config or
 * banner. Stored button names are turned into enums that default to UNDEFINED.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import validation.Preconditions2;

/**
 * The nested SkuPaths, SkuConfig and SkuBanner hold the config and banner data; the getters below
 * read their package-private fields directly.
 */
public final class SkuInfo {
    public final String skuId;
    @NonNull
    public final SkuMetadata metadata;
    @NonNull
    public final SkuConfig config;
    @NonNull
    public final SkuBanner banner;
    /**
     * Fixed at construction from the metadata's hide flag: hidden metadata gives a disabled info.
     */
    public final boolean enabled;

    /**
     * Metadata, config, banner and skuId each pass through Preconditions2.checkNotNull before
     * being kept; enabled is taken from the same metadata object.
     */
    public SkuInfo(@NonNull SkuMetadata metadata, @NonNull SkuConfig config, @NonNull SkuBanner banner, @NonNull String skuId) {
        this.metadata = Preconditions2.checkNotNull(metadata);
        this.config = Preconditions2.checkNotNull(config);
        this.banner = Preconditions2.checkNotNull(banner);
        this.enabled = !metadata.isHide();
        this.skuId = Preconditions2.checkNotNull(skuId);
    }

    /**
     * The public constructor sets only the logo, menu, popup and two consultation paths; every
     * other path starts as an empty string and both maps start empty.
     */
    @Gsonlizable
    public static final class SkuPaths {
        /**
         * Shared instance with every path empty; SkuConfig.EMPTY points at it.
         */
        public static final SkuPaths EMPTY = new SkuPaths();
        String skuThumbnailPath,
                skuLogoSquarePath,
                skuLogoPath,
                skuRoomPromoIcon,
                skuMenuPath,
                skuMenuPopupPath,
                skuLeftProduct,
                skuRightProduct,
                roomButtonAction,
                roomButtonImage,
                skuLeftProductNameJson,
                skuRightProductNameJson,
                skuMenuThumb,
                skuMenuPopupNThumb,
                skuConsultation16to9,
                skuConsultation4to3;
        /**
         * Keyed by sub-item id and by color reference id; getCollagePath and getColorThumbnailPath
         * return "" for any key not present.
         */
        final Map<String, String> subItemToCollage;
        final Map<String, String> colorReferenceIdToThumbnailPath;

        private SkuPaths() {
            this("", "", "", "", "");
        }

        public SkuPaths(String logoPath,
                 String menuPath,
                 String menuPopupPath,
                 String consultationBanner16To9,
                 String consultationBanner4To3) {
            this.skuLogoPath = logoPath;
            this.skuMenuPath = menuPath;
            this.skuMenuPopupPath = menuPopupPath;
            this.skuConsultation16to9 = consultationBanner16To9;
            this.skuConsultation4to3 = consultationBanner4To3;
            this.skuThumbnailPath = "";
            this.skuLogoSquarePath = "";
            this.skuRoomPromoIcon = "";
            this.skuLeftProduct = "";
            this.skuRightProduct = "";
            // Stores UNDEFINED's name, the empty string, so getRoomButtonAction and
            // getRoomButtonImage map these defaults back to UNDEFINED.
            this.roomButtonAction = SkuInfo.ButtonAction.UNDEFINED.name;
            this.roomButtonImage = SkuInfo.ButtonImage.UNDEFINED.name;
            this.skuLeftProductNameJson = "";
            this.skuRightProductNameJson = "";
            this.skuMenuThumb = "";
            this.skuMenuPopupNThumb = "";
            this.subItemToCollage = new HashMap<>();
            this.colorReferenceIdToThumbnailPath = new HashMap<>();
        }

    }

    @Gsonlizable
    public static final class SkuBanner {
        /**
         * Blank banner from the no-argument constructor, so all six strings are empty.
         */
        public static final SkuBanner EMPTY = new SkuBanner();
        String logoPath,
                rightProduct,
                tryItProduct,
                try16to9,
                try4to3,
                rightProductNameJson;

        public SkuBanner() {
            this("", "", "");
        }

        /**
         * Only the logo and the two try-it aspect paths come from arguments; the other three start
         * empty.
         */
        public SkuBanner(@NonNull String bannerLogoPath, @NonNull String bannerTry16to9, @NonNull String bannerTry4to3) {
            this.logoPath = bannerLogoPath;
            this.try16to9 = bannerTry16to9;
            this.try4to3 = bannerTry4to3;
            this.rightProduct = "";
            this.tryItProduct = "";
            this.rightProductNameJson = "";
        }
    }

    /**
     * Returns "" for both null and empty input and the argument itself otherwise, e.g. null gives
     * "" and "a" gives "a".
     */
    public static String orEmpty(String nullable) {
        return TextUtils.isEmpty(nullable) ? "" : nullable;
    }

    public static final class SkuConfig {
        /**
         * Its map comes from Collections.emptyMap, which rejects put, so getOrCreateItem must not
         * be called on this instance with an id it lacks; getItem works.
         */
        public static final SkuConfig EMPTY = new SkuConfig(SkuPaths.EMPTY, Collections.<String, SkuItemInfo>emptyMap());
        public final SkuPaths paths;
        public final Map<String, SkuItemInfo> itemsById;

        /**
         * Keeps the given map itself; getOrCreateItem later inserts into it, so the map must
         * accept put.
         */
        public SkuConfig(SkuPaths paths, Map<String, SkuItemInfo> itemsById) {
            this.paths = paths;
            this.itemsById = itemsById;
        }

        /**
         * Builds fresh paths from the five strings and a new mutable HashMap for items.
         */
        public SkuConfig(
                String logoPath,
                String menuPath,
                String menuPopupPath,
                String consultationBanner16To9,
                String consultationBanner4To3
        ) {
            this.paths = new SkuPaths(logoPath, menuPath, menuPopupPath, consultationBanner16To9, consultationBanner4To3);
            this.itemsById = new HashMap<>();
        }

        /**
         * Inserts a blank SkuItemInfo on the first request for an id; later calls with that id
         * return the same instance, so callers can fill its public fields in place.
         */
        public SkuItemInfo getOrCreateItem(String id) {
            if (!itemsById.containsKey(id)) {
                itemsById.put(id, new SkuItemInfo());
            }

            return itemsById.get(id);
        }

        /**
         * Never inserts: a missing id gets the shared EMPTY instance, whose public fields are
         * mutable and seen by every lookup miss, so it must not be written to.
         */
        public SkuItemInfo getItem(String id) {
            return itemsById.containsKey(id) ? itemsById.get(id) : SkuItemInfo.empty();
        }
    }

    /**
     * Per-item strings and flags held in public fields, all starting empty or false; SkuConfig
     * maps item ids to these.
     */
    public static final class SkuItemInfo {
        public static final SkuItemInfo EMPTY = new SkuItemInfo();
        public String name = "";
        public String title = "";
        public String subtitle = "";
        public String thumbnail = "";
        public String templateId = "";
        public boolean inEditMode = false;
        public boolean inLiveMode = false;
        public boolean featured = false;
        public boolean preview = false;
        public boolean sample = false;
        public boolean order = false;

        public SkuItemInfo() {}

        public static SkuItemInfo empty() {
            return EMPTY;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public boolean isFeatured() {
            return featured;
        }

        public boolean isInEditMode() {
            return inEditMode;
        }

        public boolean isSample() {
            return sample;
        }

        public boolean isOrder() {
            return order;
        }

        /**
         * Combines two flags, e.g. order alone gives true even outside edit mode.
         */
        public boolean isInEditModeOrOrder() {
            return inEditMode || order;
        }

        public boolean isInLiveMode() {
            return inLiveMode;
        }

        /**
         * True when any of live mode, featured, preview or sample is set; edit mode and order do
         * not count here.
         */
        public boolean hasAnyAction() {
            return inLiveMode || featured || preview || sample;
        }

        public boolean isPreview() {
            return preview;
        }
    }


    /**
     * Every per-item getter from here on goes through config.getItem, so an unknown id gives "" or
     * false rather than null.
     */
    public String getTemplateId(String id) {
        return this.config.getItem(id).getTemplateId();
    }

    public String getTitle(String id) {
        return this.config.getItem(id).getTitle();
    }

    public String getSubtitle(String id) {
        return this.config.getItem(id).getSubtitle();
    }

    public String getThumbnail(String id) {
        return this.config.getItem(id).getThumbnail();
    }

    @NonNull
    public String getName(String id) {
        return this.config.getItem(id).getName();
    }

    public boolean isEditModeSku(String id) {
        return this.config.getItem(id).isInEditMode();
    }

    public boolean hasAnyActionSku(String id){
        return this.config.getItem(id).hasAnyAction();
    }

    public boolean isEditOrOrderSku(String id){
        return this.config.getItem(id).isInEditModeOrOrder();
    }

    public String getLogoPath() {
        return this.config.paths.skuLogoPath;
    }

    public String getThumbnailPath() {
        return this.config.paths.skuThumbnailPath;
    }

    /**
     * Whether the SKU's item must still be downloaded before it applies (CameraHairPanel's palette rows).
     * Unset.
     */
    public Boolean isDownloadRequired() {
        return Boolean.FALSE;
    }

    public String getLeftProduct() {
        return this.config.paths.skuLeftProduct;
    }

    public PanelDataCenter.DeprecatedLocalizedText getLeftProductName() {
        return new PanelDataCenter.DeprecatedLocalizedText(this.config.paths.skuLeftProductNameJson);
    }

    public String getRightProduct() {
        return this.config.paths.skuRightProduct;
    }

    public PanelDataCenter.DeprecatedLocalizedText getRightProductName() {
        return new PanelDataCenter.DeprecatedLocalizedText(this.config.paths.skuRightProductNameJson);
    }

    public String getRoomPromoIcon() {
        return this.config.paths.skuRoomPromoIcon;
    }

    /**
     * Compares the screen's height-to-width ratio with 16:9 and 4:3 and picks the nearer banner
     * path. A 1080x1920 screen gives 1.778, a difference of 0 from 16:9 and 0.444 from 4:3, so the
     * 16:9 path; 1536x2048 gives 1.333, so 4:3. Landscape 1920x1080 gives 0.5625, nearer 4:3
     * (0.771 against 1.215). A tie picks 16:9 because the comparison is strict.
     */
    @NonNull
    public String getConsultationBanner() {
        DisplayMetrics dm = Globals.getAppContext().getResources().getDisplayMetrics();

        float ratio = (float) dm.heightPixels / (float) dm.widthPixels;
        float ratio16To9 = 16f / 9f;
        float ratio4By3 = 4f / 3f;
        float diff16To9 = Math.abs(ratio16To9 - ratio);
        float diff4By3 = Math.abs(ratio4By3 - ratio);

        return diff4By3 < diff16To9 ? this.config.paths.skuConsultation4to3 : this.config.paths.skuConsultation16to9;
    }

    public String getMenuPath() {
        return this.config.paths.skuMenuPath;
    }

    /**
     * A null or empty stored thumb comes back as "", unlike getMenuPath, which returns its field
     * unchanged.
     */
    public String getMenuThumb() {
        String skuMenuThumb = this.config.paths.skuMenuThumb;
        return TextUtils.isEmpty(skuMenuThumb) ? "" : skuMenuThumb;
    }

    public String getMenuPopupPath() {
        return this.config.paths.skuMenuPopupPath;
    }

    public String getMenuPopupThumb() {
        String skuMenuPopupThumb = this.config.paths.skuMenuPopupNThumb;
        return TextUtils.isEmpty(skuMenuPopupThumb) ? "" : skuMenuPopupThumb;
    }

    public String getMetadataName() {
        return this.metadata.getName();
    }

    /**
     * This guid is the key the package matches against id lists and database rows, such as the
     * primary sku id list in live mode.
     */
    @NonNull
    public String getMetadataId() {
        return this.metadata.getGuid();
    }

    /** The SKU's guid (its metadata's). */
    @NonNull
    public String getGuid() {
        return getMetadataId();
    }

    public String getMetadataTitle() {
        return this.metadata.getLongName();
    }

    @NonNull
    public String getMetadataCategory() {
        return this.metadata.getType();
    }

    @NonNull
    public String getMetadataDescription() {
        return this.metadata.getLongName();
    }

    // return a notnull key in metadata object
    @NonNull
    public String getMetadataKey() {
        return this.metadata.getSkuGuid();
    }

    /**
     * A missing id gives ""; an id present in the map returns its stored value as is.
     */
    public String getColorThumbnailPath(String id) {
        return this.config.paths.colorReferenceIdToThumbnailPath.containsKey(id) ? this.config.paths.colorReferenceIdToThumbnailPath.get(id) : "";
    }

    public String getCollagePath(String id) {
        return this.config.paths.subItemToCollage.containsKey(id) ? this.config.paths.subItemToCollage.get(id) : "";
    }

    /**
     * Linear scan of the metadata sub-items, returning the first whose guid equals id, or null
     * when none match; unlike findEntry it does the comparison itself instead of asking the
     * metadata.
     */
    @Nullable
    public SkuMetadata.SubItem findMetadataItem(@NonNull String id) {
        for (SkuMetadata.SubItem subItem : this.metadata.getSubItems()) {
            if (subItem.getGuid().equals(id)) {
                return subItem;
            }
        }
        return null;
    }

    @Nullable
    public SkuMetadata.SubItem findEntry(CharSequence itemId) {
        return this.metadata.findSubItem(itemId);
    }

    @Nullable
    public SkuMetadata.Item findItem(CharSequence itemId) {
        return this.metadata.findItem(itemId);
    }

    @NonNull
    public List<SkuMetadata.SubItem> getMetadataEntries() {
        return this.metadata.getSubItems();
    }

    @NonNull
    public SkuMetadata getMetadata() {
        return this.metadata;
    }

    /** The SKU's metadata is marked deleted. */
    public boolean isDeleted() {
        return this.metadata.isDeleted();
    }

    public boolean isEnabled() {
    return this.enabled;}

    public String getBannerLogoPath() {
        return this.banner.logoPath;
    }

    @NonNull
    public SkuBanner getBanner() {
        return banner;
    }

    public SkuConfig getConfig() {
        return this.config;
    }

    @NonNull
    public SkuPaths getPaths() {
        return this.config.paths;
    }

    public SkuItemInfo getItemInfo(String id) {
        return this.config.getItem(id);
    }

    /** The SKU's level; unset: 0. */
    public int getLevel() {
        return 0;
    }

    public String getSkuId() {
        return skuId;
    }

    /** The language key the info was built for (its factories hand it in as the 4th constructor value). */
    public String getLanguage() {
        return skuId;
    }

    /**
     * Uses only the metadata guid, matching equals, so infos with different config, banner or
     * skuId but the same guid count as one key in sets and maps.
     */
    @Override
    public int hashCode() {
        return Preconditions2.hashCodeOf(metadata.getGuid());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkuInfo &&
                TextUtils.equals(this.metadata.getGuid(), ((SkuInfo) o).metadata.getGuid());
    }

    /**
     * Falls back to the square logo path only when the thumbnail path is null or empty, e.g.
     * thumbnail "" and logo "x" gives "x".
     */
    public String getThumbnailOrLogoSquarePath() {
        String skuThumbnailPath = this.getThumbnailPath();
        String skuLogoSquarePath = this.getLogoSquarePath();
        return TextUtils.isEmpty(skuThumbnailPath) ? skuLogoSquarePath : skuThumbnailPath;
    }

    /**
     * Same fallback rule, with the menu path as the second choice.
     */
    @NonNull
    public String getThumbnailOrMenuPath() {
        String skuThumbnailPath = this.getThumbnailPath();
        String skuThumbnailPathOrMenu;
        String skuMenuPath = this.getMenuPath();
        skuThumbnailPathOrMenu = TextUtils.isEmpty(skuThumbnailPath) ? skuMenuPath : skuThumbnailPath;
        return skuThumbnailPathOrMenu;
    }

    @NonNull
    public String getThumbnailOrMenuPopupPath() {
        String skuThumbnailPath = this.getThumbnailPath();

        String skuMenuPopUpPath = this.getMenuPopupPath();
        String skuThumbnailPathOrMenu;
        skuThumbnailPathOrMenu = TextUtils.isEmpty(skuThumbnailPath) ? skuMenuPopUpPath : skuThumbnailPath;
        return skuThumbnailPathOrMenu;
    }

    public final String getLogoSquarePath() {
        return this.config.paths.skuLogoSquarePath;
    }

    /**
     * An unknown or null stored name comes back as UNDEFINED, never null.
     */
    public ButtonImage getRoomButtonImage(){
        SkuInfo.ButtonImage btnImg = SkuInfo.ButtonImage.fromName(this.config.paths.roomButtonImage);
        return btnImg;
    }

    public ButtonAction getRoomButtonAction(){
        SkuInfo.ButtonAction btnAction = ButtonAction.fromName(this.config.paths.roomButtonAction);
        return btnAction;
    }

    @Gsonlizable
    public enum ButtonAction {
        SHOPPING("shopping"),
        MORE_INFO("moreInfo"),
        FREE_SAMPLE("freeSample"),
        HIDDEN("hidden"),
        UNDEFINED("");
        public final String name;

        ButtonAction(String s) {
            this.name = s;
        }

        /**
         * Linear match on the name string; null input matches nothing and returns UNDEFINED, while
         * "" matches UNDEFINED itself.
         */
        @NonNull
        public static SkuInfo.ButtonAction fromName(String s) {
            for (SkuInfo.ButtonAction btn : SkuInfo.ButtonAction.values()) {
                if (btn.name.equals(s))
                    return btn;
            }

            return SkuInfo.ButtonAction.UNDEFINED;
        }
    }

    @Gsonlizable
    public enum ButtonImage {
        LOCATION("location"),
        UNDEFINED("");
        public final String name;

        ButtonImage(String s) {
            this.name = s;
        }

        /**
         * Same lookup as ButtonAction.fromName: only "location" gives LOCATION, anything else
         * UNDEFINED.
         */
        @NonNull
        public static SkuInfo.ButtonImage fromName(String s) {
            for (SkuInfo.ButtonImage btnImg : SkuInfo.ButtonImage.values()) {
                if (btnImg.name.equals(s))
                    return btnImg;
            }

            return SkuInfo.ButtonImage.UNDEFINED;
        }
    }
}
