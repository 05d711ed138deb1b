/*
 * Parses a templates array into TemplateMetadata objects and silently drops any entry whose
 * construction throws. templates stays an immutable empty list when the status is not OK.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.eventtemplate.TemplateMetadata;
import lombok.SneakyThrows;

public final class TemplateListResponse extends BaseResponse {
    public List<TemplateMetadata> templates = Collections.emptyList();

    public TemplateListResponse(String strData) {
        super(strData);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }
        templates = parseTemplates(json);
    }

    @SneakyThrows
    private static List<TemplateMetadata> parseTemplates(JSONObject json) {
        // A missing templates key throws JSONException, and @SneakyThrows passes it out of the
        // constructor unchecked.
        final JSONArray array = json.getJSONArray("templates");
        int length = array.length();
        final List<TemplateMetadata> ret = new ArrayList<>(length);

        // The list is presized to the array length but can end up shorter when entries are
        // skipped.
        for (int i = 0; i < length; i++) {
            try {
                ret.add(new TemplateMetadata(array.getJSONObject(i)));
            } catch (Exception e) {
                // Just ignore current template.
            }
        }

        return ret;
    }

    public List<TemplateMetadata> getTemplates() {
        return templates;
    }

}
