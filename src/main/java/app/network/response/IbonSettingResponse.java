/*
 * Parses an ibon settings reply. On an OK status, parse reads the collage name list and the two
 * HTML URLs from the result object. On any other status all three fields stay null.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class IbonSettingResponse extends BaseResponse {

    /** collage list */
    public List<String> collages;
    /** ibon html pack url */
    public String htmlPackURL = null;
    /** ibon html url */
    public String htmlURL;

    public IbonSettingResponse(String rawResponse) {
        super(rawResponse);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            htmlPackURL = null;
            return;
        }
        this.parse();
    }

    /**
     * Get collage list
     * @return collage list
     */
    public List<String> getCollages() {
        return this.collages;
    }

    /**
     * Get ibon html pack url
     * @return htmlPackURL, or null if occur error
     */
    public String getHtmlPackUrl() {
        return this.htmlPackURL;
    }

    public String getHtmlUrl() {
        return this.htmlURL;
    }

    @SneakyThrows
    public final void parse() {
        // result and collages are required; if either is missing, a JSONException escapes through
        // @SneakyThrows and aborts construction.
        JSONObject resultJSON = this.json.getJSONObject("result");
        JSONArray collageJSON = resultJSON.getJSONArray("collages");
        try {
            // A failure converting the collage array is only logged, leaving collages null while
            // the URLs are still read.
            this.collages = Model.toList(String.class, collageJSON);
        } catch (Exception e) {
            Log.debugWithThrowable("GetIbonSettingResponse", "parse ibon setting exception", e);
        }

        // getString throws when a URL key is absent, so both URLs are mandatory even though a bad
        // collage list is tolerated.
        this.htmlPackURL = resultJSON.getString("htmlPackURL");
        this.htmlURL = resultJSON.getString("htmlURL");
    }
}
