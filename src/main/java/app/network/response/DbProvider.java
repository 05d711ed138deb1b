package app.network.response;

import com.torletro.youcammakeup.database.ymk.makeup.MKCategoryV2Status;
import com.torletro.youcammakeup.database.ymk.sku.SkuTypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import beauty.ChannelTimestamp;
import notification.NotificationStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's status response: the last-modified times of each kind of content, which the caches compare with
 * their saved times to decide what to fetch again. A part the response lacks reads as null (objects) or 0 (times).
 */
public class DbProvider extends BaseResponse {

    /** A part of the status that carries only its last-modified time. */
    public static class LastModifiedInfo {
        public final long lastModified;

        public LastModifiedInfo(JSONObject json) {
            lastModified = parseTime(json, "lastModified");
        }

        public long getLastModified() {
            return lastModified;
        }
    }

    public static class ItemStatus extends LastModifiedInfo {
        public ItemStatus(JSONObject json) {
            super(json);
        }
    }

    public static class MetaInfo extends LastModifiedInfo {
        public MetaInfo(JSONObject json) {
            super(json);
        }
    }

    public static class NoticeStatus extends LastModifiedInfo {
        public NoticeStatus(JSONObject json) {
            super(json);
        }
    }

    public DbProvider(String jsonString) {
        super(jsonString);
    }

    /** Numbers come as JSON strings or numbers; a missing or unreadable one is 0. */
    static long parseTime(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        try {
            return Long.parseLong(json.optString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static List<SkuTypeInfo> parseStatuses(JSONArray array) {
        List<SkuTypeInfo> statuses = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); ++i) {
            statuses.add(new SkuTypeInfo(array.optJSONObject(i)));
        }
        return statuses;
    }

    public MKCategoryV2Status getCategoryStatus() {
        JSONObject part = json == null ? null : json.optJSONObject("categoryStatus");
        try {
            return part == null ? null : new MKCategoryV2Status(part);
        } catch (Exception e) {
            return null;
        }
    }

    public ItemStatus getItemStatus() {
        JSONObject part = json == null ? null : json.optJSONObject("itemStatus");
        return part == null ? null : new ItemStatus(part);
    }

    public MetaInfo getMeta() {
        JSONObject part = json == null ? null : json.optJSONObject("meta");
        return part == null ? null : new MetaInfo(part);
    }

    public NoticeStatus getNoticeStatus() {
        JSONObject part = json == null ? null : json.optJSONObject("noticeStatus");
        return part == null ? null : new NoticeStatus(part);
    }

    public long getBeautyTipLastModified() {
        return parseTime(json, "beautyTipLastModified");
    }

    public long getExtraLastModified() {
        return parseTime(json, "extraLastModified");
    }

    /** The beauty category list's last-modified time. */
    public long getLastModifiedTime() {
        return parseTime(json, "beautyCategoryLastModified");
    }

    /** The brand SKU status's last-modified time. */
    public long getModifiedDate() {
        return parseTime(json, "brandSkuLastModified");
    }

    /** The server database's time, which the SKU set queries hand on. */
    public long getTimestamp() {
        return parseTime(json, "timestamp");
    }

    public long getTime() {
        return getTimestamp();
    }

    public Collection<NotificationStatus> getNotificationStatuses() {
        JSONArray array = json == null ? null : json.optJSONArray("notificationStatus");
        if (array == null) {
            return null;
        }
        List<NotificationStatus> statuses = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                statuses.add(new NotificationStatus(parseTime(item, "id"), parseTime(item, "lastModified")));
            }
        }
        return statuses;
    }

    public Collection<ChannelTimestamp> getChannelTimestamps() {
        JSONArray array = json == null ? null : json.optJSONArray("channelTimestamps");
        if (array == null) {
            return null;
        }
        List<ChannelTimestamp> timestamps = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                timestamps.add(new ChannelTimestamp(parseTime(item, "channelId"), parseTime(item, "timestamp")));
            }
        }
        return timestamps;
    }

    /** The SKU type statuses as the server sent them (null when absent). */
    public JSONArray getStatusArray() {
        return json == null ? null : json.optJSONArray("skuStatus");
    }

    /** The SKU type statuses, or null when the response has none. */
    public List<SkuTypeInfo> getStatuses() {
        JSONArray array = getStatusArray();
        return array == null ? null : parseStatuses(array);
    }
}
