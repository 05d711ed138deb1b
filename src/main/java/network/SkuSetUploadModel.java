package network;

import java.util.List;

/**
 * The body of the SKU-set upload (the camera hair panel's custom set): the set, its items and its
 * patterns, serialised with Gson.
 */
public final class SkuSetUploadModel {
    private SkuSetUploadModel() {
    }

    /** One item of the set: its item type and GUID. */
    public static final class SkuItem {
        public final String type;
        public final String itemGuid;

        public SkuItem(String type, String itemGuid) {
            this.type = type;
            this.itemGuid = itemGuid;
        }
    }

    /** One pattern of the set: its GUID, thumbnail, ombre range and line offset, and its place. */
    public static final class PatternItem {
        public final String patternGuid;
        public final String thumbnail;
        public final float ombreRange;
        public final float ombreLineOffset;
        public final int order;

        public PatternItem(String patternGuid, String thumbnail, float ombreRange, float ombreLineOffset, int order) {
            this.patternGuid = patternGuid;
            this.thumbnail = thumbnail;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
            this.order = order;
        }
    }

    /** The whole set as it is uploaded. */
    public static final class Payload {
        public final String skuSetId;
        public final String skuGuid;
        public final String name;
        public final String thumbnail;
        public final String shoppingUrl;
        public final String type;
        public final long startDate;
        public final long endDate;
        public final String vendor;
        public final List<SkuItem> items;
        public final List<PatternItem> patterns;

        public Payload(String skuSetId, String skuGuid, String name, String thumbnail, String shoppingUrl,
                String type, long startDate, long endDate, String vendor, List<SkuItem> items,
                List<PatternItem> patterns) {
            this.skuSetId = skuSetId;
            this.skuGuid = skuGuid;
            this.name = name;
            this.thumbnail = thumbnail;
            this.shoppingUrl = shoppingUrl;
            this.type = type;
            this.startDate = startDate;
            this.endDate = endDate;
            this.vendor = vendor;
            this.items = items;
            this.patterns = patterns;
        }
    }
}
