/*
 * Holds everything needed to finish a promotion notification and, when run, starts a Glide bitmap
 * load of the image URL whose BitmapTarget posts the notification. DauPromoteService builds it and
 * posts it to the main thread, and BitmapTarget reads its fields.
 */
package com.torletro.youcammakeup.unit.adpush;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

public class ImageLoadTask implements Runnable {
    public final DauPromoteService service;
    public final Context context;
    public final String imageUrl;
    /**
     * One-element array shared with the service and with every BitmapTarget of this task; its
     * element marks the notification as already posted.
     */
    public final boolean[] done;
    public final NotificationManager notificationManager;
    public final NotificationCompat.Builder builder;
    public final String title;
    public final String message;

    public ImageLoadTask(DauPromoteService service, Context context, String imageUrl, boolean[] done, NotificationManager notificationManager, NotificationCompat.Builder builder, String title, String message) {
        this.service = service;
        this.context = context;
        this.imageUrl = imageUrl;
        this.done = done;
        this.notificationManager = notificationManager;
        this.builder = builder;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // Each run starts a new request with a new target, but every target of one task shares its
        // done flag, so at most one notification is posted.
        Glide.with(context).asBitmap().load(imageUrl).into(new BitmapTarget(this));
    }
}
