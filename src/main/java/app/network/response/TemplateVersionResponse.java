package app.network.response;

/**
 * The server's answer to a template version check; callers read its JSON.
 */
public class TemplateVersionResponse extends BaseResponse {
    public TemplateVersionResponse(String jsonString) {
        super(jsonString);
    }
}
