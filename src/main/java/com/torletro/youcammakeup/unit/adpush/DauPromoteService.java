/*
 * Handles a scheduled promotion intent in the background. It reads the title, message, image URL
 * and action URL extras, builds a tap intent into DeepLinkActivity, and sends a received event.
 * When event notifications are on in preferences and the system allows notifications, it builds a
 * notification and hands it to ImageLoadTask on the main thread, which loads the image and posts
 * it. Shown or not, it then records the launch time, marks the id as pushed and reschedules
 * through DauPromoteUnit.
 */
package com.torletro.youcammakeup.unit.adpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.PfSafeJobIntentService;

import app.context.PfCommon;
import app.permissions.PermissionRequest;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.DeepLinkActivity;
import com.torletro.youcammakeup.clflurry.PushNotificationShowEvent;
import com.torletro.youcammakeup.clflurry.YMKPushNotificationReceivedEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.push.PushListener;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class DauPromoteService extends PfSafeJobIntentService {

    /**
     * Only the events-notification preference is checked: when it is off the reason is
     * NOTIFICATION_OFF, otherwise NONE.
     */
    public static PushListener.FilteredReason getFilteredReason() {
        PushListener.FilteredReason filteredReason;
        if (!PreferenceHelper.isEventsNotificationStatusOn()) {
            filteredReason = PushListener.FilteredReason.NOTIFICATION_OFF;
        } else {
            filteredReason = PushListener.FilteredReason.NONE;
        }
        return filteredReason;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("DauPromoteService", "DauPromoteService::onHandleWork in");
        Context context = Globals.getInstance().getApplicationContext();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning here, or at the intent check below, also skips the launch-time, pushed-mark
        // and reschedule steps at the end.
        if (nm == null) {
            Log.e("DauPromoteService", "DauPromoteService::onHandleWork failed since NotificationManager is null");
            return;
        }

        if (!DauPromoteUnit.isDauPromoteIntent(intent)) {
            Log.e("DauPromoteService", "DauPromoteService::onHandleWork failed since invalid alarm");
            return;
        }

        String id = intent.getStringExtra("INTENT_DAU_ID");
        // Missing text extras become empty strings, but id gets no default and may be null.
        String title = (intent.getStringExtra("INTENT_DAU_TITLE") != null) ?
                intent.getStringExtra("INTENT_DAU_TITLE") : "";
        String message = (intent.getStringExtra("INTENT_DAU_MESSAGE") != null) ?
                intent.getStringExtra("INTENT_DAU_MESSAGE") : "";
        String imageUrl = (intent.getStringExtra("INTENT_DAU_IMAGE_URL") != null) ?
                intent.getStringExtra("INTENT_DAU_IMAGE_URL") : "";
        String actionUrl = (intent.getStringExtra("INTENT_DAU_ACTION_URL") != null) ?
                intent.getStringExtra("INTENT_DAU_ACTION_URL") : "";
        Log.d("DauPromoteService", "onHandleWork, id=" + id + ", title=" + title + ", message=" + message + ", imageurl=" + imageUrl + ", actionUrl=" + actionUrl);

        // All original extras are copied and the action URL is set as the data, so
        // DeepLinkActivity gets the URL plus markers that the launch came from a push; actionUrl
        // is never null here.
        Intent onClickIntent = new Intent(context, DeepLinkActivity.class)
                .putExtras(intent)
                .setData(Uri.parse(actionUrl))
                .putExtra("is_from_push_notification", true)
                .putExtra("push_initial_id", id)
                .putExtra("push_url", String.valueOf(actionUrl));
        // Pending intents that match by component and data share one entry, so with request code 0
        // and FLAG_UPDATE_CURRENT a later push with the same action URL replaces the extras of an
        // earlier one.
        final PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PushListener.FilteredReason reason = getFilteredReason();
        // The received event is sent for every valid intent and carries the filter reason, even
        // when nothing is shown.
        new YMKPushNotificationReceivedEvent(null,
                YMKPushNotificationReceivedEvent.Provider.APP,
                id,
                reason.getName(),
                String.valueOf(actionUrl)).send();

        boolean areNotificationEnabled = PermissionRequest.areNotificationsEnabled();
        Log.d("DauPromoteService", "areNotificationEnabled=" + areNotificationEnabled);
        if (reason == PushListener.FilteredReason.NONE && areNotificationEnabled) {
            new PushNotificationShowEvent(null,
                    YMKPushNotificationReceivedEvent.Provider.APP,
                    id,
                    reason.getName()).send();

            // The builder is handed on unbuilt so that the image target can add its style before
            // building.
            final NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_stat_notification)
                    .setAutoCancel(true)
                    .setLights(0xE63082, 1000, 1000)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setContentIntent(clickPendingIntent);

            NotificationChannel channel = PfCommon.createDefaultNotificationChannel();
            // A null channel leaves the builder without a channel ID.
            if (channel != null) {
                String channelId = channel.getId();
                b.setChannelId(channelId);
            }

            // A one-element array lets both load callbacks share one flag that they can change.
            final boolean[] done = {false};
            // Glide requires into to be called on the main thread, so the load is posted there,
            // and onHandleWork continues without waiting for it.
            PfCommon.postToMainThread(new ImageLoadTask(this, context, imageUrl, done, nm, b, title, message));
        }

        DauPromoteUnit.saveCurrentLaunchTime();
        DauPromoteUnit.markPushed(id);
        DauPromoteUnit.reschedule();
    }
}
