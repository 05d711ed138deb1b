/*
 * Models a reply whose result array wraps each look in a LookEntry envelope that carries guid,
 * type, expiry and modified time. getLooks removes the envelopes and returns only the Look
 * payloads, in array order. Each Look holds SKU item references and supported patterns, and each
 * pattern holds colour references and ombre settings. SerializedName maps the snake_case JSON keys
 * onto camelCase fields. The no-arg constructors set defaults, and the getters for nested lists
 * return read-only views.
 */
package app.network.response;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class LookListResponse extends GsonBaseResponse {

    /**
     * An immutable empty list by default, so getLooks returns an empty list when the reply has no
     * result.
     */
    private final List<LookEntry> result = Collections.emptyList();

    public List<Look> getLooks() {
        // Builds a new list on every call, so callers can change it without affecting result.
        final List<Look> ret = new ArrayList<>();
        for (final LookEntry lookEntry : result) {
            ret.add(lookEntry.payload);
        }
        return ret;
    }

    @Gsonlizable
    public static final class LookEntry {
        public final String guid;
        public final String type;
        /**
         * Defaults to null rather than to an empty Look; getLooks copies that null into its output
         * list.
         */
        public final Look payload;
        public final String expiredDate;
        /**
         * Both the entry and its Look have a lastModified; getLooks keeps only the Look's value.
         */
        public final long lastModified;

        public LookEntry() {
            guid = "";
            type = "";
            payload = null;
            expiredDate = "";
            lastModified = 0L;
        }
    }

    @Gsonlizable
    public static final class Look {

        @SerializedName("skuset_id")
        public final String skuSetId;
        public final String type;
        public final String name;
        public final String thumbnail;
        @SerializedName("shopping_url")
        public final String shoppingUrl;
        public final String vendor;
        @SerializedName("customer_id")
        public final String customerId;
        @SerializedName("makeup_version")
        public final int makeupVersion;
        public final long lastModified;
        private final List<LookItem> items;
        @SerializedName("supported_patterns")
        private final List<LookPattern> supportedPatterns;

        /**
         * With these empty defaults, a look without items or supported_patterns still returns
         * empty lists from its getters.
         */
        public Look() {
            skuSetId = "";
            type = "";
            name = "";
            thumbnail = "";
            shoppingUrl = "";
            vendor = "";
            customerId = "";
            makeupVersion = 0;
            lastModified = 0L;
            items = Collections.emptyList();
            supportedPatterns = Collections.emptyList();
        }

        /**
         * Both lists are stored as given, without copying, so later changes to them show through
         * getItems and getSupportedPatterns.
         */
        public Look(String skuSetId, String type, String name, String thumbnail, String shoppingUrl,
                    String vendor, String customerId, int makeupVersion, long lastModified,
                    List<LookItem> items, List<LookPattern> supportedPatterns) {
            this.skuSetId = skuSetId;
            this.type = type;
            this.name = name;
            this.thumbnail = thumbnail;
            this.shoppingUrl = shoppingUrl;
            this.vendor = vendor;
            this.customerId = customerId;
            this.makeupVersion = makeupVersion;
            this.lastModified = lastModified;
            this.items = items;
            this.supportedPatterns = supportedPatterns;
        }


        /**
         * A read-only view that still reflects changes made to the underlying list.
         */
        public List<LookItem> getItems() {
            return Collections.unmodifiableList(items);
        }

        public List<LookPattern> getSupportedPatterns() {
            return Collections.unmodifiableList(supportedPatterns);
        }
    }

    @Gsonlizable
    public static final class LookItem {

        @SerializedName("sku_guid")
        public final String skuGuid;

        @SerializedName("item_guid")
        public final String itemGuid;

        public LookItem() {
            skuGuid = "";
            itemGuid = "";
        }

        public LookItem(String skuGuid, String itemGuid) {
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
        }
    }

    @Gsonlizable
    public static final class LookPattern {
        @SerializedName("pattern_guid")
        public final String patternGuid;

        public final String thumbnail;

        @SerializedName("color_references")
        private final List<SkuSetSupportedPattern.ColorReference> colorReferences;

        @SerializedName("ombre_range")
        public final float ombreRange;

        @SerializedName("ombre_line_offset")
        public final float ombreLineOffset;

        public LookPattern() {
            patternGuid = "";
            thumbnail = "";
            colorReferences = Collections.emptyList();
            // These values remain when the JSON has no ombre_range or ombre_line_offset.
            ombreRange = 0.4F;
            ombreLineOffset = 0.0F;
        }

        /**
         * The parameter order differs from the field order: colorReferences comes last.
         */
        public LookPattern(String patternGuid, String thumbnail, float ombreRange, float ombreLineOffset, List<SkuSetSupportedPattern.ColorReference> colorReferences) {
            this.patternGuid = patternGuid;
            this.thumbnail = thumbnail;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
            this.colorReferences = colorReferences;
        }

        public List<SkuSetSupportedPattern.ColorReference> getColorReferences() {
            return Collections.unmodifiableList(colorReferences);
        }
    }
}
