/*
 * Builds one notification from a NotificationContent. It first returns false when the content is
 * silent or notifications can't be shown. Otherwise it makes an intent to the content's link or to
 * the launch screen, copies the extras in, wraps the intent in an immutable PendingIntent, and
 * posts it through NotificationManager. The content's id is both the tag of the posted
 * notification and, through its hash, the PendingIntent's request code.
 */
package com.pf.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Map;

import app.context.PfCommon;

/**
 * Posts a locally made notification (such as a rule-based campaign) on the app's default channel.
 */
public final class PushNotifier {

    /** What a local notification shows and where a tap leads. */
    public interface NotificationContent {
        String getId();
        String getTitle();
        String getBody();
        String getTicker();
        /** The link a tap opens in the app; null opens the app's start screen. */
        Uri getUri();
        String getImageUrl();
        String getIconUrl();
        Map<String, String> getExtras();
        Object getPayload();
        String getCategory();
        /** A silent content is not posted. */
        boolean isSilent();
    }

    private PushNotifier() {
    }

    /** Posts the content under its id; false when it is silent or the app can't notify. */
    public static boolean show(NotificationContent content) {
        Context context = PfCommon.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This check comes before any intent is built, so a silent content or a blocked app costs
        // nothing; the manager is null when the service can't be had.
        if (content.isSilent() || manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }
        Intent intent;
        if (content.getUri() != null) {
            // Setting the package keeps the link inside this app rather than offering it to other
            // apps.
            intent = new Intent(Intent.ACTION_VIEW, content.getUri()).setPackage(context.getPackageName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                // When the app has no launch activity, a bare intent limited to this package is
                // used instead.
                intent = new Intent().setPackage(context.getPackageName());
            }
        }
        // The activity starts from the notification rather than from an activity, so it needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getExtras must not return null, since it is iterated directly.
        for (Map.Entry<String, String> extra : content.getExtras().entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        // Contents without an id all share the same tag and request code, so each one replaces the
        // previous one.
        String id = TextUtils.isEmpty(content.getId()) ? "" : content.getId();
        // UPDATE_CURRENT makes a later content with the same request code replace the extras of
        // the pending intent already held.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PfCommon.DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_stat_notification)
                .setAutoCancel(true)
                .setContentTitle(content.getTitle())
                .setContentText(content.getBody())
                .setTicker(content.getTicker())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content.getBody()))
                .setContentIntent(pendingIntent);
        if (!TextUtils.isEmpty(content.getCategory())) {
            builder.setCategory(content.getCategory());
        }
        // When a channel comes back, its id overrides the default channel id; when null, the
        // builder keeps the default.
        NotificationChannel channel = PfCommon.createDefaultNotificationChannel();
        if (channel != null) {
            builder.setChannelId(channel.getId());
        }
        // Posting with the same tag and number 0 replaces an earlier notification of that id.
        manager.notify(id, 0, builder.build());
        return true;
    }
}
