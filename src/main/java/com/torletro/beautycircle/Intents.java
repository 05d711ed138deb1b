package com.torletro.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torletro.beautycircle.controller.activity.ConnectionHistoryActivity;
import com.torletro.beautycircle.controller.activity.PreferenceInfoActivity;
import com.torletro.beautycircle.controller.activity.PreferenceListActivity;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.youcammakeup.activity.WebViewerExActivity;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the screens that other screens reach by URL: the app's own action URLs, other apps' deep
 * links, web pages in the in-app viewer, and the developer pages (preference reader, network log).
 */
public final class Intents {
    private static final String TAG = "Intents";

    private Intents() {
    }

    /**
     * An action URL of this app's scheme runs here; any other URL goes to the app that handles it.
     * The source and campaign name where the link was tapped, for the caller's own logging.
     */
    public static void handleActionUrl(Activity activity, Uri uri, String source, String campaign) {
        if (activity == null || uri == null) {
            return;
        }
        if (activity.getString(R.string.appscheme).equals(uri.getScheme())) {
            ActionUrlHelper.handleActionUrlCommand(uri.toString(), activity);
        } else {
            openCrossApp(activity, uri, source, campaign);
        }
    }

    /** Hands the link to the app that handles it; false when none does. */
    public static boolean openCrossApp(Activity activity, Uri uri, String source, String campaign) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "no app for " + uri + " (" + source + "/" + campaign + ")");
            return false;
        }
    }

    /** Shows the page in the in-app web viewer; the source names where the link was tapped. */
    public static void openUrl(Activity activity, String url, String source) {
        openUrl(activity, url, 0, 0L, null, false);
    }

    /**
     * Shows the page in the in-app web viewer: a top bar style of 0 keeps the viewer's own, and
     * hideTopBar hides the bar. The id is not read.
     */
    public static void openUrl(Activity activity, String url, int topBarStyle, long id, String title, boolean hideTopBar) {
        Intent intent = new Intent(activity, WebViewerExActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("HideTopBar", hideTopBar);
        if (title != null) {
            intent.putExtra("Title", title);
        }
        if (topBarStyle != 0) {
            intent.putExtra("TopBarStyle", topBarStyle);
        }
        activity.startActivity(intent);
    }

    public static void openPreferenceReader(Activity activity, List<String> preferenceNames) {
        activity.startActivity(new Intent(activity, PreferenceListActivity.class)
                .putStringArrayListExtra("PrefHotList", new ArrayList<>(preferenceNames)));
    }

    /** The contents of one preference file (its name without ".xml"), in the preference info page. */
    public static void openPreferenceInfo(Activity activity, String preferenceName) {
        activity.startActivity(new Intent(activity, PreferenceInfoActivity.class).putExtra("PrefTagName", preferenceName));
    }

    @SuppressWarnings("unchecked")
    public static void openNetworkHistory(Activity activity, List<? extends HttpRequestLog> records) {
        ConnectionHistoryActivity.setConnections((List<HttpRequestLog>) records);
        activity.startActivity(new Intent(activity, ConnectionHistoryActivity.class));
    }

    /** Answers the screen that started this one for a result with the picked file's URI. */
    public static void setResultUri(Activity activity, String uri) {
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    // The names callers use for the members above.
    public static void openDeepLink(Activity activity, Uri uri, String source, String campaign) {
        handleActionUrl(activity, uri, source, campaign);
    }

    public static void openProductPage(Activity activity, String url, String sourceType) {
        openUrl(activity, url, sourceType);
    }

    public static void openWebPage(Activity activity, String url, int topBarStyle, long id, String title, boolean hideTopBar) {
        openUrl(activity, url, topBarStyle, id, title, hideTopBar);
    }

    /**
     * What the launcher's debug server notice opens: the server switcher (BcLib); after a pick the
     * screen is rebuilt, so its notice shows the new server mode.
     */
    public static void launch(Activity activity) {
        BcLib.showServerSwitcher(activity, activity::recreate);
    }

    /** The Beauty Circle home: its link is unset, so nothing opens. */
    public static void openBcHome(Activity activity) {
    }

    /** The Beauty Circle expert page: the app has no such page, so nothing opens. */
    public static void openBcExpert(Context context) {
    }

    /**
     * A live show of the Beauty Circle (a link's id, and where it was tapped): the live-streaming
     * host is not rebuilt and no screen here takes a show's id, so nothing opens.
     */
    public static void openLive(Activity activity, String liveId, String sourceType) {
        Log.debug(TAG, "openLive " + liveId + " (" + sourceType + ")");
    }

    /**
     * Readies an intent that reached a screen from elsewhere before its extras are read: its
     * serializable extras (the shop screen's "TabPage") resolve with this app's classes.
     */
    public static void prepareIntent(Intent intent) {
        if (intent != null) {
            intent.setExtrasClassLoader(Intents.class.getClassLoader());
        }
    }

    /**
     * The Beauty Circle login screen (its mode, provider and flags; BCRegisterActivity waits for its
     * result): that sign-in service is not rebuilt and the app has no such screen, so no login starts
     * and the register screen stays as it is.
     */
    public static void startLogin(Activity activity, int mode, int provider, int flags) {
        Log.debug(TAG, "startLogin " + mode + "/" + provider + "/" + flags);
    }

    /**
     * The Beauty Circle post screen for a new post (the look-sharing page; the fragment, when
     * given, would get its result): that screen and its post server are not rebuilt
     * (ShareInActivity holds only the post's parameters), so nothing opens and nothing is posted.
     */
    public static void startShareIn(Activity activity, androidx.fragment.app.Fragment fragment, ShareInActivity.ShareInParam param) {
        Log.debug(TAG, "startShareIn " + (param == null ? null : param.postType));
    }

    /**
     * The Beauty Circle tag editor for a post's tags (its result would carry "smartTags"): the
     * app has no such editor, so nothing opens and the tags stay as they are.
     */
    public static void startEditTags(Activity activity, ArrayList<String> tags) {
        Log.debug(TAG, "startEditTags " + tags);
    }

    /** The device info page: the device's year class and the benchmark values ("key=value;..."). */
    public static void openDeviceInfo(Activity activity, String benchmarkInfo, int yearClass) {
        showKeyValueList(activity, activity.getString(R.string.device_info), "Year class=" + yearClass + ";" + benchmarkInfo, ";", "=");
    }

    /** The device info page with the device's own facts. */
    public static void showDeviceInfo(Activity activity) {
        showKeyValueList(activity, activity.getString(R.string.device_info), "Model=" + android.os.Build.MODEL
                + ";Manufacturer=" + android.os.Build.MANUFACTURER + ";Android=" + android.os.Build.VERSION.RELEASE
                + ";SDK=" + android.os.Build.VERSION.SDK_INT, ";", "=");
    }

    /** The deeplink history page: no deeplink is recorded, so the list is empty. */
    public static void showDeeplinkHistory(Activity activity) {
        showKeyValueList(activity, activity.getString(R.string.deeplink_history), "", ";", "=");
    }

    /** Shows text made of key/value pairs ("a=1;b=2") in a dialog, one "key = value" a line. */
    public static void showKeyValueList(Activity activity, String title, String text, String itemSeparator, String keyValueSeparator) {
        StringBuilder lines = new StringBuilder();
        for (String item : text.split(java.util.regex.Pattern.quote(itemSeparator))) {
            int split = item.indexOf(keyValueSeparator);
            lines.append(split < 0 ? item : item.substring(0, split) + " = " + item.substring(split + keyValueSeparator.length())).append('\n');
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(lines.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
