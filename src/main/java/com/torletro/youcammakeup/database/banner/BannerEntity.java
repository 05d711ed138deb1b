package com.torletro.youcammakeup.database.banner;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ad unit of banners as the server sends it (and the app caches it): the unit's settings and
 * its banners.
 */
public class BannerEntity {

    @SerializedName("adUnit")
    private AdUnit adUnit;

    @SerializedName("banners")
    private List<BannerItem> banners;

    public AdUnit getAdUnit() {
        return adUnit;
    }

    /** The banners of the unit; empty when it has none. */
    public List<BannerItem> getBanners() {
        return banners != null ? banners : Collections.<BannerItem>emptyList();
    }

    public List<BannerItem> getItems() {
        return getBanners();
    }

    /** The settings of an ad unit. */
    public static class AdUnit {
        @SerializedName("adUnitID")
        private String adUnitId;
        /** How long each banner shows before the next, in milliseconds. */
        @SerializedName("rotationPeriod")
        private long rotationPeriod;
        @SerializedName("adUnitVersion")
        private long adUnitVersion;
        @SerializedName("maxDisplayCount")
        private int maxDisplayCount;

        public String getAdUnitId() {
            return adUnitId;
        }

        public long getRotationPeriod() {
            return rotationPeriod;
        }

        public long getAdUnitVersion() {
            return adUnitVersion;
        }

        public int getMaxDisplayCount() {
            return maxDisplayCount;
        }
    }

    /** One banner of a unit. */
    public static class BannerItem {
        @SerializedName("adUnitItemID")
        private String adUnitItemId;
        /** The time the banner stops showing, in milliseconds since the epoch. */
        @SerializedName("endDate")
        private long endDate;
        /** How long the banner shows, in milliseconds. */
        @SerializedName("rotationMS")
        private long rotationMs;
        @SerializedName("adImageURL")
        private String adImageUrl;
        /** Changes whenever the banner changes, so it serves as the banner's version. */
        @SerializedName("lastModified")
        private long lastModified;
        @SerializedName("type")
        private String type;
        @SerializedName("actionURL")
        private String actionUrl;
        @SerializedName("maxAppVersion")
        private String maxAppVersion;
        @SerializedName("minAppVersion")
        private String minAppVersion;
        /** What the device must support to show the banner, separated by ";". */
        @SerializedName("requirements")
        private String requirements;
        /** The product the banner promotes, in the camera and feature rooms. */
        @SerializedName("skuGuid")
        private String skuGuid;
        @SerializedName("weekStarInfo")
        private WeekStarInfo weekStarInfo;

        public String getAdUnitItemId() {
            return adUnitItemId;
        }

        public String getId() {
            return adUnitItemId;
        }

        public long getEndDate() {
            return endDate;
        }

        public long getRotationMs() {
            return rotationMs;
        }

        public String getAdImageUrl() {
            return adImageUrl;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long getVersion() {
            return lastModified;
        }

        public String getType() {
            return type;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public String getMaxAppVersion() {
            return maxAppVersion;
        }

        public String getMinAppVersion() {
            return minAppVersion;
        }

        public String getRequirements() {
            return requirements;
        }

        public String getSkuGuid() {
            return skuGuid != null ? skuGuid : "";
        }

        public WeekStarInfo getWeekStarInfo() {
            return weekStarInfo;
        }

        /** The looks a week star banner opens, and its button text. */
        public static class WeekStarInfo {
            @SerializedName("guids")
            private ArrayList<String> guids;
            @SerializedName("button")
            private String button;

            public ArrayList<String> getGuids() {
                return guids != null ? guids : new ArrayList<String>();
            }

            public String getButton() {
                return button;
            }
        }
    }
}
