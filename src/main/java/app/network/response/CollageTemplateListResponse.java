/*
 * Gson-mapped model of a collage template list reply, where templates holds one CollageTemplate
 * per server entry. Field names are the JSON keys Gson binds by default, so renaming a field stops
 * it from being filled. Templates keep type, layout and collage kind as raw strings, and the
 * getters turn them into enums on demand. toJson serializes a template back with the GSON instance
 * shared from the base class.
 */
package app.network.response;

import com.torletro.youperfect.database.more.types.CategoryType;
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.CollageType;
import com.pf.common.gson.Gsonlizable;

import java.util.List;
import java.util.Locale;

@Gsonlizable
public class CollageTemplateListResponse extends GsonBaseResponse {
    public List<CollageTemplate> templates;

    @Gsonlizable
    public static class CollageTemplate {
        public long tid;
        public String name;
        public String guid;
        public String thumbnail;
        public long lastModified;
        public String downloadurl;
        public int downloadFileSize;
        public List<String> support_type;
        public String publishdate;
        public List<Object> items;
        public String type;
        public int frameNum;
        public String purchaseId;
        public String promotionEndDate;
        public String expiredDate;
        public TemplateInfo info;
        public boolean isPreDownload;
        public boolean freeTry;
        public String downloadchecksum;
        public String usage_type;
        public String subType;
        public String collagetype;
        public String collagelayout;

        public String toJson() {
            return GSON.toJson(this);
        }

        public CategoryType getCategoryType() {
            // Upper-cases with Locale.US so the lookup does not depend on the device locale; a
            // null type gives null, but an unknown name makes valueOf throw
            // IllegalArgumentException.
            return type != null ? CategoryType.valueOf(type.toUpperCase(Locale.US)) : null;
        }

        public CollageLayoutType getCollageLayoutType() {
            // Matches case-insensitively against each constant's toString, so "portrait" gives
            // PORTRAIT; null or unmatched text falls through to NONE rather than throwing, unlike
            // getCategoryType.
            if (CollageLayoutType.PORTRAIT.toString().equalsIgnoreCase(collagelayout)) {
                return CollageLayoutType.PORTRAIT;
            } else if (CollageLayoutType.LANDSCAPE.toString().equalsIgnoreCase(collagelayout)) {
                return CollageLayoutType.LANDSCAPE;
            } else if (CollageLayoutType.OVERLAY.toString().equalsIgnoreCase(collagelayout)) {
                return CollageLayoutType.OVERLAY;
            } else if (CollageLayoutType.STICKER.toString().equalsIgnoreCase(collagelayout)) {
                return CollageLayoutType.STICKER;
            } else {
                return CollageLayoutType.NONE;
            }
        }

        public CollageType getCollageType() {
            // Same lenient matching as the layout getter: only CLASSIC and MODERN are recognized,
            // and anything else, including null, gives NONE.
            if (CollageType.CLASSIC.toString().equalsIgnoreCase(collagetype)) {
                return CollageType.CLASSIC;
            } else if (CollageType.MODERN.toString().equalsIgnoreCase(collagetype)) {
                return CollageType.MODERN;
            } else {
                return CollageType.NONE;
            }
        }
    }

    @Gsonlizable
    public static class TemplateInfo {
        public int version;
        public int source_amount;
    }
}
