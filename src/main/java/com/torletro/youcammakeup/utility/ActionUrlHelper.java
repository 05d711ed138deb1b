package com.torletro.youcammakeup.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.context.PfCommon;

import app.launcher2.LauncherBannerManager;

import com.torletro.beautycircle.Intents;

import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.activity.ActionSelectActivity;
import com.torletro.youcammakeup.activity.AiEnhancePickerActivity;
import com.torletro.youcammakeup.activity.ApplyConfigActivity;
import com.torletro.youcammakeup.activity.ApplyEffectTestActivity;
import com.torletro.youcammakeup.activity.DataProcessingActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadCategoryActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.activity.NoticeActivity;
import com.torletro.youcammakeup.activity.TestSettingActivity2;
import com.torletro.youcammakeup.activity.WebViewerExActivity;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.clflurry.YMKHairCamEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.UpgradeDialog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.credit.CreditTutorialDialog;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.IdProvider;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.template.TemplateConsts;

import app.galtara.NoticeActivityHelper;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import app.look.share.SharedUserCreatedLookInfo;

import lombok.SneakyThrows;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import app.network.response.LookInfo;
import app.network.response.UpgradeData;

import app.multilayer.IntentLauncher;

import app.preferences.AppSettings;

import io.reactivex.functions.Consumer;

import com.pf.common.rx.ErrorHandler;
import rx.Observers;

import app.state.BeautifierCommitHelper;

import futures.TaskCallback;
import futures.FutureUtils;
import synovex.SynoVex;

import w.dialogs.AlertDialog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.functions.Functions;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import app.resources2.BillingInfo;
import app.resources2.BillingInfoListener;

/**
 * Every member is static and every field is static final, so the class keeps no state of its own;
 * what its handlers change lives in Globals, SkuManager, SkuUnit, PreferenceHelper,
 * PelneVelRepository and the other singletons it calls.
 */
public class ActionUrlHelper {

    private static final String TAG = "ActionUrlHelper";
    /**
     * The eight link constants from NoticeActivityHelper.Links gathered into one array, in
     * declaration order.
     */
    public static final String[] supportedSchemes = new String[]{
            NoticeActivityHelper.Links.FIRST_SUPPORTED_LINK,
            NoticeActivityHelper.Links.SECOND_SUPPORTED_LINK,
            NoticeActivityHelper.Links.THIRD_SUPPORTED_LINK,
            NoticeActivityHelper.Links.FOURTH_SUPPORTED_LINK,
            NoticeActivityHelper.Links.FIFTH_SUPPORTED_LINK,
            NoticeActivityHelper.Links.SIXTH_SUPPORTED_LINK,
            NoticeActivityHelper.Links.SEVENTH_SUPPORTED_LINK,
            NoticeActivityHelper.Links.EIGHTH_SUPPORTED_LINK
    };

    /**
     * Read from resources once, when the class is first loaded, so Globals must already be able to
     * serve strings by then; intern() returns the pooled canonical copy. isAppSchemeName and
     * redirectUrlPrefix are built on this value.
     */
    public static final String appScheme = Globals.getInstance().getString(R.string.appscheme).intern();
    /**
     * Same reference as appScheme, under a constant-style name.
     */
    public static final String APP_SCHEME = appScheme;
    /**
     * Appending a web address to this prefix gives a link whose RedirectUrl query parameter the
     * host_redirect branch of startActivityByActionUrl reads and opens in a custom tab, web viewer
     * or browser.
     */
    public static final String redirectUrlPrefix
            = appScheme + "://" + Globals.getInstance().getString(R.string.host_redirect) + "/?RedirectUrl=";

    /**
     * Thrown when a link asks for a newer template, collection, effect-pack or background version
     * than this build supports, and by the challenge branch for a bad parameter.
     * handleDeeplinkError answers it with the upgrade dialog and the Need_Upgrade_To_Try_This_Look
     * message. Like every exception type here it extends IllegalArgumentException, so a catch of
     * that type also catches it.
     */
    public static class IllegalVersionException extends IllegalArgumentException {
        public IllegalVersionException(String msg) {
            super(msg);
        }
    }

    /**
     * Builds the A/B-test block list from ABTestController's comma-separated setting. Entries are
     * kept exactly as written, without trimming, and a null or empty setting gives an empty set.
     * Example: "aiAging,wardrobe" becomes {"aiAging", "wardrobe"}. A new mutable set is built on
     * each call, so checkStatus sees a changed setting the next time it runs.
     */
    @NonNull
    public static Set<String> getAbTestSchemes() {
        String abtestSetting = ABTestController.getNotSupportFeatureList();
        String[] unsupportedFeature = null;
        if (!StringUtils.isEmpty(abtestSetting)) {
            try {
                unsupportedFeature = abtestSetting.split(",");
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        final Set<String> abTestUnsupportedSchemes = new HashSet<>();
        if (unsupportedFeature != null && unsupportedFeature.length > 0) {
            Collections.addAll(abTestUnsupportedSchemes, unsupportedFeature);
        }
        return abTestUnsupportedSchemes;
    }

    /**
     * Built once at class load from resource strings; ImmutableSet.of keeps a single copy if the
     * two resources are equal.
     */
    public static final Set<String> makeupCamHosts = ImmutableSet.of(
            Globals.getInstance().getString(R.string.host_makeupcam),
            Globals.getInstance().getString(R.string.host_trymakeupcamlooks)
    );

    public static final Set<String> makeupCamLooksAliases = ImmutableSet.of(
            Globals.getInstance().getString(R.string.a_trymakeupcamlooks)
    );

    public static final Set<String> genAiActionPaths = ImmutableSet.of(
            "//action/pickphoto/face_swap",
            "//action/pickphoto/aiReplace",
            "//action/pickphoto/genaihairstyle",
            "//action/genaihairstyle_livecam",
            "//action/pickphoto/aiEnhance",
            "//action/pickphoto/aiCloth",
            "//action/pickphoto/aiLighting",
            "//action/aiMakeupTransfer",
            "//action/pickphoto/aiRetake"
    );

    /**
     * Thrown by the launcher branch when the caller passed skipLauncher = true.
     * startDeeplinkSafely passes true and logs whatever is thrown, so a shared look whose deeplink
     * is the launcher leaves the user where they are.
     */
    public static class SkipLauncherException extends IllegalArgumentException {
        public SkipLauncherException() {
            super("");
        }
    }

    /**
     * Thrown when a link names a deep-link type that BeautyMode does not know; also the exception
     * carried by CheckStatus.NEED_UPDATE. handleDeeplinkError shows the upgrade dialog with the
     * unsupported-deeplink message for it.
     */
    public static class NeedUpdateException extends IllegalArgumentException {
        public NeedUpdateException() {
            super("");
        }
    }

    /**
     * Carried by CheckStatus.UNKNOWN; handleDeeplinkError shows the coming-soon dialog for it.
     */
    public static class UnknownDeeplinkException extends IllegalArgumentException {
        public UnknownDeeplinkException() {
            super("");
        }
    }

    /**
     * Carried by CheckStatus.IN_NOT_SUPPORT_LIST for links caught by the A/B-test block list or a
     * low-memory restriction; it also gets the coming-soon dialog.
     */
    public static class InNotSupportListException extends IllegalArgumentException {
        public InNotSupportListException() {
            super("");
        }
    }

    /**
     * Each constant owns one exception instance, made when the enum is loaded, and
     * throwUnsupportedStatus throws that same object every time. All messages are empty, so
     * callers tell the cases apart with instanceof.
     */
    public enum CheckStatus {
        UNKNOWN(new UnknownDeeplinkException()),
        IN_NOT_SUPPORT_LIST(new InNotSupportListException()),
        NEED_UPDATE(new NeedUpdateException());

        private final Throwable throwable;

        CheckStatus(Throwable throwable) {
            this.throwable = throwable;
        }
    }

    /**
     * Reports only whether the URL contains one of genAiActionPaths; the decision to block is made
     * by callers, which pair it with LowMemoryRestriction.isFlutterFeatureRestricted(). A null URL
     * throws NullPointerException.
     */
    public static boolean isAiActionUnsupported(String actionUrl) {
        for (String path : genAiActionPaths) {
            if (actionUrl.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive substring test; callers pair it with
     * LowMemoryRestriction.isObjectRemovalRestricted().
     */
    public static boolean isObjectRemovalAction(String actionUrl) {
        return actionUrl.contains("//action/pickphoto/object_removal");
    }

    /**
     * Picks the status, and so the exception, for a link that cannot be served. Checks run in
     * order and the first match wins: empty input, then the A/B-test block list, then the
     * low-memory restrictions, then whether the feature list has loaded.
     */
    public static CheckStatus checkStatus(String actionUrl) {
        Set<String> abtestUnsupportedSchemes = getAbTestSchemes();
        // Because of this early return, an empty A/B-test list makes every link UNKNOWN: the
        // low-memory checks below are reached only when the list has at least one entry.
        if (actionUrl.isEmpty() || abtestUnsupportedSchemes.isEmpty()) {
            return CheckStatus.UNKNOWN;
        }

        for (String scheme : abtestUnsupportedSchemes) {
            if (actionUrl.contains(scheme)) {
                return CheckStatus.IN_NOT_SUPPORT_LIST;
            }
        }

        // Same restriction test as the action branch of startActivityByActionUrl, so a link
        // blocked there is reported here as IN_NOT_SUPPORT_LIST whenever the A/B-test list is
        // non-empty.
        if ((LowMemoryRestriction.isFlutterFeatureRestricted() && isAiActionUnsupported(actionUrl))
                || (LowMemoryRestriction.isObjectRemovalRestricted() && isObjectRemovalAction(actionUrl))) {
            return CheckStatus.IN_NOT_SUPPORT_LIST;
        }
        // Until DeeplinkSupportState reports the feature list loaded, an unmatched link counts as
        // unknown (coming-soon dialog) rather than as needing an app update.
        return DeeplinkSupportState.isFeatureListLoaded() ? CheckStatus.NEED_UPDATE : CheckStatus.UNKNOWN;
    }

    @SneakyThrows
    public static void throwUnsupportedStatus(String actionUrl) {
        CheckStatus status = checkStatus(actionUrl);
        Log.d(TAG, "checkStatusAndThrow url: " + actionUrl + ", status: " + status.name());
        throw status.throwable;
    }

    public static boolean isYmkScheme(String actionUrl) {
        return actionUrl.startsWith("ymk://");
    }

    /** Whether a link with this scheme is one of the app's own (GenericItemAction opens the others outside). */
    public static boolean isSupportedScheme(@Nullable String scheme) {
        // Builds a scheme-only Uri only to reuse isAppScheme's comparison; a null or empty scheme
        // returns false first.
        return !TextUtils.isEmpty(scheme) && isAppScheme(new Uri.Builder().scheme(scheme).build());
    }

    /**
     * True when the scheme equals one of four resources (appscheme_ycp, appscheme, appscheme_ybc,
     * appscheme_ycs). The comparison is case-sensitive and the resources are reread on every call.
     */
    public static boolean isAppScheme(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        return PfCommon.getContext().getResources().getString(R.string.appscheme_ycp).equals(scheme) ||
                PfCommon.getContext().getResources().getString(R.string.appscheme).equals(scheme) ||
                PfCommon.getContext().getResources().getString(R.string.appscheme_ybc).equals(scheme) ||
                PfCommon.getContext().getResources().getString(R.string.appscheme_ycs).equals(scheme);
    }

    public static boolean handleBeautyCircleLink(@NonNull final Activity activity, @NonNull String url, @Nullable final String sourceType, @Nullable final String sourceId) {
        try {
            Uri bcUri = Uri.parse(url);
            String scheme = bcUri.getScheme();
            String host = bcUri.getHost();
            List<String> paths = bcUri.getPathSegments();
            // Scheme and host are compared case-insensitively, so "HTTPS" and a capitalised host
            // are accepted.
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && (ResourceUtils.getString4(R.string.host_youcamapps).equalsIgnoreCase(host) || ResourceUtils.getString4(R.string.host_beautycircle).equalsIgnoreCase(host))) {
                if (paths != null && paths.size() >= 2 && "post".equalsIgnoreCase(paths.get(0))) {
                    String postId = paths.get(1);
                    try {
                        // Parsing through a long keeps only plain numbers: "0042" becomes 42 in
                        // the rebuilt link, while "abc" throws, is swallowed, and falls through to
                        // the BC home below.
                        long postID = Long.parseLong(postId);
                        Uri bcPostUri = Uri.parse(ResourceUtils.getString4(R.string.appscheme_bc_ybc) + "://post/" + postID);
                        Uri.Builder urlBuilder = bcPostUri.buildUpon();
                        bcPostUri = urlBuilder.build();
                        Intents.openDeepLink(activity, bcPostUri, sourceType, sourceId);
                        return true;
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
                // Reached for non-post paths and for post ids that did not parse, so every link on
                // these two hosts is consumed here.
                Intents.openBcHome(activity);
                return true;
            }
        } catch (Exception ex) {
            // do nothing
        }
        return false;
    }

    /**
     * Case-sensitive prefix test; any string starting with "http", "https" included, passes, and
     * the rest of the address is not checked.
     */
    public static boolean isHttpUrl(@NonNull String url) {
        return url.startsWith("http") || url.startsWith("https");
    }

    /** A non-empty web address (see isHttpUrl). */
    public static boolean isUrl(@Nullable String url) {
        return !TextUtils.isEmpty(url) && isHttpUrl(url);
    }

    /** The last path segment of the address (its file name), or the fallback when it has none. */
    public static String getFileName(@Nullable String url, String fallback) {
        final String name = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    /** The name as one folder name (AiBaPhotoPickerActivity's brand folder): null is empty, path separators become '_'. */
    public static String normalizeName(@Nullable String name) {
        // Example: " a/b\c " is trimmed and both separators replaced, giving "a_b_c"; null gives
        // "".
        return name == null ? "" : name.trim().replace('/', '_').replace('\\', '_');
    }

    /**
     * Turns an app universal link (http(s) on host_universal_link or host_bc_demo, path starting
     * with /ap/ and at least two segments) into an in-app deep link. Other input, and any input
     * that throws while parsing, is returned unchanged.
     */
    public static String normalizeUniversalLink(@NonNull String universalLink) {
        try {
            Uri uri = Uri.parse(universalLink);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            List<String> paths = uri.getPathSegments();
            if (isHttpUrl(universalLink)
                    && (ResourceUtils.getString4(R.string.host_universal_link).equalsIgnoreCase(host)
                    || ResourceUtils.getString4(R.string.host_bc_demo).equalsIgnoreCase(host))
                    && paths != null && paths.size() >= 2
                    && "ap".equalsIgnoreCase(paths.get(0))) { //starts with /ap/

                // The default whenever the link has only "/ap/<one segment>" or the rewrites below
                // change nothing.
                String deepLink = "ymk://launcher";
                // Check deep link has more path component
                if (paths.size() > 2) {
                    if (ResourceUtils.getString4(R.string.appscheme).equalsIgnoreCase(paths.get(1))) {
                        deepLink = universalLink.replace(scheme + "://" + host + ResourceUtils.getString4(R.string.host_universal_link_prefix_path) + "/",
                                ResourceUtils.getString4(R.string.appscheme) + "://");
                    } else if (paths.get(1).contains("bc")) {
                        deepLink = universalLink.replace(scheme + "://" + host + "/ap/" + paths.get(1) + "/",
                                paths.get(1) + "://");
                    }
                }
                // When neither replacement matched, the string comes back unchanged; sending it to
                // the launcher here keeps startActivityByActionUrl from handing the same http link
                // on to a browser.
                if (universalLink.equals(deepLink)) {
                    deepLink = "ymk://launcher";
                }
                return deepLink;
            }
        } catch (Exception ex) {
        }
        return universalLink;
    }

    /**
     * True for null, empty, or a value that is only zeros once trimmed and stripped of dashes.
     * Examples: "0000-0000" becomes "00000000" and is true; "00a0" is false; "--" strips to "" and
     * is true. startEditorWithExtras uses it to drop placeholder guids.
     */
    public static boolean isZeroGuid(@Nullable String guid) {
        if (TextUtils.isEmpty(guid)) {
            return true;
        }
        guid = guid.trim().replace("-", "");
        if (guid.isEmpty()) {
            return true;
        }
        for (int i = 0; i < guid.length(); ++i) {
            if (guid.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the "<appscheme>://action/command/..." maintenance commands. Any other scheme, host or
     * first segment throws IllegalArgumentException with a message naming the part that did not
     * match.
     */
    public static void handleActionUrlCommand(String actionUrl, Context context) {
        Preconditions.checkArgument(!TextUtils.isEmpty(actionUrl), "actionUrl is empty");

        // The business-scheme rewrite comes first so that a "ymk" link matches the appscheme
        // comparison below on business builds too.
        actionUrl = replaceBusinessSchemeString(actionUrl);
        Uri uri = null;
        try {
            uri = Uri.parse(actionUrl);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            throw new IllegalArgumentException(ex);
        }
        String scheme = uri.getScheme() != null ? uri.getScheme() : "";
        String host = uri.getHost();
        List<String> paths = uri.getPathSegments();
        Log.d(TAG, "actionUrl scheme " + scheme + ", host " + host + ", path " + paths);
        // A null host rejects opaque strings such as "mailto:x"; scheme cannot be null here
        // because it was defaulted to "".
        if (host != null && scheme != null && scheme.equals(context.getString(R.string.appscheme))) {
            if (context.getString(R.string.action).equals(host)) {
                if (paths == null || paths.isEmpty()) {
                    throw new IllegalArgumentException("Unsupported host");
                }
                if (!"command".equals(paths.get(0))) {
                    throw new IllegalArgumentException("Unsupported path");
                }
                // Only clear_data and rule_based_notification act; any other second segment
                // returns silently, while "command" with no second segment throws.
                if (paths.size() > 1) {
                    if ("clear_data".equals(paths.get(1))) {
                        // Clears the makeup-camera sample data first, then every cache
                        // CacheCleaner knows.
                        MakeupCameraSamples.clearData();
                        CacheCleaner.clearAll();
                    } else if ("rule_based_notification".equals(paths.get(1))) {
                        // Uri.getBooleanQueryParameter: an absent "enable" counts as true, "false"
                        // or "0" (any case) as false, and any other value as true.
                        boolean mEnable = uri.getBooleanQueryParameter("enable", true);
                        boolean isDisable = AppSettings.isRuleBasedNotificationDisabled();
                        // The setting is written only when it would change, so repeating the same
                        // command leaves preferences untouched.
                        if (mEnable && isDisable) {
                            Log.d(TAG, "rule_based_notification enable!");
                            AppSettings.putDisableRuleBasedNotification(false);
                        } else if (!mEnable && !isDisable) {
                            Log.d(TAG, "rule_based_notification disable!");
                            AppSettings.putDisableRuleBasedNotification(true);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Unsupported command");
                }

            } else {
                throw new IllegalArgumentException("Unsupported host");
            }
        } else {
            throw new IllegalArgumentException("Unsupported scheme");
        }
    }

    /**
     * Returns the given url unchanged.
     */
    public static String passThrough(String uri) {
        return uri;
    }

    /**
     * Starts the screen that actionUrl names, using intent (the launching intent) as the source of
     * back targets, tracking and other extras. Returns normally once a screen is started or an
     * async load is under way; otherwise it throws an IllegalArgumentException subclass (or
     * IllegalStateException in the apply_makeup branch) for the caller to pass to
     * handleDeeplinkError. skipLauncher turns a launcher link into SkipLauncherException.
     */
    public static void startActivityByActionUrl(String actionUrl, Activity activity, @NonNull Intent intent, boolean skipLauncher) {
        Log.i(TAG, "startActivityByActionUrl actionUrl: " + actionUrl + ", activity:" + activity + ", oldIntent: " + intent, new NotAnError());
        Preconditions.checkArgument(!TextUtils.isEmpty(actionUrl), "actionUrl is empty");
        Preconditions.checkArgument(activity != null, "activity == null");
        // Order matters: the business scheme is swapped in first, then universal links are
        // unwrapped, so a universal link always ends here as a deep link or as the launcher.
        actionUrl = replaceBusinessSchemeString(actionUrl);
        actionUrl = normalizeUniversalLink(actionUrl);

        Uri data = intent.getData();
        // Only when the launching intent carries a data Uri, meaning the link came from outside,
        // are BC web links diverted. utm_source and utm_campaign extras, when utm_source is
        // present, replace the default "ymk" and "deeplink" source pair.
        if (data != null) {
            BaseBundle mBundle = intent.getExtras();
            String sourceType = "ymk";
            String sourceId = "deeplink";
            if (mBundle != null && mBundle.containsKey("utm_source")) {
                sourceType = mBundle.getString("utm_source");
                sourceId = mBundle.getString("utm_campaign");
            }
            if (handleBeautyCircleLink(activity, actionUrl, sourceType, sourceId)) {
                return;
            }
        }

        // Remaining store and web links go to whatever app handles ACTION_VIEW. A failure to
        // start, such as ActivityNotFoundException when nothing handles the Uri, is wrapped in a
        // plain IllegalArgumentException, for which handleDeeplinkError shows no dialog outside
        // coming-soon mode.
        if (actionUrl.startsWith("market://") || actionUrl.startsWith("http://") || actionUrl.startsWith("https://")) {
            Uri webUri = parseUriString(actionUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, webUri);
            try {
                activity.startActivity(viewIntent);
                return;
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
                throw new IllegalArgumentException(ex);
            }
        }
        final Uri uri;
        try {
            uri = Uri.parse(actionUrl);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            throw new IllegalArgumentException(ex);
        }

        final String scheme = uri.getScheme() != null ? uri.getScheme() : "";
        String host = uri.getHost();
        // Taken from the link's own query, unlike the BC block above whose source came from intent
        // extras; the promotion, redirect, cloud-album and AI-avatar branches below pass this
        // value on.
        String sourceType = uri.getQueryParameter("SourceType");
        List<String> paths = uri.getPathSegments();
        Log.d(TAG, "deeplink scheme " + scheme + ", host " + host + ", path " + paths);
        // The yct scheme supports only the three SKU hosts handled by dispatchSkuScheme.
        if (host != null && scheme != null && scheme.equals(activity.getString(R.string.appscheme_yct))) {
            dispatchSkuScheme(actionUrl, activity, intent, uri, host);
        } else if (host != null && scheme != null && scheme.equals(activity.getString(R.string.appscheme))) {
            // Event links are tested before any host, so an event Uri opens DataProcessingActivity
            // whatever its host.
            if (EventUnit.isEventUri(uri)) {
                String eventId = uri.getQueryParameter("EventId");
                Intent eventIntent = new Intent();
                eventIntent.setClass(activity, DataProcessingActivity.class);
                eventIntent.putExtra("EventId", eventId);
                eventIntent.putExtra("deeplink", uri.toString());
                activity.startActivity(eventIntent);
            } else if (host.equals(activity.getString(R.string.host_launcher))) {
                // The two IAPPrefHelper timestamps are reset before the skipLauncher check, so the
                // churn reset takes effect even when SkipLauncherException is thrown next.
                boolean haveChurnPromotion = uri.getBooleanQueryParameter("promote_churn", false);
                if (haveChurnPromotion) {
                    IAPPrefHelper.setLastShowCancelFreeTrial(0L);
                    IAPPrefHelper.setLastShowCancelledSubscriber(0L);
                }
                if (skipLauncher) {
                    throw new SkipLauncherException();
                }
                IntentLauncher.startLauncherWithChurnPromo(activity, haveChurnPromotion);
            } else if (activity.getString(R.string.brand_sku_preview).equals(host)) {
                openSkuPreview(actionUrl, activity, intent, uri);
            } else if (activity.getString(R.string.brand_sku_colorpicker).equals(host)) {
                openColorPicker(actionUrl, activity, intent, uri);
            } else if (activity.getString(R.string.action_createlook).equals(host)) {
                openCreateLook(actionUrl, activity, intent, uri);
            } else if (paths != null && !paths.isEmpty() && (paths.get(0).equals("GenAI_Hairstyle_Landing_Page") || paths.get(0).equals("AI_Hairstyle_Landing_Page"))) {
                // Without WIG support, the link goes through handleAiAction with action "wig",
                // whose final branch opens the generic editor flow.
                if (AIHairStyleHelper.Companion.isSupported(BeautyMode.WIG)) {
                    String entrySource = uri.getQueryParameter("ENTRY_SOURCE");
                    // A missing ENTRY_SOURCE parameter becomes "deeplink" before being mapped to
                    // an AIHelper.EntrySource.
                    entrySource = entrySource != null ? entrySource : "deeplink";
                    IntentLauncher.startHairStylePickerDefault(activity, AIHelper.EntrySource.Companion.fromName(entrySource));
                    SkuManager.getInstance().setCurrentLinkGroup("GenAI_Hairstyle_Landing_Page");
                    // Fire-and-forget: the replaced-EC-link lookup runs on the io scheduler after
                    // the picker has started, its result overwrites SkuManager's EC links, and
                    // errors are dropped by the empty consumer.
                    ApiRequests.replacedLinkTask(ImmutableList.of("GenAI_Hairstyle_Landing_Page")).toSingle(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                            .subscribe(new Consumer<GetReplacedECLinkResponse>() {
                                @Override
                                public void accept(GetReplacedECLinkResponse response) {
                                    SkuManager.getInstance().updateReplacedEcLinks(response.getEcLinks());
                                }
                            }, Functions.emptyConsumer());
                } else {
                    handleAiAction(activity, intent, uri, "wig");
                }
            } else if (host.equals(activity.getString(R.string.host_promotion_page))) {
                String promotionSourceId = uri.getQueryParameter("SourceId");
                String skuId = uri.getQueryParameter("SkuId");
                String itemId = uri.getQueryParameter("SkuItemGuid");
                // Defaults to true here, while the redirect branch below defaults HideTopBar to
                // false.
                boolean hideTopBar = uri.getBooleanQueryParameter("HideTopBar", true);
                String shopUrl = uri.getQueryParameter("ECShoppingUrl");
                // Recorded before the brand check below, so a rejected link still leaves its SkuId
                // and shop URL in SkuManager.
                SkuManager.getInstance().setGuidUri(skuId, shopUrl);

                // The first path segment is the brand name; it also names the link group for the
                // EC-link fetch below.
                String brandName = paths != null && !paths.isEmpty() ? paths.get(0) : "";

                if (brandName.isEmpty()) {
                    Log.w(TAG, "PromotionId is empty!!");
                    throw new IllegalArgumentException("PromotionId is empty!!");
                }

                IntentLauncher.startPromotionWebViewer(activity, null, brandName, sourceType, promotionSourceId, skuId, itemId, hideTopBar,
                        intent, null);
                SkuManager.getInstance().setCurrentLinkGroup(brandName);
                // Same fire-and-forget refresh as the hairstyle branch, keyed by the brand name.
                ApiRequests.replacedLinkTask(ImmutableList.of(brandName)).toSingle(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io()).subscribe(new Consumer<GetReplacedECLinkResponse>() {
                    @Override
                    public void accept(GetReplacedECLinkResponse response) {
                        SkuManager.getInstance().updateReplacedEcLinks(response.getEcLinks());
                    }
                }, Functions.emptyConsumer());
            } else if (host.equals(activity.getString(R.string.host_trymakeupcamlooks))) {
                intent.putExtra("FROM_DEEPLINK", true);
                openTryLookLive(activity, uri, intent);
            } else if (host.equals(activity.getString(R.string.host_pickphoto))) {
                // With no path segment the action is "", which skips the support checks and
                // reaches handleAiAction's final editor branch.
                String action = paths.isEmpty() ? "" : paths.get(0);
                if (!StringUtils.isEmpty(action)) {
                    // A blocked link throws IN_NOT_SUPPORT_LIST's exception
                    // (throwUnsupportedStatus recomputes the same status); an action that is
                    // neither a BeautyMode deep-link type nor the gen-AI hairstyle name throws
                    // NeedUpdateException.
                    if (CheckStatus.IN_NOT_SUPPORT_LIST == checkStatus(actionUrl)) {
                        throwUnsupportedStatus(actionUrl);
                    } else if (!isSupportedDeepLink(action)) {
                        throw new NeedUpdateException();
                    }
                }
                handleAiAction(activity, intent, uri, action);
            } else if (host.equals(activity.getString(R.string.host_apply_makeup))) {
                // Discards the saved session, then requires a live EditView activity:
                // Preconditions.checkState throws IllegalStateException, none of this class's
                // types, when Globals has none. That activity is told to exit and finished before
                // a fresh editor starts.
                SessionRestoreUtil.deleteSession();
                Activity editActivity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                Preconditions.checkState(editActivity != null, "editActivity == null");
                ((EditViewActivity) editActivity).requestPendingExit();
                editActivity.finish();
                Intent lpIntent = IntentLauncher.buildEditViewIntent(activity);
                // NEW_TASK with CLEAR_TASK starts the editor as the root of a fresh task, removing
                // the activities that were in it.
                lpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                lpIntent.putExtra("ApplyMakeup", true);

                // sendEvent is false, so startEditorWithExtras adds no tracking extras for this
                // entry.
                startEditorWithExtras(activity, lpIntent, intent, uri, paths.isEmpty() ? "" : paths.get(0), false);
            } else if (host.equals(activity.getString(R.string.host_redirect))) {
                // passThrough returns the parameter unchanged; null when the link has no
                // RedirectUrl.
                String redirectUrl = passThrough(uri.getQueryParameter("RedirectUrl"));
                // Only file: redirects are checked, and only against the download folder (see
                // isRedirectFileUrlValid); any other scheme is passed on as is.
                if (redirectUrl != null && "file".equalsIgnoreCase(Uri.parse(redirectUrl).getScheme())
                        && !isRedirectFileUrlValid(redirectUrl)) {
                    throw new IllegalArgumentException("Unsupported redirect url");
                }
                String promotionSourceId = uri.getQueryParameter("SourceId");
                boolean hideTopBar = uri.getBooleanQueryParameter("HideTopBar", false);
                String webTitle = getTitleFromUri(uri);
                Map<String, String> featureRoomButtonExtra = intent.getExtras() == null ? null : (Map<String, String>) intent.getExtras().get("FEATURE_ROOM_PROMOTE_BUTTON_INFO");
                YMKClickFeatureRoomPromotionButtonEvent.Builder buttonEvent = featureRoomButtonExtra == null ? null : new YMKClickFeatureRoomPromotionButtonEvent.Builder(featureRoomButtonExtra);
                // Read from the launching intent, not the link: when that intent asked to finish
                // on back, the web viewer is told the same.
                boolean hideByExplicitUri = intent.getBooleanExtra(activity.getString(R.string.BACK_TARGET_FINISH), false);
                String liveIdQuery = uri.getQueryParameter("LiveId");
                // The link's LiveId wins; otherwise the long extra "LiveId" is turned into text,
                // which is "0" when the key is absent (getLong's default), and "" when the intent
                // has no extras at all.
                String liveId = TextUtils.isEmpty(liveIdQuery) ? (intent.getExtras() == null ? "" : String.valueOf(intent.getExtras().getLong("LiveId"))) : liveIdQuery;
                String openBy = uri.getQueryParameter("openby");
                // Push data keyed by the link's openby value; the web-viewer fallback recomputes
                // it with "wv" instead.
                IntentLauncher.PushNotificationData pushNotification = IntentLauncher.getPushNotificationData(intent, openBy);

                // Opens the redirect url in a custom tab, falling back to the web viewer.
                class BrowserCallback extends TaskCallback<CustomTabsClient> {
                    private long liveId;
                    private final CustomTabsCallback sessionCallback;

                    BrowserCallback(String liveIdString, IntentLauncher.PushNotificationData pushData) {
                        try {
                            // Any text Long.valueOf cannot parse, "" included, leaves liveId at 0.
                            // Example: "123" gives 123, "abc" gives 0.
                            liveId = Long.valueOf(liveIdString);
                        } catch (Throwable e) {
                            liveId = 0L;
                        }
                        sessionCallback = new TabSessionCallback(buttonEvent, liveId, pushData);
                    }

                    @Override
                    public void onSuccess(CustomTabsClient customTabsClient) {
                        // The feature-room click event is sent only when the launching intent
                        // carried FEATURE_ROOM_PROMOTE_BUTTON_INFO, and only after a Chrome client
                        // was bound.
                        if (buttonEvent != null) {
                            buttonEvent.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                            buttonEvent.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LAUNCHED).build().send();
                        }

                        // The session callback gets the same button event, live id and push data,
                        // so events raised later by the tab report against this link.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabsClient.newSession(sessionCallback)).build();
                        customTabsIntent.launchUrl(activity, Uri.parse(redirectUrl));
                    }

                    /**
                     * Reuses a web viewer still tracked by Globals as a single-top instance,
                     * otherwise opens WebViewerEx; both get the parsed long live id, not the query
                     * text.
                     */
                    void openWebViewer() {
                        if (Globals.getInstance().getActivity(Globals.ActivityType.WebViewer) != null) {
                            Log.d(TAG, "BrowserDispatcher open single top webviewer");
                            IntentLauncher.startSingleTopWebViewer(activity, redirectUrl, sourceType, promotionSourceId, hideTopBar, webTitle, featureRoomButtonExtra, hideByExplicitUri, liveId, IntentLauncher.getPushNotificationData(intent, "wv"));
                        } else {
                            Log.d(TAG, "BrowserDispatcher open webviewer");
                            IntentLauncher.startWebViewerEx(activity, redirectUrl, sourceType, promotionSourceId, hideTopBar, webTitle, featureRoomButtonExtra, hideByExplicitUri, liveId, false, IntentLauncher.getPushNotificationData(intent, "wv"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A failed bind is counted first, then the web viewer opens instead of the
                        // tab.
                        CLFlurryAgentHelper.onChromeTabFailed(Globals.getInstance().getApplicationContext());
                        openWebViewer();
                    }
                }

                BrowserCallback browserCallback = new BrowserCallback(liveId, pushNotification);

                // openby picks the browser: "wv" skips the custom tab, "defaultbrowser" hands the
                // URL to the system, and every other value, a missing one included, tries a custom
                // tab and falls back to the web viewer in onFailure.
                if ("wv".equals(openBy)) {
                    browserCallback.openWebViewer();
                } else if ("defaultbrowser".equals(openBy)) {
                    // A null redirect opens nothing here, and a failure to start the browser is
                    // only logged, with no dialog.
                    if (redirectUrl != null) {
                        try {
                            IntentLauncher.trackPushNotificationOpen(intent.getExtras(), openBy);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                        } catch (Throwable t) {
                            Log.w(TAG, "Open url by default browser failed." + t);
                        }
                    }
                } else if ("customtab".equals(openBy) || "customtab_push".equals(openBy)) {
                    CLFlurryAgentHelper.onChromeTabRequested(Globals.getInstance().getApplicationContext());
                    // The callback runs when SynoVex.bindChrome's future completes: onSuccess
                    // launches the tab, onFailure opens the web viewer.
                    FutureUtils.addCallback(SynoVex.bindChrome(), browserCallback);
                } else {
                    CLFlurryAgentHelper.onChromeTabRequested(Globals.getInstance().getApplicationContext());
                    FutureUtils.addCallback(SynoVex.bindChrome(), browserCallback);
                }
            } else if (host.equals(activity.getString(R.string.host_makeup_tip))) {
                IntentLauncher.startMakeupTip(activity);
            } else if (host.equals(activity.getString(R.string.host_makeupcam))) {
                // A Type parameter means a look link, which goes straight to openTryLookLive;
                // without it the first path segment chooses between the plain live camera and a
                // specific SKU mode.
                String type = uri.getQueryParameter("Type");
                String campaignLink = uri.getQueryParameter("campaign_link");
                intent.putExtra("campaign_link", campaignLink);
                intent.putExtra("FROM_DEEPLINK", true);
                if (TextUtils.isEmpty(type)) {
                    String skuType = CollectionUtils.isCollectionEmpty(paths)
                            ? ""
                            : paths.get(0);
                    if (TextUtils.isEmpty(skuType)) {
                        // Open normal live cam
                        Intent liveIntent = new Intent().putExtras(intent);
                        IntentLauncher.putDeeplinkExtras(uri, liveIntent);
                        IntentLauncher.putTrackingExtras(uri, liveIntent);
                        putLiveCamSource(liveIntent);
                        IntentLauncher.startLiveCamera(activity, liveIntent);
                    } else {
                        // Hair dye becomes a full hair-cam mode when exclusive mode is active,
                        // otherwise a hair-cam tab; both then go through openCameraWithMode.
                        if (skuType.equals(BeautyMode.HAIR_DYE.getDeepLinkType())) {
                            if (ExclusiveModeUnit.isActive()) {
                                intent.putExtra("HairCamMode", true);
                            } else {
                                intent.putExtra("HairCamTab", true);
                            }
                        } else if (!isSupportedDeepLink(skuType)) {
                            throw new NeedUpdateException();
                        }
                        openCameraWithMode(activity, intent, uri, skuType);
                    }
                } else {
                    openTryLookLive(activity, uri, intent);
                }
            } else if (activity.getString(R.string.host_getShareLook).equals(host)) {
                // Both version checks can throw IllegalVersionException before any activity is
                // touched.
                checkEffectPackVersion(uri);
                checkBackgroundVersion(uri);
                EditViewActivity editActivity = (EditViewActivity) Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                String imageURL = uri.getQueryParameter("imageURL");
                // An imageURL opens the shared look on that image in a new editor; any existing
                // editor is finished first.
                if (!TextUtils.isEmpty(imageURL)) {
                    if (editActivity != null) {
                        editActivity.finish();
                    }
                    openSharedLookImage(activity, uri, imageURL);
                } else if (editActivity != null) {
                    editActivity.requestPendingExit();
                    editActivity.finish();

                    SessionRestoreUtil.deleteSession();
                    Intent lpIntent = IntentLauncher.buildEditViewIntent(activity);
                    lpIntent.putExtra("ApplyMakeup", true);

                    startEditorWithExtras(activity, lpIntent, intent, uri, null, false);
                } else if (!TextUtils.isEmpty(uri.getQueryParameter("filterGuid"))) {
                    intent.putExtra("FROM_DEEPLINK", true);
                    openLookWithFilter(activity, uri, intent);
                } else {
                    String editMode = uri.getQueryParameter("editMode");
                    String lookGuid = uri.getQueryParameter("guid");
                    String downloadUrl = uri.getQueryParameter("downloadurl");
                    String urlFromChallengeTracking = uri.getQueryParameter("lookThumbnailUrl");
                    String authorUserIdStr = uri.getQueryParameter("authorUserId");
                    // A non-numeric authorUserId or postId throws NumberFormatException, itself an
                    // IllegalArgumentException subclass.
                    Long authorUserId = TextUtils.isEmpty(authorUserIdStr) ? null : Long.valueOf(Long.parseLong(authorUserIdStr));
                    String postIdStr = uri.getQueryParameter("postId");
                    Long postId = TextUtils.isEmpty(postIdStr) ? null : Long.valueOf(Long.parseLong(postIdStr));

                    // The look template is prepared asynchronously; only after it completes, on
                    // the main thread, does openLiveOrEdit choose between live camera and editor.
                    // Errors go to ErrorHandler.DEFAULT and nothing is opened.
                    PanelDataCenter.prepareTemplateAsync(new SharedUserCreatedLookInfo(lookGuid, downloadUrl, urlFromChallengeTracking, authorUserId, postId))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CallbackCompletableObserver(ErrorHandler.DEFAULT,
                                    () -> openLiveOrEdit(editMode, intent, activity, uri)));
                }
            } else if (activity.getString(R.string.host_feedback).equals(host)) {
                // Subscribes on the main thread, where loadIapConfig queries billing, builds the
                // feedback intent on io, and starts it back on main. onError is empty, so a
                // failure opens nothing and shows nothing.
                Single.<String>create(emitter -> loadIapConfig(emitter))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .map(storeCountry -> buildFeedbackIntent(activity, storeCountry))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Intent>() {
                            @Override
                            public void onSuccess(Intent value) {
                                activity.startActivityForResult(value, 48159);
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            } else if (actionUrl.startsWith(NoticeActivityHelper.Links.STORE_NATURAL_LOOKS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_LOOKS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_COSTUME_LOOKS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EYE_WEAR)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_ACCESSORY)) {
                BeautifierManager.getInstance();
                // getIapUrl maps the link prefix to a store category URL carrying the link's
                // categoryId.
                String url = getIapUrl(actionUrl);
                Log.d(TAG, "startIAPWebViewActivity");

                // Look categories pass true to buildBackTargetIntent; the other store categories
                // below pass false.
                final Intent iapIntent = IntentLauncher.buildBackTargetIntent(activity, url, true);
                putCategoryExtras(actionUrl, activity, iapIntent);
                if (actionUrl.indexOf(NoticeActivityHelper.Links.STORE_LOOKS) == 0
                        || actionUrl.indexOf(NoticeActivityHelper.Links.STORE_NATURAL_LOOKS) == 0
                        || actionUrl.indexOf(NoticeActivityHelper.Links.STORE_COSTUME_LOOKS) == 0) {
                    IntentLauncher.putSource(iapIntent, "deeplink");
                }
                // Only look links get the deep link as intent data and the "deeplink" source.
                iapIntent.setData(Uri.parse(actionUrl));
                // Clears the image id owned by this store session and finishes any open editor
                // before the store starts.
                resetEditRecord(ExtraDownloadCategoryActivity.SESSION_ID);
                IntentLauncher.putDeeplinkExtras(uri, iapIntent);
                IntentLauncher.putTrackingExtras(uri, iapIntent);
                activity.startActivity(iapIntent);
            } else if (actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EYE_SHADOWS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EYE_LINES)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EYE_LASHES)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_WIGS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_HAIR_BAND)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_NECKLACE)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EARRINGS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_FACE_PAINT)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_BACKGROUND)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_EFFECTS)
                    || actionUrl.startsWith(NoticeActivityHelper.Links.STORE_LIP_ART)) {
                BeautifierManager.getInstance();
                String url = getIapUrl(actionUrl);
                Log.d(TAG, "startIAPWebViewActivity");

                // Unlike the look categories above, no data Uri is set and no source is written.
                final Intent iapIntent = IntentLauncher.buildBackTargetIntent(activity, url, false);
                putCategoryExtras(actionUrl, activity, iapIntent);
                resetEditRecord(ExtraDownloadActivity.SESSION_ID);
                IntentLauncher.putDeeplinkExtras(uri, iapIntent);
                IntentLauncher.putTrackingExtras(uri, iapIntent);
                activity.startActivity(iapIntent);
            } else if (host.equals(activity.getString(R.string.host_extra))) {
                // Only non-China stores with a makeup_collection path are served; everything else
                // on this host throws "Unsupported path".
                if (!StoreProvider.CURRENT.isChina() && paths != null && !paths.isEmpty() && activity.getString(R.string.makeup_collection).equalsIgnoreCase(paths.get(0))) {
                    // if version parameter of the URL exist, check version
                    String mkVersion = uri.getQueryParameter("version");
                    // A version above Value.NumericConstants.makeupCollection is refused; a
                    // non-numeric one throws NumberFormatException from parseFloat.
                    if (!TextUtils.isEmpty(mkVersion) && Float.parseFloat(mkVersion) > Float.parseFloat(Value.NumericConstants.makeupCollection)) {
                        throw new IllegalVersionException("Unsupported makeup collection version");
                    }
                    String guid = uri.getQueryParameter("Guid");
                    String url;
                    // Without a guid the store's collection page opens; with one, that
                    // collection's own page. An empty result from either throws.
                    if (StringUtils.isEmpty(guid)) {
                        url = IAPWebStoreHelper.getMakeupCollectionStoreUrl(null, true);
                    } else {
                        url = IAPWebStoreHelper.getMakeupCollectionUrlByGuid(guid);
                    }
                    if (TextUtils.isEmpty(url)) {
                        throw new IllegalArgumentException("Unsupported makeup collection web store url");
                    }
                    Log.d(TAG, "startIAPWebViewActivity");
                    IntentLauncher.startIapWebStore(activity, url);
                } else {
                    throw new IllegalArgumentException("Unsupported path");
                }
            } else if (host.equals(activity.getString(R.string.host_trylooks))) {
                openTryLook(activity, intent, uri, true);
            } else if (activity.getString(R.string.pickphoto).equals(host)) {
                String deeplinkAnfileUri = uri.getQueryParameter("an_file_uri");
                String targetType = uri.getQueryParameter("target");
                // Despite the local name, this is the link's EnterFineTune flag, passed on
                // unchanged.
                boolean isFromDeeplink = uri.getBooleanQueryParameter("EnterFineTune", false);
                //From Deep Link to  import picker
                LibraryPickerActivity.State state = new LibraryPickerActivity.State("WritePostActivity");
                String bcCampaignLink = uri.getQueryParameter("campaign_link");
                // An an_file_uri skips the picker and opens the editor on that file, which is why
                // the saved session is deleted only in that case.
                Intent lpIntent = StringUtils.isEmpty(deeplinkAnfileUri) ?
                        IntentLauncher.createLibraryPickerIntent(activity, intent, state) :
                        IntentLauncher.createEditViewIntent(activity, deeplinkAnfileUri);
                if (!StringUtils.isEmpty(deeplinkAnfileUri)) {
                    SessionRestoreUtil.deleteSession();
                }
                lpIntent.putExtra("FROM_DEEPLINK", true);
                lpIntent.putExtra("EnterFineTune", isFromDeeplink);
                // The kill-editview flag is set on the picker or editor intent, as in every
                // picker-based branch here.
                IntentLauncher.setKillEditViewFlag(lpIntent);
                IntentLauncher.putExtraIfNotEmpty(lpIntent, "target", targetType);
                IntentLauncher.putExtraIfNotEmpty(lpIntent, "campaign_link", bcCampaignLink);
                activity.startActivity(lpIntent);
            } else if (activity.getString(R.string.takephoto).equals(host)) {
                String target = uri.getQueryParameter("target");
                openTakePhoto(activity, uri, paths, target);
            } else if (activity.getString(R.string.faq).equals(host)) {
                //From Deep Link to  FAQ page
                openFaq(activity);
            } else if (activity.getString(R.string.makeupcam_videomode).equals(host)) {
                openVideoMode(activity);
            } else if (host.equals(activity.getString(R.string.notice_page))) {
                // China-store builds go to the launcher instead of the notice page.
                if (StoreAppUtils.isChinaStoreApp()) {
                    IntentLauncher.goToLauncher(activity);
                } else {
                    Intent noticeIntent = new Intent(activity, NoticeActivity.class);
                    activity.startActivity(noticeIntent);
                }
            } else if (activity.getString(R.string.action).equals(host)) {
                // The action host needs a first path segment; without one the link is reported
                // through checkStatus.
                if (paths == null || paths.isEmpty()) {
                    throwUnsupportedStatus(actionUrl);
                } else if ((LowMemoryRestriction.isFlutterFeatureRestricted() && isAiActionUnsupported(actionUrl))
                        || (LowMemoryRestriction.isObjectRemovalRestricted() && isObjectRemovalAction(actionUrl))) {
                    throwUnsupportedStatus(actionUrl);
                } else if (activity.getString(R.string.a_pickphoto).equalsIgnoreCase(paths.get(0))) {
                    // Example: ymk://action/pickphoto/stickers?intensity=[0-100]
                    String action = paths.size() <= 1 ? "" : paths.get(1);
                    if (!StringUtils.isEmpty(action)) {
                        // Same support checks as the pickphoto host, applied to the second
                        // segment.
                        if (CheckStatus.IN_NOT_SUPPORT_LIST == checkStatus(actionUrl)) {
                            throwUnsupportedStatus(actionUrl);
                        } else if (!isSupportedDeepLink(action)) {
                            throw new NeedUpdateException();
                        }
                    }
                    handleAiAction(activity, intent, uri, action);
                } else if (activity.getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0))) {
                    // Only editMode exactly "Live" opens the live camera; any other value or none
                    // opens the editor flow.
                    if (TextUtils.equals(uri.getQueryParameter("editMode"), "Live")) {
                        intent.putExtra("FROM_DEEPLINK", true);
                        openTryLookLive(activity, uri, intent);
                    } else {
                        openTryLook(activity, intent, uri, true);
                    }
                } else if (activity.getString(R.string.a_trysku).equals(paths.get(0))) {
                    String action = paths.size() <= 1 ? "" : paths.get(1);
                    // Types whose BeautyMode the live camera supports open the camera; any other
                    // type, unknown ones included, goes through handleAiAction.
                    if (ApplyEffectCtrl.supportedModes.contains(BeautyMode.valueOfDeepLinkType(action))) {
                        intent.putExtra("FROM_DEEPLINK", true);
                        openCameraWithMode(activity, intent, uri, action);
                    } else {
                        handleAiAction(activity, intent, uri, action);
                    }
                } else if (activity.getString(R.string.a_trymakeupcamlooks).equalsIgnoreCase(paths.get(0))) {
                    intent.putExtra("FROM_DEEPLINK", true);
                    openTryLookLive(activity, uri, intent);
                } else if (activity.getString(R.string.a_launcher_banner_test).equalsIgnoreCase(paths.get(0))) {
                    String itemId = uri.getQueryParameter("LauncherBannerItemID");
                    // Without LauncherBannerItemID nothing happens and no exception is thrown.
                    if (itemId != null) {
                        LauncherBannerManager.setRegionCode(itemId);
                        IntentLauncher.goToLauncher(activity);
                    }
                } else if (activity.getString(R.string.a_exclusive).equalsIgnoreCase(paths.get(0))) {
                    String id = uri.getQueryParameter("Id");
                    // Extras come from the activity's own launching intent, not from the intent
                    // parameter.
                    Intent exclusiveModeIntent = new Intent(activity, DataProcessingActivity.class)
                            .putExtras(activity.getIntent() != null ? activity.getIntent() : new Intent())
                            .putExtra("EXCLUSIVE_MODE_ID", id);
                    activity.startActivity(exclusiveModeIntent);
                } else if (activity.getString(R.string.a_skincare).equals(paths.get(0))) {
                    String fromPEC = uri.getQueryParameter("isFromPEC");
                    // isFromPEC "true" (any case) or "1" opens the report; any other value opens
                    // skin care itself.
                    if ("true".equalsIgnoreCase(fromPEC) || "1".equals(fromPEC)) {
                        IntentLauncher.startSkinCareReport(activity);
                    } else {
                        IntentLauncher.startSkinCare(activity);
                    }
                } else if (activity.getString(R.string.a_beautyagent).equalsIgnoreCase(paths.get(0))) {
                    IntentLauncher.startBeautyAgentWithoutParams(activity, AIHelper.EntrySource.deeplink, null, actionUrl, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                } else if (activity.getString(R.string.a_showtrylooksmenu).equals(paths.get(0))) {
                    Intent lpIntent = new Intent(activity, ActionSelectActivity.class);
                    lpIntent.putExtra("RedirectUrl", uri.toString());
                    lpIntent.putExtra("OldIntent", intent);
                    activity.startActivity(lpIntent);
                    // Fades the next screen in quickly with no exit animation for the current one.
                    activity.overridePendingTransition(R.anim.fade_in_faster, 0);
                } else if (activity.getString(R.string.a_edit_image_url).equals(paths.get(0))) {
                    // ymk://action/edit_image_url?imageURL=xxxx
                    Intent editIntent = new Intent(activity, EditViewActivity.class);
                    editIntent.putExtra("imageURL", uri.getQueryParameter("imageURL"));
                    // The editor opens on the given image with the default original-looks template
                    // preselected.
                    editIntent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new DownloadUseUtils.UseTemplate.Builder()
                            .setGuid("default_original_looks")
                            .setMakeupMode(MakeupMode.LOOKS)
                            .setBeautyMode(BeautyMode.UNDEFINED)
                            .build());
                    editIntent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                    activity.startActivity(editIntent);
                } else if (ResourceUtils.getString4(R.string.host_shopmakeupcam).equals(paths.get(0))) {
                    // A look subpath opens the live look; any other subpath is used as the camera
                    // SKU type, and an empty subpath makes openCameraWithMode return without
                    // starting anything.
                    String subpath = paths.size() > 1 ? paths.get(1) : "";
                    intent.putExtra("ShopCameraMode", true);
                    if (ResourceUtils.getString4(R.string.host_look).equals(subpath)) {
                        intent.putExtra("FROM_DEEPLINK", true);
                        openTryLookLive(activity, uri, intent);
                    } else {
                        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                        intent.putExtra("FROM_DEEPLINK", true);
                        openCameraWithMode(activity, intent, uri, subpath);
                    }
                } else if (activity.getString(R.string.aicam).equals(paths.get(0))) {
                    IntentLauncher.startAiCam(activity, uri);
                } else if (activity.getString(R.string.barcode_v2).equals(paths.get(0))
                        || activity.getString(R.string.barcode).equals(paths.get(0))) {
                    IntentLauncher.startBarcodeScanner(activity, uri);
                } else if (activity.getString(R.string.haircam).equals(paths.get(0))) {
                    // Same hair-cam mode choice as the makeupcam host, then the hair-dye deep-link
                    // type drives openCameraWithMode.
                    if (ExclusiveModeUnit.isActive()) {
                        intent.putExtra("HairCamMode", true);
                    } else {
                        intent.putExtra("HairCamTab", true);
                    }
                    intent.putExtra("FROM_DEEPLINK", true);
                    BeautyMode mode = BeautyMode.HAIR_DYE;
                    openCameraWithMode(activity, intent, uri, mode.getDeepLinkType());
                } else if (ResourceUtils.getString4(R.string.a_gen_ai_hairstyle_livecam).equalsIgnoreCase(paths.get(0))) {
                    IntentLauncher.startGenAiHairstyleLiveCam(activity);
                } else if (!StoreProvider.CURRENT.isChina() && activity.getString(R.string.host_iap_page).equals(paths.get(0))) {
                    String iapUrl;
                    String pageType = uri.getQueryParameter("page_type");
                    String sourceType2 = uri.getQueryParameter("source_type");
                    String utmSource = uri.getQueryParameter("source_medium");
                    String isCredit = uri.getQueryParameter("isCredit");

                    // isCredit "1" or "true" (any case) opens the credit page; sale uses the same
                    // rule, and campaign falls back to utm_campaign.
                    if ("1".equals(isCredit) || "true".equalsIgnoreCase(isCredit)) {
                        String sale = uri.getQueryParameter("sale");
                        boolean isSale = "1".equals(sale) || "true".equalsIgnoreCase(sale);
                        String campaign = uri.getQueryParameter("campaign");
                        campaign = TextUtils.isEmpty(campaign) ?
                                uri.getQueryParameter("utm_campaign") : campaign;
                        IAPWebStoreHelper.UtmParams UTM = new IAPWebStoreHelper.UtmParams(null, null, null, null, isSale, campaign);
                        iapUrl = IAPWebStoreHelper.getCreditPageUrl(sourceType2, UTM);
                    } else {
                        iapUrl = IAPWebStoreHelper.getIapPageUrl(pageType, sourceType2, utmSource);
                    }
                    // -1 means the caller asked for no result; any other value reopens the store
                    // for a result with that request code.
                    int requestCode = intent.getIntExtra("LIVE_PREVIEW_REQUEST_CODE_KEY", -1);
                    Log.d(TAG, "startIAPWebViewActivity");

                    if (TextUtils.isEmpty(iapUrl)) {
                        throw new IllegalArgumentException("Unsupported IAP store url");
                    }
                    if (requestCode != -1) {
                        IntentLauncher.startActivityForResultWeb(activity, iapUrl, requestCode);
                    } else {
                        IntentLauncher.startIapWebStore(activity, iapUrl);
                    }
                } else if (activity.getString(R.string.entermakeupcam).equals(paths.get(0))) {
                    openEnterMakeupCam(activity, uri);
                } else if (paths.size() >= 1 && activity.getString(R.string.tryExclusiveSku).equals(paths.get(0))) {
                    String skuType = paths.size() > 1 ? paths.get(1) : "";
                    // An empty SKU type does nothing; an unknown one needs an update.
                    if (!TextUtils.isEmpty(skuType)) {
                        if (!isSupportedDeepLink(skuType)) {
                            throw new NeedUpdateException();
                        }
                        intent.putExtra("FROM_DEEPLINK", true);
                        openCameraWithMode(activity, intent, uri, skuType);
                    }
                } else if (activity.getString(R.string.a_about).equals(paths.get(0))) {
                    // ymk://action/about
                    Intent eyeContourIntent = new Intent(activity.getApplicationContext(), LauncherActivity.class);
                    eyeContourIntent.putExtra("EXTRA_OPEN_SETTING_FRAGMENT", true);
                    activity.startActivity(eyeContourIntent);
                } else if (activity.getString(R.string.tryMakeupCollection).equals(paths.get(0))) {
                    String templateMkVer = uri.getQueryParameter("MkVer");
                    String templateCoVer = uri.getQueryParameter("CoVer");
                    // Both versions are required. parseFloatOrDefault maps unparsable text to
                    // Float.MAX_VALUE, so a garbled version counts as too new. Example: MkVer
                    // "abc" exceeds TemplateUtils.makeupVersion and throws.
                    if (StringUtils.isEmpty(templateMkVer) || StringUtils.isEmpty(templateCoVer)
                            || TemplateUtils.makeupVersion < TemplateConsts.parseFloatOrDefault(templateMkVer, Float.MAX_VALUE)
                            || Float.parseFloat(Value.NumericConstants.makeupCollection) < TemplateConsts.parseFloatOrDefault(templateCoVer, Float.MAX_VALUE)) {
                        throw new IllegalVersionException("Unsupported makeup collection version");
                    }
                    checkEffectPackVersion(uri);
                    checkBackgroundVersion(uri);

                    String enterPage = uri.getQueryParameter("enterPage");

                    // enterPage "Photo" or "Live" forces the mode; other values fall to the
                    // editMode logic below.
                    if (TextUtils.equals(enterPage, "Photo")) {
                        openLookFromCollection(activity, uri, "Edit", intent);
                    } else if (TextUtils.equals(enterPage, "Live")) {
                        openLookFromCollection(activity, uri, "Live", intent);
                    } else {
                        String editMode = uri.getQueryParameter("editMode");
                        boolean showSelectionMenu = uri.getBooleanQueryParameter("showSelectionMenu", false);
                        // With neither editMode nor showSelectionMenu, live mode is assumed;
                        // showSelectionMenu alone leaves editMode null, which opens the
                        // action-select menu below.
                        if (editMode == null && !showSelectionMenu) {
                            editMode = "Live";
                        }
                        String premiumPatternsStr = uri.getQueryParameter("premiumPatterns");
                        List<String> premiumPatterns = TextUtils.isEmpty(premiumPatternsStr)
                                ? Collections.<String>emptyList()
                                : Arrays.asList(premiumPatternsStr.split(","));
                        // True only for a non-empty list whose every entry is already free.
                        // Example: patterns "p1,p2" with free set {p1,p2,p3} is free; an empty
                        // list is not.
                        boolean patternFreeForAll = !CollectionUtils.isCollectionEmpty(premiumPatterns) && PreferenceHelper.getFreePremiumPatterns().containsAll(premiumPatterns);
                        boolean isFromCloudAlbum = "cloud_album_edit".equals(sourceType);
                        // Cloud-album links from users who have not purchased and whose patterns
                        // are not all free get the plain editor with the original look instead of
                        // the collection look.
                        if (isFromCloudAlbum && !IAPInfo.getInstance().hasPurchased() && !patternFreeForAll) {
                            Intent editIntent = new Intent(activity, EditViewActivity.class);
                            editIntent.putExtra("imageURL", uri.getQueryParameter("imageURL"));
                            editIntent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", new DownloadUseUtils.UseTemplate.Builder()
                                    .setGuid("default_original_looks")
                                    .setMakeupMode(MakeupMode.LOOKS)
                                    .setBeautyMode(BeautyMode.UNDEFINED)
                                    .build());
                            editIntent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                            activity.startActivity(editIntent);
                        } else if (isFromCloudAlbum) {
                            EditViewActivity editActivity = (EditViewActivity) Globals.getInstance().getActivity(Globals.ActivityType.EditView);
                            String originalImageURL = uri.getQueryParameter("originalImageURL");
                            // For purchased or free-pattern cloud-album links, nothing opens
                            // unless originalImageURL is present.
                            if (!TextUtils.isEmpty(originalImageURL)) {
                                if (editActivity != null) {
                                    editActivity.finish();
                                }
                                openTryMakeupCollection(activity, uri, originalImageURL);
                            }
                        } else {
                            // Only null, "Edit" and "Live" act; any other editMode opens nothing.
                            if (editMode == null) {
                                openActionSelect(activity, uri, intent);
                            } else if (editMode.equals("Edit")) {
                                openLookFromCollection(activity, uri, "Edit", intent);
                            } else if (editMode.equals("Live")) {
                                openLookFromCollection(activity, uri, "Live", intent);
                            }
                        }
                    }
                } else if (activity.getString(R.string.tryPremiumMakeupItem).equals(paths.get(0))) {
                    String skuType = uri.getQueryParameter("Type");
                    String templateMkVer = uri.getQueryParameter("MkVer");
                    String guid = uri.getQueryParameter("guid");
                    // A missing or lower-than-required MkVer refuses the link; non-numeric text
                    // throws NumberFormatException.
                    if (StringUtils.isEmpty(templateMkVer)
                            || TemplateUtils.makeupVersion < Float.parseFloat(templateMkVer)) {
                        throw new IllegalVersionException("Unsupported makeup version");
                    }

                    // Only the lip-art type opens the live camera on the given pattern; any other
                    // type does nothing.
                    if (TextUtils.equals(BeautyMode.LIP_ART.getFeatureType().toString(), skuType)) {
                        //open lipstick page direct with specific pattern guid
                        Intent i = new Intent();
                        i.putExtra("SkuType", skuType);
                        i.putExtra("PatternGuid", guid);
                        i.putExtra("FROM_DEEPLINK", true);
                        IntentLauncher.startLiveCamera(activity, i);
                    }
                } else if (ResourceUtils.getString4(R.string.a_challenge).equalsIgnoreCase(paths.get(0))) {
                    // handleChallengeUrl returns false only for a bad version or a missing
                    // redirect, which becomes IllegalVersionException here.
                    if (!handleChallengeUrl(activity, uri)) {
                        throw new IllegalVersionException("Unsupported parameter");
                    }
                } else if (activity.getString(R.string.tryFreeMakeupCollection).equals(paths.get(0))) {
                    String templateMkVer = uri.getQueryParameter("MkVer");
                    String templateCoVer = uri.getQueryParameter("CoVer");
                    // Unlike tryMakeupCollection, parseFloat is used, so a non-numeric version
                    // throws NumberFormatException instead of counting as too new.
                    if (StringUtils.isEmpty(templateMkVer) || StringUtils.isEmpty(templateCoVer)
                            || TemplateUtils.makeupVersion < Float.parseFloat(templateMkVer)
                            || Float.parseFloat(Value.NumericConstants.makeupCollection) < Float.parseFloat(templateCoVer)) {
                        throw new IllegalVersionException("Unsupported makeup collection version");
                    }
                    checkEffectPackVersion(uri);
                    checkBackgroundVersion(uri);

                    String guid = uri.getQueryParameter("guid");
                    // The guid is recorded as free before the look opens, even if opening fails
                    // later.
                    PreferenceHelper.addFreeMakeupCollection(guid);

                    // Only editMode "Edit" opens the editor; anything else, absent included, opens
                    // live.
                    if (TextUtils.equals("Edit", uri.getQueryParameter("editMode"))) {
                        openLookFromCollection(activity, uri, "Edit", intent);
                    } else {
                        openLookFromCollection(activity, uri, "Live", intent);
                    }
                } else if (activity.getString(R.string.tryEffect).equalsIgnoreCase(paths.get(0))) {
                    handleTryEffect(actionUrl, activity, intent, uri);
                } else if (activity.getString(R.string.tryBackground).equalsIgnoreCase(paths.get(0))) {
                    handleTryBackground(actionUrl, activity, intent, uri);
                } else if (activity.getString(R.string.aiAging).equalsIgnoreCase(paths.get(0))) {
                    if ("history".equalsIgnoreCase(uri.getQueryParameter("fromSource"))) {
                        final AIHelper.EntrySource entrySource = AIHelper.EntrySource.history;
                        // Passed as the limit id for a history entry, unchanged.
                        final long defaultLimitId = -5L;
                        IntentLauncher.startAiAging(activity, entrySource, defaultLimitId, actionUrl, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                    } else {
                        String eventId = uri.getQueryParameter("EventId");
                        String eventType = uri.getQueryParameter("EventType");
                        // The event id, type and link are written onto the caller's intent, which
                        // buildAgingPickerIntent then receives.
                        intent.putExtra("EventId", eventId);
                        intent.putExtra("EventType", eventType);
                        intent.putExtra("deeplink", actionUrl);
                        activity.startActivity(IntentLauncher.buildAgingPickerIntent(activity, intent, new LibraryPickerActivity.State()));
                    }
                } else if (activity.getString(R.string.host_secret_page).equalsIgnoreCase(paths.get(0))) {
                    String page = paths.size() <= 1 ? "" : paths.get(1);
                    // Any page other than apply_effect_test, an empty one included, opens
                    // TestSettingActivity2.
                    if (activity.getString(R.string.apply_effect_test).equalsIgnoreCase(page)) {
                        activity.startActivity(new Intent(activity, ApplyEffectTestActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, TestSettingActivity2.class));
                    }
                } else if (activity.getString(R.string.tryofficiallooks).equalsIgnoreCase(paths.get(0))) {
                    String editMode = uri.getQueryParameter("editMode");
                    uri.getQueryParameter("from");
                    // Only editMode "Edit" opens the editor; every other value opens the live
                    // look.
                    if (TextUtils.equals("Edit", editMode)) {
                        openTryLook(activity, intent, uri, true);
                    } else {
                        intent.putExtra("FROM_DEEPLINK", true);
                        openTryLookLive(activity, uri, intent);
                    }
                } else if (activity.getString(R.string.share).equalsIgnoreCase(paths.get(0))) {
                    // ymk://action/share?share_id=xxx
                    String shareId = uri.getQueryParameter("share_id");

                    // The share id is resolved asynchronously; the returned look's deeplink is
                    // then started on the main thread through startDeeplinkSafely, which logs and
                    // swallows any failure.
                    Factory
                            .getShareInfo(shareId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Observers.fromConsumer((LookInfo lookInfo) -> startDeeplinkSafely(activity, intent, lookInfo)));
                } else if (activity.getString(R.string.aiAvatar).equalsIgnoreCase(paths.get(0))) {
                    // history=true opens the history page; an empty SourceType counts as a
                    // deep-link entry, otherwise the name is mapped by fromName.
                    MagicAvatarHelper.EntryPage page = isHistoryRequest(uri) ? MagicAvatarHelper.EntryPage.history : null;
                    MagicAvatarHelper.AvatarPageTypeNumber avatarPageType = parseAvatarPageType(uri);
                    IntentLauncher.startMagicAvatarActivity(activity,
                            TextUtils.isEmpty(sourceType) ? MagicAvatarHelper.AiAvatarEntrySource.deeplink : MagicAvatarHelper.AiAvatarEntrySource.Companion.fromName(sourceType),
                            page, actionUrl, avatarPageType);
                } else if (activity.getString(R.string.aiFashion).equalsIgnoreCase(paths.get(0))) {
                    MagicAvatarHelper.EntryPage page = isHistoryRequest(uri) ? MagicAvatarHelper.EntryPage.history : null;
                    IntentLauncher.startAiFashion(activity, TextUtils.isEmpty(sourceType) ? MagicAvatarHelper.AiAvatarEntrySource.deeplink : MagicAvatarHelper.AiAvatarEntrySource.Companion.fromName(sourceType), page, actionUrl);
                } else if (activity.getString(R.string.aiStudio).equalsIgnoreCase(paths.get(0))) {
                    MagicAvatarHelper.EntryPage page = isHistoryRequest(uri) ? MagicAvatarHelper.EntryPage.history : null;
                    IntentLauncher.startAiStudio(activity, TextUtils.isEmpty(sourceType) ? MagicAvatarHelper.AiAvatarEntrySource.deeplink : MagicAvatarHelper.AiAvatarEntrySource.Companion.fromName(sourceType), page, actionUrl);
                } else if (activity.getString(R.string.aiHeadshot).equalsIgnoreCase(paths.get(0))) {
                    MagicAvatarHelper.EntryPage page = isHistoryRequest(uri) ? MagicAvatarHelper.EntryPage.history : null;
                    IntentLauncher.startAiHeadshot(activity, TextUtils.isEmpty(sourceType) ? MagicAvatarHelper.AiAvatarEntrySource.deeplink : MagicAvatarHelper.AiAvatarEntrySource.Companion.fromName(sourceType), page, actionUrl);
                } else if (activity.getString(R.string.a_ai_enhance).equalsIgnoreCase(paths.get(0))) {
                    openAiEnhance(activity);
                } else if (activity.getString(R.string.a_ai_transfer).equalsIgnoreCase(paths.get(0))) {
                    // A missing ENTRY_SOURCE is passed to fromName as null.
                    String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
                    IntentLauncher.startAiTransferPicker(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString),
                            uri.toString());
                } else if (activity.getString(R.string.a_face_swap).equalsIgnoreCase(paths.get(0))) {
                    String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
                    IntentLauncher.startFaceSwap(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString), null,
                            uri.toString());
                } else if (activity.getString(R.string.a_ai_retake).equalsIgnoreCase(paths.get(0))) {
                    String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
                    IntentLauncher.startAiRetake(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString), null, uri.toString());
                } else if (activity.getString(R.string.auto_test_config).equalsIgnoreCase(paths.get(0))) {
                    // ymk://action/auto_test_config?fileName=xxx
                    String fileName = uri.getQueryParameter("fileName");
                    activity.startActivity(new Intent(activity, ApplyConfigActivity.class).putExtra("fileName", fileName));
                } else if (activity.getString(R.string.a_image_to_video).equalsIgnoreCase(paths.get(0))) {
                    // history is read with getBooleanQueryParameter here, so "1" also opens
                    // history, unlike isHistoryRequest, which needs exactly "true".
                    if (uri.getBooleanQueryParameter("history", false)) {
                        IntentLauncher.startHistoryPage(activity, HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO, uri.toString(), HistoryPageHelper.HistoryEntrySource.LAUNCHER);
                    } else {
                        String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
                        IntentLauncher.startImageToVideoFromSource(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString), null, uri.toString(), YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                    }
                } else if (activity.getString(R.string.a_video_enhance).equalsIgnoreCase(paths.get(0))) {
                    if (uri.getBooleanQueryParameter("history", false)) {
                        IntentLauncher.startHistoryPage(activity, HistoryPageHelper.HistoryPageTab.VIDEO_ENHANCE, uri.toString(), HistoryPageHelper.HistoryEntrySource.LAUNCHER);
                    } else {
                        String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
                        IntentLauncher.startVideoEnhanceDefault(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString), null, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                    }
                } else if (activity.getString(R.string.a_text_to_image).equalsIgnoreCase(paths.get(0))
                        || "text_to_image".equalsIgnoreCase(paths.get(0))) {
                    String fromSource = uri.getQueryParameter("fromSource");
                    // fromSource wins over ENTRY_SOURCE when both are present.
                    final String entrySourceString = (fromSource == null) ? uri.getQueryParameter("ENTRY_SOURCE") : fromSource;
                    IntentLauncher.startTextToImage(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString),
                            null, actionUrl, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                } else if (activity.getString(R.string.a_ai_group_photo).equalsIgnoreCase(paths.get(0))) {
                    String fromSource = uri.getQueryParameter("fromSource");
                    final String entrySourceString = (fromSource == null) ? uri.getQueryParameter("ENTRY_SOURCE") : fromSource;
                    IntentLauncher.startAiGroupPhoto(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString),
                            null, actionUrl, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
                } else if (activity.getString(R.string.a_ai_clothing).equalsIgnoreCase(paths.get(0))) {
                    IntentLauncher.startHistoryPage(activity, HistoryPageHelper.HistoryPageTab.CLOTHING, uri.toString(), HistoryPageHelper.HistoryEntrySource.LAUNCHER);
                } else if (activity.getString(R.string.a_history_page).equalsIgnoreCase(paths.get(0))) {
                    String entrySourceString = uri.getQueryParameter("feature");
                    IntentLauncher.startHistoryPage(activity, HistoryPageHelper.HistoryPageTab.Companion.fromName(entrySourceString), uri.toString(), HistoryPageHelper.HistoryEntrySource.SETTING_PAGE);
                } else if (activity.getString(R.string.enter_ui_testing_mode).equalsIgnoreCase(paths.get(0))) {
                    // Marks the launcher as shown in AbTestManager before opening it.
                    AbTestManager.setLauncherShown(true);
                    IntentLauncher.goToLauncher(activity);
                } else if (activity.getString(R.string.from_iap_page).equalsIgnoreCase(paths.get(0))
                        && activity.getString(R.string.credit).equalsIgnoreCase(paths.get(1))
                        && activity.getString(R.string.info).equalsIgnoreCase(paths.get(2))) {
                    // This branch requires the calling activity to be a WebViewerActivity. The
                    // dialog is created once by tag: a missing fragment gets a new dialog, and a
                    // found one that is no longer added is shown again.
                    FragmentActivity webViewerActivity = (WebViewerActivity) activity;
                    Fragment fragment = webViewerActivity.getSupportFragmentManager().findFragmentByTag(CreditTutorialDialog.class.getSimpleName());
                    if (fragment == null) {
                        new CreditTutorialDialog().show(webViewerActivity.getSupportFragmentManager(), CreditTutorialDialog.class.getSimpleName());
                    } else if (!fragment.isAdded() && fragment instanceof CreditTutorialDialog) {
                        ((CreditTutorialDialog) fragment).show(webViewerActivity.getSupportFragmentManager(), fragment.getTag());
                    }
                } else if (activity.getString(R.string.a_gen_ai_hairstyle).equalsIgnoreCase(paths.get(0))) {
                    IntentLauncher.startHistoryPage(activity, HistoryPageHelper.HistoryPageTab.HAIRSTYLE, uri.toString(), HistoryPageHelper.HistoryEntrySource.LAUNCHER);
                } else {
                    // Any unmatched action segment is reported through checkStatus.
                    throwUnsupportedStatus(actionUrl);
                }
            } else {
                throwUnsupportedStatus(actionUrl);
            }
        } else if (activity.getString(R.string.appscheme_ybc).equals(scheme)
                || activity.getString(R.string.appscheme_bc_ybc).equals(scheme)) {
            // Both BC schemes go to Intents.openDeepLink without a source.
            Uri bcURI = uri;
            Intents.openDeepLink(activity, bcURI, null, null);
        } else if (activity.getString(R.string.bc_scheme2).equals(scheme)) {
            // The second BC scheme supports only the makeup-tip host.
            if (activity.getString(R.string.bc_host_makeup_tip).equals(host)) {
                IntentLauncher.startMakeupTip(activity);
            } else {
                throwUnsupportedStatus(actionUrl);
            }
        } else {
            throwUnsupportedStatus(actionUrl);
        }
    }

    /**
     * Shared by the yct scheme and the matching appscheme hosts. Any other host throws a plain
     * IllegalArgumentException, which, unlike throwUnsupportedStatus, leads to no dialog outside
     * coming-soon mode.
     */
    public static void dispatchSkuScheme(String actionUrl, Activity activity, @NonNull Intent intent, @NonNull Uri uri, @NonNull String host) {
        if (activity.getString(R.string.brand_sku_preview).equals(host)) {
            openSkuPreview(actionUrl, activity, intent, uri);
        } else if (activity.getString(R.string.brand_sku_colorpicker).equals(host)) {
            openColorPicker(actionUrl, activity, intent, uri);
        } else if (activity.getString(R.string.action_createlook).equals(host)) {
            openCreateLook(actionUrl, activity, intent, uri);
        } else {
            throw new IllegalArgumentException("Unsupported scheme");
        }
    }

    /**
     * Exact, case-sensitive match: "TRUE" or "1" do not count.
     */
    public static boolean isHistoryRequest(Uri uri) {
        // e.g. ymk://action/aiAvatar?history=true
        return "true".equals(uri.getQueryParameter("history"));
    }

    /**
     * Only editMode exactly "Live" opens the live camera with the filter; any other value, null
     * included, opens the look through openLookByGuid.
     */
    public static void openLiveOrEdit(String editMode, Intent intent, Activity activity, Uri uri) {
        if (TextUtils.equals(editMode, "Live")) {
            intent.putExtra("FROM_DEEPLINK", true);
            openLookWithFilter(activity, uri, intent);
        } else {
            openLookByGuid(activity, uri, intent);
        }
    }

    /**
     * The Single built in the feedback branch completes only when IapStoreCountryCallback resolves
     * this emitter.
     */
    public static void loadIapConfig(final SingleEmitter<String> emitter) {
        IAPUtils iapUtils = new IAPUtils();
        iapUtils.queryPurchasesWith(new IapStoreCountryCallback(emitter, iapUtils));
    }

    /**
     * Clears attachmentPath and, when the country is non-empty, overwrites storeCountry on the
     * config Globals returns; a null config is passed to the builder as it is.
     */
    public static Intent buildFeedbackIntent(Activity activity, String storeCountry) {
        NetworkFeedback.FeedbackConfig feedbackConfig = Globals.getFeedbackConfig();
        if (feedbackConfig != null) {
            feedbackConfig.attachmentPath = Collections.emptyList();
            if (!TextUtils.isEmpty(storeCountry)) {
                feedbackConfig.storeCountry = storeCountry;
            }
        }
        return new IntentLauncher.FeedbackIntentBuilder(activity)
                .withTopBarStyle(0)
                .withFeedbackConfig(feedbackConfig)
                .build();
    }

    /**
     * Opens the live camera in the SKU mode named by type, carrying the launching intent's extras
     * and the link's SKU and palette parameters. An empty type returns without starting anything.
     */
    public static void openCameraWithMode(final Activity activity, Intent intent, Uri uri, String type) {
        if (!TextUtils.isEmpty(type)) {
            Intent cameraIntent = new Intent().putExtras(intent);
            IntentLauncher.putDeeplinkExtras(uri, cameraIntent);
            putLiveCamSource(cameraIntent);
            // BACK_TARGET_FINISH and LiveCameraMode are set only when true on the source intent;
            // false is never written.
            boolean backTargetFinish = intent.getBooleanExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false);
            if (backTargetFinish) {
                cameraIntent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), true);
            }
            boolean liveModeFlag = intent.getBooleanExtra("LiveCameraMode", false);
            if (liveModeFlag) {
                cameraIntent.putExtra("LiveCameraMode", true);
            }
            // Shop mode also records whether the mode is hair dye, and tags the hair-cam or
            // live-cam source to match.
            boolean shopCameraMode = intent.getBooleanExtra("ShopCameraMode", false);
            if (shopCameraMode) {
                cameraIntent.putExtra("ShopCameraMode", true);
                boolean isTryHair = BeautyMode.valueOfDeepLinkType(type) == BeautyMode.HAIR_DYE;
                cameraIntent.putExtra("SHOP_CAMERA_HAIR_COLOR_MODE", isTryHair);
                if (isTryHair) {
                    YMKHairCamEvent.Source.YMK_SHOP.writeTo(cameraIntent);
                } else {
                    YMKLiveCamEvent.Source.YMK_SHOP.putToIntent(cameraIntent);
                }
            }
            // Written even when false, so the camera always finds FROM_DEEPLINK.
            boolean isFromDeeplink = intent.getBooleanExtra("FROM_DEEPLINK", false);
            cameraIntent.putExtra("FROM_DEEPLINK", isFromDeeplink);
            String bcCampaignLink = uri.getQueryParameter("campaign_link");
            IntentLauncher.putExtraIfNotEmpty(cameraIntent, "campaign_link", bcCampaignLink);

            // product guids
            String families = uri.getQueryParameter("SkuGuid");
            String skuItemGuids = uri.getQueryParameter("SkuItemGuid");
            String skuSubitemGuids = uri.getQueryParameter("SkuSubitemGuid");
            String shopUrl = uri.getQueryParameter("ECShoppingUrl");
            String button = uri.getQueryParameter("Button");
            String patternGuid = uri.getQueryParameter("PatternGuid");
            String paletteGuid = uri.getQueryParameter("PaletteGuid");
            String subType = uri.getQueryParameter("subType");
            String subPalette = uri.getQueryParameter("subPalette");
            String skuSetGuidsString = uri.getQueryParameter("SkuSetGuids");

            BeautyMode mode = BeautyMode.valueOfDeepLinkType(type);
            // Face retouch modes also get the panel subtype, so the camera can open that panel.
            if (RetouchHelper.getFaceModes().contains(mode)) {
                cameraIntent.putExtra("panel_subtype", mode.getDeepLinkType());
            }
            boolean autoApply = uri.getBooleanQueryParameter("autoApply", false);
            cameraIntent.putExtra("autoApply", autoApply);
            ArrayList<String> skuSetGuids = null;
            // "a,b" becomes ["a", "b"]; entries are not trimmed.
            if (!StringUtils.isEmpty(skuSetGuidsString)) {
                skuSetGuids = new ArrayList<>(Arrays.asList(skuSetGuidsString.split(",")));
            }
            String focusSkuSetGuid = uri.getQueryParameter("focusSkuSetGuid");

            // Links from one-on-one history get that live-cam source, overwriting the one
            // putLiveCamSource wrote above.
            boolean showBcTryButton = uri.getBooleanQueryParameter("FROM_ONE_ON_ONE_HISTORY", false);
            if (showBcTryButton) {
                YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY.putToIntent(cameraIntent);
            }
            // Records the SkuGuid value and shop URL in SkuManager and marks it selected in
            // SkuUnit, even when it is null.
            SkuManager.getInstance().setGuidUri(families, shopUrl);
            SkuUnit.addSelectedSku(families);
            // Without SKU sets each guid parameter is copied, nulls included; with SKU sets only
            // the type, the set list and the focus guid are passed.
            if (CollectionUtils.isCollectionEmpty(skuSetGuids)) {
                cameraIntent.putExtra("SkuType", type)
                        .putExtra("subType", subType)
                        .putExtra("SkuGuid", families)
                        .putExtra("SkuItemGuid", skuItemGuids)
                        .putExtra("SkuSubitemGuid", skuSubitemGuids)
                        .putExtra("subPalette", subPalette)
                        .putExtra("Button", button);

                if (!TextUtils.isEmpty(patternGuid)) {
                    cameraIntent.putExtra("PatternGuid", patternGuid);
                }
                if (!TextUtils.isEmpty(paletteGuid)) {
                    cameraIntent.putExtra("PaletteGuid", paletteGuid);
                }
            } else {
                IntentLauncher.putExtraIfNotEmpty(cameraIntent, "SkuType", type);
                cameraIntent.putStringArrayListExtra("SkuSetGuids", skuSetGuids);
                IntentLauncher.putExtraIfNotEmpty(cameraIntent, "focusSkuSetGuid", focusSkuSetGuid);
            }
            IntentLauncher.putTrackingExtras(uri, cameraIntent);
            IntentLauncher.startLiveCamera(activity, cameraIntent);
        }
    }

    /**
     * Adds a deep link's parameters to an editor or picker intent and starts it. oldIntent
     * supplies back targets; sendEvent adds tracking extras. Exactly one of four parameter groups
     * is copied, tried in this order: SKU guid, template guid, SKU sets, then DIY pattern and
     * palette.
     */
    public static void startEditorWithExtras(Activity activity, Intent intent, Intent oldIntent, Uri uri, String type, boolean sendEvent) {
        // The link becomes the intent's data only when the intent has none yet.
        if (intent != null && intent.getData() == null && uri != null) {
            intent.setData(uri);
        }
        if (intent != null && uri != null) {
            String intensity = uri.getQueryParameter("intensity");
            if (!TextUtils.isEmpty(intensity)) {
                try {
                    // Parsed as a double, rounded and clamped to 0..100. Examples: "42.6" gives
                    // 43, "150" gives 100, "-3" gives 0; "abc" throws and the extra is left out.
                    intent.putExtra("intensity", Math.max(0, Math.min(100, (int) Math.round(Double.parseDouble(intensity)))));
                } catch (Throwable t) {
                    //do nothing
                }
            }
        }
        String subType = uri.getQueryParameter("subType");
        String families = uri.getQueryParameter("SkuGuid");
        String skuItemGuids = uri.getQueryParameter("SkuItemGuid");
        String skuSubitemGuid = uri.getQueryParameter("SkuSubitemGuid");
        String subPalette = uri.getQueryParameter("subPalette");
        String tempGuid = uri.getQueryParameter("guid");
        // Placeholder guids of zeros count as absent, which can move the link from the template
        // branch to a later one.
        tempGuid = isZeroGuid(tempGuid) ? null : tempGuid;
        String lookGuid = uri.getQueryParameter("Guid");
        lookGuid = isZeroGuid(lookGuid) ? null : lookGuid;
        String originalType = type;
        // Background-filter links never carry template guids, so they always reach the SKU-set or
        // DIY branch unless a SkuGuid is given.
        if ("background_filter".equalsIgnoreCase(String.valueOf(originalType))) {
            tempGuid = null;
            lookGuid = null;
        }
        String patternGuid = uri.getQueryParameter("PatternGuid");
        String paletteGuid = uri.getQueryParameter("PaletteGuid");
        String shopUrl = uri.getQueryParameter("ECShoppingUrl");
        String lookVer = uri.getQueryParameter("version");
        String downloadUrl = uri.getQueryParameter("downloadurl");
        String skuSetGuidsString = uri.getQueryParameter("SkuSetGuids");
        String from = uri.getQueryParameter("from");
        String bcCampaignLink = uri.getQueryParameter("campaign_link");
        IntentLauncher.putExtraIfNotEmpty(intent, "campaign_link", bcCampaignLink);
        ArrayList<String> skuSetGuids = StringUtils.isEmpty(skuSetGuidsString) ? null : new ArrayList<>(Arrays.asList(skuSetGuidsString.split(",")));
        String focusSkuSetGuid = uri.getQueryParameter("focusSkuSetGuid");
        SkuManager.getInstance().setGuidUri(families, shopUrl);

        // special uri parameter
        IntentLauncher.putDeeplinkExtras(uri, intent);
        // Tags the saving-page source from the intent's SourceType extra, defaulting to deep link.
        putSavingPageSource(intent);

        if (sendEvent) {
            IntentLauncher.putTrackingExtras(uri, intent);
        }

        String backTargetIntent = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
        // A back-target Intent is carried over only when the old extra really is an Intent;
        // BACK_TARGET_FINISH is copied only when true.
        if (oldIntent.getExtras() != null && oldIntent.getExtras().get(backTargetIntent) instanceof Intent) {
            intent.putExtra(backTargetIntent, (Intent) oldIntent.getExtras().get(backTargetIntent));
        }
        if (oldIntent.getBooleanExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
            intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), true);
        }

        // Example: a link with both SkuGuid and guid takes only this branch, so its template guid
        // is not passed.
        if (!TextUtils.isEmpty(families)) {// product guids
            SkuUnit.addSelectedSku(families);
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuType", type);
            IntentLauncher.putExtraIfNotEmpty(intent, "subType", subType);
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuGuid", families);
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuItemGuid", skuItemGuids);
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuSubitemGuid", skuSubitemGuid);
            IntentLauncher.putExtraIfNotEmpty(intent, "subPalette", subPalette);

        } else if (!TextUtils.isEmpty(tempGuid) || !TextUtils.isEmpty(lookGuid)) {// Template Guid
            IntentLauncher.putExtraIfNotEmpty(intent, "Type", "Look");
            IntentLauncher.putExtraIfNotEmpty(intent, "guid", tempGuid);
            IntentLauncher.putExtraIfNotEmpty(intent, "Guid", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(intent, "LookGUIDForBrandCampaign", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(intent, "version", lookVer);
            IntentLauncher.putExtraIfNotEmpty(intent, "downloadurl", downloadUrl);
            IntentLauncher.putExtraIfNotEmpty(intent, "FromBC", "true");
            IntentLauncher.putExtraIfNotEmpty(intent, "from", from);
            putQueryParam("packGuid", uri, intent);
            putQueryParam("itemGuid", uri, intent);
            putQueryParam("bgGuid", uri, intent);
        } else if (!CollectionUtils.isCollectionEmpty(skuSetGuids)) { // SkuSetGuids
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuType", type);
            intent.putStringArrayListExtra("SkuSetGuids", skuSetGuids);
            IntentLauncher.putExtraIfNotEmpty(intent, "focusSkuSetGuid", focusSkuSetGuid);
        } else {// DIY Guid
            IntentLauncher.putExtraIfNotEmpty(intent, "Type", type);
            IntentLauncher.putExtraIfNotEmpty(intent, "subType", subType);
            IntentLauncher.putExtraIfNotEmpty(intent, "PatternGuid", patternGuid);
            IntentLauncher.putExtraIfNotEmpty(intent, "PaletteGuid", paletteGuid);
            putQueryParam("packGuid", uri, intent);
            putQueryParam("itemGuid", uri, intent);
            putQueryParam("bgGuid", uri, intent);
            intent.putExtra("ENTER_PERFECT_STYLE", true);
        }
        IntentLauncher.addAnimationExtras2(intent, uri);

        activity.startActivity(intent);
    }

    /**
     * Tags the live-cam event source from the SourceType extra. A missing key means deep link; a
     * present but unrecognised value leaves the intent untagged.
     */
    public static void putLiveCamSource(@NonNull Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("SourceType")) {
            YMKLiveCamEvent.Source.DEEP_LINK.putToIntent(intent);
            return;
        }
        String sourceType = extras.getString("SourceType");
        switch (sourceType) {
            case "launcher_retouch":
                YMKLiveCamEvent.Source.LAUNCHER_RETOUCH.putToIntent(intent);
                break;
            case "launcher_look":
                YMKLiveCamEvent.Source.LAUNCHER_LOOK.putToIntent(intent);
                break;
            case "launcher_featured":
                YMKLiveCamEvent.Source.LAUNCHER_FEATURED.putToIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as putLiveCamSource, written for the saving-page event instead.
     */
    public static void putSavingPageSource(@NonNull Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("SourceType")) {
            YMKSavingPageEvent.Source.DEEP_LINK.putToIntent(intent);
            return;
        }
        String sourceType = extras.getString("SourceType");
        switch (sourceType) {
            case "launcher_retouch":
                YMKSavingPageEvent.Source.LAUNCHER_RETOUCH.putToIntent(intent);
                break;
            case "launcher_look":
                YMKSavingPageEvent.Source.LAUNCHER_LOOK.putToIntent(intent);
                break;
            case "launcher_featured":
                YMKSavingPageEvent.Source.LAUNCHER_FEATURED.putToIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the color-picker preview: SKU sets when given, otherwise the SKU guids (also marked
     * selected) and the item guid, then the look flow through openLookByGuid.
     */
    public static void openColorPicker(final String actionUrl, final Activity activity, @NonNull final Intent intent, @NonNull final Uri uri) {
        final String type = uri.getQueryParameter("Type");
        final String tempGuid = uri.getQueryParameter("Guid");
        final String subType = uri.getQueryParameter("subType");
        intent.putExtra("ENTER_PREVIEW_MODE", true);
        intent.putExtra("IS_NEW_COLOR_PICKER_MODE", true);
        final String skuSetGuidsString = uri.getQueryParameter("SkuSetGuids");
        ArrayList<String> skuSetGuids = null;
        // Unlike openSkuPreview, no SkuSetGuids leaves the list null.
        if (!StringUtils.isEmpty(skuSetGuidsString)) {
            skuSetGuids = new ArrayList<>(Arrays.asList(skuSetGuidsString.split(",")));
        }

        if (!CollectionUtils.isCollectionEmpty(skuSetGuids)) {
            IntentLauncher.putExtraIfNotEmpty(intent, "SkuType", type);
            intent.putStringArrayListExtra("SkuSetGuids", skuSetGuids);
        } else {
            intent.putExtra("SkuType", type);
            intent.putExtra("SkuGuid", getSkuGuids(uri));
            putQueryParam("SkuItemGuid", uri, intent);
        }
        final String mkSkuVersion = uri.getQueryParameter("SkuMKVersion");
        if (!StringUtils.isEmpty(mkSkuVersion)) {
            // A non-numeric SkuMKVersion throws NumberFormatException.
            intent.putExtra("SkuMKVersion", Float.parseFloat(mkSkuVersion));
        }
        intent.putExtra("Guid", tempGuid);
        intent.putExtra("subType", subType);
        putQueryParam("ConsoleEnv", uri, intent);

        // setFlags replaces any flags the intent already had instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openLookByGuid(activity, uri, intent);
    }

    /**
     * Preview mode always writes a SKU-set list, empty when the parameter is missing, and both
     * guid arrays, which are null when absent.
     */
    public static void openSkuPreview(final String actionUrl, final Activity activity, @NonNull final Intent intent, @NonNull final Uri uri) {
        // Preview mode
        final String skuSetGuidsString = uri.getQueryParameter("SkuSetGuids");
        final String mkSkuVersion = uri.getQueryParameter("SkuMKVersion");
        ArrayList<String> skuSetGuids = new ArrayList<>();
        if (!StringUtils.isEmpty(skuSetGuidsString)) {
            skuSetGuids = new ArrayList<>(Arrays.asList(skuSetGuidsString.split(",")));
        }
        intent.putStringArrayListExtra("SkuSetGuids", skuSetGuids);
        String[] skuGuidArray = getSkuGuids(uri);
        String[] skuItemGuidArray = getSkuItemGuids(uri);
        intent.putExtra("ENTER_PREVIEW_MODE", true);
        intent.putExtra("SkuGuid", skuGuidArray);
        intent.putExtra("SkuItemGuid", skuItemGuidArray);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!StringUtils.isEmpty(mkSkuVersion)) {
            intent.putExtra("SkuMKVersion", Float.parseFloat(mkSkuVersion));
        }
        openLookByGuid(activity, uri, intent);
    }

    /**
     * Look-creation mode: secret id, guid and name are copied as given, nulls included, before the
     * usual look flow.
     */
    public static void openCreateLook(final String actionUrl, final Activity activity, @NonNull final Intent intent, @NonNull final Uri uri) {
        final String secretId = uri.getQueryParameter("SecretId");
        final String guid = uri.getQueryParameter("Guid");
        final String name = uri.getQueryParameter("Name");
        // Passed on as a float; non-numeric text throws NumberFormatException.
        final String mkSkuVersion = uri.getQueryParameter("supportedMKVersion");

        intent.putExtra("ENTER_LOOK_CREATION_MODE", true);
        intent.putExtra("SecretId", secretId);
        intent.putExtra("Guid", guid);
        intent.putExtra("Name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!StringUtils.isEmpty(mkSkuVersion)) {
            intent.putExtra("supportedMKVersion", Float.parseFloat(mkSkuVersion));
        }
        openLookByGuid(activity, uri, intent);
    }

    /**
     * Opens a look from its guids: the library picker, or the editor when an_file_uri names a
     * picked file, in which case the saved session is deleted. A null activity or uri does
     * nothing.
     */
    public static void openLookByGuid(final Activity activity, final Uri uri, final Intent intent) {
        if (activity != null && uri != null) {
            final String anFileUri = uri.getQueryParameter("an_file_uri");
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            final String lookVer = uri.getQueryParameter("version");
            final String tempGuid = uri.getQueryParameter("guid");
            final String lookGuid = uri.getQueryParameter("Guid");
            final String downloadUrl = uri.getQueryParameter("downloadurl");
            final String from = uri.getQueryParameter("from");
            boolean enterFineTune = uri.getBooleanQueryParameter("EnterFineTune", false);
            final String bcCampaignLink = uri.getQueryParameter("campaign_link");
            final Intent lpIntent;
            if (StringUtils.isEmpty(anFileUri)) {
                lpIntent = IntentLauncher.createLibraryPickerIntent(activity, intent, state);
            } else {
                lpIntent = IntentLauncher.createEditViewIntent(activity, anFileUri);
                SessionRestoreUtil.deleteSession();
            }
            lpIntent.putExtra("FROM_DEEPLINK", true);
            IntentLauncher.setKillEditViewFlag(lpIntent);
            lpIntent.putExtra("EnterFineTune", enterFineTune);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "Type", "Look");
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "guid", tempGuid);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "Guid", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "FromBC", "true");
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "version", lookVer);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "downloadurl", downloadUrl);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "from", from);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "campaign_link", bcCampaignLink);
            putQueryParam("packGuid", uri, lpIntent);
            putQueryParam("itemGuid", uri, lpIntent);
            putQueryParam("bgGuid", uri, lpIntent);
            IntentLauncher.putDeeplinkExtras(uri, lpIntent);
            IntentLauncher.putTrackingExtras(uri, lpIntent);
            putSavingPageSource(lpIntent);
            activity.startActivity(lpIntent);
        }
    }

    /**
     * Opens the live camera on a look, with tracking extras added to the caller's intent before
     * its extras are copied.
     */
    public static void openLookWithFilter(final Activity activity, final Uri uri, @NonNull Intent intent) {
        if (activity != null && uri != null) {
            final String lookVer = uri.getQueryParameter("version");
            final String lookGuid = uri.getQueryParameter("guid");
            final String lkGuid = uri.getQueryParameter("Guid");
            final String downloadUrl = uri.getQueryParameter("downloadurl");
            final String filterGuid = uri.getQueryParameter("filterGuid");
            final String from = uri.getQueryParameter("from");
            final String bcCampaignLink = uri.getQueryParameter("campaign_link");

            IntentLauncher.putTrackingExtras(uri, intent);
            Intent MessageTypeIntent = new Intent();
            MessageTypeIntent.putExtras(intent);
            // The lowercase "guid" parameter wins; "Guid" is used only when it is empty.
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "Guid", TextUtils.isEmpty(lookGuid) ? lkGuid : lookGuid);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "version", lookVer);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "downloadurl", downloadUrl);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "filterGuid", filterGuid);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "from", from);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "campaign_link", bcCampaignLink);
            putQueryParam("packGuid", uri, MessageTypeIntent);
            putQueryParam("itemGuid", uri, MessageTypeIntent);
            putQueryParam("bgGuid", uri, MessageTypeIntent);

            IntentLauncher.startLiveCamera(activity, MessageTypeIntent);
        }
    }

    /**
     * Copies one query parameter under the same key, skipping null and empty values.
     */
    public static void putQueryParam(String key, Uri uri, Intent intent) {
        final String value = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    /** openFaq under the name the settings page uses for its FAQ and feedback items. */
    public static void openFaqAndFeedback(final Activity activity) {
        openFaq(activity);
    }

    /**
     * Opens the FAQ in WebViewerEx. The URL comes from the init response, the alternative one when
     * YMKNetworkAPI says to use the alternative domain, and falls back to faq_default_domain when
     * missing or empty.
     */
    public static void openFaq(final Activity activity) {
        final UpgradeData initResponse = YMKInitDomainHandler.getInitResponse();
        String url = null;
        if (initResponse != null) {
            final boolean tryAltDomain = YMKNetworkAPI.useAlternativeDomain();
            UpgradeData.FaqUrls faqUrls = initResponse.getFaqUrls();
            url = tryAltDomain ? faqUrls.alternativeUrl : faqUrls.url;
            Log.d("FAQ", "initResp.faqUrl: " + url);
        }

        if (TextUtils.isEmpty(url)) {
            url = PfCommon.getContext().getString(R.string.faq_default_domain);
            Log.d("FAQ", "faqDomain is empty, use default");
        }
        // Appends "?locale=" with IdProvider.getId() to whichever URL was chosen.
        url = url + "?locale=" + IdProvider.getId();
        Log.d("FAQ", "url: " + url);
        Log.d(TAG, "startWebViewerActivity. url" + url);

        final Intent intent = new Intent(activity, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", url);
        intent.putExtra("Title", activity.getString(R.string.setting_faq));
        intent.putExtra("TopBarStyle", 2);
        activity.startActivity(intent);
    }

    /**
     * Supported when BeautyMode knows the deep-link type, or when it is the gen-AI hairstyle name
     * (case-insensitive).
     */
    public static boolean isSupportedDeepLink(String deeplinkType) {
        BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(deeplinkType);
        return beautyMode != BeautyMode.UNDEFINED || ResourceUtils.getString4(R.string.a_gen_ai_hairstyle).equalsIgnoreCase(deeplinkType);
    }

    /**
     * Opens the live camera in the SKU type named by the first path segment ("" when none),
     * carrying the launching activity's own extras and the link's SKU guids.
     */
    public static void openTakePhoto(Activity activity, Uri uri, List<String> paths, String targetType) {
        final String sku = paths != null && !paths.isEmpty() ? paths.get(0) : "";
        // product guids
        final String skuGuid = uri.getQueryParameter("SkuGuid");
        final String skuItemGuid = uri.getQueryParameter("SkuItemGuid");
        final String shopUrl = uri.getQueryParameter("ECShoppingUrl");
        final String bcCampaignLink = uri.getQueryParameter("campaign_link");

        SkuManager.getInstance().setGuidUri(skuGuid, shopUrl);
        SkuUnit.addSelectedSku(skuGuid);

        // Built from activity.getIntent(), not from a caller-supplied intent.
        final Intent intent = new Intent()
                .putExtras(activity.getIntent())
                .putExtra("SkuType", sku)
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuItemGuid", skuItemGuid)
                .putExtra("target", targetType)
                .putExtra("FROM_DEEPLINK", true)
                .putExtra("campaign_link", bcCampaignLink);

        IntentLauncher.putDeeplinkExtras(uri, intent);
        IntentLauncher.putTrackingExtras(uri, intent);

        EventUnit.putBackTargetExtra(activity, intent);
        putLiveCamSource(intent);

        IntentLauncher.startLiveCamera(activity, intent);
    }

    public static void openVideoMode(Context context) {
        IntentLauncher.startCameraVideo(context);
    }

    /**
     * Splits SkuGuid on runs of commas and whitespace and marks each piece selected in SkuUnit, so
     * calling it twice adds the guids twice. Example: "a, b  c" gives ["a", "b", "c"]; a missing
     * parameter gives null.
     */
    @Nullable
    public static String[] getSkuGuids(Uri uri) {
        final String skuGuid = uri.getQueryParameter("SkuGuid");
        final String[] skuGuidArray = skuGuid != null
                ? skuGuid.split("[,\\s]+")
                : null;
        if (skuGuid != null) {
            for (final String guid : skuGuidArray) {
                SkuUnit.addSelectedSku(guid);
            }
        }
        return skuGuidArray;
    }

    /**
     * Same splitting and selection as getSkuGuids, applied to SkuItemGuid.
     */
    @Nullable
    public static String[] getSkuItemGuids(final Uri uri) {
        final String itemGuid = uri.getQueryParameter("SkuItemGuid");
        final String[] itemGuidArray = itemGuid != null
                ? itemGuid.split("[,\\s]+")
                : null;
        if (itemGuid != null) {
            for (final String guid : itemGuidArray) {
                SkuUnit.addSelectedSku(guid);
            }
        }
        return itemGuidArray;
    }

    public static Uri parseUriString(String uriString) {
        return Uri.parse(uriString);
    }

    /**
     * Classifies a link by host only: either take-photo host is CAMERA, the video-mode host is
     * VIDEO, everything else OTHERS; PARSE_FAILED only when Uri.parse throws.
     */
    public static DeepLinkMode getDeepLinkMode(String actionUrl) {
        Uri uri = null;
        try {
            uri = Uri.parse(actionUrl);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            return DeepLinkMode.PARSE_FAILED;
        }
        final String host = uri.getHost();
        if (Globals.getInstance().getString(R.string.host_takephoto).equals(host)
                || Globals.getInstance().getString(R.string.takephoto).equals(host)) {
            return DeepLinkMode.CAMERA;
        } else if (Globals.getInstance().getString(R.string.makeupcam_videomode).equals(host)) {
            return DeepLinkMode.VIDEO;
        } else {
            return DeepLinkMode.OTHERS;
        }
    }

    public enum DeepLinkMode {
        CAMERA,
        VIDEO,
        OTHERS,
        PARSE_FAILED
    }

    /**
     * Maps a TitleType query value to the title string resource shown in the web viewer.
     */
    public enum TitleType {
        APP("app", R.string.app_name),
        SHOPPING_CART("shopping_cart", R.string.ycs_shopping_cart_title);

        private final String key;
        private final int titleId;

        TitleType(String key, int titleId) {
            this.key = key;
            this.titleId = titleId;
        }

        /**
         * Returns null for unknown keys and for a null key.
         */
        public static TitleType fromKey(String key) {
            for (TitleType type : values()) {
                if (TextUtils.equals(type.key, key)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * A known TitleType wins over ShowYMKTitle; with neither, no title is given.
     */
    public static String getTitleFromUri(Uri uri) {
        boolean showYmkTitle = uri.getBooleanQueryParameter("ShowYMKTitle", false);
        TitleType titleType = TitleType.fromKey(uri.getQueryParameter("TitleType"));
        if (titleType != null) {
            return ResourceUtils.getString4(titleType.titleId);
        }
        if (showYmkTitle) {
            return ResourceUtils.getString4(R.string.app_name);
        }
        return null;
    }

    /**
     * Literal prefix test; a business-scheme link does not match.
     */
    public static boolean isPromotionPage(String actionUrl) {
        return actionUrl.startsWith("ymk://promotion_page");
    }

    public static String getDeepLinkPath(String action) {
        if (!isPromotionPage(action)) {
            return "none";
        }
        try {
            Uri uri = parseUriString(action);
            return uri.getPathSegments().get(0);
        } catch (Throwable t) {
            return "none";
        }
    }

    /**
     * Business builds also accept "ymk" as the scheme name; comparison ignores case.
     */
    public static boolean isAppSchemeName(String sourceType) {
        if (PackageUtils.isYmk4b()) {
            return "ymk".equalsIgnoreCase(sourceType) || appScheme.equalsIgnoreCase(sourceType);
        }
        return appScheme.equalsIgnoreCase(sourceType);
    }

    /**
     * On business builds swaps the exact scheme "ymk" for the appscheme resource; any other Uri,
     * and any failure, returns the input unchanged.
     */
    public static Uri replaceBusinessScheme(Uri uri) {
        try {
            if (null != uri && PackageUtils.isYmk4b() && "ymk".equals(uri.getScheme())) {
                Context context = Globals.getInstance().getApplicationContext();
                String replaceScheme = context.getString(R.string.appscheme);
                Log.d(TAG, "isBusiness, replace scheme by " + replaceScheme);
                return uri.buildUpon().scheme(replaceScheme).build();
            }
        } catch (Throwable t) {
            Log.d(TAG, t + "");
        }
        return uri;
    }

    public static String replaceBusinessSchemeString(String uri) {
        try {
            if (!TextUtils.isEmpty(uri) && PackageUtils.isYmk4b()) {
                Uri originUri = Uri.parse(uri);
                if (null != originUri && "ymk".equals(originUri.getScheme())) {
                    Context context = Globals.getInstance().getApplicationContext();
                    String replaceScheme = context.getString(R.string.appscheme);
                    Log.d(TAG, "isBusiness, replace scheme by " + replaceScheme);
                    return uri.replaceFirst("ymk", replaceScheme);
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, t + "");
        }
        return uri;
    }

    /**
     * A packVer above Value.NumericConstants.valueThirteen is refused; a missing one passes;
     * non-numeric text throws NumberFormatException.
     */
    public static void checkEffectPackVersion(@NonNull Uri uri) {
        final String effPackVer = uri.getQueryParameter("packVer");
        if (!StringUtils.isEmpty(effPackVer)
                && Float.parseFloat(Value.NumericConstants.valueThirteen) < Float.parseFloat(effPackVer)) {
            throw new IllegalVersionException("Unsupported effect pack version");
        }
    }

    /**
     * Same rule as checkEffectPackVersion for bgVer, against Value.NumericConstants.valueThree.
     */
    public static void checkBackgroundVersion(@NonNull Uri uri) {
        final String bgVer = uri.getQueryParameter("bgVer");
        if (!StringUtils.isEmpty(bgVer)
                && Float.parseFloat(Value.NumericConstants.valueThree) < Float.parseFloat(bgVer)) {
            throw new IllegalVersionException("Unsupported background version");
        }
    }

    /**
     * Opens a challenge link's nested redirectUrl. Returns false for a missing version, a version
     * above 3 or a missing redirect; once past those checks it returns true, even when opening
     * failed and handleDeeplinkError showed a dialog. A non-numeric version throws
     * NumberFormatException.
     */
    public static boolean handleChallengeUrl(Activity activity, Uri uri) {
        final String version = uri.getQueryParameter("ver");
        if (StringUtils.isEmpty(version) || 3 < Integer.parseInt(version)) {
            return false;
        }

        String deeplink = uri.getQueryParameter("redirectUrl");
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        String eventId = Uri.parse(deeplink).getQueryParameter("EventId");
        // An EventId in the nested link sends it to DataProcessingActivity; otherwise the nested
        // link runs through startActivityByActionUrl again.
        final boolean isNormalChallenge = StringUtils.isEmpty(eventId);

        try {
            if (isNormalChallenge) {
                final Intent intent = new Intent();
                IntentLauncher.putDeeplinkExtras(uri, intent);
                startActivityByActionUrl(deeplink, activity, intent, false);
            } else {
                final Intent intent = new Intent();
                intent.setClass(activity, DataProcessingActivity.class);
                intent.putExtra("EventId", eventId);
                intent.putExtra("deeplink", deeplink);
                activity.startActivity(intent);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "handleChallenge exception", throwable);
            handleDeeplinkError(activity, throwable, null);
        }

        return true;

    }

    /**
     * Runs a shared look's deeplink with skipLauncher = true and only logs failures, so a bad or
     * launcher link shows no dialog.
     */
    public static void startDeeplinkSafely(Activity activity, Intent intent, LookInfo lookInfo) {
        try {
            startActivityByActionUrl(lookInfo.getDeeplink(), activity, intent, true);
        } catch (Throwable t) {
            Log.e(TAG, "start deeplink error. deeplink: " + lookInfo.getDeeplink(), t);
        }
    }

    /**
     * In coming-soon mode every failure gets the coming-soon dialog. Otherwise only the four types
     * named below show anything: unknown and blocked links get coming-soon, NeedUpdateException
     * and IllegalVersionException the upgrade dialog with different messages. Any other throwable,
     * a plain IllegalArgumentException included, is ignored.
     */
    public static void handleDeeplinkError(
            Activity activity, Throwable throwable, @Nullable Runnable runOnOk) {
        if (DeeplinkSupportState.isComingSoonMode()) {
            showUnsupportedDialog(activity, runOnOk);
        } else {
            if (throwable instanceof UnknownDeeplinkException || throwable instanceof InNotSupportListException) {
                showUnsupportedDialog(activity, runOnOk);
            } else if (throwable instanceof NeedUpdateException) {
                showUpgradeDialog(activity, ResourceUtils.getString4(R.string.Message_Dialog_unsupported_deeplink), runOnOk);
            } else if (throwable instanceof IllegalVersionException) {
                showUpgradeDialog(activity, ResourceUtils.getString4(R.string.Need_Upgrade_To_Try_This_Look), runOnOk);
            }
        }
    }

    /** handleDeeplinkError under the name the settings page uses. */
    public static void handleActionUrlError(Activity activity, Throwable throwable, @Nullable Runnable runOnOk) {
        handleDeeplinkError(activity, throwable, runOnOk);
    }

    /**
     * A themed message dialog with a single OK button that calls okClickListener.
     */
    public static void showAlertDialog(Activity activity, @StringRes int contentId,
                                       DialogInterface.OnClickListener okClickListener) {
        new AlertDialog.ThemedBuilder(activity)
                .useDefaultStyle()
                .setMessage(contentId)
                .setPositiveButton(R.string.dialog_Ok, okClickListener)
                .show();
    }

    /**
     * Same dialog with the coming-soon message; a null listener just dismisses.
     */
    public static void showComingSoonDialog(Activity activity, final @Nullable DialogInterface.OnClickListener okClickListener) {
        new AlertDialog.ThemedBuilder(activity)
                .useDefaultStyle()
                .setPositiveButton(R.string.dialog_Ok, okClickListener)
                .setMessage(R.string.feature_is_not_supported_coming_soon)
                .show();
    }

    /**
     * runOnOk runs only when OK is pressed.
     */
    public static void showUnsupportedDialog(Activity activity, final Runnable runOnOk) {
        showComingSoonDialog(activity, (dialog, which) -> runOnDialogOk(runOnOk, dialog, which));
    }

    /**
     * Does nothing for an activity that is no longer alive. Confirm and cancel both run runOnOk,
     * so the caller continues either way.
     */
    public static void showUpgradeDialog(Activity activity, @Nonnull String message, final Runnable runOnOk) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        final UpgradeDialog upgradeDialog = new UpgradeDialog(activity, message);
        upgradeDialog.setListener(new UpgradeDialog.Listener() {
            @Override
            public void onConfirm() {
                if (runOnOk != null) {
                    runOnOk.run();
                }
            }

            @Override
            public void onCancel() {
                if (runOnOk != null) {
                    runOnOk.run();
                }
            }
        });
        upgradeDialog.show();
    }

    /**
     * Adapter from the dialog click signature; dialog and which are not used.
     */
    public static void runOnDialogOk(Runnable runOnOk, DialogInterface dialog, int which) {
        if (runOnOk != null) {
            runOnOk.run();
        }
    }

    /**
     * Adds the store category id, name and type for the category the link prefix names. Only look
     * categories read categoryId from the link and keep an existing name extra; effects and
     * lip-art links, and unknown prefixes, get no extras.
     */
    public static void putCategoryExtras(String deepLink, Activity activity, Intent intent) {
        Uri uri = Uri.parse(deepLink);

        final String categoryId = uri.getQueryParameter("categoryId");
        final String categoryName = intent.getStringExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME");
        if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_NATURAL_LOOKS) || deepLink.startsWith(NoticeActivityHelper.Links.STORE_LOOKS)) {
            // A non-numeric categoryId throws NumberFormatException; a missing one uses the
            // category's default id.
            final long categoryIdLong = categoryId != null ? Long.parseLong(categoryId) : CategoryType.getCategoryId(CategoryType.NATURAL_LOOKS);
            final String categoryNameValue = categoryName == null ? activity.getString(R.string.makeup_mode_looks) : categoryName;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", categoryIdLong);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", categoryNameValue);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NATURAL_LOOKS);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_COSTUME_LOOKS)) {
            final long categoryIdLong = categoryId != null ? Long.parseLong(categoryId) : CategoryType.getCategoryId(CategoryType.COSTUME_LOOKS);
            final String categoryNameValue = categoryName == null ? activity.getString(R.string.costume_looks) : categoryName;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", categoryIdLong);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", categoryNameValue);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.COSTUME_LOOKS);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_WEAR)) {
            CategoryType categoryType = CategoryType.EYE_WEAR;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_eyewear));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_ACCESSORY)) {
            CategoryType categoryType = CategoryType.ACCESSORY;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_accessories));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_SHADOWS)) {
            CategoryType categoryType = CategoryType.EYE_SHADOWS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_shadow));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_LINES)) {
            CategoryType categoryType = CategoryType.EYE_LINES;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_lines));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_LASHES)) {
            CategoryType categoryType = CategoryType.EYE_LASHES;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_eye_lashes));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_WIGS)) {
            CategoryType categoryType = CategoryType.WIGS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_hair));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_HAIR_BAND)) {
            CategoryType categoryType = CategoryType.HAIR_BAND;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_NECKLACE)) {
            CategoryType categoryType = CategoryType.NECKLACE;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EARRINGS)) {
            CategoryType categoryType = CategoryType.EARRINGS;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.accessories_earrings));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_FACE_PAINT)) {
            CategoryType categoryType = CategoryType.FACE_PAINT;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.beautifier_face_art));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_BACKGROUND)) {
            CategoryType categoryType = CategoryType.BACKGROUND;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(categoryType));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", activity.getString(R.string.makeup_mode_background));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        }
    }

    /**
     * Builds the store subcategory URL for the link's category, with "deeplink" as the source.
     * Necklace and earring links use the ACCESSORY category with their own id in place of
     * categoryId; unknown prefixes fall back to NATURAL_LOOKS. The id is null when the link has no
     * categoryId and is neither of those two.
     */
    public static String getIapUrl(String deepLink) {
        final Uri uri = parseUriString(deepLink);
        final String categoryId = uri.getQueryParameter("categoryId");
        final CategoryType categoryType;
        String Id = categoryId;
        if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_NATURAL_LOOKS) || deepLink.startsWith(NoticeActivityHelper.Links.STORE_LOOKS)) {
            categoryType = CategoryType.NATURAL_LOOKS;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_COSTUME_LOOKS)) {
            categoryType = CategoryType.COSTUME_LOOKS;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_WEAR)) {
            categoryType = CategoryType.EYE_WEAR;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_ACCESSORY)) {
            categoryType = CategoryType.ACCESSORY;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_SHADOWS)) {
            categoryType = CategoryType.EYE_SHADOWS;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_LINES)) {
            categoryType = CategoryType.EYE_LINES;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EYE_LASHES)) {
            categoryType = CategoryType.EYE_LASHES;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_WIGS)) {
            categoryType = CategoryType.WIGS;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_HAIR_BAND)) {
            categoryType = CategoryType.HAIR_BAND;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_NECKLACE)) {
            categoryType = CategoryType.ACCESSORY;
            Id = String.valueOf(CategoryType.NECKLACE.categoryId);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EARRINGS)) {
            categoryType = CategoryType.ACCESSORY;
            Id = String.valueOf(CategoryType.EARRINGS.categoryId);
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_FACE_PAINT)) {
            categoryType = CategoryType.FACE_PAINT;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_BACKGROUND)) {
            categoryType = CategoryType.BACKGROUND;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_EFFECTS)) {
            categoryType = CategoryType.EFFECTS;
        } else if (deepLink.startsWith(NoticeActivityHelper.Links.STORE_LIP_ART)) {
            categoryType = CategoryType.LIP_ART;
        } else {
            categoryType = CategoryType.NATURAL_LOOKS;
        }

        final String how = "deeplink";

        return IAPWebStoreHelper.buildSubcategoryUrl(categoryType.categoryName, Id, how);
    }

    /**
     * Opens a collection look in the editor on the given image; the saved session is deleted first
     * and the editor finishes on back.
     */
    public static void openTryMakeupCollection(Activity activity, Uri uri, String imageURL) {
        SessionRestoreUtil.deleteSession();
        final Intent intent = new Intent(activity, EditViewActivity.class);
        putQueryParam("version", uri, intent);
        putQueryParam("guid", uri, intent);
        putQueryParam("downloadurl", uri, intent);
        IntentLauncher.putDeeplinkExtras(uri, intent);
        IntentLauncher.putExtraIfNotEmpty(intent, "Type", "Look");
        IntentLauncher.putExtraIfNotEmpty(intent, "TRY_MAKEUP_COLLECTION", uri.toString());
        putQueryParam("packGuid", uri, intent);
        putQueryParam("itemGuid", uri, intent);
        putQueryParam("bgGuid", uri, intent);
        intent.putExtra("imageURL", imageURL);
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        putSavingPageSource(intent);

        activity.startActivity(intent);
    }

    /**
     * Fetches the collection look's template, then continues on the main thread through
     * continueAfterFetch. The LkGuid is also remembered when the first path segment is
     * tryMakeupCollection, which requires the link to have a path.
     */
    public static void openLookFromCollection(final Activity activity, final Uri uri, final String editMode, @NonNull final Intent intent) {
        String guid = uri.getQueryParameter("guid");
        String lkGuid = uri.getQueryParameter("LkGuid");
        String anFileUri = uri.getQueryParameter("an_file_uri");
        String bcCampaignLink = uri.getQueryParameter("campaign_link");
        IntentLauncher.putExtraIfNotEmpty(intent, "campaign_link", bcCampaignLink);
        String dlUrl = uri.getQueryParameter("DlUrl");
        String lookThumbNailUrl = uri.getQueryParameter("lookThumbnailUrl");
        String authorUserIdStr = uri.getQueryParameter("authorUserId");
        // A non-numeric authorUserId or postId throws NumberFormatException before anything is
        // fetched.
        Long authorUserId = TextUtils.isEmpty(authorUserIdStr) ? null : Long.valueOf(Long.parseLong(authorUserIdStr));
        String postIdStr = uri.getQueryParameter("postId");
        Long postId = TextUtils.isEmpty(postIdStr) ? null : Long.valueOf(Long.parseLong(postIdStr));

        if (activity.getString(R.string.tryMakeupCollection).equals(uri.getPathSegments().get(0))) {
            PelneVelRepository.setCollectionLookGuid(lkGuid);
        }

        PanelDataCenter.prepareTemplateAsync(new SharedUserCreatedLookInfo(
                lkGuid,
                dlUrl,
                lookThumbNailUrl,
                authorUserId,
                postId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackCompletableObserver(ErrorHandler.DEFAULT,
                        () -> continueAfterFetch(guid, lkGuid, editMode, anFileUri, activity, uri, intent)));
    }

    /**
     * With neither guid nothing opens. Edit mode or a picked file opens the editor; anything else
     * opens the live camera.
     */
    public static void continueAfterFetch(String guid, String lkGuid, String editMode, String anFileUri, Activity activity, Uri uri, Intent intent) {
        if (!StringUtils.isEmpty(guid) || !TextUtils.isEmpty(lkGuid)) {
            if ("Edit".equals(editMode) || !TextUtils.isEmpty(anFileUri)) { // Edit mode or picked photo
                openCollectionLookEdit(activity, uri, intent, anFileUri);
            } else { // Live mode
                openLookDirectly(activity, uri, intent);
            }
        }
    }

    /**
     * Same flow as openLookByGuid, but every guid comes from LkGuid, written under both "guid" and
     * "Guid", the download URL comes from DlUrl, and the filter guid is added.
     */
    public static void openCollectionLookEdit(Activity activity, Uri uri, Intent intent, @Nullable String anFileUri) {
        if (activity != null && uri != null) {
            final String lookGuid = uri.getQueryParameter("LkGuid");
            final String bcCampaignLink = uri.getQueryParameter("campaign_link");
            final String lookVer = uri.getQueryParameter("version");
            final String from = uri.getQueryParameter("from");
            final String downloadUrl = uri.getQueryParameter("DlUrl");
            IntentLauncher.putExtraIfNotEmpty(intent, "campaign_link", bcCampaignLink);
            final String filterGuid = uri.getQueryParameter("filterGuid");
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            boolean enterFineTune = uri.getBooleanQueryParameter("EnterFineTune", false);
            final Intent lpIntent;
            if (StringUtils.isEmpty(anFileUri)) {
                lpIntent = IntentLauncher.createLibraryPickerIntent(activity, intent, state);
            } else {
                lpIntent = IntentLauncher.createEditViewIntent(activity, anFileUri);
                SessionRestoreUtil.deleteSession();
            }
            lpIntent.putExtra("FROM_DEEPLINK", true);
            lpIntent.putExtra("EnterFineTune", enterFineTune);
            IntentLauncher.setKillEditViewFlag(lpIntent);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "Type", "Look");
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "guid", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "Guid", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "FromBC", "true");
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "version", lookVer);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "downloadurl", downloadUrl);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "from", from);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "filterGuid", filterGuid);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "campaign_link", bcCampaignLink);
            putQueryParam("packGuid", uri, lpIntent);
            putQueryParam("itemGuid", uri, lpIntent);
            putQueryParam("bgGuid", uri, lpIntent);
            IntentLauncher.putDeeplinkExtras(uri, lpIntent);
            IntentLauncher.putTrackingExtras(uri, lpIntent);
            putSavingPageSource(lpIntent);
            activity.startActivity(lpIntent);
        }
    }

    /**
     * Opens the shared look's image straight in the editor, finishing on back, after deleting the
     * saved session.
     */
    public static void openSharedLookImage(Activity activity, Uri uri, String imageURL) {
        SessionRestoreUtil.deleteSession();
        final Intent intent = new Intent(activity, EditViewActivity.class);

        putQueryParam("version", uri, intent);
        putQueryParam("guid", uri, intent);
        putQueryParam("downloadurl", uri, intent);
        putQueryParam("packGuid", uri, intent);
        putQueryParam("itemGuid", uri, intent);
        putQueryParam("bgGuid", uri, intent);
        IntentLauncher.putDeeplinkExtras(uri, intent);
        IntentLauncher.putExtraIfNotEmpty(intent, "Type", "Look");
        intent.putExtra("imageURL", imageURL);
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);

        activity.startActivity(intent);
    }

    /**
     * Opens the collection look in the live camera: a copy of the caller's extras plus the LkGuid,
     * version and DlUrl parameters, with the link as the intent's data.
     */
    public static void openLookDirectly(final Activity activity, final Uri uri, @NonNull final Intent intent) {
        if (activity != null && uri != null) {
            final String lookGuid = uri.getQueryParameter("LkGuid");
            final String bcCampaignLink = uri.getQueryParameter("campaign_link");
            final String lookVer = uri.getQueryParameter("version");
            final String from = uri.getQueryParameter("from");
            final String downloadUrl = uri.getQueryParameter("DlUrl");
            final String filterGuid = uri.getQueryParameter("filterGuid");

            IntentLauncher.putExtraIfNotEmpty(intent, "campaign_link", bcCampaignLink);
            Intent MessageTypeIntent = new Intent();
            MessageTypeIntent.putExtras(intent);
            putQueryParam("packGuid", uri, MessageTypeIntent);
            putQueryParam("itemGuid", uri, MessageTypeIntent);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "Guid", lookGuid);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "version", lookVer);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "downloadurl", downloadUrl);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "filterGuid", filterGuid);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "from", from);
            IntentLauncher.putExtraIfNotEmpty(MessageTypeIntent, "campaign_link", bcCampaignLink);
            putQueryParam("bgGuid", uri, MessageTypeIntent);
            IntentLauncher.putDeeplinkExtras(uri, MessageTypeIntent);
            IntentLauncher.putTrackingExtras(uri, MessageTypeIntent);
            EventUnit.putBackTargetExtra(activity, MessageTypeIntent);
            MessageTypeIntent.setData(uri);
            IntentLauncher.startLiveCamera(activity, MessageTypeIntent);
        }
    }

    /**
     * Opens a look in the picker, or in the editor for an an_file_uri, and remembers the look guid
     * ("" when absent) in PelneVelRepository. isNewLook is not read.
     */
    public static void openTryLook(final Activity activity, final Intent intent, final Uri uri, final boolean isNewLook) {
        final String anFileUri = uri.getQueryParameter("an_file_uri");
        final String lookGuid = uri.getQueryParameter("Guid");
        String from = uri.getQueryParameter("from");
        boolean enterFineTune = uri.getBooleanQueryParameter("EnterFineTune", false);
        final String bcCampaignLink = uri.getQueryParameter("campaign_link");
        PelneVelRepository.setTryLookGuid(StringUtils.isEmpty(lookGuid) ? "" : lookGuid);

        final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
        final Intent lpIntent = StringUtils.isEmpty(anFileUri) ?
                IntentLauncher.createLibraryPickerIntent(activity, intent, state) :
                IntentLauncher.createEditViewIntent(activity, anFileUri);
        if (!StringUtils.isEmpty(anFileUri)) {
            SessionRestoreUtil.deleteSession();
        }
        lpIntent.putExtra("FROM_DEEPLINK", true);
        lpIntent.putExtra("EnterFineTune", enterFineTune);
        IntentLauncher.setKillEditViewFlag(lpIntent);
        IntentLauncher.putExtraIfNotEmpty(lpIntent, "Type", "Look");
        IntentLauncher.putExtraIfNotEmpty(lpIntent, "Guid", lookGuid);
        IntentLauncher.putExtraIfNotEmpty(lpIntent, "LookGUIDForBrandCampaign", lookGuid);
        IntentLauncher.putExtraIfNotEmpty(lpIntent, "from", from);
        IntentLauncher.putExtraIfNotEmpty(lpIntent, "campaign_link", bcCampaignLink);
        IntentLauncher.putDeeplinkExtras(uri, lpIntent);
        IntentLauncher.putTrackingExtras(uri, lpIntent);
        putSavingPageSource(lpIntent);

        // NEW_TASK with CLEAR_TOP reuses an existing instance of the target in its task and
        // removes whatever was above it.
        lpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(lpIntent);
    }

    /**
     * Opens a look in the live camera with the caller's extras, remembering the guid in
     * PelneVelRepository.
     */
    public static void openTryLookLive(final Activity activity, final Uri uri, @NonNull final Intent intent) {
        String lookGuid = uri.getQueryParameter("Guid");
        // Boolean.parseBoolean is true only for "true" in any case; "1" counts as false.
        boolean isSavedLook = Boolean.parseBoolean(uri.getQueryParameter("IS_SAVED_LOOK"));
        boolean isOneOnOneChat = uri.getBooleanQueryParameter("FROM_ONE_ON_ONE_HISTORY", false);
        String from = uri.getQueryParameter("from");
        final String bcCampaignLink = uri.getQueryParameter("campaign_link");
        PelneVelRepository.setTryLookGuid(StringUtils.isEmpty(lookGuid) ? "" : lookGuid);

        Intent lpIntent = new Intent()
                .putExtras(intent)
                .putExtra("Guid", lookGuid)
                .putExtra("LookGUIDForBrandCampaign", lookGuid)
                .putExtra("IS_SAVED_LOOK", isSavedLook)
                .putExtra("from", from)
                .putExtra("campaign_link", bcCampaignLink);

        IntentLauncher.putDeeplinkExtras(uri, lpIntent);
        // One-on-one history links get that source; all others derive it from SourceType through
        // putLiveCamSource.
        if (isOneOnOneChat) {
            YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY.putToIntent(lpIntent);
        } else {
            putLiveCamSource(lpIntent);
        }
        IntentLauncher.putTrackingExtras(uri, lpIntent);
        IntentLauncher.startLiveCamera(activity, lpIntent);
    }

    /**
     * Opens the AI-enhance picker with a default picker State; no deep-link extras are passed.
     */
    public static void openAiEnhance(final Activity activity) {
        final Intent lpIntent = new Intent(activity, AiEnhancePickerActivity.class);
        final LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        lpIntent.putExtra("LibraryPickerActivity_STATE", state);
        activity.startActivity(lpIntent);
    }


    /**
     * Edit mode or a picked file opens the effect pack in the editor; anything else in the live
     * camera.
     */
    public static void handleEditModeLook(Activity activity, Uri uri, String editMode, Intent intent) {
        String anFileUri = uri.getQueryParameter("an_file_uri");
        if ("Edit".equals(editMode) || !TextUtils.isEmpty(anFileUri)) { // Edit mode or picked photo
            openTryEffectEdit(activity, uri, intent, anFileUri);
        } else { // Live mode
            openTryEffectIntent(activity, uri, intent);
        }
    }

    /**
     * Editor path for an effect-pack link: the whole link is passed as TRY_EFFECT_PACK for the
     * editor to read.
     */
    public static void openTryEffectEdit(final Activity activity, final Uri uri, final Intent intent, @Nullable String anFileUri) {
        if (activity != null && uri != null) {
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            final Intent lpIntent;
            if (StringUtils.isEmpty(anFileUri)) {
                lpIntent = IntentLauncher.createLibraryPickerIntent(activity, intent, state);
            } else {
                lpIntent = IntentLauncher.createEditViewIntent(activity, anFileUri);
                SessionRestoreUtil.deleteSession();
            }
            lpIntent.putExtra("FROM_DEEPLINK", true);
            IntentLauncher.setKillEditViewFlag(lpIntent);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "Type", "TYPE_EFFECT_PACK");
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "TRY_EFFECT_PACK", uri.toString());
            IntentLauncher.putDeeplinkExtras(uri, lpIntent);
            IntentLauncher.putTrackingExtras(uri, lpIntent);
            putSavingPageSource(lpIntent);
            activity.startActivity(lpIntent);
        }
    }

    /**
     * Refuses effect packs newer than the build supports, then lets editMode choose the screen.
     */
    @SuppressLint("CheckResult")
    public static void handleTryEffect(String actionUrl, Activity activity, final Intent intent, final Uri uri) {
        checkEffectPackVersion(uri);

        handleEditMode(actionUrl, activity, intent, uri);
    }

    /**
     * A missing editMode opens the action-select menu; only "Edit" and "Live" act otherwise.
     */
    public static void handleEditMode(String actionUrl, final Activity activity, @NonNull final Intent intent, final Uri uri) {
        String editMode = uri.getQueryParameter("editMode");
        if (editMode == null) {
            openActionSelect(activity, uri, intent);
        } else {
            if (editMode.equals("Edit")) {
                handleEditModeLook(activity, uri, "Edit", intent);
            } else if (editMode.equals("Live")) {
                handleEditModeLook(activity, uri, "Live", intent);
            }
        }
    }

    /**
     * Hands the whole link and the caller's intent to ActionSelectActivity, which lets the user
     * pick a mode; fades in quickly.
     */
    public static void openActionSelect(Activity activity, final Uri uri, @NonNull final Intent intent) {
        Intent lpIntent = new Intent(activity, ActionSelectActivity.class);
        lpIntent.putExtra("RedirectUrl", uri.toString());
        lpIntent.putExtra("OldIntent", intent);
        IntentLauncher.putDeeplinkExtras(uri, lpIntent);
        IntentLauncher.putTrackingExtras(uri, lpIntent);
        activity.startActivity(lpIntent);
        activity.overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    /**
     * Live-camera path for an effect-pack link, with a copy of the caller's extras and the
     * back-target extra from EventUnit.
     */
    public static void openTryEffectIntent(final Activity activity, final Uri uri, @NonNull final Intent intent) {
        if (activity != null && uri != null) {
            Intent bcIntent = new Intent();
            bcIntent.putExtras(intent);

            IntentLauncher.putExtraIfNotEmpty(bcIntent, "TRY_EFFECT_PACK", uri.toString());
            IntentLauncher.putDeeplinkExtras(uri, bcIntent);
            IntentLauncher.putTrackingExtras(uri, bcIntent);
            EventUnit.putBackTargetExtra(activity, bcIntent);

            IntentLauncher.startLiveCamera(activity, bcIntent);
        }
    }

    /**
     * Refuses background versions the build does not support, then opens the picker or editor with
     * the link.
     */
    @SuppressLint("CheckResult")
    public static void handleTryBackground(String actionUrl, final Activity activity, final Intent intent, final Uri uri) {
        checkBackgroundVersion(uri);

        String anFileUri = uri.getQueryParameter("an_file_uri");
        openTryBackground(activity, uri, intent, anFileUri);
    }

    /**
     * Passes the whole link as TRY_BACKGROUND; deletes the saved session only when a picked file
     * skips the picker.
     */
    public static void openTryBackground(final Activity activity, final Uri uri, @NonNull final Intent intent, @Nullable String anFileUri) {
        if (activity != null && uri != null) {
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            final Intent lpIntent = StringUtils.isEmpty(anFileUri) ?
                    IntentLauncher.createLibraryPickerIntent(activity, intent, state) :
                    IntentLauncher.createEditViewIntent(activity, anFileUri);
            if (!StringUtils.isEmpty(anFileUri)) {
                SessionRestoreUtil.deleteSession();
            }
            lpIntent.putExtra("FROM_DEEPLINK", true);
            IntentLauncher.setKillEditViewFlag(lpIntent);
            IntentLauncher.putExtraIfNotEmpty(lpIntent, "TRY_BACKGROUND", uri.toString());
            IntentLauncher.putDeeplinkExtras(uri, lpIntent);
            IntentLauncher.putTrackingExtras(uri, lpIntent);
            putSavingPageSource(lpIntent);

            activity.startActivity(lpIntent);
        }
    }

    /**
     * Opens the live camera on a category, with autoApply defaulting to false; no deep-link or
     * tracking extras are added.
     */
    public static void openEnterMakeupCam(final Activity activity, final Uri uri) {
        final String category = uri.getQueryParameter("category");
        final boolean autoApply = uri.getBooleanQueryParameter("autoApply", false);
        final Intent cameraIntent = new Intent()
                .putExtra("category", category)
                .putExtra("autoApply", autoApply)
                .putExtra("FROM_DEEPLINK", true);
        IntentLauncher.startLiveCamera(activity, cameraIntent);
    }

    /**
     * "professional" maps to the portrait page and "selectType" to the menu; every other value,
     * absent included, gives the avatar page.
     */
    public static MagicAvatarHelper.AvatarPageTypeNumber parseAvatarPageType(final Uri uri) {
        String actionType = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "professional":
                    return MagicAvatarHelper.AvatarPageTypeNumber.portrait;
                case "selectType":
                    return MagicAvatarHelper.AvatarPageTypeNumber.menu;
                default:
                    break;
            }
        }

        return MagicAvatarHelper.AvatarPageTypeNumber.avatar; // Default value
    }

    /**
     * Accepts a file: redirect only inside the download folder. Both paths are made canonical
     * first, which resolves ".." segments and symlinks, and the base gets a trailing separator so
     * "/dl/x" matches but "/dl2/x" does not. An empty path or an IOException gives false.
     */
    public static boolean isRedirectFileUrlValid(final String redirectUrl) {
        final Uri redirectUri = Uri.parse(redirectUrl);
        final String pathValue = redirectUri.getPath();
        if (StringUtils.isEmpty(pathValue)) {
            return false;
        }
        try {
            final String base = new File(DownloadFolderHelper.getDownloadFolder()).getCanonicalPath();
            final String path = new File(pathValue).getCanonicalPath();
            final String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(basePrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the screen for one AI or editing action from a pickphoto link. Named actions go to
     * their own pickers; everything else, unknown or empty actions included, takes the generic
     * editor path in the final branch.
     */
    public static void handleAiAction(Activity activity, final Intent intent, final Uri uri, final String action) {
        if (ResourceUtils.getString4(R.string.a_ai_aging).equalsIgnoreCase(action)) {
            // "ymk://action/pickphoto/aiAging?fromSource=XXXX"
            // "ymk://action/pickphoto/aiAging?ENTRY_SOURCE=XXXX"
            String fromSource = uri.getQueryParameter("fromSource");
            // fromSource wins over ENTRY_SOURCE when both are present.
            String entrySourceString = (fromSource == null) ? uri.getQueryParameter("ENTRY_SOURCE") : fromSource;
            AIHelper.EntrySource entrySource = AIHelper.EntrySource.Companion.fromName(entrySourceString);
            Intent baseIntent = new Intent();
            if (intent != null) {
                baseIntent.putExtras(intent);
            }
            baseIntent.putExtra("ENTRY_SOURCE", entrySource);
            baseIntent.putExtra("deeplink", uri.toString());
            activity.startActivity(IntentLauncher.buildAgingPickerIntent(activity, baseIntent, new LibraryPickerActivity.State()));
        } else if (ResourceUtils.getString4(R.string.a_gen_ai_hairstyle).equalsIgnoreCase(action)) {
            // "ymk://action/pickphoto/genaihairstyle?ENTRY_SOURCE=XXXX"
            String entrySourceString = uri.getQueryParameter("ENTRY_SOURCE");
            IntentLauncher.startHairStylePickerWithBackTarget(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString), uri.toString(), intent);
        } else if (ResourceUtils.getString4(R.string.a_ai_enhance).equalsIgnoreCase(action)
                && LowMemoryRestriction.isFlutterFeatureRestricted()) {
            openAiEnhance(activity);
        } else if ("clothes".equalsIgnoreCase(action)) {
            IntentLauncher.startAiClothingPicker(activity, uri.toString());
        } else if ("wardrobe".equalsIgnoreCase(action)) {
            // "ymk://action/pickphoto/wardrobe?an_file_uri=xxx"
            final String deeplinkAnfileUri = uri.getQueryParameter("an_file_uri");
            // Without a picked file the wardrobe picker opens; with one, the editor opens directly
            // on it with an AI-wardrobe template.
            if (StringUtils.isEmpty(deeplinkAnfileUri)) {
                IntentLauncher.startWardrobePickerWithDeeplink(activity, uri.toString());
            } else {
                DownloadUseUtils.setTemplateApplied(false);
                final Intent lpIntent = IntentLauncher.createEditViewIntent(activity, deeplinkAnfileUri);
                lpIntent.putExtra("FROM_DEEPLINK", true);
                lpIntent.putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile);
                lpIntent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                        new DownloadUseUtils.UseTemplate.Builder()
                                .setGuid(!LooksFeatureFlags.isOriginalLookHidden() ? "default_original_looks" : "")
                                .setMakeupMode(MakeupMode.AI_WARDROBE)
                                .setBeautyMode(BeautyMode.AI_WARDROBE)
                                .build());
                lpIntent.putExtra("deeplink", uri.toString());
                String naviBackTargetExtra = uri.getQueryParameter("naviBackTarget");
                if (!TextUtils.isEmpty(naviBackTargetExtra)) {
                    lpIntent.putExtra("naviBackTarget", naviBackTargetExtra);
                }
                String backTargetIntentExtra = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
                if (intent.getExtras() != null && intent.getExtras().get(backTargetIntentExtra) instanceof Intent) {
                    lpIntent.putExtra(backTargetIntentExtra, (Intent) intent.getExtras().get(backTargetIntentExtra));
                }
                IntentLauncher.setKillEditViewFlag(lpIntent);
                activity.startActivity(lpIntent);
            }
        } else if (ResourceUtils.getString4(R.string.a_photo_repair).equalsIgnoreCase(action)) {
            IntentLauncher.startPhotoRepairIntro(activity, uri.toString());

        } else if (activity.getString(R.string.a_text_to_image).equalsIgnoreCase(action) || "text_to_image".equalsIgnoreCase(action)) {
            String fromSource = uri.getQueryParameter("fromSource");
            final String entrySourceString = (fromSource == null) ? uri.getQueryParameter("ENTRY_SOURCE") : fromSource;
            IntentLauncher.startTextToImage(activity, AIHelper.EntrySource.Companion.fromName(entrySourceString),
                    null, uri.toString(), null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
        } else {
            // Generic path: the saved session is discarded before the picker (which hides its
            // camera icon) or, for a picked file, the editor is built.
            SessionRestoreUtil.deleteSession();
            String anFileUri = uri.getQueryParameter("an_file_uri");
            final LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            boolean isFromDeeplink = uri.getBooleanQueryParameter("EnterFineTune", false);
            String bcCampaignLink = uri.getQueryParameter("campaign_link");
            final Intent lpIntent = StringUtils.isEmpty(anFileUri) ?
                    IntentLauncher.createLibraryPickerIntent(activity, intent, state)
                            .putExtra("CAN_SHOW_CAMERA_ICON", false)
                            .putExtra("EnterFineTune", isFromDeeplink) :
                    IntentLauncher.createEditViewIntent(activity, anFileUri)
                            .putExtra("EnterFineTune", isFromDeeplink)
                            .putExtra("campaign_link", bcCampaignLink);
            final String backTargetIntentExtra = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
            // A carried-over back target comes with BACK_TARGET_FINISH explicitly false, so back
            // returns to that target instead of closing.
            if (intent.getExtras() != null && intent.getExtras().get(backTargetIntentExtra) instanceof Intent) {
                lpIntent.putExtra(backTargetIntentExtra, (Intent) intent.getExtras().get(backTargetIntentExtra));
                lpIntent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false);
            }
            lpIntent.putExtra("FROM_DEEPLINK", true);
            if (BeautyMode.BODY_TUNER.getDeepLinkType().equalsIgnoreCase(action)) {
                lpIntent.putExtra("DeeplinkToBodyTuner", true);
            }
            String entrySource = uri.getQueryParameter("ENTRY_SOURCE");
            if (!TextUtils.isEmpty(entrySource)) {
                lpIntent.putExtra("ENTRY_SOURCE", entrySource);
            }
            if (BeautyMode.BACKGROUND.getDeepLinkType().equalsIgnoreCase(action)) {
                // Background actions open on the second tab.
                lpIntent.putExtra("TAB_POSITION", 1);
            }
            IntentLauncher.setKillEditViewFlag(lpIntent);

            // -1 clears the active editing session before the new editor starts.
            StatusManager.getSharedInstance().setActiveSession(-1L);
            IntentLauncher.putTrackingExtras(uri, lpIntent);
            String naviBackTargetExtra = uri.getQueryParameter("naviBackTarget");
            if (!TextUtils.isEmpty(naviBackTargetExtra)) {
                lpIntent.putExtra("naviBackTarget", naviBackTargetExtra);
            }
            // The new intent starts before any open editor is finished by finishEditView.
            startEditorWithExtras(activity, lpIntent, intent, uri, action, true);
            finishEditView();
        }
    }

    /**
     * Clears the image id owned by the given editing session, then closes any open editor.
     */
    public static void resetEditRecord(final UUID editingSession) {
        BeautifierCommitHelper.statusManager.setImageIdWithOwner(-1L, editingSession);
        finishEditView();
    }

    /**
     * Finishes the EditView activity Globals tracks, if any.
     */
    public static void finishEditView() {
        final Activity editViewActivity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
        if (editViewActivity != null) {
            editViewActivity.finish();
        }
    }

    /**
     * Resolves the emitter with the billing info string, or "" on failure or null info, and releases
     * the IAP helper either way.
     */
    public static class e implements BillingInfoListener {
        /**
         * Kept so the billing connection can be released once a result arrives; the emitter is
         * raw-typed and receives a String.
         */
        public final IAPUtils iapUtils;
        public final SingleEmitter emitter;

        public e(SingleEmitter emitter, IAPUtils utils) {
            this.emitter = emitter;
            iapUtils = utils;
        }

        @Override
        public void onFailure(int errorCode) {
            // A failure still resolves the emitter, with "", so subscribers always get a value.
            emitter.onSuccess("");
            iapUtils.disposeBilling();
        }

        @Override
        public void onSuccess(@NonNull BillingInfo billingInfo) {
            // A null info string is sent as "", and billing is disposed only after the emitter has
            // its value.
            emitter.onSuccess((billingInfo.getInfo() != null) ? billingInfo.getInfo() : "");
            iapUtils.disposeBilling();
        }
    }
}
