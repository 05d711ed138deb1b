/*
 * Parses a "result" array of customer id and icon URL pairs into a set of CustomerInfo. The string
 * constructor fills the set only when the status is OK. The no-arg constructor, which empty()
 * uses, leaves the set empty.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.unit.sku.CustomerInfo;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoResponse extends BaseResponse {

    /**
     * A HashSet, so iteration order does not follow the order of the JSON array.
     */
    public final Collection<CustomerInfo> customers = new HashSet<>();

    public CustomerInfoResponse() {

    }

    public CustomerInfoResponse(String strData) {
        super(strData);
        if (status != YMKNetworkAPI.ResponseStatus.OK)
            return;
        customers.addAll(parseCustomers(json));
    }

    public Collection<CustomerInfo> getCustomers() {
        return customers;
    }

    private static Collection<CustomerInfo> parseCustomers(JSONObject json) {
        Collection<CustomerInfo> collection = new HashSet<>();

        try {
            // If a key is missing partway through, the loop stops, the catch logs the error, and
            // the entries already added are returned.
            final JSONArray array = json.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for a non-object entry, which this catch
                // handles.
                JSONObject jo = array.getJSONObject(i);
                CustomerInfo customerInfo = new CustomerInfo(
                        jo.getString("customerId"),
                        jo.getString("iconURL")
                );
                collection.add(customerInfo);
            }
        } catch (JSONException e) {
            Log.errorWithThrowable("GetCustomerInfoResponse", "parse exception", e);
        }
        return collection;
    }

    /**
     * Returns a new instance built without data, so its customers set is empty.
     */
    public static CustomerInfoResponse empty() {
        return new CustomerInfoResponse();
    }
}
