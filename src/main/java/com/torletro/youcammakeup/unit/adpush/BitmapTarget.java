/*
 * Receives the result of a Glide bitmap load and posts the prepared notification: as a big-picture
 * notification when the image arrives, or as a big-text notification when the load fails. The
 * task's shared done flag stops a second callback from posting again.
 */
package com.torletro.youcammakeup.unit.adpush;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pf.common.utility.Log;

import notification.NotificationIdGenerator;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends SimpleTarget<Bitmap> {
    public final ImageLoadTask imageLoadTask;

    public BitmapTarget(ImageLoadTask imageLoadTask) {
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The notification is posted only once
        if (imageLoadTask.done[0]) {
            return;
        }
        // The flag lives in the one-element array held by the task, so setting it here is also
        // seen by the failure callback and by any other target of the same task.
        imageLoadTask.done[0] = true;

        Log.debug("DauPromoteService", "PushListener load image succeed");
        // The bitmap is used both as the collapsed large icon and as the expanded picture, with
        // the title and message shown beside the picture.
        imageLoadTask.notificationManager.notify(NotificationIdGenerator.nextId(),
                imageLoadTask.builder
                        .setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigLargeIcon(bitmap)
                                .bigPicture(bitmap)
                                .setBigContentTitle(imageLoadTask.title)
                                .setSummaryText(imageLoadTask.message))
                        .build());
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (imageLoadTask.done[0]) {
            return;
        }
        imageLoadTask.done[0] = true;

        Log.error("DauPromoteService", "PushListener load image failed");
        // On failure no large icon is set, and the expanded view shows the message as text only.
        imageLoadTask.notificationManager.notify(NotificationIdGenerator.nextId(),
                imageLoadTask.builder
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(imageLoadTask.message))
                        .build());
    }
}
