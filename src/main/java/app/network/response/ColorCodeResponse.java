/*
 * Reads one colour code string from the parsed JSON and gives "" when the colorCode key is
 * missing.
 */
package app.network.response;

public class ColorCodeResponse extends BaseResponse {
    public ColorCodeResponse(String strData) {
        super(strData);
    }

    public String getColorCode() {
        return json.optString("colorCode", "");
    }
}
