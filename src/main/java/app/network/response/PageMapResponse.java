/*
 * Parses a response's page list into a map keyed by page id, and looks pages up by id. A non-OK
 * status gives an empty map. A missing or non-array "pages" leaves pages null. PageLookup offers
 * the same lookup over any map, including the map of an existing response. PageInfo reads each
 * page's id, URL and zip URL with defaults.
 */
package app.network.response;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageMapResponse extends BaseResponse {
    public Map<String, PageInfo> pages;

    public PageMapResponse(String jsonString) {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            pages = Collections.emptyMap();
            return;
        }

        JSONArray pagesArray = this.json.optJSONArray("pages");
        if (pagesArray != null) {
            pages = new HashMap<>(pagesArray.length());
            for (int index = 0; index < pagesArray.length(); ++index) {
                // Entries that are not JSON objects give null and are skipped.
                JSONObject pageJson = pagesArray.optJSONObject(index);

                if (pageJson != null) {
                    PageInfo pageInfo = new PageInfo(pageJson);
                    // A page without an id is keyed by "", although its PageInfo.id falls back to
                    // "0". A duplicate id overwrites the earlier page.
                    pages.put(pageJson.optString("id"), pageInfo);
                }
            }
        }
    }

    public static Map extractPages(PageMapResponse response) {
        return response.pages;
    }

    public PageInfo getPage(String id) {
        // An unknown id returns PageInfo.EMPTY, so callers get a default page instead of null.
        if (!pages.containsKey(id)) {
            return PageInfo.EMPTY;
        } else {
            return pages.get(id);
        }
    }

    public static final class PageLookup {
        public final Map<String, PageInfo> pages;

        public PageLookup(@NonNull Map<String, PageInfo> pages) {
            // A null map throws NullPointerException here, so fromResponse fails for a response
            // whose pages field is null.
            this.pages = Objects.requireNonNull(pages);
        }

        public static PageLookup of(@NonNull Map<String, PageInfo> pages) {
            return new PageLookup(pages);
        }

        public static PageLookup fromResponse(@NonNull PageMapResponse response) {
            return new PageLookup(PageMapResponse.extractPages(response));
        }

        public PageInfo getPage(String id) {
            if (!pages.containsKey(id)) {
                return PageInfo.EMPTY;
            } else {
                return pages.get(id);
            }
        }
    }

    public static class PageInfo {
        public static final PageInfo EMPTY = new PageInfo(new JSONObject());

        @SuppressWarnings("unused") public final JSONObject json;
        public final String id;
        public final URI pageUrl;
        public final String pageZipUrl;

        public PageInfo(JSONObject json) {
            this.json = json;
            this.id = json.optString("id", "0");
            // URI.create throws IllegalArgumentException for a malformed pageURL, and that
            // exception propagates out of the PageMapResponse constructor.
            this.pageUrl = URI.create(json.optString("pageURL", "http://none"));
            this.pageZipUrl = json.optString("pageZipURL");
        }
    }
}
