/*
 * Builds a collection of notices from a server response. The parsed notices are appended after an
 * optional existing collection. A non-OK status leaves notices null and totalCount -1, which
 * differs from the 0 that MakeupItemsResponse uses. Notices that fail to parse are logged and
 * dropped, not kept as placeholders.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;

import notice.NoticeMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesResponse extends BaseResponse {
    public static final String TAG = "a1";

    public Collection<NoticeMetadata> notices;
    public long totalCount;

    public NoticesResponse() {
    }

    public NoticesResponse(String jsonString) {
        this(jsonString, null);
    }

    public NoticesResponse(String jsonString, Collection<NoticeMetadata> exists) {
        super(jsonString);
        // itemSize is 0 when exists is null, which keeps the null collection away from addAll.
        parseNotices(exists, (exists != null)? exists.size(): 0);
    }

    public Collection<NoticeMetadata> getNotices() {
        return notices;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public final void parseNotices(Collection<NoticeMetadata> exists, int itemSize) {
        try {
            if (status != YMKNetworkAPI.ResponseStatus.OK) {
                notices = null;
                totalCount = -1;
                return;
            }

            JSONArray noticesArray = json.getJSONArray("notices");
            notices = new ArrayList<>();

            if (itemSize != 0) {
                notices.addAll(exists);
            }

            for (int index = 0; index < noticesArray.length(); ++index) {
                JSONObject jsonObj;
                try {
                    jsonObj = (JSONObject) noticesArray.get(index);
                    NoticeMetadata noticeObj = new NoticeMetadata(jsonObj);
                    notices.add(noticeObj);
                } catch (Exception e) {
                    Log.debugWithThrowable(TAG, "parse notice metadata exception", e);
                }
            }

            // totalCount is required here. A missing key throws and is rethrown unchecked, even
            // though notices has already been filled. The value is read as an int and widened to
            // long.
            totalCount = json.getInt("totalCount");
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
