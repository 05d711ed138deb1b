/*
 * Holds ad configuration as value objects: an AdConfig wraps one AdUnitInfo describing the ad unit
 * and a list of AdBanner entries, and each banner may carry a BannerWeekStartPage and a list of
 * BannerImageSet. Fields other than those of BannerImageSet are private and final and get a
 * default in their declaration or in a no-argument constructor, so a directly built instance
 * reports empty strings, zeros, false and empty lists rather than nulls. Apart from the public
 * fields of BannerImageSet, values are read through getters and no method changes them after
 * construction.
 */
package ad;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
@SuppressWarnings("WeakerAccess")
public final class AdConfig {

    /**
     * Starts as an AdUnitInfo built by its no-argument constructor, so getAdUnit() on a freshly
     * constructed AdConfig returns an object with empty ID and version and zero counts, not null.
     */
    private final AdUnitInfo adUnit = new AdUnitInfo();

    /**
     * Collections.emptyList() is immutable, so a caller that tries to add to the list returned by
     * getBanners() on a default instance gets an UnsupportedOperationException.
     */
    private final List<AdBanner> banners = Collections.emptyList();

    /**
     * @return the AdUnitInfo object
     */
    public AdUnitInfo getAdUnit() {
        return adUnit;
    }

    /**
     * @return a List of AdBanner objects
     */
    public List<AdBanner> getBanners() {
        return banners;
    }

    @Gsonlizable
    public static class AdUnitInfo {

        private final String adUnitID;

        private final int rotationPeriod;

        private final String adUnitVersion;

        private final int maxDisplayCount;

        /**
         * Fills every field with an empty string or zero, so the getters of a directly constructed
         * AdUnitInfo do not return null.
         */
        public AdUnitInfo() {
            adUnitID = "";
            rotationPeriod = 0;
            adUnitVersion = "";
            maxDisplayCount = 0;
        }

        /**
         * @return the ad unit ID
         */
        public String getAdUnitID() {
            return adUnitID;
        }

        /**
         * @return the rotation period
         */
        public int getRotationPeriod() {
            return rotationPeriod;
        }

        /**
         * @return the ad unit version
         */
        public String getAdUnitVersion() {
            return adUnitVersion;
        }

        /**
         * @return the maximum display count
         */
        public int getMaxDisplayCount() {
            return maxDisplayCount;
        }
    }

    @Gsonlizable
    public static final class AdBanner {

        private final String adUnitItemID;

        private final long rotationMS;

        private final long endDate;

        private final String type;

        private final String adImageURL;

        private final long lastModified;

        private final String actionURL;

        private final boolean queen;

        private final int displayLimitation;

        private final String tag;

        private final String minAppVersion;

        private final String maxAppVersion;

        private final BannerWeekStartPage weekStartPage;

        private final String SKUGUID;

        private final String bannerTitle;

        private final String title;

        private final String startColor;

        private final String endColor;

        private final List<BannerImageSet> bannerImageList;

        private final List<String> denyBanner;

        /**
         * Gives each of the banner's fields a non-null default: empty strings, zero times and
         * counts, false for queen, a fresh BannerWeekStartPage and immutable empty lists for the
         * image sets and the deny list.
         */
        public AdBanner() {
            adUnitItemID = "";
            rotationMS = 0L;
            endDate = 0L;
            type = "";
            adImageURL = "";
            lastModified = 0L;
            actionURL = "";
            queen = false;
            displayLimitation = 0;
            tag = "";
            minAppVersion = "";
            maxAppVersion = "";
            weekStartPage = new BannerWeekStartPage();
            SKUGUID = "";
            bannerTitle = "";
            title = "";
            startColor = "";
            endColor = "";
            bannerImageList = Collections.emptyList();
            denyBanner = Collections.emptyList();
        }


        /**
         * @return ad banner ID
         */
        public String getAdUnitItemID() {
            return adUnitItemID;
        }

        /**
         * @return the rotation period (in ms)
         */
        public long getRotationMS() {
            return rotationMS;
        }

        /**
         * @return the banner's end date
         */
        public long getEndDate() {
            return endDate;
        }

        /**
         * @return the content type of the ad
         */
        public String getType() {
            return type;
        }

        /**
         * @return the ad image url
         */
        public String getAdImageURL() {
            return adImageURL;
        }

        /**
         * @return the last modified time
         */
        public long getLastModified() {
            return lastModified;
        }

        /**
         * @return the action url
         */
        public String getActionURL() {
            return actionURL;
        }

        /**
         * @return the display limitation
         */
        public int getDisplayLimitation() {
            return displayLimitation;
        }

        /**
         * @return a string for tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * @return the minimum app version
         */
        public String getMinAppVersion() {
            return minAppVersion;
        }

        /**
         * @return the maximum app version
         */
        public String getMaxAppVersion() {
            return maxAppVersion;
        }

        @Gsonlizable
        public static class BannerWeekStartPage {

            /**
             * The look GUID list defaults to an immutable empty list and buttonText to an empty
             * string; the class exposes neither through a method.
             */
            private final List<String> lookGUID = Collections.emptyList();

            private final String buttonText;

            public BannerWeekStartPage() {
                buttonText = "";
            }
        }

        /**
         * @return the SKU GUID
         */
        public String getSKUGUID() {
            return SKUGUID;
        }

        /**
         * @return the start color
         */
        public String getStartColor() {
            return startColor;
        }

        /**
         * @return the end color
         */
        public String getEndColor() {
            return endColor;
        }

        /**
         * @return a list of BannerImageSet
         */
        public List<BannerImageSet> getBannerImageList() {
            return bannerImageList;
        }

        /**
         * @return the deny banner list
         */
        public List<String> getDenyBanner() {
            return denyBanner;
        }


        /**
         * @return if the banner is a videoBanner
         */
        public boolean isVideoBanner() {
            // Compares case-insensitively against a fixed constant, so "video_banner" and
            // "Video_Banner" count as video banners, while the empty type set by the default
            // constructor, or a null type, gives false.
            return "VIDEO_BANNER".equalsIgnoreCase(type);
        }

        @Gsonlizable
        public static class BannerImageSet {
            /**
             * Public, non-final fields with no constructor, so each starts as null until assigned;
             * the names match the banner_, static_ and video_ keys that BannerImageList in
             * AdUnitContent reads, one per aspect ratio of 16:9, 20:9 and 4:3.
             */
            public String banner_16to9;
            public String banner_20to9;
            public String banner_4to3;
            public String static_16to9;
            public String static_20to9;
            public String static_4to3;
            public String video_16to9;
            public String video_20to9;
            public String video_4to3;
        }

    }
}
