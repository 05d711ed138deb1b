/*
 * Parses the categoryList array into MakeupCategory objects and skips any entry whose construction
 * throws. categories is empty when the status is not OK, but stays null when the no-arg
 * constructor is used.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.network.response.GetTreeResponse.MakeupCategory;
import lombok.SneakyThrows;

public class GetCategoryResponse extends BaseResponse {
    public final String TAG = "GetCategoryResponse";
    public List<MakeupCategory> categories;

    public GetCategoryResponse() {
    }

    @SneakyThrows
    public GetCategoryResponse(String strData) {
        super(strData);
        // This is set before the status check, so a response that is not OK still yields an empty,
        // non-null list.
        categories = new ArrayList<>();

        if (status != YMKNetworkAPI.ResponseStatus.OK)
            return;

        // A missing categoryList makes getJSONArray throw JSONException, and @SneakyThrows lets
        // that exception leave the constructor without a throws clause.
        final JSONArray array = json.getJSONArray("categoryList");
        int length = array.length();
        categories = new ArrayList<>(length);
        for (int i = 0; i < length; ++i) {
            try {
                categories.add(new MakeupCategory(array.getJSONObject(i)));
            } catch (Exception e) {
                // opt here does not throw, so logging the entry cannot abort the
                // whole parse.
                Log.debugWithThrowable(TAG, "makeup category json parsing failed: " + array.opt(i), e);
            }
        }
    }

    public List<MakeupCategory> getCategories() {
        return categories;
    }
}
