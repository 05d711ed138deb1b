/*
 * Holds one SKU's metadata: identity, vendor and customer data, dates, download zip locations with
 * their MD5s, items and sub-items, mode flags and a tone map. It comes either from fromJson or
 * from Builder. fromJson parses with JsonConverter.parser and then overwrites sourceType and the
 * deleted flag. Apart from the transient flags, those two are the only fields that can change
 * after construction. Item visibility and shopping links are looked up on the SkuManager singleton
 * at call time, so getItems, findItem and getShoppingUri depend on its state, while getItemMap
 * reads the raw list. Zip and link strings become URIs through toUriSafe, which falls back to an
 * empty URI.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.ItemSubType;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import com.google.gson.reflect.TypeToken;

@Gsonlizable
public class SkuMetadata {
    /**
     * This is a shared default mode with edit on and live off. isCustomMode compares against this
     * exact instance, not against its values.
     */
    public static final SkuMode DEFAULT_MODE = new SkuMode();
    @SOURCE_TYPE
    private String sourceType = "DOWNLOAD";
    private final long skuId;
    private final String type;
    private final String subType;
    private final boolean hide;
    @SerializedName("default")
    private final boolean isDefault;
    private final String skuName;
    private final String skuLongName;
    @SerializedName("skuGUID")
    private final String skuGuid;
    private final String vendor;
    private final String sourceCustomerId;
    private final String sourceVendor;
    private final long customerId;
    private final long startDate;
    private final long endDate;
    @SerializedName("content_zip")
    private final String contentZip;
    @SerializedName("sku_images_room_zip")
    private final String skuImagesRoomZip;
    @SerializedName("sku_images_dfp_zip")
    private final String skuImagesDfpZip;
    private final long lastModified;
    private final List<Item> items;
    private final List<SubItem> subItems;
    @SerializedName("content_zip_md5")
    private final String contentZipMd5;
    @SerializedName("sku_images_room_zip_md5")
    private final String skuImagesRoomZipMd5;
    @SerializedName("sku_images_dfp_zip_md5")
    private final String skuImagesDfpZipMd5;
    /**
     * The raw int code is kept as stored. getStatusCode maps it through StatusCode.fromCode, so
     * any value other than -1, 0, 1 or 2 reads as UNKNOWN.
     */
    private final int statusCode;
    private final SkuInfo info;
    private final ExtraInfo extraInfo;
    /**
     * This field is not final because fromJson and setDeleted set it after construction. isEnabled
     * returns its negation.
     */
    private boolean isDeleted;
    /** Set by the SKU request when the stored copy is older than the server's (kept out of the JSON). */
    private transient boolean outdated;
    /** The server's attributes and extras of a freshly fetched SKU, carried onto the stored copy (SkuManager.justDownloadChain; kept out of the JSON). */
    private transient Object remoteAttributes;
    private transient Object remoteExtras;

    /**
     * The no-arg path delegates with an empty guid, so it gets every default of the String
     * constructor. That includes the vendor read from app resources, which needs the Globals app
     * context.
     */
    private SkuMetadata() {
        this("");
    }

    /**
     * This is fallback metadata for a SKU known only by its guid. The guid doubles as short and
     * long name, and isDefault is true. Ids, dates and lastModified are -1, zip fields and MD5s
     * are empty, the lists are immutable empty lists, and status is UNKNOWN. The customer id,
     * source customer id and source vendor come from SkuItemInfo.DEFAULT.
     */
    public SkuMetadata(String skuGuid) {
        this.skuId = -1;
        this.type = "";
        this.subType = "";
        this.hide = false;
        this.isDefault = true;
        this.skuName = skuGuid;
        this.skuLongName = skuGuid;
        this.skuGuid = skuGuid;
        this.vendor = Globals.getAppContext().getString(R.string.common_perfect_style);
        final SkuItemInfo skuItemInfo = SkuItemInfo.DEFAULT;
        this.customerId = skuItemInfo.getId();
        this.sourceCustomerId = skuItemInfo.getName();
        this.sourceVendor = skuItemInfo.getCategory();
        this.startDate = -1;
        this.endDate = -1;
        this.contentZip = "";
        this.skuImagesRoomZip = "";
        this.skuImagesDfpZip = "";
        this.contentZipMd5 = "";
        this.skuImagesRoomZipMd5 = "";
        this.skuImagesDfpZipMd5 = "";
        this.lastModified = -1;
        this.items = Collections.emptyList();
        this.subItems = Collections.emptyList();
        this.statusCode = StatusCode.UNKNOWN.code;
        this.info = new SkuInfo();
        this.extraInfo = new ExtraInfo();
        this.isDeleted = false;
        this.sourceType = "DOWNLOAD";
    }

    /**
     * Copies every builder field as it is, with no validation. The lists and the SkuInfo and
     * ExtraInfo objects are the builder's own instances, not copies.
     */
    public SkuMetadata(final Builder builder) {
        skuId = Builder.getSkuId(builder);
        type = Builder.getType(builder);
        subType = Builder.getSubType(builder);
        hide = Builder.isHide(builder);
        isDefault = Builder.isDefault(builder);
        skuName = Builder.getSkuName(builder);
        skuLongName = Builder.getSkuLongName(builder);
        skuGuid = Builder.getSkuGuid(builder);
        vendor = Builder.getVendor(builder);
        sourceCustomerId = Builder.getSourceCustomerId(builder);
        sourceVendor = Builder.getSourceVendor(builder);
        customerId = Builder.getCustomerId(builder);
        startDate = Builder.getStartDate(builder);
        endDate = Builder.getEndDate(builder);
        contentZip = Builder.getContentZip(builder);
        skuImagesRoomZip = Builder.getSkuImagesRoomZip(builder);
        skuImagesDfpZip = Builder.getSkuImagesDfpZip(builder);
        lastModified = Builder.getLastModified(builder);
        items = Builder.getItems(builder);
        subItems = Builder.getSubItems(builder);
        contentZipMd5 = Builder.getContentZipMd5(builder);
        skuImagesRoomZipMd5 = Builder.getSkuImagesRoomZipMd5(builder);
        skuImagesDfpZipMd5 = Builder.getSkuImagesDfpZipMd5(builder);
        statusCode = Builder.getStatusCode(builder);
        info = Builder.getInfo(builder);
        extraInfo = Builder.getExtraInfo(builder);
        isDeleted = Builder.isDeleted(builder);
        sourceType = Builder.getSourceType(builder);
    }

    public static Builder builder(String skuGuid) {
        return new Builder(skuGuid);
    }

    public static ItemBuilder itemBuilder(String itemGuid) {
        return new ItemBuilder(itemGuid);
    }

    /**
     * Parse source from Json file.
     *
     * @param json        The content of Json file.
     * @param sourceType  The sourceType string.
     * @return Object for storing data in Json
     */
    public static SkuMetadata fromJson(String json, String sourceType) {
        return fromJson(json, false, sourceType);
    }

    /**
     * sourceType and isDeleted come from the arguments and replace whatever the parsed JSON held,
     * because the parsed object is mutated before it is returned.
     */
    public static SkuMetadata fromJson(String json,
                                       boolean isDeleted,
                                       String sourceType) {
        SkuMetadata resultFromJson = JsonConverter.parser.fromJson(json, SkuMetadata.class);
        resultFromJson.setSourceType(sourceType);
        resultFromJson.setDeleted(isDeleted);
        return resultFromJson;
    }

    /** fromJson under the names the DAOs call. */
    public static SkuMetadata parse(String json, String sourceType) {
        return fromJson(json, sourceType);
    }

    public static SkuMetadata parse(String json, boolean isDeleted, String sourceType) {
        return fromJson(json, isDeleted, sourceType);
    }

    public static URI toUri(final String uri) {
        return toUriSafe(uri);
    }

    /**
     * Leading and trailing whitespace is trimmed first. Any exception yields the empty relative
     * URI instead of propagating, for example a null argument or illegal syntax such as "a b" with
     * an inner space.
     */
    public static URI toUriSafe(final String uri) {
        try {
            return URI.create(uri.trim());
        } catch (Exception e) {
            return URI.create("");
        }
    }

    /**
     * Reference identity makes two nulls equal. Otherwise both must be non-null, with equal guids
     * and equal vendors. Vendors are compared with TextUtils.equals, so two null vendors match.
     * Names and all other fields are ignored.
     */
    public static boolean isSameSku(SkuMetadata a, SkuMetadata b) {
        return a == b || (a != null && b != null &&
                a.getSkuGuid().equals(b.getSkuGuid()) &&
                TextUtils.equals(a.getVendor(), b.getVendor()));
    }

    public static boolean isSame(SkuMetadata a, SkuMetadata b) {
        return isSameSku(a, b);
    }

    /**
     * Serializes with the List<SubItem> type so the element type is kept. parseSubItems reads the
     * same form back.
     */
    public static String subItemsToJson(final List<SubItem> subItems) {
        return JsonConverter.converter.toJson(subItems, subItemListType());
    }

    public String getLongName() {
        return skuLongName;
    }

    public String getName() {
        return skuName;
    }

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    /** The key of the SKU's series logo: the series logos are fetched and stored by the source customer id. */
    public String getSeriesId() {
        return getSourceCustomerId();
    }

    @SOURCE_TYPE
    public String getSourceType() {
        return sourceType;
    }

    public String getSourceVendor() {
        return sourceVendor;
    }

    public long getStartDate() {
        return startDate;
    }

    public StatusCode getStatusCode() {
        return StatusCode.fromCode(statusCode);
    }

    public List<SubItem> getSubItems() {
        return subItems;
    }

    public static List<SubItem> parseSubItems(final String subItemsJson) {
        return JsonConverter.converter.fromJson(subItemsJson, SkuMetadata.subItemListType());
    }

    @Nullable
    public SubItem findSubItem(final CharSequence itemId) {
        // Scans the sub-items in order and compares guids by character content, so any
        // CharSequence works. The first match wins, and null means no sub-item has that guid.
        for (SubItem subItem : getSubItems()) {
            if (TextUtils.equals(subItem.getSubItemGuid(), itemId)) {
                return subItem;
            }
        }
        return null;
    }

    public static Type subItemListType() {
        // The anonymous TypeToken subclass captures the generic List<SubItem>, which a plain class
        // literal cannot express after erasure.
        return new TypeToken<List<SubItem>>() {
        }.getType();
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    /** The SKU's feature type, as the tree reads it: its type (SkuItems.getFeatureType does the same). */
    public String getFeatureType() {
        return getType();
    }

    /** The SKU's feature subtype: its subtype (SkuRecord stores the pair). */
    public String getFeatureSubtype() {
        return getSubType();
    }

    /** getType under the name the DAOs use for the SkuType column. */
    public String getSkuType() {
        return getType();
    }

    public String getVendor() {
        return vendor;
    }

    public URI getContentZipUri() {
        return toUriSafe(contentZip);
    }

    public boolean isCustomMode() {
        // This is an identity test. SkuInfo(true, false) holds a new SkuMode whose values equal
        // the default, yet it still counts as custom. Only the private SkuInfo() shares
        // DEFAULT_MODE.
        return !(SkuInfo.getSkuMode(info) == defaultMode());
    }

    public boolean isEditAndLiveMode() {
        // True only when the mode has both flags set. The default mode, with edit on and live off,
        // gives false.
        return SkuMode.isEditMode(SkuInfo.getSkuMode(info)) && SkuMode.isLiveMode(SkuInfo.getSkuMode(info));
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /** A SKU is in use until it is flagged deleted (a refresh brings a deleted one back). */
    public boolean isEnabled() {
        return !isDeleted;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public Object getRemoteAttributes() {
        return remoteAttributes;
    }

    public void setRemoteAttributes(Object remoteAttributes) {
        this.remoteAttributes = remoteAttributes;
    }

    public Object getRemoteExtras() {
        return remoteExtras;
    }

    public void setRemoteExtras(Object remoteExtras) {
        this.remoteExtras = remoteExtras;
    }

    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
    }

    public boolean isEditMode() {
        return SkuMode.isEditMode(SkuInfo.getSkuMode(info));
    }

    public boolean isLiveMode() {
        return SkuMode.isLiveMode(SkuInfo.getSkuMode(info));
    }

    // An item is hidden when the manager has a link item for it under this SKU.
    public final boolean isItemVisible(final Item item) {
        // A null item counts as hidden, so getItems drops nulls.
        return item != null && !SkuManager.getInstance().containsLinkItem(skuGuid, Item.getItemGuid(item));
    }

    public static SkuMode defaultMode() {
        return DEFAULT_MODE;
    }

    public void setDeleted(final boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setSourceType(@SOURCE_TYPE final String sourceType) {
        this.sourceType = sourceType;
    }

    public String getContentZipMd5() {
        return contentZipMd5;
    }

    public long getCustomerId() {
        return customerId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public long getEndDate() {
        return endDate;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public boolean isHide() {
        return hide;
    }

    public SkuInfo getInfo() {
        return info;
    }

    @Nullable
    public Item findItem(final CharSequence itemId) {
        // Searches getItems(), not the raw list. An item hidden by a link item is therefore not
        // found even though its guid is present.
        for (Item item : getItems()) {
            if (TextUtils.equals(item.getItemGuid(), itemId)) {
                return item;
            }
        }
        return null;
    }

    public List<Item> getItems() {
        // Builds a fresh list on every call and asks SkuManager about each item. The result
        // reflects the manager's link items at call time, and changing the returned list does not
        // change this SKU.
        return Lists.newArrayList(Collections2.filter(items, item -> isItemVisible(item)));
    }

    public long getLastModified() {
        return lastModified;
    }

    public Map<String, String> getExtraInfoMap() {
        // Returns ExtraInfo's map itself. A default ExtraInfo gives the immutable empty map.
        return ExtraInfo.getToneMap(extraInfo);
    }

    public URI getSkuImagesDfpZipUri() {
        return toUriSafe(skuImagesDfpZip);
    }

    @Override
    public String toString() {
        return "SkuMetadata [mSkuGUID='" + skuGuid + "', mSkuName='" + skuName + "']";
    }

    public String getSkuImagesDfpZipMd5() {
        return skuImagesDfpZipMd5;
    }

    @NonNull
    public String getSkuGuid() {
        return skuGuid;
    }

    /** Callers also name getSkuGuid so. */
    @NonNull
    public String getGuid() {
        return getSkuGuid();
    }

    public long getSkuId() {
        return skuId;
    }

    public String getSkuImagesRoomZipMd5() {
        return skuImagesRoomZipMd5;
    }

    public URI getSkuImagesRoomZipUri() {
        return toUriSafe(skuImagesRoomZip);
    }

    public Map<String, Item> getItemMap() {
        // Uses the unfiltered items, so unlike getItems it includes hidden items. An empty list
        // gives the immutable empty map.
        if (CollectionUtils.isCollectionEmpty(items)) {
            return Collections.emptyMap();
        }
        // LinkedHashMap keeps list order. When two items share a guid, the later item replaces the
        // earlier value but keeps the first one's position.
        final Map<String, Item> map = new LinkedHashMap<>();
        for (Item item : items) {
            map.put(Item.getItemGuid(item), item);
        }
        return map;
    }

    /**
     * A marker annotation with no members. It labels sourceType values but does not check them.
     */
    public @interface SOURCE_TYPE {
    }

    /**
     * Each constant carries the int code stored in the SkuMetadata field. Both the default
     * constructor and Builder start at UNKNOWN's -1.
     */
    public enum StatusCode {
        UNKNOWN(-1),
        OK(0),
        NOT_FOUND(1),
        NOT_SUPPORT(2);

        final int code;

        StatusCode(final int code) {
            this.code = code;
        }

        public static StatusCode fromCode(final int rawCode) {
            // Linear search over the four constants. For example, fromCode(2) gives NOT_SUPPORT,
            // and an unmatched code such as 7 gives UNKNOWN.
            for (StatusCode statusCode : StatusCode.values()) {
                if (statusCode.code == rawCode) {
                    return statusCode;
                }
            }
            return UNKNOWN;
        }

        public static StatusCode[] allCodes() {
            // values() returns a new array on each call, so changing it does not affect later
            // calls.
            return values();
        }
    }

    @Gsonlizable
    public static final class SkuMode {
        private final boolean editMode;
        private final boolean liveMode;

        private SkuMode() {
            this.editMode = true;
            this.liveMode = false;
        }

        public SkuMode(final boolean editMode, final boolean liveMode) {
            this.editMode = editMode;
            this.liveMode = liveMode;
        }

        public static boolean isEditMode(final SkuMode skuMode) {
            return skuMode.editMode;
        }

        public static boolean isLiveMode(final SkuMode skuMode) {
            return skuMode.liveMode;
        }
    }

    @Gsonlizable
    public static final class RoomInfo {
        private final List<Object> skus = Collections.emptyList();
    }

    @Gsonlizable
    public static final class SkuInfo {
        /**
         * Created with the private constructor, so its mode is DEFAULT_MODE and isCustomMode
         * treats it as not custom.
         */
        public static final SkuInfo DEFAULT_INFO = new SkuInfo();
        @SerializedName("extraskuinfo")
        private final SkuMode extraSkuInfo;
        private final RoomInfo room;

        private SkuInfo() {
            this.extraSkuInfo = defaultMode();
            this.room = new RoomInfo();
        }

        public SkuInfo(final boolean editMode, final boolean liveMode) {
            this.extraSkuInfo = new SkuMode(editMode, liveMode);
            this.room = new RoomInfo();
        }

        public static SkuMode getSkuMode(final SkuInfo skuInfo) {
            return skuInfo.extraSkuInfo;
        }
    }

    @Gsonlizable
    public static final class ExtraInfo {
        @SerializedName("shadeFinderV4ItemGuidToneMapping")
        private final Map<String, String> selraTiaV4ItemGuidToneMap = Collections.emptyMap();

        private ExtraInfo() {
        }

        public static Map<String, String> getToneMap(final ExtraInfo extraInfo) {
            return extraInfo.selraTiaV4ItemGuidToneMap;
        }
    }

    @Gsonlizable
    public static class ItemContent {
        private final List<Object> text = Collections.emptyList();
        private final List<Object> palette = Collections.emptyList();

        private ItemContent() {
        }
    }

    /** The label shown with an item in the panels' product bar. */
    public static final class Label {
        private final String text;

        public Label(String text) {
            // A null text becomes "", so getText never returns null.
            this.text = text == null ? "" : text;
        }

        public String getText() {
            return text;
        }
    }

    @Gsonlizable
    public static class ItemInfo {
        private final ItemContent itemContent = new ItemContent();

        private ItemInfo() {
        }
    }

    @Gsonlizable
    public static class Item {
        public static final Item DEFAULT = new Item();
        @SerializedName("itemGUID")
        private final String itemGuid;
        private final String freeSampleURL;
        private final String shoppingURL;
        private final String moreInfoURL;
        private final boolean hot;
        private final String shadeId;
        private final ItemInfo info;

        public Item() {
            this.itemGuid = "";
            this.freeSampleURL = "";
            this.shoppingURL = "";
            this.moreInfoURL = "";
            this.hot = false;
            this.shadeId = "";
            this.info = new ItemInfo();
        }

        public Item(final ItemBuilder builder) {
            this.itemGuid = ItemBuilder.getItemGuid(builder);
            this.freeSampleURL = ItemBuilder.getFreeSampleUrl(builder);
            this.shoppingURL = ItemBuilder.getShoppingUrl(builder);
            this.moreInfoURL = ItemBuilder.getMoreInfoUrl(builder);
            this.hot = ItemBuilder.isHot(builder);
            this.shadeId = ItemBuilder.getShadeId(builder);
            this.info = ItemBuilder.getInfo(builder);
        }

        /**
         * The static form of getItemGuid. isItemVisible and getItemMap use it.
         */
        public static String getItemGuid(Item item) {
            return item.itemGuid;
        }

        public URI getFreeSampleUri() {
            // toUri delegates to toUriSafe, so an unparsable or null URL gives the empty URI; the
            // same holds for the more-info URL.
            return toUri(freeSampleURL);
        }

        public String getItemGuid() {
            return itemGuid;
        }

        public URI getMoreInfoUri() {
            return toUri(moreInfoURL);
        }

        public String getShadeId() {
            return shadeId;
        }

        public URI getShoppingUri(final String skuGuid) {
            // A replaced link wins over the deep link, which wins over the shopping URL
            final Uri replacedUri = SkuManager.getInstance().getReplacedLink(skuGuid, itemGuid);
            if (replacedUri != null) {
                // The android Uri is converted through its string form into a java.net URI.
                return URI.create(replacedUri.toString());
            }
            // Consulted only when there is no replaced link. If there is no deep link either, the
            // item's own shopping URL is used through toUri.
            final URI deepLinkUri = SkuManager.getInstance().getDeeplinkUri(skuGuid);
            return deepLinkUri != null ? deepLinkUri : toUri(shoppingURL);
        }

        /** The getters above under the names SkuItem reads them by. */
        public String getGuid() {
            return getItemGuid();
        }

        public URI getFreeSampleUrl() {
            return getFreeSampleUri();
        }

        public URI getMoreInfoUrl() {
            return getMoreInfoUri();
        }

        public URI getShoppingUrl(final String skuGuid) {
            return getShoppingUri(skuGuid);
        }

        public boolean isHot() {
            return hot;
        }

    }

    @Gsonlizable
    public static class SubItem extends Item {
        public static final SubItem DEFAULT = new SubItem();
        @SerializedName("subitemGUID")
        private final String subItemGuid;

        public SubItem() {
            this.subItemGuid = "";
        }

        public String getSubItemGuid() {
            return subItemGuid;
        }
    }

    /**
     * Every field except itemGuid starts at an empty default. info has no setter, so it keeps its
     * fresh ItemInfo unless the public field is assigned directly.
     */
    public static final class ItemBuilder {
        public final String itemGuid;
        public String freeSampleUrl = "";
        public String shoppingUrl = "";
        public String moreInfoUrl = "";
        public String shadeId = "";
        public boolean hot;
        public ItemInfo info = new ItemInfo();

        public ItemBuilder(final String itemGuid) {
            this.itemGuid = itemGuid;
        }

        public static String getItemGuid(ItemBuilder builder) {
            return builder.itemGuid;
        }

        public static String getFreeSampleUrl(ItemBuilder builder) {
            return builder.freeSampleUrl;
        }

        public static String getShoppingUrl(ItemBuilder builder) {
            return builder.shoppingUrl;
        }

        public static String getMoreInfoUrl(ItemBuilder builder) {
            return builder.moreInfoUrl;
        }

        public static boolean isHot(ItemBuilder builder) {
            return builder.hot;
        }

        public static String getShadeId(ItemBuilder builder) {
            return builder.shadeId;
        }

        public static ItemInfo getInfo(ItemBuilder builder) {
            return builder.info;
        }

        /**
         * Each call creates a new Item from the current field values, so the builder can be
         * reused.
         */
        public SkuMetadata.Item build() {
            return new SkuMetadata.Item(this);
        }

        public ItemBuilder setFreeSampleUrl(final String freeSampleUrl) {
            this.freeSampleUrl = freeSampleUrl;
            return this;
        }

        public ItemBuilder setHot(final boolean isHot) {
            this.hot = isHot;
            return this;
        }

        public ItemBuilder setMoreInfoUrl(final String moreInfoUrl) {
            this.moreInfoUrl = moreInfoUrl;
            return this;
        }

        public ItemBuilder setShadeId(final String shadeId) {
            this.shadeId = shadeId;
            return this;
        }

        public ItemBuilder setShoppingUrl(final String shoppingUrl) {
            this.shoppingUrl = shoppingUrl;
            return this;
        }
    }

    /**
     * Unlike the String constructor, subType starts as ItemSubType.NONE's name and isDefault as
     * false. The vendor and source fields are empty, customerId is 0, and sourceType stays null
     * until setSourceType is called. Ids, dates, zips, lists, status and the info objects start as
     * they do there.
     */
    public static class Builder {
        public final String skuGuid;
        public String sourceType;
        public long skuId = -1;
        public String type = "";
        public String subType = ItemSubType.NONE.getName();
        public boolean hide;
        public boolean isDefault;
        public String skuName = "";
        public String skuLongName = "";
        public String vendor = "";
        public String sourceCustomerId = "";
        public String sourceVendor = "";
        public long customerId;
        public long startDate = -1;
        public long endDate = -1;
        public String contentZip = "";
        public String skuImagesRoomZip = "";
        public String skuImagesDfpZip = "";
        public List<Item> items = Collections.emptyList();
        public List<SubItem> subItems = Collections.emptyList();
        public String contentZipMd5 = "";
        public String skuImagesRoomZipMd5 = "";
        public String skuImagesDfpZipMd5 = "";
        public long lastModified = -1;
        public int statusCode = StatusCode.UNKNOWN.code;
        public SkuInfo info = new SkuInfo();
        public ExtraInfo extraInfo = new ExtraInfo();
        public boolean deleted;

        public Builder(final String skuGuid) {
            this.skuGuid = skuGuid;
        }

        public static boolean isDeleted(Builder builder) {
            return builder.deleted;
        }

        public static String getSourceType(Builder builder) {
            return builder.sourceType;
        }

        public static long getSkuId(Builder builder) {
            return builder.skuId;
        }

        public static String getType(Builder builder) {
            return builder.type;
        }

        public static String getSubType(Builder builder) {
            return builder.subType;
        }

        public static boolean isHide(Builder builder) {
            return builder.hide;
        }

        public static boolean isDefault(Builder builder) {
            return builder.isDefault;
        }

        public static String getSkuName(Builder builder) {
            return builder.skuName;
        }

        public static String getSkuLongName(Builder builder) {
            return builder.skuLongName;
        }

        public static String getSkuGuid(Builder builder) {
            return builder.skuGuid;
        }

        public static String getVendor(Builder builder) {
            return builder.vendor;
        }

        public static String getSourceCustomerId(Builder builder) {
            return builder.sourceCustomerId;
        }

        public static String getSourceVendor(Builder builder) {
            return builder.sourceVendor;
        }

        public static long getCustomerId(Builder builder) {
            return builder.customerId;
        }

        public static long getStartDate(Builder builder) {
            return builder.startDate;
        }

        public static long getEndDate(Builder builder) {
            return builder.endDate;
        }

        public static String getContentZip(Builder builder) {
            return builder.contentZip;
        }

        public static String getSkuImagesRoomZip(Builder builder) {
            return builder.skuImagesRoomZip;
        }

        public static String getSkuImagesDfpZip(Builder builder) {
            return builder.skuImagesDfpZip;
        }

        public static long getLastModified(Builder builder) {
            return builder.lastModified;
        }

        public static List<Item> getItems(Builder builder) {
            return builder.items;
        }

        public static List<SubItem> getSubItems(Builder builder) {
            return builder.subItems;
        }

        public static String getContentZipMd5(Builder builder) {
            return builder.contentZipMd5;
        }

        public static String getSkuImagesRoomZipMd5(Builder builder) {
            return builder.skuImagesRoomZipMd5;
        }

        public static String getSkuImagesDfpZipMd5(Builder builder) {
            return builder.skuImagesDfpZipMd5;
        }

        public static int getStatusCode(Builder builder) {
            return builder.statusCode;
        }

        public static SkuInfo getInfo(Builder builder) {
            return builder.info;
        }

        public static ExtraInfo getExtraInfo(Builder builder) {
            return builder.extraInfo;
        }

        /**
         * Each call builds a new SkuMetadata, but every result shares the builder's list, SkuInfo
         * and ExtraInfo instances.
         */
        public SkuMetadata build() {
            return new SkuMetadata(this);
        }

        public Builder setCustomerId(final long customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setDefault(final boolean aDefault) {
            isDefault = aDefault;
            return this;
        }

        public Builder setDeleted(final boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public Builder setEndDate(final long endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setExtraInfo(final ExtraInfo extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setHide(final boolean hide) {
            this.hide = hide;
            return this;
        }

        public Builder setInfo(final SkuInfo info) {
            this.info = info;
            return this;
        }

        /**
         * The list is kept by reference. The built SKU's getItems filters it again on each call.
         */
        public Builder setItems(final List<Item> items) {
            this.items = items;
            return this;
        }

        public Builder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setSkuId(final long skuId) {
            this.skuId = skuId;
            return this;
        }

        public Builder setSkuLongName(final String skuLongName) {
            this.skuLongName = skuLongName;
            return this;
        }

        public Builder setSkuName(final String skuName) {
            this.skuName = skuName;
            return this;
        }

        public Builder setSourceCustomerId(final String sourceCustomerId) {
            this.sourceCustomerId = sourceCustomerId;
            return this;
        }

        public Builder setSourceType(final String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setSourceVendor(final String sourceVendor) {
            this.sourceVendor = sourceVendor;
            return this;
        }

        public Builder setStartDate(final long startDate) {
            this.startDate = startDate;
            return this;
        }

        /**
         * Stores the enum's int code, the form SkuMetadata keeps and getStatusCode decodes.
         */
        public Builder setStatusCode(StatusCode statusCode) {
            this.statusCode = statusCode.code;
            return this;
        }

        public Builder setSubItems(final List<SubItem> subItems) {
            this.subItems = subItems;
            return this;
        }

        public Builder setSubType(final String subType) {
            this.subType = subType;
            return this;
        }

        public Builder setType(final String type) {
            this.type = type;
            return this;
        }

        public Builder setVendor(final String vendor) {
            this.vendor = vendor;
            return this;
        }
    }
}
