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
            // optString yields null when status is missing, so the null branch catches a missing
            // key.
            String statusString = json.optString("status", null);
            if (statusString == null) {
                status = YMKNetworkAPI.ResponseStatus.ERROR;
            } else {
                // The status text, upper-cased, must match a ResponseStatus name; otherwise the
                // status is UNKNOWN_STATUS.
                status = parseStatus(statusString);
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

    private static YMKNetworkAPI.ResponseStatus parseStatus(String statusString) {
        try {
            return YMKNetworkAPI.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return YMKNetworkAPI.ResponseStatus.UNKNOWN_STATUS;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
