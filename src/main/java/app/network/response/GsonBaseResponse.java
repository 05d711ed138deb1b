/*
 * Base for responses mapped by Gson. It shares one Gson instance with subclasses and turns the
 * textual status into the ResponseStatus enum.
 */
package app.network.response;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.Locale;

@Gsonlizable
public class GsonBaseResponse {
    public static final Gson GSON = new GsonBuilder().create();
    private final static String TAG = "GsonBaseResponse";

    /** Status may not match ResponseStatus exactly, it is converted to ResponseStatus by string matching. */
    private final String status = YMKNetworkAPI.ResponseStatus.OK.name();

    public final YMKNetworkAPI.ResponseStatus getResponseStatus() {
        // A null or empty status maps to ERROR; otherwise the value is upper-cased with Locale.US
        // and looked up by constant name, so "ok" yields OK.
        if (TextUtils.isEmpty(status)) {
            return YMKNetworkAPI.ResponseStatus.ERROR;
        }
        final String upperCase = status.toUpperCase(Locale.US);
        try {
            return YMKNetworkAPI.ResponseStatus.valueOf(upperCase);
        } catch (Throwable err) {
            Log.errorWithThrowable(TAG, "get enum for status: " + status + " error: ", err);
            return YMKNetworkAPI.ResponseStatus.UNKNOWN_STATUS;
        }
    }

}
