package app.network.response;

import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.pf.common.android.PackageUtils;

import org.json.JSONObject;

/**
 * The server's init response: the domains to use, the country and ad settings, the offered upgrade, the FAQ
 * addresses and the analytics switch. A part the response lacks reads as null, "" or 0.
 */
public class UpgradeData extends BaseResponse {

    /** The upgrade the server offers; the dialog's texts fall back to the app's own when empty. */
    public static class UpgradeInfo {
        public final String version;
        public final String title;
        public final String buildHint;
        public final String buttonText;
        public final boolean force;

        public UpgradeInfo(JSONObject json) {
            version = json.optString("version");
            title = json.optString("title");
            buildHint = json.optString("buildHint");
            buttonText = json.optString("buttonText");
            force = json.optBoolean("force");
        }

        /** True when the offered version is named and is not the one running. */
        public boolean isValid() {
            return !version.isEmpty() && !version.equals(PackageUtils.getVersionName(PackageUtils.getOwnPackageName(), ""));
        }
    }

    public static class FaqUrls {
        public final String url;
        public final String alternativeUrl;

        public FaqUrls(JSONObject json) {
            url = json.optString("url");
            alternativeUrl = json.optString("alternativeUrl");
        }
    }

    public static class CmInfo {
        /** UTC "yyyy/MM/dd HH:mm:ss". */
        public final String sunsetTime;

        public CmInfo(JSONObject json) {
            sunsetTime = json.optString("sunsetTime", null);
        }
    }

    public UpgradeData(String jsonString) {
        super(jsonString);
    }

    private JSONObject part(String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    private String text(String key) {
        return json == null ? "" : json.optString(key);
    }

    public String getProductionDomain() {
        return text("productionDomain");
    }

    public String getTestServerDomain() {
        return text("testServerDomain");
    }

    /** The test server's domain under the name the IAP web page sends it ("testbeddomain"). */
    public String getTestbedDomain() {
        return getTestServerDomain();
    }

    public String getAdDomain() {
        return text("adDomain");
    }

    public String getAdTestbedDomain() {
        return text("adTestbedDomain");
    }

    public String getFeedbackDomain() {
        return text("feedbackDomain");
    }

    public String getFeedbackTestbedDomain() {
        return text("feedbackTestbedDomain");
    }

    public String getAmazonCdnDomain() {
        return text("amazonCdnDomain");
    }

    /** Whether the server takes feedback mails; false when the init response lacks the key. */
    public boolean getSendFeedback() {
        return json != null && json.optBoolean("sendFeedback");
    }

    /** The IAP settings as the server sent them, kept as text for the IAP cache. */
    public String getIapCacheResponse() {
        Object value = json == null ? null : json.opt("iapCacheResponse");
        return value == null ? "" : value.toString();
    }

    public String getCountryCode() {
        return text("countryCode");
    }

    public int getAdHours() {
        return json == null ? 0 : json.optInt("adHours");
    }

    public String getLatestVersion() {
        return text("latestVersion");
    }

    public UpgradeInfo getUpgradeInfo() {
        JSONObject part = part("upgradeInfo");
        return part == null ? null : new UpgradeInfo(part);
    }

    public FaqUrls getFaqUrls() {
        JSONObject part = part("faqUrls");
        return new FaqUrls(part == null ? new JSONObject() : part);
    }

    public CmInfo getCmInfo() {
        JSONObject part = part("cmInfo");
        return part == null ? null : new CmInfo(part);
    }

    /** A server address that the init response may give for one service. */
    public static class DomainUrl {
        public final String url;

        public DomainUrl(String url) {
            this.url = url;
        }
    }

    /** The addresses of single services that the init response names. */
    public static class Urls {
        /** The shared look's info address: no such part is told, so empty (as without a cached domain). */
        public String getShareInfo() {
            return "";
        }
    }

    public Urls getUrls() {
        return new Urls();
    }

    /** The beard server's address: no such part of the init response is told, so none (BeardRequest then uses its default). */
    public DomainUrl getBeardDomain() {
        return null;
    }

    public CLFlurryAgentHelper.AnalyticsConfig getAnalyticsConfig() {
        return CLFlurryAgentHelper.AnalyticsConfig.fromJson(part("analyticsConfig"));
    }
}
