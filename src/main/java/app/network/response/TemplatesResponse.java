/*
 * Parses a template list reply into TemplateMetadata objects plus the server's totalCount. On a
 * non-OK status, totalCount is -1 and templates stays null.
 */
package app.network.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import app.eventtemplate.TemplateMetadata;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/** Network list template response. */
public class TemplatesResponse extends BaseResponse {
    public int totalCount;
    public List<TemplateMetadata> templates;

    @SneakyThrows
    public TemplatesResponse(String rawResponse) {
        super(rawResponse);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            totalCount = -1;
            return;
        }
        templates = parseTemplates(json);
        // totalCount is read after the templates, so a missing count aborts the constructor even
        // when the list parsed.
        totalCount = json.getInt("totalCount");
    }

    @SneakyThrows
    public static List<TemplateMetadata> parseTemplates(final JSONObject json) {
        // Public and static, it accepts any JSONObject with a templates array. Elements that fail
        // to parse are dropped rather than kept as nulls, so the result can be shorter than the
        // array.
        final JSONArray templateJsonArray = json.getJSONArray("templates");
        final int templateCount = templateJsonArray.length();
        final List<TemplateMetadata> templates = new ArrayList<>(templateCount);
        for (int i = 0; i < templateCount; i++) {
            try {
                templates.add(new TemplateMetadata(templateJsonArray.getJSONObject(i)));
            } catch (Exception ignore) {
            }
        }
        return templates;
    }

    public List<TemplateMetadata> getTemplates() {
        return templates;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
