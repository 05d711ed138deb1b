/*
 * Static helpers that build explicit Intents for the app's screens (cameras, AI feature rooms,
 * library pickers, web viewers, the in-app store and the feedback form) and usually start them at
 * once. Most AI-room starters put the same extras (ENTRY_SOURCE, deeplink, SOURCE_IMAGE_ID,
 * lobby_tab, LAUNCH_PARAMS) and wrap the launch in a catch of Throwable, so a failed start is
 * logged or dropped and never reaches the caller. Camera-type starters call checkDeviceSupported
 * first, which shows a toast and stops the launch on devices CameraUtils rejects. Back navigation
 * works through a BACK_TARGET_INTENT extra: some starters copy it from the caller's intent, and
 * getSafeBackTargetIntent and finishAndStartBackTarget read it back before relaunching it. Push
 * data travels either as a PushNotificationData object or as five flat extras: attachPushData
 * writes them, getPushNotificationData reads them back, and trackPushNotificationOpen and
 * trackPushData send the open event.
 */
package app.multilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.AgingPickerActivity;
import com.torletro.youcammakeup.activity.AiCamActivity;
import com.torletro.youcammakeup.activity.AiClothingPickerActivity;
import com.torletro.youcammakeup.activity.AiHairStyleCameraActivity;
import com.torletro.youcammakeup.activity.AiHairStylePickerActivity;
import com.torletro.youcammakeup.activity.AiPhotoRepairPickerActivity;
import com.torletro.youcammakeup.activity.AiRecommendCameraActivity;
import com.torletro.youcammakeup.activity.AiTransferPickerActivity;
import com.torletro.youcammakeup.activity.AiWardrobePickerActivity;
import com.torletro.youcammakeup.activity.BarcodeCamActivity;
import com.torletro.youcammakeup.activity.BeautyTipCategoryActivity;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.CameraLandscapeActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadCategoryActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.HairCameraActivity;
import com.torletro.youcammakeup.activity.IAPWebViewActivity;
import com.torletro.youcammakeup.activity.IapStoreActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.activity.PromotionWebViewerActivity;
import com.torletro.youcammakeup.activity.SingleTopWebViewerExActivity;
import com.torletro.youcammakeup.activity.WebViewerExActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiAgingActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiClothingActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiExpansionActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiExpressionActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiFashionActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiGroupPhotoActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiHairStyleActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiHeadshotActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiLightingActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiPhotoRepairActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiRemovalActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiReplaceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiRetakeActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiSceneActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiStudioActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiTransferActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiVideoEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiWardrobeActivity;
import com.torletro.youcammakeup.activity.aiActivities.BeautyAgentActivity;
import com.torletro.youcammakeup.activity.aiActivities.BingSearchActivity;
import com.torletro.youcammakeup.activity.aiActivities.FaceSwapActivity;
import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.activity.aiActivities.ImageToVideoActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.activity.aiActivities.PhotoRepairIntroActivity;
import com.torletro.youcammakeup.activity.aiActivities.TextToImageActivity;
import com.torletro.youcammakeup.clflurry.NotificationUrlOpenEvent;
import com.torletro.youcammakeup.clflurry.SubscribePopupEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;
import com.torletro.youcammakeup.skincare.SkinCareAiDailyActivity;
import com.torletro.youcammakeup.skincare.emulationremoval.EmulationIntent;
import com.torletro.youcammakeup.skincare.emulationremoval.EmulationRemovalActivity;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.HistoryPageHelper;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youperfect.database.more.types.CategoryType;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.utility.CameraUtils;
import app.context.PfCommon;
import com.google.common.base.Charsets;
import validation.Preconditions2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A final class with only static members; the single shared value is emptyPushData, and nothing in
 * it keeps per-call state.
 */
public final class IntentLauncher {

    /**
     * The shared "not from push" value: fromPush is false and every string is empty.
     * getPushNotificationData returns it for intents without the push flag, and handleCampaignLink
     * passes it so attachPushData adds nothing. All its fields are final Strings or a boolean, so
     * sharing one instance cannot leak changes between callers.
     */
    public static final PushNotificationData emptyPushData = new PushNotificationData();

    /**
     * shouldKillEditView reads this flag with a default of false, so setting it here is what turns
     * it on; clearKillEditViewFlag writes an explicit false rather than removing the key, which
     * the reader treats the same as an absent key.
     */
    public static void setKillEditViewFlag(Intent intent) {
        intent.putExtra("NEED_KILL_EDIT_VIEW_ACTIVITY", true);
    }

    /**
     * Starts the wardrobe room with -5L as the image id and the given deeplink, going through
     * startAiWardrobe and its swallowed-failure handling.
     */
    public static void startWardrobeActivityDefaultId(@NonNull Activity activity, @NonNull AIHelper.EntrySource entrySource,  @NonNull String deeplink) {
        startAiWardrobe(activity,entrySource,-5L, deeplink);
    }

    /**
     * A null intent is ignored instead of throwing; removePostSource follows the same rule, and
     * markAnimationPosting is one caller that writes a fixed value through here.
     */
    public static void putPostSource(Intent intent, String source) {
        if (intent != null) {
            intent.putExtra("PostSource", source);
        }
    }

    /**
     * Each call gets a fresh default picker State, so no picker settings carry over between
     * launches; null entrySource or deeplink are still put, and the picker reads them back as
     * null.
     */
    public static void startAiWardrobePicker(Activity activity, @Nullable AIHelper.EntrySource entrySource, @Nullable String deeplink) {
        LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        Intent intent = new Intent(activity, AiWardrobePickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtra("ENTRY_SOURCE", entrySource)
                .putExtra("deeplink", deeplink);
        // Unlike most room starters here, this launch is not wrapped in a catch, so a failure to
        // start reaches the caller.
        activity.startActivity(intent);
    }

    /**
     * SourceClassName always names IntentLauncher itself, not the class of the caller, and the
     * intent must be non-null because nothing is checked first.
     */
    public static void putSource(Intent intent, String source) {
        intent.putExtra("Source", source);
        intent.putExtra("SourceClassName", IntentLauncher.class.getName());
    }

    public static void startWardrobePickerWithDeeplink(Activity activity, @Nullable String deeplink) {
        // Passes a null entry source, so the picker receives ENTRY_SOURCE as null.
        startAiWardrobePicker(activity, null, deeplink);
    }

    public static void clearKillEditViewFlag(Intent intent) {
        intent.putExtra("NEED_KILL_EDIT_VIEW_ACTIVITY", false);
    }

    public static void startMagicAvatarDefault(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource, MagicAvatarHelper.AvatarPageTypeNumber enterPage) {
        // Passes a null entry page and an empty (not null) deeplink, so the avatar screen sees ""
        // under deeplink.
        startMagicAvatarActivity(activity, entrySource, null,"",enterPage);
    }

    // The editor's what's-new links aiHeadshot, aiStudio and aiFashion: each opens its feature's
    // screen, as ActionUrlHelper does for the same links.
    public static void openAvatarGenerator(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Forwards to startAiHeadshotDefault, which supplies a null entry page and an empty
        // deeplink.
        startAiHeadshotDefault(activity, entrySource);
    }

    public static void openAvatarGallery(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Forwards to startAiStudioDefault with the same null entry page and empty deeplink.
        startAiStudioDefault(activity, entrySource);
    }

    public static void openAvatarTemplates(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Forwards to startAiFashionDefault with the same null entry page and empty deeplink.
        startAiFashionDefault(activity, entrySource);
    }

    public static void removePostSource(Intent intent) {
        // Null-tolerant like putPostSource, so callers can clear the marker without checking the
        // intent first.
        if (intent != null) {
            intent.removeExtra("PostSource");
        }
    }

    /**
     * Every argument after the activity may be null and is stored as given; the catch also covers
     * a missing activity declaration, which is logged under the tag startAvatarActivity while the
     * caller carries on with no signal.
     */
    public static void startMagicAvatarActivity(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource, MagicAvatarHelper.EntryPage entryPage, String deeplink, MagicAvatarHelper.AvatarPageTypeNumber enterPage) {
        try{
            Intent intent = new Intent(activity, MagicAvatarActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("ENTRY_PAGE",entryPage);
            intent.putExtra("deeplink",deeplink);
            intent.putExtra("enterPage",enterPage);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.error("startAvatarActivity", "Start fail: ", e);
        }
    }

    /**
     * Returns the Intent stored under key when that extra is an Intent, and otherwise src itself.
     * For example, extras {key: Intent X} give X, while extras {key: "text"} or no extras give
     * src. Any error while reading the extras also falls back to src, so the result is never null.
     */
    public static Intent unwrapNestedIntent(@NonNull Intent src, @NonNull String key) {
        try {
            return ((src.getExtras() != null) && (src.getExtras().get(key) instanceof Intent))
                    ? (Intent) src.getExtras().get(key) : src;
        } catch (Throwable e) {
            return src;
        }
    }

    public static void startBarcodeCam(Context context, Uri uri) {
        // The device check comes before the cast and the URI reads, so an unsupported device only
        // sees the toast.
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // The context is cast to Activity to copy its intent's extras, so a non-Activity context
        // throws here. Caller extras go in first and the four query values after, so a query value
        // replaces a caller extra of the same name; an absent query parameter is put as null and
        // so clears any copied value.
        Intent intent = IntentLauncher
                .buildIntent(context, BarcodeCamActivity.class)
                .putExtras(new Intent().putExtras(((Activity) context).getIntent()))
                .putExtra("format", uri.getQueryParameter("format"))
                .putExtra("CampaignID", uri.getQueryParameter("CampaignID"))
                .putExtra("StoreID", uri.getQueryParameter("StoreID"))
                .putExtra("CustomerID", uri.getQueryParameter("CustomerID"));
        // SourceType and SourceId are copied only when the query holds non-empty values, so an
        // earlier copied extra with those names survives when the query lacks them.
        IntentLauncher.copySourceFromUri(uri, intent);
        context.startActivity(intent);
    }

    @Nullable
    public static Intent getSafeBackTargetIntent(@NonNull Activity src) {
        try {
            Intent intent;
            if ((intent = src.getIntent()) == null) {
                return null;
            }
            // The key is a string resource, so writers such as startAiExpansion and
            // startHairStylePickerWithBackTarget must use the same R.string.BACK_TARGET_INTENT
            // name.
            if ((intent = (Intent)intent.getParcelableExtra(Globals.getInstance().getString(R.string.BACK_TARGET_INTENT))) == null) {
                return null;
            }
            Uri uri;
            // A target whose data URI has the app scheme and the resume host (both compared
            // ignoring case) is replaced with a plain launcher VIEW intent limited to this
            // package, so going back opens the launcher instead of that resume link.
            if ((uri = intent.getData()) != null && src.getString(R.string.bc_appscheme).equalsIgnoreCase(uri.getScheme()) && src.getString(R.string.bc_host_resume).equalsIgnoreCase(uri.getHost())) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"));
                intent.setPackage(PackageUtils.getOwnPackageName());
            }
            // The stored intent may carry URI grant flags from when it was built; clearing all
            // four keeps the relaunch from passing read, write, persistable or prefix grants to
            // whichever activity receives it.
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // Clearing the selector makes the intent resolve by its own component or action and
            // data, not by a separate selector intent stored inside it.
            intent.setSelector(null);
            return intent;
        } catch (Throwable e) {
            Log.error("Intents", "resolveSafeBackTargetIntent failed", e);
        }
        return null;
    }

    public static void startBeautyAgentWithoutParams(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Passes null launch params and keeps the other arguments unchanged.
        startBeautyAgentActivity(activity,entrySource,imageId, deeplink, null,lobbyTab);
    }

    /**
     * Reads the flat push extras that attachPushData writes; data without
     * is_from_push_notification set to true sends nothing.
     */
    public static void trackPushNotificationOpen(@Nullable Bundle data, @Nullable String pushAction) {
        if (data != null && data.getBoolean("is_from_push_notification", false)) {
            // Missing push strings default to "", so the event builder never gets null ids or URL
            // from this path.
            final String pushNid = data.getString("push_nid", "");
            final String initialId = data.getString("push_initial_id", "");
            final String pushURL = data.getString("push_url", "");
            // An explicit pushAction wins; only a null or empty pushAction falls back to the
            // stored push_open_by. For example, pushAction null with push_open_by "banner" sends
            // "banner", while pushAction "tap" sends "tap" whatever was stored.
            final String openBy = TextUtils.isEmpty(pushAction) ? data.getString("push_open_by","") : pushAction;
            new NotificationUrlOpenEvent.NotificationUrlBuilder(openBy).setNid(pushNid)
                    .setInitialId(initialId).setUrl(pushURL).send();
        }
    }

    /**
     * Shared shape of the AI-room starters: extras first, then the image id only when present,
     * then the start inside a catch that logs.
     */
    public static void startBeautyAgentActivity(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            Intent intent = new Intent(activity, BeautyAgentActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            // Leaving the key out for a null id lets the room tell "no image" (key absent) apart
            // from a stored id; the other nullable arguments are put even when null.
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startBeautyAgentActivity fail: ", e);
        }
    }

    /**
     * Object-based twin of trackPushNotificationOpen: a null object or one with fromPush false
     * sends nothing. openBy is used as stored with no fallback, and the four-argument constructor
     * does not turn a null openBy into "".
     */
    public static void trackPushData(PushNotificationData data) {
        if (data != null && PushNotificationData.isFromPush(data)) {
            final String pushNid = PushNotificationData.getNid(data);
            final String initialId = PushNotificationData.getInitialId(data);
            final String pushURL = PushNotificationData.getUrl(data);
            final String openBy = PushNotificationData.getOpenBy(data);
            new NotificationUrlOpenEvent.NotificationUrlBuilder(openBy).setNid(pushNid)
                    .setInitialId(initialId).setUrl(pushURL).send();
        }
    }

    public static void startBeautyTipCategory(Context context) {
        // buildIntent ties the component to the application context, but the launch itself goes
        // through the given context.
        context.startActivity(buildIntent(context, BeautyTipCategoryActivity.class));
    }

    /**
     * Returns true only when the live activity's intent held a campaign_link and the web viewer
     * was started for it.
     */
    public static boolean handleCampaignLink(Activity activity) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return false;
        }
        String link = activity.getIntent().getStringExtra("campaign_link");
        if (link != null) {
            // The extra is removed before opening, so a later call on the same intent finds
            // nothing and returns false instead of opening the link again.
            activity.getIntent().removeExtra("campaign_link");
            try {
                // URLDecoder also turns each '+' into a space. If the decode fails on encoding,
                // the error is logged and the still-encoded link is opened.
                link = URLDecoder.decode(link, Charsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                Log.errorWithThrowable("Intents", "url decode exception", e);
            }
            // Opens with empty source fields and title, the top bar shown, no promote info,
            // back-target finish set to true, liveId 0 and emptyPushData, so no push extras are
            // added.
            startSingleTopWebViewer(activity, link, "", "", false, "", null, true, 0, emptyPushData);
            return true;
        }
        return false;
    }

    public static void startCameraFromIntent(Context context) {
        // The context must be an Activity. Only the extras are copied, not the caller's data URI,
        // so startCamera puts a null data on the camera intent.
        Intent intent = new Intent().putExtras(((Activity) context).getIntent());
        startCamera(context,intent);
    }

    public static void startEditViewLibrary(@NonNull Context context) {
        // A null source intent means the picker gets only the "editView" state.
        startEditViewPicker(context, null);
    }

    public static void startCamera(Context context, @NonNull Intent intent) {
        // The hair-camera branch repeats this check inside startHairCamera; both read the same
        // device state, so one toast at most is shown.
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // HairCamMode true sends the same intent to the hair camera, which copies its extras but
        // not its data URI.
        if (intent.getBooleanExtra("HairCamMode", false)) {
            startHairCamera(context,intent);
            return;
        }
        // LiveDemoConfigHelper chooses between the landscape and portrait camera classes on every
        // call, so a change in that setting applies to the next launch.
        boolean isLandscape = LiveDemoConfigHelper.getInstance().isLandscape();
        Class cameraActivityClass = isLandscape ? CameraLandscapeActivity.class : CameraActivity.class;
        // setFlags replaces any flags, so the source intent's flags are dropped; CLEAR_TOP closes
        // activities above an existing camera instance in the task instead of stacking a second
        // one. Data is set before the extras are copied, and both come from the source intent.
        Intent cameraIntent = IntentLauncher.buildIntent(context, (Class<?>)cameraActivityClass)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setData(intent.getData())
                .putExtras(intent);
        context.startActivity(cameraIntent);
    }

    public static void startEditViewPicker(@NonNull Context context, @Nullable Intent srcIntent) {
        // The "editView" state tells the picker which flow it serves; buildLibraryPickerIntent
        // starts from an empty intent because no base intent is passed.
        LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
        Intent intent = IntentLauncher.buildLibraryPickerIntent(context, null, state);
        // Source extras are added after the state, so a LibraryPickerActivity_STATE extra in
        // srcIntent replaces the state built above.
        if (srcIntent != null) {
            intent.putExtras(srcIntent);
        }
        context.startActivity(intent);
    }

    public static void startCameraVideo(Context context) {
        // Always opens the portrait CameraActivity with START_AS_VIDEO true; the landscape setting
        // that startCamera reads is not consulted here.
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        Intent intent = IntentLauncher.buildIntent(context, CameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("START_AS_VIDEO", true);
        context.startActivity(intent);
    }

    public static void startAiAging(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Same argument mapping as startBeautyAgentWithoutParams, with null launch params.
        startAiAgingWithParams(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    /**
     * naviTarget is stored under BACK_TARGET_CLASS as a Class object, which is Serializable; the
     * emulation parameter goes on through EmulationIntent.putParameter.
     */
    public static void startEmulationRemoval(@NonNull Context context, Class<?> naviTarget, @Nullable EmulationIntent.EmulationParameter param) {
        Intent intent = buildIntent(context, EmulationRemovalActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_CLASS), naviTarget);
        EmulationIntent.putParameter(intent, param);
        context.startActivity(intent);
    }

    public static void startAiAgingWithParams(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            // Same extras and optional image id as startBeautyAgentActivity; failures are logged
            // rather than thrown.
            Intent intent = new Intent(activity, AiAgingActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            if (imageId != null)
                intent.putExtra("SOURCE_IMAGE_ID", imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startAiAgingActivity fail: ", e);
        }
    }
    /**
     * Starts the expansion room and passes along the caller's back navigation, so leaving the room
     * can return to where the caller would have gone.
     */
    public static void startAiExpansion(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        try {
            Intent intent = new Intent(activity, AiExpansionActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId);
            // put BACK_TARGET_INTENT to new Intent
            Intent callerIntent = activity.getIntent();
            if (callerIntent != null) {
                String naviBackTarget = callerIntent.getStringExtra("naviBackTarget");
                // Only a non-empty naviBackTarget is copied; a null or empty value is left out.
                if (!TextUtils.isEmpty(naviBackTarget)) {
                    intent.putExtra("naviBackTarget", naviBackTarget);
                }
                // The back-target copy has its own catch, so a failure to read that parcel only
                // drops the back target while the room still opens.
                try {
                    String key = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
                    Intent backTargetIntent = callerIntent.getParcelableExtra(key);
                    if (backTargetIntent != null) {
                        intent.putExtra(key, backTargetIntent);
                    }
                } catch (Throwable e) {
                }
            }
            // An error from the start itself is swallowed with no log.
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    public static void startAiCam(Context context, Uri uri) {
        // The check runs before the context is cast, so unsupported devices never reach the cast.
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // Caller extras are copied first, so the preview and id values put after them override
        // copied extras of the same name.
        Intent intent = IntentLauncher.buildIntent(context, AiCamActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(new Intent().putExtras(((Activity) context).getIntent()));
        // Boolean.valueOf is true only for "true" in any letter case; a missing parameter (null)
        // or a value such as "1" gives false, so preview is always present.
        intent.putExtra("preview", Boolean.valueOf(uri.getQueryParameter("preview")));
        // c_id, rev and classRev are added only when non-empty, so an absent parameter leaves any
        // copied caller extra of that name as it was.
        IntentLauncher.putStringIfPresent(intent, "c_id", uri.getQueryParameter("c_id"));
        IntentLauncher.putStringIfPresent(intent, "rev", uri.getQueryParameter("rev"));
        IntentLauncher.putStringIfPresent(intent, "classRev", uri.getQueryParameter("classRev"));
        context.startActivity(intent);
    }

    /**
     * imageId is put even when null here, and deeplink is forwarded; back navigation is passed
     * along as in startAiExpansion.
     */
    public static void startFaceSwap(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink) {
        try {
            Intent intent = new Intent(activity, FaceSwapActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId)
                    .putExtra("deeplink", deeplink);
            // put BACK_TARGET_INTENT to new Intent
            Intent callerIntent = activity.getIntent();
            if (callerIntent != null) {
                String naviBackTarget = callerIntent.getStringExtra("naviBackTarget");
                if (!TextUtils.isEmpty(naviBackTarget)) {
                    intent.putExtra("naviBackTarget", naviBackTarget);
                }
                // Reading the parcel runs in its own catch, so a bad back-target extra does not
                // stop the face-swap launch.
                try {
                    String key = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
                    Intent backTargetIntent = callerIntent.getParcelableExtra(key);
                    if (backTargetIntent != null) {
                        intent.putExtra(key, backTargetIntent);
                    }
                } catch (Throwable e) {
                }
            }
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Unlike startAiExpansion, no back-target extras are passed on, and errors are swallowed
     * without a log.
     */
    public static void startAiClothing(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId, String deeplink) {
        try {
            Intent intent = new Intent(activity, AiClothingActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId)
                    .putExtra("deeplink", deeplink);
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Extras are copied but not the data URI, and setFlags replaces any flags of the given intent
     * with CLEAR_TOP alone.
     */
    public static void startHairCamera(Context context, @NonNull Intent intent) {
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        Intent hairCameraIntent = IntentLauncher.buildIntent(context, HairCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent);
        context.startActivity(hairCameraIntent);
    }

    public static void startAiClothingDefault(@NonNull Activity activity, @NonNull AIHelper.EntrySource entrySource,  @NonNull String deeplink) {
        // Uses -5L as the image id, like the other *Default starters.
        startAiClothing(activity,entrySource, -5L, deeplink);
    }

    /**
     * Failures are logged; tab and entry source are stored under EXTRA_-prefixed keys, not the
     * ENTRY_SOURCE key the AI rooms use.
     */
    public static void startHistoryPage(Activity activity, HistoryPageHelper.HistoryPageTab tab, String deeplink, HistoryPageHelper.HistoryEntrySource entry) {
        try{
            Intent intent = new Intent(activity, HistoryPageActivity.class)
                    .putExtra("EXTRA_INIT_TAB",tab)
                    .putExtra("deeplink",deeplink)
                    .putExtra("EXTRA_ENTRY_SOURCE",entry);

            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startHistoryPageActivity fail: ", e);
        }
    }

    public static void startAiClothingPicker(Activity activity, @Nullable String deeplink) {
        // A fresh default State each time, with no ENTRY_SOURCE extra, unlike the wardrobe and
        // transfer pickers.
        LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        Intent intent = new Intent(activity, AiClothingPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtra("deeplink", deeplink);
        activity.startActivity(intent);
    }

    /**
     * is_web_store true tells the IAP web view it runs as the web store; buildIapIntent is the
     * same intent with false.
     */
    public static void startIapWebStore(Activity activity, String redirectUrl) {
        activity.startActivity(buildIapWebViewIntent(activity, redirectUrl, true));
    }

    public static void openStoreOrWebView(Activity activity, String redirectUrl) {
        // A utm_source ending in "_free_try_message" opens the native store with that source;
        // anything else, including an empty URL, opens the IAP web view. For example, the query
        // utm_source=promo_free_try_message opens IapStoreActivity with "promo_free_try_message".
        String iapSource = extractFreeTryMessageSource(redirectUrl);
        if (iapSource != null) {
            IapStoreActivity.startWithSource(activity, iapSource);
        } else {
            activity.startActivity(buildIapIntent(activity, redirectUrl));
        }
    }

    /**
     * Passes only the entry source and image id; start failures are swallowed with no log.
     */
    public static void startAiEnhance(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        try {
            Intent intent = new Intent(activity, AiEnhanceActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId);
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    public static void startIapWebViewForEdit(Activity activity, String redirectUrl, String editMode) {
        // editMode is added on top of the web-store intent.
        Intent intent = buildIapWebViewIntent(activity, redirectUrl, true);
        intent.putExtra("editMode", editMode);
        activity.startActivity(intent);
    }

    public static void startAiEnhanceDefault(@NonNull Activity activity, @NonNull AIHelper.EntrySource entrySource) {
        // -5L as the image id, as in the other *Default starters.
        startAiEnhance(activity,entrySource, -5L);
    }

    public static void startActivityForResultWeb(Activity activity, String redirectUrl, int requestCode) {
        // The IAP page is opened with is_web_store false, and its result comes back to this
        // activity's onActivityResult under requestCode.
        activity.startActivityForResult(buildIapIntent(activity, redirectUrl), requestCode);
    }

    public static void startAiEnhancePhotoEdit(@NonNull Activity activity, @NonNull Long imageId) {
        startAiEnhance(activity,AIHelper.EntrySource.photo_edit, imageId);
    }

    public static void startWebViewForResultTracked(Activity activity, String redirectUrl, int requestCode, String featureName) {
        // The feature name is recorded before the launch, so it is in place while the web page is
        // open.
        SubscribePopupEvent.setSource2(featureName);
        startActivityForResultWeb(activity, redirectUrl, requestCode);
    }

    public static void startAiEnhanceFromDeeplink(@NonNull Activity activity, @NonNull Long imageId) {
        // Fixes the entry source to deeplink; startAiEnhancePhotoEdit above does the same with
        // photo_edit.
        startAiEnhance(activity,AIHelper.EntrySource.deeplink, imageId);
    }

    /**
     * Start failures are caught and dropped without a log.
     */
    public static void startAiExpression(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        try {
            Intent intent = new Intent(activity, AiExpressionActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public static void startImageToVideoFromSource(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // First link of a chain: WithLaunchParams adds a null launch params, then WithExtras adds
        // null other parameters.
        startImageToVideoWithLaunchParams(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    public static void startAiExpressionDefault(@NonNull Activity activity, @NonNull AIHelper.EntrySource entrySource) {
        startAiExpression(activity, entrySource, -5L);
    }

    public static void startImageToVideoWithLaunchParams(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        startImageToVideoWithExtras(activity,entrySource,imageId, deeplink, launchParams, lobbyTab, null);
    }

    public static void startAiFashionDefault(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Null entry page and an empty deeplink.
        startAiFashion(activity,entrySource, null, "");
    }

    /**
     * Builds the image-to-video intent with optional extras and flags from another intent
     * underneath the standard room extras.
     */
    public static void startImageToVideoWithExtras(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId,@Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab, @Nullable Intent otherParameters) {
        try {
            Intent intent = new Intent(activity, ImageToVideoActivity.class);
            // Other parameters are copied first, so the standard extras below replace any of the
            // same name. For example, otherParameters with deeplink "a" and a deeplink argument of
            // "b" gives "b", and a null argument gives null. Flags are added to those the intent
            // already has, not set in place of them.
            if (otherParameters != null) {
                intent.putExtras(otherParameters);
                intent.addFlags(otherParameters.getFlags());
            }
            intent.putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            // As in the other rooms, SOURCE_IMAGE_ID is left out when no id is given.
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startImageToVideoActivity fail: ", e);
        }
    }

    /**
     * Same extras as startAiHeadshot and startAiStudio; failures are logged rather than thrown.
     */
    public static void startAiFashion(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource, MagicAvatarHelper.EntryPage entryPage, String deeplink) {
        try{
            Intent intent = new Intent(activity, AiFashionActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("ENTRY_PAGE",entryPage);
            intent.putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.error("startAiFashionActivity", "Start fail: ", e);
        }
    }

    public static void startLauncher(Context context) {
        // buildIntent fixes the component through the application context, while the launch uses
        // the given context.
        context.startActivity(buildIntent(context, LauncherActivity.class));
    }

    /**
     * Back to the screen an AI room was entered from, before the room closes: the screens it was
     * opened over lie below it, so only a room with nothing below starts the launcher first (as
     * AiPhotoRepairActivity does).
     */
    public static void backToEntry(@NonNull Activity activity, @Nullable AIHelper.EntrySource entrySource, @Nullable Object extras) {
        // The launcher starts only when Globals reports this as the app's last activity; otherwise
        // nothing is started, and the method never finishes the activity itself.
        if (Globals.isLastActivity(activity)) {
            startLauncher(activity);
        }
    }

    /**
     * Adds the animation effect, sticker list and tab from a deeplink's query to the intent and
     * returns that same intent.
     */
    public static Intent addAnimationExtras2(Intent intent, Uri uri) {
        try {
            Set<String> parameterNames = uri.getQueryParameterNames();
            ArrayList<String> stickerGuids = new ArrayList<>();
            // limitCount caps effect plus stickers together, so a present effect takes one slot.
            // For example, a maximum of 5 with effect_guid set leaves room for 4 stickers.
            int limitCount = MultiLayerPage.getMaxLayerCount();
            String effectGuid = uri.getQueryParameter("effect_guid");
            String tab = uri.getQueryParameter("tab");

            if (!TextUtils.isEmpty(effectGuid)) {
                EditViewActivity.EditDownloadedExtra effectEntity = new EditViewActivity.EditDownloadedExtra(-1L, CategoryType.ANIMATEDCONTENT, effectGuid);
                intent.putExtra("EXTRA_KEY_ANIMATION_EFFECT", effectEntity);
                limitCount--;
            }

            // Query names come in order of first appearance, and each matching name gives only its
            // first value; "sticker=" with no value adds an empty string. The size check runs
            // after every name, so with a limit of 4 the names sticker1 to sticker6 keep sticker1
            // to sticker4.
            for (String name : parameterNames) {
                if (name.startsWith("sticker")) {
                    String guid = uri.getQueryParameter(name);
                    stickerGuids.add(guid);
                }
                if (stickerGuids.size() == limitCount) { break; }
            }

            // The sticker extra is written only when at least one name started with "sticker".
            if (!stickerGuids.isEmpty()) {
                EditViewActivity.AnimationStickerDownloadExtra stickerDownloadExtra = new EditViewActivity.AnimationStickerDownloadExtra(stickerGuids);
                intent.putExtra("EXTRA_KEY_ANIMATION_STICKER", stickerDownloadExtra);
            }

            if (!TextUtils.isEmpty(tab)) {
                intent.putExtra("EXTRA_KEY_ANIMATION_TAB", tab);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("Intents", "addAnimationExtras() error!", e);
        }

        return intent;
    }

    public static void startAiGroupPhotoFromSource(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Passes null launch params to startAiGroupPhoto.
        startAiGroupPhoto(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    public static void startLauncherWithChurnPromo(Context context, boolean isPromotionChurn) {
        // setClass with the given context instead of buildIntent; promote_churn is always written,
        // false included.
        Intent intent = new Intent();
        intent.setClass(context, LauncherActivity.class).putExtra("promote_churn", isPromotionChurn);
        context.startActivity(intent);
    }

    /**
     * Writes the five flat push extras only when the data says it came from a push; otherwise the
     * intent is returned unchanged. The key names match what trackPushNotificationOpen and
     * getPushNotificationData read.
     */
    public static Intent attachPushData(@NonNull Intent intent, PushNotificationData pushNotificationData) {
        if (PushNotificationData.isFromPush(pushNotificationData)) {
            intent = intent
                    .putExtra("is_from_push_notification", PushNotificationData.isFromPush(pushNotificationData))
                    .putExtra("push_nid", PushNotificationData.getNid(pushNotificationData))
                    .putExtra("push_initial_id", PushNotificationData.getInitialId(pushNotificationData))
                    .putExtra("push_url", PushNotificationData.getUrl(pushNotificationData))
                    .putExtra("push_open_by", PushNotificationData.getOpenBy(pushNotificationData));
        }
        return intent;
    }

    public static void startAiGroupPhoto(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            // Same extras and image-id rule as startBeautyAgentActivity.
            Intent intent = new Intent(activity, AiGroupPhotoActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startAiGroupPhotoActivity fail: ", e);
        }
    }

    public static void startPhotoRepairFromSource(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Passes null launch params to startPhotoRepair.
        startPhotoRepair(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    /**
     * The unsupported case shows a toast and returns false; callers return at once on false, so no
     * launch follows.
     */
    public static boolean checkDeviceSupported() {
        if (!CameraUtils.isDeviceSupported()) {
            ToastUtils.createToastBuilder().withDefaults().message(ResourceUtils.getString(R.string.Message_Dialog_Unsupport_Device)).show();
            return false;
        }
        return true;
    }

    public static void startAiHairStyleDefault(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        // Passes a face count of 1, a face index of -1 and a null deeplink to startAiHairStyle.
        startAiHairStyle(activity,entrySource,imageId, 1, -1, null);
    }

    public static void startPhotoRepair(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            // Same extras and image-id rule as the other logged room starters.
            Intent intent = new Intent(activity, AiPhotoRepairActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startPhotoRepairActivity fail: ", e);
        }
    }

    /**
     * Only non-empty EventId and EventType values are copied, so an empty source never clears
     * existing extras on the target.
     */
    public static void copyEventExtras(@NonNull Intent src, @NonNull Intent intent) {
        String eventId = src.getStringExtra("EventId");
        String eventType = src.getStringExtra("EventType");
        putStringIfPresent(intent, "EventId", eventId);
        putStringIfPresent(intent, "EventType", eventType);
    }

    /**
     * Starts the hair-style room with face count and face index, and passes along the caller's
     * back navigation.
     */
    public static void startAiHairStyle(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId, int faceCount, int faceIndex, @Nullable String deeplink) {
        try {
            Intent intent = new Intent(activity, AiHairStyleActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId)
                    .putExtra("face_count", faceCount)
                    .putExtra("face_index", faceIndex)
                    .putExtra("deeplink",deeplink);
            // The back-target copy has its own catch, so bad caller extras only drop the back
            // target while the room still opens.
            try { // put BACK_TARGET_INTENT to new Intent
                Intent callerIntent = activity.getIntent();
                if (callerIntent != null) {
                    String naviBackTarget = callerIntent.getStringExtra("naviBackTarget");
                    if (! TextUtils.isEmpty(naviBackTarget)) {
                        intent.putExtra("naviBackTarget", naviBackTarget);
                    }
                    String key = activity.getString(R.string.BACK_TARGET_INTENT);
                    // The extra is checked with instanceof Intent before the cast, so a value of
                    // some other type under the key is skipped instead of raising an error.
                    if ((callerIntent.getExtras() != null) && (callerIntent.getExtras().get(key) instanceof Intent)) {
                        Intent backTargetIntent = (Intent) callerIntent.getExtras().get(key);
                        intent.putExtra(key, backTargetIntent);
                    }
                }
            } catch (Throwable ignore) {
            }

            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    public static void startPhotoRepairEdit(@NonNull Activity activity) {
        // Fixes the entry source to photo_edit, the image id to -5L, no deeplink and the edit
        // lobby tab.
        startPhotoRepairFromSource(activity,AIHelper.EntrySource.photo_edit , -5L, null, YMKPageViewFeatureRoomEvent.LobbyTab.edit);
    }

    public static void copyEventParamsFromUri(Uri uri, Intent intent) {
        // Query values are copied only when non-empty, through the same rule as copyEventExtras.
        putStringIfPresent(intent, "EventId", uri.getQueryParameter("EventId"));
        putStringIfPresent(intent, "EventType", uri.getQueryParameter("EventType"));
    }

    public static void startAiHairStyleCamera(Context context) {
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // AI_HAIRSTYLE_CAMERA_MODE is set after the caller's extras are copied, so it is true even
        // if the caller's intent held false.
        Intent intent = IntentLauncher.buildIntent(context, AiHairStyleCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(new Intent().putExtras(((Activity) context).getIntent())
                        .putExtra("AI_HAIRSTYLE_CAMERA_MODE", true));
        context.startActivity(intent);
    }

    /**
     * intent must be non-null, because its two back-target booleans are read from it, each
     * defaulting to false.
     */
    public static void startPromotionWebViewer(Context context, String redirectUrl, String promotionPageID, String sourceType, String sourceID, String skuGuid, String skuItemGuid, boolean hideTopBar, Intent intent, String Title) {
        // The BACK_TARGET_FINISH key comes from a string resource, so it is read from and written
        // to under the same resolved name.
        String extraBackTarget = context.getResources().getString(R.string.BACK_TARGET_FINISH);
        Intent newIntent = buildIntent(context, PromotionWebViewerActivity.class)
                .putExtra("RedirectUrl", redirectUrl)
                .putExtra("Title", Title)
                .putExtra("PromotionPageID", promotionPageID)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceID)
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuItemGuid", skuItemGuid)
                .putExtra("HideTopBar", hideTopBar)
                .putExtra("PULL_TO_REFRESH", false)
                .putExtra(extraBackTarget, intent.getBooleanExtra(extraBackTarget, false))
                .putExtra("APPEND_BACK_TARGET_FINISH", intent.getBooleanExtra("APPEND_BACK_TARGET_FINISH", false));
        context.startActivity(newIntent);
    }

    /**
     * Same non-empty rule as copyEventExtras, for SourceType and SourceId.
     */
    public static void copySourceExtras(Intent src, Intent intent) {
        String sourceType = src.getStringExtra("SourceType");
        String sourceId = src.getStringExtra("SourceId");
        putStringIfPresent(intent, "SourceType", sourceType);
        putStringIfPresent(intent, "SourceId", sourceId);
    }

    public static void startHairStylePickerDefault(Activity activity, @Nullable AIHelper.EntrySource entrySource) {
        // Null deeplink and no back target, so startHairStylePickerWithBackTarget skips the
        // back-target branch.
        startHairStylePickerWithBackTarget(activity, entrySource, null, null);
    }

    public static void restoreSession(Context context) {
        // Hands off to SessionRestoreUtil, which prepares the restored session and pushes it to
        // the edit view.
        SessionRestoreUtil.Companion.prepareToRestoreSessionAndPushToEditView(context);
    }

    public static void copySourceFromUri(Uri uri, Intent intent) {
        // A missing query parameter gives null, which putStringIfPresent skips.
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceId = uri.getQueryParameter("SourceId");
        putStringIfPresent(intent, "SourceType", sourceType);
        putStringIfPresent(intent, "SourceId", sourceId);
    }

    public static void startHairStylePicker(Activity activity, @Nullable AIHelper.EntrySource entrySource, @Nullable String deeplink) {
        // No back target is passed, so only the picker state, entry source and deeplink are set.
        startHairStylePickerWithBackTarget(activity, entrySource, deeplink, null);
    }

    /**
     * promoteButtonInfo is cast to Serializable to pick that putExtra overload; null passes
     * through as a null extra.
     */
    public static void startSingleTopWebViewer(Context context, String startUrl, String sourceType, String sourceId, boolean isTopBarHidden, @NonNull String viewTitle, Map<String, String> promoteButtonInfo, boolean needBackToTarget, long liveId, PushNotificationData pushNotificationData) {
        Log.info("Intents", "startSingleTopWebViewerExActivity." );
        Intent intent = buildIntent(context, SingleTopWebViewerExActivity.class)
                .putExtra("RedirectUrl", startUrl)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceId)
                .putExtra("HideTopBar", isTopBarHidden)
                .putExtra("Title", viewTitle)
                .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", (Serializable)promoteButtonInfo)
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), needBackToTarget)
                .putExtra("LiveId", liveId);

        // Push extras are added last and only when the data is from a push.
        intent = attachPushData(intent, pushNotificationData);
        context.startActivity(intent);
    }

    /**
     * Relaunches the stored back target after finishing the activity; it returns true only when a
     * target was found and both calls ran.
     */
    public static boolean finishAndStartBackTarget(Activity activity) {
        try {
            Intent intent = getSafeBackTargetIntent(activity);
            if (intent != null) {
                // Pinning the package makes the relaunch resolve only inside this app, even for an
                // intent that carried only an action and data.
                intent.setPackage(PackageUtils.getOwnPackageName());
                // finish runs before startActivity, so the current screen is already on its way
                // out when the back target opens.
                activity.finish();
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            Log.error("Intents", "finishActivityAndStartBackTargetIntent failed", e);
        }
        return false;
    }

    /**
     * Opens the hair-style picker and can attach a back target for when the picker is left.
     */
    public static void startHairStylePickerWithBackTarget(Activity activity, @Nullable AIHelper.EntrySource entrySource, @Nullable String deeplink, @Nullable Intent backTargetIntent) {
        LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        Intent intent = new Intent(activity, AiHairStylePickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtra("ENTRY_SOURCE", entrySource)
                .putExtra("deeplink", deeplink);
        if (backTargetIntent != null) {
            String extraTaskDest = activity.getResources().getString(R.string.BACK_TARGET_INTENT);
            // If the given target itself wraps a BACK_TARGET_INTENT, the inner one is used, so
            // nested back targets collapse by one level.
            backTargetIntent = unwrapNestedIntent(backTargetIntent, extraTaskDest);
            // When the back target would reopen the very hair-style deeplink that opened this
            // picker (compared ignoring case), it is swapped for the launcher, so going back does
            // not land on the same deeplink again.
            if ((! TextUtils.isEmpty(deeplink)) && (backTargetIntent.getData() != null) && deeplink.equalsIgnoreCase(backTargetIntent.getData().toString())
                    && isAiHairStyleDeeplink(activity, deeplink)
            ) {
                backTargetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"));
                backTargetIntent.setPackage(activity.getPackageName());
            }
            // A copy of the target is stored, and BACK_TARGET_FINISH false goes with it, telling
            // the picker that a back target is present.
            intent.putExtra(extraTaskDest, new Intent(backTargetIntent));
            intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), false);
        }
        activity.startActivity(intent);
    }

    public static void startSkinCareAi(Context context) {
        // The check runs before the cast, so unsupported devices never touch the context's intent.
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // The caller's extras are copied first, so the new intent carries them without the
        // caller's flags or data.
        Intent intent = new Intent().putExtras(((Activity) context).getIntent());
        intent = IntentLauncher.buildIntent(context, SkinCareAiActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Returns the utm_source value only when it ends in "_free_try_message"; every other case
     * gives null.
     */
    public static String extractFreeTryMessageSource(String redirectUrl) {
        if (TextUtils.isEmpty(redirectUrl)) {
            return null;
        }
        // An opaque URI, such as a mailto form, makes getQueryParameter throw; that is caught here
        // and the result is null.
        try {
            Uri uri = Uri.parse(redirectUrl);
            String source = uri.getQueryParameter("utm_source");

            if (source != null && source.endsWith("_free_try_message")) {
                return source;
            }
        } catch (Throwable ignore) {
        }

        return null;
    }

    public static void startAiHeadshotDefault(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Null entry page and an empty deeplink.
        startAiHeadshot(activity,entrySource,null,"");
    }

    public static void startSkinCareReport(Context context) {
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        Intent intent = new Intent().putExtras(((Activity) context).getIntent());
        // Same as startSkinCareAi, with PEC_RETURN_SKINCARE_REPORT added after the copied extras,
        // so it is true even if a caller extra said false.
        intent = IntentLauncher.buildIntent(context, SkinCareAiActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent)
                .putExtra("PEC_RETURN_SKINCARE_REPORT", true);
        context.startActivity(intent);
    }

    /**
     * re_pick true tells the transfer picker it is being opened again; the intent is returned to
     * the caller to start.
     */
    public static Intent buildTransferPickerIntent(Context context, @Nullable AIHelper.EntrySource entrySource) {
        LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        return new Intent(context, AiTransferPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtra("ENTRY_SOURCE", entrySource)
                .putExtra("re_pick", true);
    }

    /**
     * Same extras as startAiFashion; failures are logged rather than thrown.
     */
    public static void startAiHeadshot(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource, MagicAvatarHelper.EntryPage entryPage, String deeplink) {
        try{
            Intent intent = new Intent(activity, AiHeadshotActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("ENTRY_PAGE",entryPage);
            intent.putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.error("startAiFashionActivity", "Start fail: ", e);
        }
    }

    /**
     * The context must be an Activity, and selectedScore must be non-null because only its ordinal
     * is stored.
     */
    public static void startSkinCareDaily(Context context, Class<?> backTo, SkinCareAiDaily.Score selectedScore, boolean isCameraFacingBack, boolean hasAcne, boolean isFromAiAgent) {
        Intent intent = new Intent().putExtras(((Activity) context).getIntent());
        // Caller extras are copied first, so the five values put after them win over copied extras
        // of the same name. SELECTED_SCORE holds the enum's ordinal, so reordering the Score
        // constants changes the number the daily screen reads.
        intent = IntentLauncher.buildIntent(context, SkinCareAiDailyActivity.class)
                .putExtras(intent)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_CLASS), backTo)
                .putExtra("SELECTED_SCORE", selectedScore.ordinal())
                .putExtra("CAMERA_FACING_BACK", isCameraFacingBack)
                .putExtra("DIARY_INIT_ACNE", hasAcne)
                .putExtra("IS_FROM_AI_AGENT", isFromAiAgent);
        context.startActivity(intent);
    }


    public static Intent buildBingSearchIntent(Activity activity) {
        // A bare explicit intent with no extras; the caller starts it.
        return new Intent(activity, BingSearchActivity.class);
    }

    //TextToImage
    public static void startTextToImageDefault(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Passes null launch params to startTextToImage.
        startTextToImage(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    public static void startSkinCareFromCamera(Context context) {
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        // BACK_TARGET_CLASS is put after the caller's extras are copied, so CameraActivity
        // replaces any back class the caller held.
        Intent intent = new Intent().putExtras(((Activity) context).getIntent())
                .putExtra(ResourceUtils.getString(R.string.BACK_TARGET_CLASS), CameraActivity.class);
        // SKINCAM_BACK_TO_MAKEUPCAM is put before the copied extras, so a caller extra of that
        // name would replace this true.
        intent = IntentLauncher.buildIntent(context, SkinCareAiActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("SKINCAM_BACK_TO_MAKEUPCAM", true)
                .putExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Builds the push object from the flat extras, using pushAction as openBy; the stored
     * push_open_by extra is not read on this path.
     */
    public static PushNotificationData getPushNotificationData(@NonNull Intent intent, @NonNull String pushAction) {
        Log.w("Intents", "getPushNotificationData, nid: " + intent.getStringExtra("push_nid")
                + ", iid: " + intent.getStringExtra("push_initial_id")
                + ", url: " + intent.getStringExtra("push_url"));
        // Without the push flag the shared empty value is returned, never null, so callers can
        // pass the result straight to attachPushData.
        if (intent.getBooleanExtra("is_from_push_notification", false)) {
            return new PushNotificationData(
                    intent.getStringExtra("push_nid"),
                    intent.getStringExtra("push_initial_id"),
                    intent.getStringExtra("push_url"),
                    pushAction
            );
        }
        return emptyPushData;
    }

    public static void startTextToImage(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            // Same extras and image-id rule as the other logged room starters.
            Intent intent = new Intent(activity, TextToImageActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink",deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable ignore) {
            Log.errorWithThrowable("Intents", "startTextToImageActivity fail: ", ignore);
        }
    }

    public static void startVideoEnhanceDefault(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        // Passes null launch params to startVideoEnhance.
        startVideoEnhance(activity,entrySource,imageId, deeplink, null, lobbyTab);
    }

    /** Whether the activity's intent carries a BACK_TARGET_INTENT extra. */
    public static boolean hasBackTargetIntent(@NonNull Activity activity) {
        // Reads the key through PfCommon's context, which resolves the same string resource as the
        // other back-target helpers.
        return (activity.getIntent() != null)
                && (activity.getIntent().getParcelableExtra(PfCommon.getContext().getResources()
                .getString(R.string.BACK_TARGET_INTENT)) instanceof Intent);
    }

    /**
     * Starts the lighting room with a copy of the caller's naviBackTarget; no BACK_TARGET_INTENT
     * is passed along here.
     */
    public static void startAiLighting(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        try {
            final Intent intent = new Intent(activity, AiLightingActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID", imageId);
            Intent callerIntent = activity.getIntent();
            if (callerIntent != null) {
                String naviBackTarget = callerIntent.getStringExtra("naviBackTarget");
                // Only null is tested, so an empty naviBackTarget is copied too, unlike the
                // isEmpty check in startAiExpansion.
                if (naviBackTarget != null) {
                    intent.putExtra("naviBackTarget", naviBackTarget);
                }
            }
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }
    public static void startVideoEnhance(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink, @Nullable String launchParams, YMKPageViewFeatureRoomEvent.LobbyTab lobbyTab) {
        try {
            // Same extras and image-id rule as the other logged room starters.
            Intent intent = new Intent(activity, AiVideoEnhanceActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("deeplink", deeplink)
                    .putExtra("lobby_tab",lobbyTab)
                    .putExtra("LAUNCH_PARAMS",launchParams);
            if (imageId != null )
                intent.putExtra("SOURCE_IMAGE_ID",imageId);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.errorWithThrowable("Intents", "startVideoEnhanceActivity fail: ", e);
        }
    }

    /**
     * True only for a deeplink whose host matches R.string.action and whose first two path
     * segments match a_pickphoto and a_gen_ai_hairstyle, all ignoring case. More segments after
     * those two are allowed; an empty deeplink or one with fewer than two segments gives false.
     */
    public static boolean isAiHairStyleDeeplink(@NonNull Activity activity, @Nullable String deeplink) {
        if (TextUtils.isEmpty(deeplink)) return false;
        Uri uri = Uri.parse(deeplink);
        List<String> pathSegmentList = uri.getPathSegments();
        return activity.getString(R.string.action).equalsIgnoreCase(uri.getHost())
                && pathSegmentList.size() > 1
                && activity.getString(R.string.a_pickphoto).equalsIgnoreCase(pathSegmentList.get(0))
                && activity.getString(R.string.a_gen_ai_hairstyle).equalsIgnoreCase(pathSegmentList.get(1));
    }

    public static void startAiLightingDefault(@NonNull Activity activity, @NonNull AIHelper.EntrySource entrySource) {
        // -5L as the image id, as in the other *Default starters.
        startAiLighting(activity, entrySource, -5L);
    }

    public static void startWebViewer(Context context, String startUrl, String viewTitle) {
        Log.info("Intents", "startWebViewerActivity. url" + startUrl);
        Intent intent = new Intent(context, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", startUrl);
        intent.putExtra("Title", viewTitle);
        // TopBarStyle 2 is written as a fixed value, and the component is set with the given
        // context rather than through buildIntent.
        intent.putExtra("TopBarStyle", 2);
        context.startActivity(intent);
    }

    public static boolean shouldKillEditView(Intent intent) {
        // Defaults to false, so an intent that never went through setKillEditViewFlag keeps the
        // edit view.
        return intent.getBooleanExtra("NEED_KILL_EDIT_VIEW_ACTIVITY", false);
    }

    public static void startPhotoRepairIntro(Activity activity, @Nullable String deeplink) {
        // When the intro is shown, the deeplink is not passed to it; only the picker branch
        // forwards it.
        if(PhotoRepairIntroActivity.Companion.shouldShowIntro()){
            activity.startActivity(new Intent(activity, PhotoRepairIntroActivity.class));
        } else {
            LibraryPickerActivity.State state = new LibraryPickerActivity.State();
            Intent intent = new Intent(activity, AiPhotoRepairPickerActivity.class)
                    .putExtra("LibraryPickerActivity_STATE", state)
                    .putExtra("deeplink", deeplink);
            activity.startActivity(intent);
        }
    }

    /**
     * Same extras as startSingleTopWebViewer plus enableConsultationSecretBtn; push extras are
     * added last, only for push data.
     */
    public static void startWebViewerEx(Context context, String redirectUrl, String sourceType, String sourceId, boolean hideTopBar, @NonNull String title, Map<String, String> promoteButtonInfo, boolean needBackToTarget, long liveId, boolean enableConsultationSecretBtn, PushNotificationData pushNotificationData) {
        Log.info("Intents", "startWebViewerExActivity.");
        Intent intent = buildIntent(context, WebViewerExActivity.class)
                .putExtra("RedirectUrl", redirectUrl)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceId)
                .putExtra("HideTopBar", hideTopBar)
                .putExtra("Title", title)
                .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", (Serializable)promoteButtonInfo)
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), needBackToTarget)
                .putExtra("LiveId", liveId)
                .putExtra("enableConsultationSecretBtn", enableConsultationSecretBtn);

        intent = attachPushData(intent, pushNotificationData);
        context.startActivity(intent);
    }

    /**
     * new Intent(baseIntent) copies the base's action, data, flags and extras, and setClass then
     * replaces its component; a null base starts empty.
     */
    public static Intent buildAgingPickerIntent(Context context, Intent baseIntent, LibraryPickerActivity.State state) {
        return (baseIntent == null ? new Intent() : new Intent(baseIntent))
                .setClass(context, AgingPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state);
    }

    /**
     * The context's extras are copied before MAIN_COLOR_EYE_SHADOW is put, so the flag wins. The
     * result comes back under requestCode.
     */
    public static void startAiRecommendCamera(Activity activity, int requestCode, boolean isMainColorEyeShadow) {
        if (!IntentLauncher.checkDeviceSupported()) {
            return;
        }
        Intent intent = IntentLauncher.buildIntent(activity, AiRecommendCameraActivity.class)
                .putExtras(new Intent().putExtras(activity.getIntent()))
                .putExtra("MAIN_COLOR_EYE_SHADOW", isMainColorEyeShadow);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWebViewerSimple(Context context, String redirectUrl, boolean enableConsultationSecretBtn) {
        // Fixed defaults: empty source and title, top bar shown, back-target finish true, LiveId 0
        // and pull-to-refresh off.
        Intent intent = buildIntent(context, WebViewerExActivity.class)
                .putExtra("RedirectUrl", redirectUrl)
                .putExtra("SourceType", "")
                .putExtra("SourceId", "")
                .putExtra("HideTopBar", false)
                .putExtra("Title", "")
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("LiveId", 0)
                .putExtra("enableConsultationSecretBtn", enableConsultationSecretBtn)
                .putExtra("PULL_TO_REFRESH", false);
        context.startActivity(intent);
    }

    public static Intent buildEditViewIntent(Context context) {
        // A plain edit-view intent with no extras, unlike buildEditViewIntentForImage.
        return buildIntent(context, EditViewActivity.class);
    }

    /**
     * Extras go straight into the started intent; failures are swallowed with no log.
     */
    public static void startAiRemoval(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId, String deeplink) {
        try{
            activity.startActivity(new Intent(activity, AiRemovalActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID",imageId)
                    .putExtra("deeplink",deeplink)
            );
        } catch (Throwable ignore) {
        }

    }

    /**
     * Finishes the edit view that Globals holds, if any, while building the intent. That happens
     * even if the caller never starts the returned intent.
     */
    public static Intent buildEditViewIntentForImage(Context context, @NonNull String imagePath) {
        EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
        if (editViewActivity != null) {
            editViewActivity.finish();
        }
        Intent intent = buildIntent(context, EditViewActivity.class);
        intent.putExtra("imageURL", imagePath);
        // BACK_TARGET_FINISH is true for the new edit view; the key is read through Globals'
        // resources.
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        return intent;
    }

    /**
     * Only the entry source and image id are passed; failures are swallowed.
     */
    public static void startAiReplace(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId) {
        try {
            activity.startActivity(new Intent(activity, AiReplaceActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID",imageId)
            );
        } catch (Throwable ignore) {
        }
    }

    public static Intent buildIapIntent(Activity activity, String redirectUrl) {
        // The non-store form of the IAP web view; startIapWebStore uses true instead.
        return buildIapWebViewIntent(activity, redirectUrl, false);
    }

    /**
     * imageId and deeplink are put even when null; failures are swallowed.
     */
    public static void startAiRetake(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink) {
        try {
            Intent intent = new Intent(activity, AiRetakeActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID",imageId)
                    .putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Base intent for both IAP paths: the top bar is always hidden and only is_web_store differs
     * between store and non-store use.
     */
    public static Intent buildIapWebViewIntent(Activity activity, String redirectUrl, boolean isWebStore) {
        return new Intent()
                .setClass(activity, IAPWebViewActivity.class)
                .putExtra("is_web_store", isWebStore)
                .putExtra("RedirectUrl", redirectUrl)
                .putExtra("HideTopBar", true);
    }

    /**
     * imageId and deeplink are put even when null; failures are swallowed.
     */
    public static void startAiScene(@NonNull Activity activity, AIHelper.EntrySource entrySource, @Nullable Long imageId, @Nullable String deeplink) {
        try{
            Intent intent = new Intent(activity, AiSceneActivity.class)
                    .putExtra("ENTRY_SOURCE",entrySource)
                    .putExtra("SOURCE_IMAGE_ID",imageId)
                    .putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable ignore){
        }
    }

    /**
     * Uses the application context so the intent holds no reference to an Activity; the
     * component's package and class are the same either way.
     */
    public static Intent buildIntent(Context context, Class<?> targetClass) {
        return new Intent(context.getApplicationContext(), targetClass);
    }

    public static void startAiStudioDefault(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource) {
        // Null entry page and an empty deeplink.
        startAiStudio(activity,entrySource,null,"");
    }

    /**
     * Same copy-then-setClass pattern as buildAgingPickerIntent, with LibraryPickerActivity as the
     * target.
     */
    public static Intent buildLibraryPickerIntent(Context context, Intent baseIntent, LibraryPickerActivity.State state) {
        return (baseIntent == null ? new Intent() : new Intent(baseIntent))
                .setClass(context, LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state);
    }

    public static void startAiStudio(@NonNull Activity activity, MagicAvatarHelper.AiAvatarEntrySource entrySource, MagicAvatarHelper.EntryPage entryPage, String deeplink) {
        try{
            Intent intent = new Intent(activity, AiStudioActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("ENTRY_PAGE",entryPage);
            intent.putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.error("startAiFashionActivity", "Start fail: ", e);
        }
    }

    public static Intent buildBackTargetIntent(@NonNull Activity activity, String redirectUrl, boolean isTracking) {
        // Web-store builds get the IAP web store with the activity's source and event extras
        // copied (non-empty only); other builds get one of the two extra-download screens.
        if (PackageUtils.isWebStoreBuild()) {
            Intent intent = buildIapWebViewIntent(activity, redirectUrl, true);
            copySourceExtras(activity.getIntent(), intent);
            copyEventExtras(activity.getIntent(), intent);
            return intent;
        }
        // isTracking picks the category screen when true and the plain download screen when false.
        return buildExtraDownloadIntent(activity, isTracking);
    }

    public static void startAiTransferDefault(@NonNull Activity activity, AIHelper.EntrySource entrySource,
                                              @NonNull Long imageId, Long faceIndex) {
        // Passes an empty deeplink to startAiTransfer.
        startAiTransfer(activity,entrySource,imageId,faceIndex, "");
    }

    public static Intent buildExtraDownloadIntent(@NonNull Activity activity, boolean isTracking) {
        return new Intent(activity, (isTracking ? ExtraDownloadCategoryActivity.class : ExtraDownloadActivity.class));
    }

    /**
     * faceIndex is a Long and may be null; it is stored as given, and failures are swallowed.
     */
    public static void startAiTransfer(@NonNull Activity activity, AIHelper.EntrySource entrySource,
                                       @NonNull Long imageId, Long faceIndex, String deeplink) {
        try{
            Intent intent = new Intent(activity, AiTransferActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("SOURCE_IMAGE_ID",imageId);
            intent.putExtra("face_index",faceIndex);
            intent.putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public static void markAnimationPosting(Intent intent) {
        // Null-tolerant, because putPostSource skips a null intent.
        putPostSource(intent, "ANIMATION_POSTING");
    }

    public static void startAiTransferPicker(Activity activity, @Nullable AIHelper.EntrySource entrySource, @Nullable String deeplink) {
        // A fresh default State each time, with no re_pick extra, unlike
        // buildTransferPickerIntent.
        LibraryPickerActivity.State state = new LibraryPickerActivity.State();
        Intent intent = new Intent(activity, AiTransferPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state)
                .putExtra("ENTRY_SOURCE", entrySource)
                .putExtra("deeplink", deeplink);
        activity.startActivity(intent);
    }

    /**
     * Null and empty values are skipped, so an existing value under key stays instead of being
     * cleared.
     */
    public static void putStringIfPresent(@NonNull Intent intent, @NonNull String key, String value) {
        Preconditions2.checkNotNull(intent);
        Preconditions2.checkNotNull(key);
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    /**
     * Failures are swallowed with no log; startWardrobeActivityDefaultId feeds it -5L.
     */
    public static void startAiWardrobe(@NonNull Activity activity, AIHelper.EntrySource entrySource, @NonNull Long imageId, String deeplink) {
        try{
            Intent intent = new Intent(activity, AiWardrobeActivity.class);
            intent.putExtra("ENTRY_SOURCE",entrySource);
            intent.putExtra("SOURCE_IMAGE_ID",imageId);
            intent.putExtra("deeplink",deeplink);
            activity.startActivity(intent);
        } catch (Throwable e){
        }
    }

    // The names ActionUrlHelper uses for the members above.
    public static void putExtraIfNotEmpty(@NonNull Intent intent, @NonNull String key, String value) {
        // Same non-empty rule as putStringIfPresent.
        putStringIfPresent(intent, key, value);
    }

    public static void putDeeplinkExtras(Uri uri, Intent intent) {
        // Copies only SourceType and SourceId from the query.
        copySourceFromUri(uri, intent);
    }

    public static void putTrackingExtras(Uri uri, Intent intent) {
        // Copies only EventId and EventType from the query.
        copyEventParamsFromUri(uri, intent);
    }

    public static void startLiveCamera(Activity activity, @NonNull Intent intent) {
        // Goes through the device check and hair-camera routing of startCamera.
        startCamera(activity, intent);
    }

    public static void goToLauncher(Activity activity) {
        // Same as startLauncher; the activity is not finished.
        startLauncher(activity);
    }

    public static Intent createEditViewIntent(Activity activity, @NonNull String imagePath) {
        // Carries the side effect of finishing the current edit view.
        return buildEditViewIntentForImage(activity, imagePath);
    }

    public static void startBarcodeScanner(Activity activity, Uri uri) {
        // The activity's own intent extras are copied by startBarcodeCam.
        startBarcodeCam(activity, uri);
    }

    public static void startSkinCare(Activity activity) {
        // Device check and extra copy happen in startSkinCareAi.
        startSkinCareAi(activity);
    }

    public static void startGenAiHairstyleLiveCam(Activity activity) {
        // Sets AI_HAIRSTYLE_CAMERA_MODE through startAiHairStyleCamera.
        startAiHairStyleCamera(activity);
    }

    public static void startMakeupTip(Activity activity) {
        // Starts the tip category screen with no extras.
        startBeautyTipCategory(activity);
    }

    public static Intent createLibraryPickerIntent(Activity activity, Intent baseIntent, LibraryPickerActivity.State state) {
        // Same copy-then-setClass behaviour as buildLibraryPickerIntent.
        return buildLibraryPickerIntent(activity, baseIntent, state);
    }

    public static Intent getAiTransferPickerActivityForRePickIntent(Context context, @Nullable AIHelper.EntrySource entrySource) {
        // Returns the re-pick transfer picker intent without starting it.
        return buildTransferPickerIntent(context, entrySource);
    }

    /**
     * Builds the feedback-form intent step by step: the constructor sets the target, the with*
     * methods add extras, and build adds the file list. Fields are public, so callers can add
     * paths to extraFilePaths before build.
     */
    public static class FeedbackIntentBuilder {
        public Activity activity;
        public Intent intent;
        public List<String> extraFilePaths = new ArrayList<>();

        public FeedbackIntentBuilder(Activity activity) {
            this.activity = activity;
            intent = new Intent();
            intent.setClass(activity, EditFeedbackActivity.class);
        }

        /**
         * The generated avatar image path and the workspace path are appended after any paths the
         * caller added, each only when non-empty.
         */
        public Intent build() {
            String arGeneratedImagePath = MagicAvatarHelper.INSTANCE.getGeneratedImagePath();
            if(!TextUtils.isEmpty(arGeneratedImagePath))
                extraFilePaths.add(arGeneratedImagePath);

            String workspacePath = Globals.getInstance().getWorkspacePath();
            if(!TextUtils.isEmpty(workspacePath))
                extraFilePaths.add(workspacePath);

            // The list is sent as a JSON array string, and only when it has at least one path;
            // otherwise the key is absent.
            if (!extraFilePaths.isEmpty()) {
                intent.putExtra("extraFilesInZip", Model.listToJsonArray(extraFilePaths).toString());
            }
            return intent;
        }

        public void show() {
            // Calls build, then starts the form for a result, which comes back to this activity's
            // onActivityResult with request code 48159.
            this.activity.startActivityForResult(build(), 48159);
        }

        /**
         * Each with* method puts one extra on the shared intent and returns this, so calls chain
         * before build or show.
         */
        public FeedbackIntentBuilder withFeedbackConfig(NetworkFeedback.FeedbackConfig feedbackConfig) {
            intent.putExtra("FeedbackConfig", feedbackConfig);
            return this;
        }

        public FeedbackIntentBuilder withUserEmail(String userEmail) {
            intent.putExtra("UserEmail", userEmail);
            return this;
        }

        public FeedbackIntentBuilder withTopBarStyle(int style) {
            intent.putExtra("TopBarStyle", style);
            return this;
        }
    }
    /**
     * Immutable push details, from the no-argument "not from push" constructor or the
     * four-argument "from push" one; all reads go through the static getters.
     */
    public static class PushNotificationData {
        public final String nidUnused;
        public final String initialId;
        public final String url;
        public final boolean fromPush;
        public final String openBy;

        /**
         * Every string empty and fromPush false; emptyPushData is built this way.
         */
        public PushNotificationData() {
            nidUnused = "";
            initialId = "";
            url = "";
            fromPush = false;
            openBy = "";
        }

        /**
         * Sets fromPush to true and turns a null or empty nid, initial id or URL into ""; openBy
         * is stored as given and may stay null.
         */
        public PushNotificationData(String nid, String initialId, String url, String openBy) {
            nidUnused = TextUtils.isEmpty(nid) ? "" : nid;
            this.initialId = TextUtils.isEmpty(initialId) ? "" : initialId;
            this.url = TextUtils.isEmpty(url) ? "" : url;
            fromPush = true;
            this.openBy = openBy;
        }

        /**
         * The getters read fields straight from the given object; attachPushData and trackPushData
         * both decide on isFromPush first.
         */
        public static boolean isFromPush(PushNotificationData data) {
            return data.fromPush;
        }

        public static String getOpenBy(PushNotificationData data) {
            return data.openBy;
        }

        public static String getUrl(PushNotificationData data) {
            return data.url;
        }

        public static String getInitialId(PushNotificationData data) {
            return data.initialId;
        }

        /**
         * Returns the nid held in nidUnused, which is the value written as push_nid.
         */
        public static String getNid(PushNotificationData data) {
            return data.nidUnused;
        }
    }
}
