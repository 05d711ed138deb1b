/*
 * Receives push tokens and push messages from PfPushManager and turns accepted messages into
 * notifications that open DeepLinkActivity. For each message, handleMessage asks filterReason for
 * a FilteredReason and reports it. Only when the reason is NONE and notifications are enabled does
 * it build the tap intent and hand a builder to NotificationImageTask on the main thread, which
 * posts the notification once Glide finishes loading the picture. Silent messages whose link holds
 * the action command prefix are run instead of shown. The Nid, iid and Provider extras put on the
 * tap intent are what the static getters, trackPushOpened and trackDeepLink read back for
 * analytics, and the last accepted Nid is shared through preferences by isNewNid.
 */
package com.torletro.youcammakeup.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.context.PfCommon;

import notification.NotificationIdGenerator;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.DeepLinkActivity;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.clflurry.NotificationClickEvent;
import com.torletro.youcammakeup.clflurry.PushNotificationShowEvent;
import com.torletro.youcammakeup.clflurry.YMKPushNotificationReceivedEvent;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.NetworkCacheHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.push.PfPushManager;
import com.pf.common.push.PfPushProviders;
import com.pf.common.utility.Log;

import app.preferences.AppSettings;

import app.permissions.PermissionRequest;

import pushfilter.PushFilterHelper;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import app.session.PushMessageTracker;

import push.PushProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

/**
 * Instances serve as the push manager's handler; the static helpers carry no state of their own
 * and keep it in preferences and AppSettings.
 */
public class PushListener implements PfPushManager.PushHandler {

    /**
     * Accepts a Nid only if it is numerically greater than the stored one, and records it as a
     * side effect. With 100 stored, "101" returns true and stores 101, and a repeat "101" then
     * returns false. A second call for the same message therefore always rejects it.
     */
    public static boolean isNewNid(@NonNull String sNId) {
        long newNId = -1L;
        try {
            // An unparseable Nid leaves newNId at -1, which the comparison below rejects whenever
            // the stored value is -1 or more.
            newNId = Long.valueOf(sNId);
        } catch (NumberFormatException e) {
            Log.error("PushListener", "sNId is not a number! Nid=" + sNId);
        }

        // With nothing stored the default is 0, so the first accepted Nid must be positive.
        long curNId = PreferenceHelper.readMessageNId(0L);
        if (newNId <= curNId) {
            Log.debug("PushListener", "Ignore this NId, because the newNId(" + newNId +
                     ") <= curNID(" + curNId + ")");
            return false;
        }

        // The Nid is stored before the caller's later checks run, so a message still filtered
        // afterwards, for example by the notification setting, has already used up its Nid.
        PreferenceHelper.setMessageNId(newNId);
        return true;
    }


    /**
     * On a test server only, writes "token=" plus the token to a file named after the provider
     * under the developer directory, replacing any earlier file.
     */
    public static void createDebugToken(PushProvider provider, String token) {
        final boolean isTestServer = YMKNetworkAPI.isTestServer();
        Log.debug("PushListener", "[crashDebug][PushToken] createDebugToken provider=" + provider.name() + ", isTestServer=" + isTestServer
                + ", thread=" + Thread.currentThread().getName());
        if (!isTestServer) {
            return;
        }

        Log.debug("PushListener", "[createDebugToken]" + " push provider=" + provider.name() + ", tokenLength=" + token.length());

        File file = new File(DeveloperPaths.DEVELOPER_DIR, provider.name() + "_id" + ".txt");
        // The old file is removed so that createNewFile below can succeed; if removal fails,
        // createNewFile returns false and nothing is written.
        if (file.exists()) {
            if (!file.delete()) {
                Log.warn("PushListener", "[createDebugToken] delete file exception");
            }
        }

        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return;
            }
        }

        boolean newFile;
        try {
            newFile = file.createNewFile();
        } catch (IOException e) {
            Log.errorWithThrowable("PushListener", "[createDebugToken] create new file exception", e);
            return;
        }

        if (!newFile) {
            return;
        }

        // The writer is closed by try-with-resources, and any write error is logged rather than
        // thrown to the token callback.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write("token=" + token);
            bufferedWriter.write("\n");
        } catch (Throwable e) {
            Log.errorWithThrowable("PushListener", "[createDebugToken] write file exception", e);
        }
    }

    /**
     * Looks up the app's own package, so the NameNotFoundException branch is rethrown unchecked
     * instead of being returned as a value.
     */
    public static int getVersionCode(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getIid(Intent data) {
        // A missing extras bundle or missing key yields "" rather than null, which lets callers
        // test with TextUtils.isEmpty.
        return (data.getExtras() != null && data.getExtras().containsKey("iid")) ? data.getExtras().getString("iid") : "";
    }

    public static String getNid(Intent data) {
        return (data.getExtras() != null && data.getExtras().containsKey("Nid")) ? data.getExtras().getString("Nid") : "";
    }

    public static String getProvider(Intent data) {
        return (data.getExtras() != null && data.getExtras().containsKey("Provider")) ? data.getExtras().getString("Provider") : "";
    }

    /**
     * Picks the registration key from the store: "JPush" for the China store and "FIREBASE"
     * otherwise. An empty stored value returns "".
     */
    public static String getRegistrationId2() {
        String registrationId = AppSettings.getRegistrationId(StoreProvider.CURRENT.isChina() ? "JPush" : "FIREBASE");
        if (registrationId.isEmpty()) {
            Log.info("PushListener", "Registration not found.");
            return "";
        }

        Log.debug("PushListener", "getRegistrationId(), registrationIdLength=" + registrationId.length());
        return registrationId;
    }

    /**
     * Records where an opening intent came from. Intents marked by handleMessage count as a push
     * source keyed by iid. Any other intent that has a data URI is treated as a deep link, reading
     * SourceType and SourceId from the query first and falling back to extras of the same name.
     */
    public static void trackDeepLink(final Intent data) {
        if (data == null) {
            return;
        }
        if (data.getBooleanExtra("isFromPushNotification", false)) {
            final String iid = data.getStringExtra("iid");
            FlurryBaseEvent.setPushSource(iid);
            PushMessageTracker.onPushReceived(iid);
        } else if ((data.getData() != null) && !TextUtils.isEmpty(data.getData().toString())) {
            String sourceType = data.getData().getQueryParameter("SourceType");
            String sourceId = data.getData().getQueryParameter("SourceId");
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = data.getStringExtra("SourceType");
            }
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = data.getStringExtra("SourceId");
            }
            // When the barcode source is set, the deep-link source and the campaign, customer and
            // store ids are left as they are.
            final boolean barcodeSource = FlurryBaseEvent.isBarcodeSource();
            if (!barcodeSource)
                FlurryBaseEvent.setDeeplinkSource(sourceType, sourceId);
            // Cross source is recorded only when neither the query nor the extras supplied a
            // SourceType.
            if (TextUtils.isEmpty(sourceType)) {
                FlurryBaseEvent.setCrossSource(data.getData().getQueryParameter("CrossType"), data.getData().getQueryParameter("CrossId"));
            }
            final String campaignId = data.getData().getQueryParameter("CampaignID");
            final String customerId =data.getData().getQueryParameter("CustomerID");
            final String storeId = data.getData().getQueryParameter("StoreID");
            if (!barcodeSource) {
                FlurryBaseEvent.setCampaignId(campaignId);
                FlurryBaseEvent.setCustomerId(customerId);
                FlurryBaseEvent.setStoreId(storeId);
            }
        }
    }

    // The tapped notification's id, provider and link under the names NotificationReceiver's
    // click heartbeat uses (the values trackPushOpened reports).
    public static String getPushId(Intent data) {
        return getNid(data);
    }

    /**
     * The provider name that handleMessage stored under the Provider extra.
     */
    public static String getPushType(Intent data) {
        return getProvider(data);
    }

    /**
     * String.valueOf gives the text "null" when the intent carries no data URI.
     */
    public static String getPushLink(Intent data) {
        return String.valueOf(data.getData());
    }

    /** trackPushOpened under the name NotificationReceiver uses. */
    public static void onNotificationClicked(final Intent data) {
        trackPushOpened(data);
    }

    public static void saveLastReceivedTime() {
        // Stores the current time as epoch milliseconds in text form.
        PreferenceHelper.setLastPushNotificationTime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    public static void saveRegId(Context context, String provider, String regId) {
        // A null regId is logged with length 0; getVersionCode can still throw here if the package
        // lookup fails.
        Log.info("PushListener", "Saving regId(length=" + (regId == null ? 0 : regId.length()) + ") on app version (" + getVersionCode(context) + ") with provider " + provider);
        AppSettings.putRegistrationId(provider, regId);
    }

    /**
     * Sends a click event only when the intent carries a Nid, so intents not built by
     * handleMessage report nothing.
     */
    public static void trackPushOpened(final Intent data) {
        if (!TextUtils.isEmpty(getNid(data))) {
            new NotificationClickEvent(getNid(data), getProvider(data), getIid(data), String.valueOf(data.getData())).send();
        }
    }

    @Override
    public void onTokenUpdated(@NonNull PushProvider provider, PfPushManager.TokenSupplier tokenSupplier) {
        // A null token is turned into "" so that the length log, the debug file and the comparison
        // below all work on a string.
        String token = tokenSupplier.get();
        if (token == null) {
            token = "";
        }

        final int length = token.length();

        Log.debug("PushListener", "provider=" + provider.name() + ", tokenLength=" + length);
        Log.debug("PushListener", "[crashDebug][PushToken] onTokenChanged" + " thread=" + Thread.currentThread().getName() + ", provider=" + provider.name() + ", tokenLength=" + length);

        // The outer trace scope is opened first and closed last, so the debug-file and storage
        // scopes nest inside it.
        Tracer.TraceScope traceScope = Tracer.begin("PushListener", "onTokenChanged");

        Tracer.TraceScope debugScope = Tracer.begin("PushListener", "createDebugToken");
        createDebugToken(provider, token);
        debugScope.close();

        // The token is saved only when it differs from the stored registration id, so a repeated
        // identical token causes no write.
        if (!TextUtils.equals(getRegistrationId2(), token)) {
            Tracer.TraceScope updateScope = Tracer.begin("PushListener", "storeRegistrationId");
            saveRegId(Globals.getAppContext(), provider.name(), token);
            updateScope.close();
        }

        traceScope.close();
    }

    @Override
    public boolean handleMessage(@NonNull PushProvider provider, Context applicationContext, PfPushManager.PushMessage message) {
        // The filter runs first for every message and, through isNewNid, may advance the stored
        // Nid before anything else happens.
        final FilteredReason reason = filterReason(provider, applicationContext, message);

        // RuleBased messages are not reported as received, but they are filtered and shown in the
        // same way as the rest.
        if (provider != PfPushProviders.RuleBased) {
            new YMKPushNotificationReceivedEvent(message.getNid(),
                    provider,
                    message.getIid(),
                    reason,
                    String.valueOf(message.getLink())).send();
        }

        final String filteredReasonString = reason.getName();
        final boolean areNotificationEnabled = PermissionRequest.areNotificationsEnabled();
        Log.debug("PushListener", "PushListener." + FilteredReason.class.getSimpleName() + " reason=" + filteredReasonString + ", areNotificationEnabled=" + areNotificationEnabled);

        // A message is shown only when it passed every filter and the system allows notifications;
        // a filtered or blocked message only gets the events and logs above.
        if (reason == FilteredReason.NONE && areNotificationEnabled) {
            new PushNotificationShowEvent(message.getNid(),
                    provider,
                    message.getIid(),
                    reason.name()
            ).send();

            NetworkCacheHelper.clearCacheStatus();
            saveLastReceivedTime();
            DauPromoteUnit.refreshInBackground("PushListener");

            final NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Use the message link as the deep link, or the notice page when there is none
            final Uri uri = message.getLink() == null ? Uri.parse("ymk://notice_page") : message.getLink();
            final Intent intent = new Intent(applicationContext, DeepLinkActivity.class)
                    .setData(uri);
            // The same Nid, iid and link go out under two sets of extra names; the getters in this
            // class read the first set.
            intent.putExtra("isFromPushNotification", true);
            intent.putExtra("iid", message.getIid());
            intent.putExtra("Nid", message.getNid());
            intent.putExtra("Provider", provider.name());
            intent.putExtra("is_from_push_notification", true);
            intent.putExtra("push_nid", message.getNid());
            intent.putExtra("push_initial_id", message.getIid());
            // When the message has no link this extra holds the text "null", even though the data
            // URI falls back to the notice page.
            intent.putExtra("push_url", String.valueOf(message.getLink()));

            // Request code 0 with FLAG_UPDATE_CURRENT means notifications whose intents carry the
            // same link resolve to one PendingIntent, holding the extras of the most recent
            // message.
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext)
                    .setSmallIcon(R.mipmap.ic_stat_notification)
                    .setAutoCancel(true)
                    .setLights(0xE63082, 1000, 1000)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getBody())
                    // As written, the ticker text is the message's icon field.
                    .setTicker(TextUtils.isEmpty(message.getIcon()) ? null : message.getIcon())
                    .setContentIntent(resultPendingIntent);

            // When no channel is returned, the builder is left without a channel id.
            NotificationChannel defaultNotificationChannel = PfCommon.createDefaultNotificationChannel();
            if (defaultNotificationChannel != null) {
                builder.setChannelId(defaultNotificationChannel.getId());
            }

            // Glide's into() must be called on the main thread, which is why the image load and
            // posting are queued there rather than run on the push thread.
            PfCommon.postToMainThread(new NotificationImageTask(this, applicationContext, message, notificationManager, builder));

        } else if (reason == FilteredReason.IS_SILENT) {
            // Silent messages are never shown; only links containing the command prefix are run,
            // and a failing command is logged so the message still counts as handled.
            final Uri uri = message.getLink();
            if (uri != null && uri.toString().contains("ymk://action/command")) {
                try {
                    ActionUrlHelper.handleActionUrlCommand(uri.toString(), applicationContext);
                } catch (Throwable throwable) {
                    Log.errorWithThrowable("PushListener", "ActionUrlHelper.executeSilentCommand failed", throwable);
                }
            }
        }

        // Every message is reported as handled, whatever its filter reason.
        return true;
    }

    /**
     * Checks run in a fixed order and the first match wins. Silent messages return before the Nid
     * check, so they never advance the stored Nid. Only this method's returns of NONE, IS_SILENT,
     * FORMAT_ERROR, EXTERNAL_HANDLED_U, NID_EXIST and NOTIFICATION_OFF occur here.
     */
    public final FilteredReason filterReason(@NonNull PushProvider provider, Context applicationContext, PfPushManager.PushMessage message) {
        if (message.isSilent()) {
            return FilteredReason.IS_SILENT;
        }

        // The data and external-handling checks apply only to the FIREBASE provider, compared
        // case-insensitively.
        if ("FIREBASE".equalsIgnoreCase(provider.name())) {
            final Map<String, String> data = message.getData();
            if (data == null) {
                return FilteredReason.FORMAT_ERROR;
            }

            if (PushFilterHelper.isHandledExternally(applicationContext, data)) {
                return FilteredReason.EXTERNAL_HANDLED_U;
            }
        }

        // An empty Nid short-circuits, so isNewNid never sees it. With 100 stored, a message with
        // Nid "100" returns NID_EXIST.
        if (TextUtils.isEmpty(message.getNid()) || !isNewNid(message.getNid())) {
            return FilteredReason.NID_EXIST;
        }

        // Reached only after isNewNid has stored the new Nid, so turning the setting back on does
        // not bring back messages filtered here.
        if (!PreferenceHelper.isEventsNotificationStatusOn()) {
            return FilteredReason.NOTIFICATION_OFF;
        }

        return FilteredReason.NONE;
    }

    /** Defines a reason for filtering push message */
    public enum FilteredReason {
        /** Not filtered */
        NONE("none"),
        /** Data format error */
        FORMAT_ERROR("format_error"),
        /** Nid is missing or not newer than the stored one */
        NID_EXIST("nid_exist"),
        /** In brand mode */
        IN_BRAND_MODE("in_brand_mode"),
        /** Notification switch off */
        NOTIFICATION_OFF("notification_off"),
        /** It is an unused GCM message type */
        UNUSED_GCM_MESSAGE_TYPE("unused_gcm_message_type"),
        /** Handled by external BC */
        EXTERNAL_HANDLED_BC("external_handled_bc"),
        /** Handled by external U */
        EXTERNAL_HANDLED_U("external_handled_u"),
        /** The message type is silent */
        IS_SILENT("is_silent"),
        /** Launcher survey is off */
        LAUNCHER_SURVEY_OFF("launcher_survey_off"),
        /** Launcher survey entry was clicked */
        LAUNCHER_SURVEY_ENTRY_CLICKED("launcher_survey_entry_clicked");

        /**
         * Lower-case text used in logs through getName, while the shown event at the call site
         * receives the constant's name() instead.
         */
        private String mName;

        FilteredReason(String reason) {
            mName = reason;
        }

        public String getName() {
            return mName;
        }

        /**
         * Returns a new array in declaration order on each call, so callers may change it without
         * affecting others.
         */
        public static FilteredReason[] getAll() {
            return new FilteredReason[]{
                    NONE,
                    FORMAT_ERROR,
                    NID_EXIST,
                    IN_BRAND_MODE,
                    NOTIFICATION_OFF,
                    UNUSED_GCM_MESSAGE_TYPE,
                    EXTERNAL_HANDLED_BC,
                    EXTERNAL_HANDLED_U,
                    IS_SILENT,
                    LAUNCHER_SURVEY_OFF,
                    LAUNCHER_SURVEY_ENTRY_CLICKED
            };
        }
    }

    /** Loads the message image and posts the notification, with a text style if the image fails. */
    class NotificationImageTask implements Runnable {
        /**
         * Application context used by Glide for the load.
         */
        private final Context context;
        private final PfPushManager.PushMessage message;
        /**
         * Builder already filled in by handleMessage; only the style and large icon are added here
         * before it is built.
         */
        private final NotificationCompat.Builder builder;
        /**
         * May be null if the system service lookup failed, in which case neither callback posts
         * anything.
         */
        private final NotificationManager manager;
        private final PushListener pushListener;

        NotificationImageTask(
            PushListener pushListener,
            Context applicationContext,
            PfPushManager.PushMessage message,
            NotificationManager notificationManager,
            NotificationCompat.Builder builder
        ) {
            this.pushListener = pushListener;
            this.context = applicationContext;
            this.message = message;
            this.manager = notificationManager;
            this.builder = builder;
        }

        @Override
        public void run() {

            // Local target that finishes the shared builder with either a picture style or a text
            // style.
            class ImageLoadTarget extends SimpleTarget<Bitmap> {
                private final NotificationImageTask task;

                ImageLoadTarget(NotificationImageTask task) {
                    this.task = task;
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Log.error("PushListener", "PushListener load image failed");

                    if (task.manager != null) {
                        // Without an image, the full body is shown as expandable text.
                        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(task.message.getBody());
                        // A new id for each post keeps one push from replacing an earlier push
                        // notification still on screen.
                        task.manager.notify(NotificationIdGenerator.nextId(), task.builder.setStyle(bigTextStyle).build());
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    Log.debug("PushListener", "PushListener load image succeed");
                    if (task.manager != null) {
                        // The loaded bitmap serves as both the large icon and the expanded
                        // picture, with the body as the summary line.
                        final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                .bigLargeIcon(bitmap)
                                .bigPicture(bitmap)
                                .setBigContentTitle(task.message.getTitle())
                                .setSummaryText(task.message.getBody());
                        task.manager.notify(NotificationIdGenerator.nextId(), task.builder.setLargeIcon(bitmap).setStyle(bigPictureStyle).build());
                    }
                }

            }

            // The builder is finished and posted only inside these callbacks, so if neither
            // callback fires, no notification is shown.
            // The message's icon field is its picture URL (PushMessage has no other image field).
            Glide.with(context).asBitmap().load(message.getIcon()).into(new ImageLoadTarget(this));
        }
    }
}
