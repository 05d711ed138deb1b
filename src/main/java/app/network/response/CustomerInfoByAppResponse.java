/*
 * Turns a JSON reply into a set of SkuRecord entries built from its customerList array. The
 * constructor runs the parser only when the base status is OK, so otherwise customers stays empty.
 * The parser is public and static, so it works on any JSONObject with the same shape.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.unit.sku.SkuRecord;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoByAppResponse extends BaseResponse {

    public final Collection<SkuRecord> customers = new HashSet<>();

    public CustomerInfoByAppResponse(String strData) {
        super(strData);
        if (status != YMKNetworkAPI.ResponseStatus.OK)
            return;
        customers.addAll(parseCustomers(json));
    }

    public Collection<SkuRecord> getCustomers() {
        return customers;
    }

    public static Collection<SkuRecord> parseCustomers(JSONObject json) {
        Collection<SkuRecord> collection = new HashSet<>();

        try {
            // A missing customerList, or an entry without customerId, imageURL or lastModified,
            // throws JSONException. The catch logs it and returns the records added before the
            // failure.
            final JSONArray array = json.getJSONArray("customerList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                // The imageURL value is passed to setName.
                SkuRecord record = new SkuRecord.Builder()
                        .setId(jo.getLong("customerId"))
                        .setName(jo.getString("imageURL"))
                        .setModifiedTime(jo.getLong("lastModified"))
                        .build();
                collection.add(record);
            }
        } catch (JSONException e) {
            Log.errorWithThrowable("GetCustomerInfoByAppResponse", "parse exception", e);
        }
        return collection;
    }
}
