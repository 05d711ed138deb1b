/*
 * Reads server domains from string resources once, when the class loads, and supplies the network
 * task that turns HTTP responses into reported errors. DomainTask.process stores each response in
 * lastResult. It then uses the response code and the two flags to decide whether to report an
 * error, before handing the response to the base task. onErrorCode later reads that stored
 * response to log the failure and report it through reportHttpFailure. EnvList builds selectable
 * environment names and short codes from the domain fields, and saveConnectionHistory writes the
 * shared NetTask response cache to a CSV file.
 */
package app.domain;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.net.Uri;

import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.DateUtils2;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;

import app.ui.AdLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.context.PfCommon;
import analytics.AppPaths;
import analytics.EventHelper2;
import app.resources3.AppPrefs;
import app.activity.DebugFlags;

@FieldsAreNullableByDefault
public class BcDomains {

    public final static String initDomain;
    /**
     * Comma-separated entries from the bc_init_domain_fallback resource, or an empty list when
     * reading or splitting fails.
     */
    public final static ArrayList<String> fallbackDomains;

    public final static String chinaDomain;
    public final static String demo1Domain;
    public final static String demo2Domain;

    // fallback domain
    public final static String fallbackDomain01;
    public final static String fallbackDomain02;

    /**
     * Response-body task whose flags widen which codes become errors: retryOnBusy makes 40026 an
     * error, and skipErrors makes every code an error.
     */
    public static class DomainTask extends NetTask.ResponseBodyTask {

        public boolean retryOnBusy;
        public boolean skipErrors;
        /**
         * Overwritten by process on every call, including with null; onErrorCode reports only when
         * it holds a response with a URI.
         */
        public NetTask.HttpResponse lastResult;

        public DomainTask(boolean retryOnBusy, boolean skipErrors) {
            this.retryOnBusy = retryOnBusy;
            this.skipErrors = skipErrors;
        }

        /**
         * The response message, not the numeric code, is what goes to reportHttpFailure, and a
         * null message is sent as the text null.
         */
        @Override
        public void onErrorCode(int responseCode) {
            if (lastResult != null && lastResult.uri != null) {
                String strMsg = lastResult.message;
                strMsg = (strMsg == null) ? "null" : strMsg;

                if (DebugFlags.isDeveloperMode()) {
                    AdLogger.log("Network Fail:" + responseCode + " " + strMsg);
                }
                Log.errorCallSite("Network Fail: " + responseCode + " " + strMsg);
                reportHttpFailure(lastResult.uri, strMsg);
            }
        }

        @Override
        public String process(NetTask.HttpResponse result) {
            this.lastResult = result;
            if (result == null)
                return super.process(null);
            // Tip: result is not null from this point on

            switch (result.responseCode) {
                case 40012:
                    reportError(new PromisedTask.TaskError()
                            .setErrorCode(result.responseCode).setMessage(result.message + "\n\n" + result.body));
                    break;
                // With both flags false, 40026 falls into default, where it lies outside 400–899
                // and is not 703, so no error is reported and the response reaches super.process
                // as is.
                case 40026:
                    if (retryOnBusy || skipErrors) {
                        reportError(new PromisedTask.TaskError()
                                .setErrorCode(result.responseCode).setMessage(result.message + "\n\n" + result.body));
                        break;
                    }
                    // falls through
                default:
                    if (skipErrors) {
                        reportError(new PromisedTask.TaskError()
                                .setErrorCode(result.responseCode).setMessage(result.message + "\n\n" + result.body));
                        break;
                    }
                    else if (result.responseCode >= 400 && result.responseCode < 900) {
                        reportError(new PromisedTask.TaskError()
                                .setErrorCode(result.responseCode).setMessage(result.message + "\n\n" + result.body));
                    }
                    else if (result.responseCode == 703) {
                        reportError(new PromisedTask.TaskError()
                                .setErrorCode(result.responseCode).setMessage(result.message + "\n\n" + result.body));
                    }
                    break;
            }
            // The base task still processes the response after any reportError call.
            return super.process(result);
        }
    }

    static {
        // Runs once when the class loads, and every public domain field is assigned here, so
        // reading any of them triggers these resource lookups first.
        initDomain = ResourceUtils.getString4(R.string.bc_init_domain);

        fallbackDomains = parseFallbackDomains();

        chinaDomain = ResourceUtils.getString4(R.string.BCLIB_BC_DOMAIN_CHINA);
        demo1Domain = ResourceUtils.getString4(R.string.BCLIB_BC_DOMAIN_DEMO1);
        demo2Domain = ResourceUtils.getString4(R.string.BCLIB_BC_DOMAIN_DEMO2);

        fallbackDomain01 = ResourceUtils.getString4(R.string.bc_init_domain_fallback_01);
        fallbackDomain02 = ResourceUtils.getString4(R.string.bc_init_domain_fallback_02);
    }

    public static class EnvList
    {
        /**
         * Built once, when EnvList is first used; calling the fallback getters initialises
         * BcDomains first, so the fallback fields are already set.
         */
        public final static List<String> envNames = buildEnvNames();

        /**
         * Maps a display name to a two-letter code. Any unmatched name, including PRODUCTION and
         * null, yields PD, and TEST_ENV maps to TE even though buildEnvNames never adds it.
         */
        public static String toEnvCode(final String envName)
        {
            if ("DEMO1".equals(envName)) {
                return "D1";
            }
            else if ("DEMO2".equals(envName)) {
                return "D2";
            }
            else if ("PRODUCTION (CHINA)".equals(envName)) {
                return "CN";
            }
            else if ("FALLBACK-01(youcamapi-01)".equals(envName)) {
                return "F1";
            }
            else if ("FALLBACK-02(youcamapi-02)".equals(envName)) {
                return "F2";
            }
            else if ("TEST_ENV".equals(envName)) {
                return "TE";
            }
            else{
                return "PD";
            }
        }

        /**
         * Starts with four fixed names and appends each fallback entry only when its resource
         * string is non-empty, giving four to six names.
         */
        public static List<String> buildEnvNames()
        {
            List<String> envList = new ArrayList<String>(
                    Arrays.asList("PRODUCTION", "DEMO1", "DEMO2","PRODUCTION (CHINA)"));

            if (!StringUtils.isEmpty(getFallbackDomain01()))
                envList.add("FALLBACK-01(youcamapi-01)");
            if (!StringUtils.isEmpty(getFallbackDomain02()))
                envList.add("FALLBACK-02(youcamapi-02)");

            return envList;
        }
    }

    public static String getFallbackDomain01() {
        return fallbackDomain01;
    }

    public static String getFallbackDomain02() {
        return fallbackDomain02;
    }

    /**
     * Returns the path of the written file, or null when the response cache is null or any write
     * step throws.
     */
    public static String saveConnectionHistory() {
        final boolean isDebug = DebugFlags.isDeveloperMode();

        File detailsFile = null;
        String filePath = null;
        Map<Integer, HttpRequestLog> history = NetTask.getResponseCache();
        if (history != null) {
            File detailsPath = isDebug
                    ? AppPaths.getDebugDir()
                    : AppPaths.getDefaultDir();
            detailsFile = new File(detailsPath, "connectionHistory.csv");
            long now = System.currentTimeMillis();
            // Milliseconds become whole days since the epoch (86400000 ms per day), so two calls
            // on the same UTC day give the same number.
            now /= 86400000L;
            // append only to a file written on the same day and still below 1 MB
            boolean append = false;
            // When the file is missing, append stays false and the file is created fresh.
            if (detailsFile.exists()) {
                // The stored value is already in days, so it is compared directly. On any other
                // day the date is rewritten.
                if (now == AppPrefs.getInstance().getLong("UrlHistoryDate", 0))
                    append = detailsFile.length() < 1024 * 1024;
                else
                    AppPrefs.getInstance().putLong("UrlHistoryDate", now);
            }
            // With append false the file is truncated, and the header records the date on which
            // this fresh file was started.
            try (Writer writer = new FileWriter(detailsFile, append)) {
                if (!append) {
                    writer.write("Code,Duration,URI@");
                    writer.write(DateUtils2.formatDateDefault(new Date()));
                }
                // On a fresh file this ends the header line; when appending, it adds a blank line
                // between this batch and the earlier rows.
                writer.write("\r\n");
                // Each row is responseCode, connectTime and uri, separated by commas, one row per
                // cached entry in the map's iteration order.
                for (HttpRequestLog logEntry : history.values()) {
                    writer.write(String.valueOf(logEntry.responseCode));
                    writer.write(",");
                    writer.write(String.valueOf(logEntry.connectTime));
                    writer.write(",");
                    writer.write(logEntry.uri.toString());
                    writer.write("\r\n");
                }
                writer.flush();

                filePath = detailsFile.getPath();
            } catch (Exception e) {
                // ignored; no path is returned
            }
        }
        return filePath;
    }

    /**
     * Both flags are false, so only 40012 and codes 400–899 are reported as errors.
     */
    public static PromisedTask<NetTask.HttpResponse, Void, String> createDomainTask() {
        return new DomainTask(false, false);
    }

    /**
     * Splits on commas without trimming, and String.split drops trailing empty entries. Any
     * Throwable, such as a missing resource or a null string, gives an empty list, so the static
     * initialiser that calls this does not fail.
     */
    public static ArrayList<String> parseFallbackDomains()
    {
        try {
            final String domains = ResourceUtils.getString4(R.string.bc_init_domain_fallback);
            List<String> split = Arrays.asList(domains.split(","));
            ArrayList<String> listDomain = new ArrayList<>(split);
            return listDomain;
        }
        catch (Throwable e)
        {
            return new ArrayList<>();
        }
    }

    public static void reportHttpFailure(Uri uri, String errorCode) {
        // Debuggable builds never send the event.
        if (PfCommon.isDebuggable())
            return;

        String apiPath = uri.getPath();
        if (apiPath == null)
            return;
        // Example: the path /v4/user/info gives s at the last slash and apiName info; a path with
        // no slash is used whole, because s is -1.
        int s = apiPath.lastIndexOf('/');
        String apiName = apiPath.substring(s + 1);
        // errorCode holds the text passed in, which from onErrorCode is the response message, so
        // only the exact text 200 is skipped.
        if ("200".equals(errorCode))
            return; // not a failure

        final Map<String, String> params = new HashMap<>();
        params.put ("API", apiName);
        params.put("ErrorCode", errorCode == null ? "null" : errorCode);
        params.put("Locale", AccountManager.getLocale());
        EventHelper2.logEvent("HTTPFAIL", params);
    }
}
