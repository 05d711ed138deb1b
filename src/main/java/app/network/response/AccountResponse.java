package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account state the event request answers: the customer ids of the account ("customerIds"),
 * kept with the JSON it came in, which the luxury status cache stores.
 */
public class AccountResponse extends BaseResponse {
    private final List<Long> customerIds = new ArrayList<>();

    public AccountResponse(String jsonString) {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }
        JSONArray ids = json.optJSONArray("customerIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            customerIds.add(ids.optLong(i));
        }
    }

    public List<Long> getCustomerIds() {
        return customerIds;
    }

    public JSONObject getJsonObject() {
        return json;
    }
}
