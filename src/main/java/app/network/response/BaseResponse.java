package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    public final String rawResponse;
    public final JSONObject json;
    public final YMKNetworkAPI.ResponseStatus status;

    /**
     * Empty response treated as OK with no JSON; subclasses then must not read json.
     */
    public BaseResponse() {
        rawResponse = null;
        json = null;
        status = YMKNetworkAPI.ResponseStatus.OK;
    }

    public BaseResponse(String jsonString) {
        try {
            rawResponse = jsonString;
            json = new JSONObject(jsonString);
            // getString throws when status is missing, so the null branch does not catch a missing
            // key.
            String statusString = json.getString("status");
            if (statusString == null) {
                status = YMKNetworkAPI.ResponseStatus.ERROR;
            } else {
                // The status text, upper-cased, must match a ResponseStatus name or valueOf throws
                // IllegalArgumentException.
                status = YMKNetworkAPI.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public YMKNetworkAPI.ResponseStatus getStatus() {
        return this.status;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
