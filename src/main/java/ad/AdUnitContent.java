/*
 * Parses an ad unit response from org.json objects into final Java fields: the constructor reads
 * the required "adUnit" object into an AdUnit and turns each element of the required "adUnitItems"
 * array into an AdUnitItem. Each AdUnitItem copies its scalar values with the lenient opt*
 * getters, which fall back to empty strings, zero or false, and builds two optional nested parts,
 * a WeekStartPage and a BannerImageList, leaving either null when its source is absent or not of
 * the expected JSON type. No state is shared between instances and no call order is needed beyond
 * construction.
 */
package ad;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.JsonUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AdUnitContent {
    private static final String TAG = "AdUnitContent";

    /**
     * Both fields are public and final, but the item list is a mutable LinkedList, so a caller
     * holding it can change its contents.
     */
    public final AdUnit adUnit;
    public final List<AdUnitItem> adUnitItems;

    /**
     * Throws JSONException when "adUnit" or "adUnitItems" is missing or of the wrong type, so
     * construction fails as a whole; a failure on a single item, by contrast, is only logged and
     * that item is skipped.
     */
    public AdUnitContent(JSONObject jsonObj) throws JSONException {
        adUnit = new AdUnit(jsonObj.getJSONObject("adUnit"));

        // A LinkedList keeps items in array order; with an empty array it stays empty rather than
        // null.
        adUnitItems = new LinkedList<>();
        JSONArray jsonArray = jsonObj.getJSONArray("adUnitItems");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject itemJsonObj = jsonArray.getJSONObject(i);
                adUnitItems.add(new AdUnitItem(itemJsonObj));
            } catch (JSONException e) {
                Log.wtfWithThrowable(TAG, "jsonObj=" + jsonObj, e);
            }
        }
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public List<AdUnitItem> getAdUnitItems() {
        return adUnitItems;
    }

    public static class AdUnit {
        /*
         * Ad Unit ID
         */
        public final String adUnitID;
        /*
         * Rotation period of Ad Unit items
         */
        public final int rotationPeriod;
        /*
         * Ad Unit version
         */
        public final String adUnitVersion;
        /*
         * Max display count
         */
        public final int maxDisplayCount;

        /**
         * Missing string keys become empty strings and a missing maxDisplayCount becomes 0 through
         * optString and optInt; rotationPeriod goes through JsonUtils.parseInt instead.
         */
        public AdUnit(JSONObject jsonObj) {
            adUnitID = jsonObj.optString("adUnitID");
            rotationPeriod = JsonUtils.parseInt(jsonObj, "rotationPeriod");
            adUnitVersion = jsonObj.optString("adUnitVersion");
            maxDisplayCount = jsonObj.optInt("maxDisplayCount");
        }

        public String getAdUnitID() {
            return adUnitID;
        }
    }

    @SuppressWarnings("NullableProblems")
    @Gsonlizable
    public static final class AdUnitItem {
        /*
         * Ad Unit Item ID
         */
        private final String adUnitItemID;
        /*
         * Weight
         */
        private final int weight;
        /*
         * The end date
         */
        private final long endDate;
        /*
         * The order of this item
         */
        private final int order;
        /*
         * DFP Ad Unit ID
         */
        private final String dfpAdUnitID;
        /*
         * Ad Unit Item title
         */
        private final String dfpTitle;
        /*
         * Ad Unit Item description
         */
        private final String dfpDescription;
        /*
         * The type of this item
         */
        private final String type;
        /*
         * Ad image url.
         */
        private final String adImageURL;
        /*
         * Parameters of the "weekStarPage" object.
         */
        private final WeekStartPage weekStartPage;
        /*
         * Last modified time
         */
        private final long lastModified;
        /*
         * Action URL
         */
        private final String actionURL;
        /*
         * Queen flag
         */
        private final boolean queen;
        /*
         * Display limitation
         */
        private final int displayLimitation;
        /*
         * Tag
         */
        private final String tag;
        /*
         * Minimal app version
         */
        private final String minAppVersion;
        /*
         * Maximal app version
         */
        private final String maxAppVersion;
        /*
         * The source of the ad
         */
        private final String adSource;
        /*
         * Message
         */
        private final String message;
        /*
         * Banner title
         */
        private final String bannerTitle;
        /*
         * could have multiple banner image
         */
        private final BannerImageList bannerImageList;
        /*
         * Duration
         */
        private final int duration;

        private final boolean isPremium;

        private final String topTitle;

        private final String topSubTitle;

        private final String btnText;

        private final String featureName;

        /**
         * Gives every string field an empty default and every number zero, but leaves
         * weekStartPage and bannerImageList null, so callers of getBannerImageList must handle
         * null.
         */
        public AdUnitItem() {
            adUnitItemID = "";
            weight = 0;
            endDate = 0;
            order = 0;
            dfpAdUnitID = "";
            dfpTitle = "";
            dfpDescription = "";
            type = "";
            adImageURL = "";
            weekStartPage = null;
            lastModified = 0;
            actionURL = "";
            queen = false;
            displayLimitation = 0;
            tag = "";
            minAppVersion = "";
            maxAppVersion = "";
            adSource = "";
            message = "";
            bannerTitle = "";
            bannerImageList = null;
            duration = 0;
            isPremium = false;
            topTitle = "";
            topSubTitle = "";
            btnText = "";
            featureName = "";
        }

        @SuppressWarnings("ConstantConditions")
        public AdUnitItem(JSONObject jsonObj) {
            // Reads each key with an opt* getter, so a missing key yields an empty string, 0 or
            // false instead of an exception; several keys differ from the field names, such as
            // "DFPAdUnitID", "title", "description" and "msg".
            adUnitItemID = jsonObj.optString("adUnitItemID");
            weight = JsonUtils.parseInt(jsonObj, "weight");
            endDate = JsonUtils.parseLong(jsonObj, "endDate");
            order = jsonObj.optInt("order");
            dfpAdUnitID = jsonObj.optString("DFPAdUnitID");
            dfpTitle = jsonObj.optString("title");
            dfpDescription = jsonObj.optString("description");
            type = jsonObj.optString("type");
            adImageURL = jsonObj.optString("adImageURL");
            // The nested object is read from the key "weekStarPage"; when that key is absent or
            // not an object, getJSONObject throws, the catch swallows it and the field stays null.
            WeekStartPage aWeekStartPage = null;
            try {
                aWeekStartPage = new WeekStartPage(jsonObj.getJSONObject("weekStarPage"));
            } catch (Throwable ignore) {
            }
            weekStartPage = aWeekStartPage;
            lastModified = jsonObj.optLong("lastModified");
            actionURL = jsonObj.optString("actionURL");
            queen = jsonObj.optBoolean("queen");
            displayLimitation = jsonObj.optInt("displayLimitation");
            tag = jsonObj.optString("tag");
            minAppVersion = jsonObj.optString("minAppVersion");
            maxAppVersion = jsonObj.optString("maxAppVersion");
            adSource = jsonObj.optString("adSource");
            message = jsonObj.optString("msg");
            bannerTitle = jsonObj.optString("bannerTitle");
            // Same pattern for the image list: a missing or non-array "bannerImageList" leaves the
            // field null, while an array that is present produces a BannerImageList whose values
            // may all be empty.
            BannerImageList aBannerImageList = null;
            try {
                aBannerImageList = new BannerImageList(jsonObj.getJSONArray("bannerImageList"));
            } catch (Throwable ignore) {
            }
            bannerImageList = aBannerImageList;
            duration = jsonObj.optInt("duration");
            isPremium = jsonObj.optBoolean("isPremium");
            topTitle = jsonObj.optString("topTitle");
            topSubTitle = jsonObj.optString("topSubTitle");
            btnText = jsonObj.optString("btnText");
            featureName = jsonObj.optString("featureName");
        }

        public String getAdUnitItemID() {
            return adUnitItemID;
        }

        public int getWeight() {
            return weight;
        }

        public long getEndDate() {
            return endDate;
        }

        public int getOrder() {
            return order;
        }

        public String getDfpTitle() {
            return dfpTitle;
        }

        public String getType() {
            return type;
        }

        public String getAdImageURL() {
            return adImageURL;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getActionURL() {
            return actionURL;
        }

        public int getDisplayLimitation() {
            return displayLimitation;
        }

        public String getMinAppVersion() {
            return minAppVersion;
        }

        public String getMessage() {
            return message;
        }

        @Nullable
        public String getBannerTitle() {
            return bannerTitle;
        }

        /**
         * Null when the item was built by the no-argument constructor or when "bannerImageList"
         * was missing or not an array in the JSON.
         */
        @Nullable
        public BannerImageList getBannerImageList() {
            return bannerImageList;
        }

        public int getDuration() {
            return duration;
        }

        public boolean isQueen() {
            return queen;
        }

        public String getTopTitle() {
            return topTitle;
        }

        public String getTopSubTitle() {
            return topSubTitle;
        }

        public String getBtnText() {
            return btnText;
        }

        public String getFeatureName() {
            return featureName;
        }

        public boolean isPremium() {
            return isPremium;
        }

        @SuppressWarnings("unused")
        public static class WeekStartPage {
            public final List<String> lookGUIDs = new LinkedList<>();
            public final String buttonText;

            /**
             * Collects the "lookGUID" strings in array order; if the array is missing or an
             * element cannot be read as a string, the exception is logged and the entries read so
             * far are kept, and buttonText is still read afterwards, defaulting to an empty
             * string.
             */
            public WeekStartPage(JSONObject jsonObj) {
                try {
                    JSONArray array = jsonObj.getJSONArray("lookGUID");
                    for (int j = 0; j < array.length(); j++) {
                        lookGUIDs.add(array.getString(j));
                    }
                } catch (JSONException e) {
                    Log.errorWithThrowable("AdUnitItem", "WeekStartPage", e);
                }
                buttonText = jsonObj.optString("buttonText");
            }
        }

        /**
         * Holds one URL string per media kind and aspect ratio, flattened from an array of small
         * objects; each field is non-null, since a key missing after the merge becomes an empty
         * string.
         */
        public static final class BannerImageList {
            //image
            public final String image;
            //video
            public final String video16to9, video20to9, video4to3;
            //static
            public final String static16to9, static20to9, static4to3;
            //banner
            public final String banner16to9, banner20to9, banner4to3;

            // merges the keys of every object in the array into one object
            public BannerImageList(JSONArray jsonObjImage) {
                // Later elements overwrite earlier ones on a repeated key: for
                // [{"image":"a"},{"image":"c","banner_16to9":"b"}] the merged object holds image
                // "c" and banner_16to9 "b", and every other field ends up empty.
                JSONObject x = new JSONObject();
                try {
                    for (int i = 0; i < jsonObjImage.length(); i++) {
                        @SuppressWarnings("unchecked")
                        final Iterator<String> imageObject_item = jsonObjImage.optJSONObject(i).keys();
                        while (imageObject_item.hasNext()) {
                            final String key = imageObject_item.next();
                            x.put(key, jsonObjImage.optJSONObject(i).get(key));
                        }
                    }
                } catch (Throwable e) {
                    // An element that is not an object makes optJSONObject return null and the
                    // keys() call throw; the catch logs it and stops the loop, so keys merged
                    // before that element are kept and later elements are ignored.
                    Log.errorWithThrowable("AdUnitItem", "parse BannerImageList image exception", e);
                }
                // optString turns keys that no element supplied into empty strings, so an empty
                // array yields an object with all ten fields empty.
                image = x.optString("image");
                banner16to9 = x.optString("banner_16to9");
                banner20to9 = x.optString("banner_20to9");
                banner4to3 = x.optString("banner_4to3");
                static16to9 = x.optString("static_16to9");
                static20to9 = x.optString("static_20to9");
                static4to3 = x.optString("static_4to3");
                video16to9 = x.optString("video_16to9");
                video20to9 = x.optString("video_20to9");
                video4to3 = x.optString("video_4to3");
            }

            public String getImage() {
                return image;
            }

            public String getVideo16to9() {
                return video16to9;
            }

            public String getVideo20to9() {
                return video20to9;
            }

            public String getVideo4to3() {
                return video4to3;
            }

            public String getStatic16to9() {
                return static16to9;
            }

            public String getStatic20to9() {
                return static20to9;
            }

            public String getStatic4to3() {
                return static4to3;
            }

            public String getBanner16to9() {
                return banner16to9;
            }

            public String getBanner20to9() {
                return banner20to9;
            }

            public String getBanner4to3() {
                return banner4to3;
            }
        }
    }
}
