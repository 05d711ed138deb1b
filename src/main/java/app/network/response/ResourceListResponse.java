/*
 * Turns an items array into ResourceItem records with name, URL, modified time, file size and MD5.
 * The records are kept both as an ordered list and as a map keyed by name. A status that is not OK
 * yields an empty list and map. getFileSize, getMd5 and getUrl look items up in the map and return
 * 0 or "" when the map is empty or the name is absent.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.CollectionUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceListResponse extends BaseResponse {

    public List<ResourceItem> items;
    public Map<String, ResourceItem> itemsByName;

    public ResourceListResponse(String strData) {
        super(strData);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            items = new ArrayList<>(0);
            itemsByName = new HashMap<>();
        } else {
            JSONArray arrItems = json.optJSONArray("items");
            // When the status is OK but there is no items array, items and itemsByName both stay
            // null.
            if (arrItems != null) {
                items = new ArrayList<>(arrItems.length());
                itemsByName = new HashMap<>();
                for (int i = 0; i < arrItems.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, so such entries
                    // are skipped rather than failing the parse.
                    JSONObject item = arrItems.optJSONObject(i);
                    if (item != null) {
                        ResourceItem resItem = new ResourceItem();
                        resItem.name = item.optString("name");
                        String url = item.optString("url");
                        if (url != null) {
                            // URI.create throws IllegalArgumentException for a malformed URL
                            // string, and nothing here catches it.
                            resItem.url = URI.create(url);
                        } else {
                            resItem.url = null;
                        }
                        // optLong and optInt return 0 for missing keys; the size comes from the
                        // urlFileSize key.
                        resItem.lastModified = item.optLong("lastModified");
                        resItem.fileSize = item.optInt("urlFileSize");
                        resItem.md5 = item.optString("md5");

                        items.add(resItem);
                        // If two entries share a name, the list keeps both, but the map keeps only
                        // the later one.
                        itemsByName.put(resItem.name, resItem);
                    }
                }
            }
        }
    }

    public static class ResourceItem {
        public String name;
        public URI url;
        public long lastModified;
        public int fileSize;
        public String md5;
    }

    public List<ResourceItem> getItems() {
        return items;
    }

    public int getFileSize(String resourceName) {
        if (!CollectionUtils.isMapEmpty(itemsByName)) {
            ResourceItem item = itemsByName.get(resourceName);
            return (item == null ? 0 : item.fileSize);
        }
        return 0;
    }

    public String getMd5(String resourceName) {
        if (!CollectionUtils.isMapEmpty(itemsByName)) {
            ResourceItem item = itemsByName.get(resourceName);
            return (item == null ? "" : item.md5);
        }
        return "";
    }

    public String getUrl(String resourceName) {
        if (!CollectionUtils.isMapEmpty(itemsByName)) {
            ResourceItem item = itemsByName.get(resourceName);
            return (item == null ? "" : item.url.toString());
        }
        return "";
    }
}
