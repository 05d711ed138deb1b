package app.network.response;

/**
 * The app's configuration as the config request answers it; callers read its JSON.
 */
public class ConfigResponse extends BaseResponse {
    public ConfigResponse(String jsonString) {
        super(jsonString);
    }
}
