/*
 * Builds a list of makeup item metadata from a server response. The parsed items are appended
 * after an optional list of already-loaded items, so pages can accumulate. A non-OK status leaves
 * items null and totalCount 0. A missing itemList array is rethrown unchecked.
 */
package app.network.response;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeupItemsResponse extends BaseResponse {
    public List<MakeupItemMetadata> items;
    public int totalCount;

    public MakeupItemsResponse() {
    }

    public MakeupItemsResponse(String jsonString) {
        this(jsonString, null);
    }

    public MakeupItemsResponse(String jsonString, List<MakeupItemMetadata> exists) {
        super(jsonString);
        // itemSize is 0 when exists is null, so null is never passed to addAll.
        parseItems(exists, (exists != null)? exists.size(): 0);
    }

    public List<MakeupItemMetadata> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public final void parseItems(List<MakeupItemMetadata> exists, int itemSize) {
        try {
            if (status != YMKNetworkAPI.ResponseStatus.OK) {
                this.items = null;
                this.totalCount = 0;
                return;
            }

            JSONArray itemList = json.getJSONArray("itemList");
            // Presizes the list for the existing items plus the new ones. For example, 10 existing
            // and 20 received gives a capacity of 30.
            int listSize = itemList.length() + itemSize;
            items = new ArrayList<>(listSize);
            if (itemSize != 0) {
                items.addAll(exists);
            }

            JSONObject jsonObj;
            for (int index = 0; index < itemList.length(); ++index) {
                try {
                    jsonObj = (JSONObject)itemList.get(index);
                    MakeupItemMetadata metadata = new MakeupItemMetadata(jsonObj);
                    this.items.add(metadata);
                } catch (ParseException e) {
                    this.items.add(null);
                    e.printStackTrace();
                }
            }

            // When totalCount is absent, the field keeps its default of 0.
            if (json.has("totalCount")) {
                this.totalCount = json.getInt("totalCount");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
