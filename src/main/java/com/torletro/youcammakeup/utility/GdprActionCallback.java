/*
 * Maps the GDPR listener callbacks onto one activity. Agree and disagree run optional runnables
 * given at construction, while the data-collection, terms and privacy callbacks open a screen or a
 * page from that activity.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.controller.activity.DataCollectionActivity;

import w.utility.GDPRUtils;

import validation.Preconditions2;

import com.torletro.beautycircle.Intents;

/**
 * Implement the GdprActionListener as it will jump to GDPR related Activity, web pages, etc.
 */
public final class GdprActionCallback implements GDPRUtils.GdprActionListener {

    public final Activity activity;
    public final Runnable positiveAction;
    public final Runnable negativeAction;

    /**
     * Only the activity is required. Either runnable may be null, and then the matching callback
     * does nothing.
     */
    public GdprActionCallback(@NonNull Activity activity, @Nullable Runnable positiveAction, @Nullable Runnable negativeAction) {
        this.activity = Preconditions2.checkNotNull(activity);
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    public static GDPRUtils.GdprActionListener create(@NonNull Activity activity) {
        return new GdprActionCallback(activity, null, null);
    }

    public static GDPRUtils.GdprActionListener createWithCallbacks(@NonNull Activity activity, @Nullable Runnable positiveAction, @Nullable Runnable negativeAction) {
        return new GdprActionCallback(activity, positiveAction, negativeAction);
    }

    @Override
    public void onAgree() {
        if (positiveAction != null) {
            positiveAction.run();
        }
    }

    @Override
    public void onDisagree() {
        if (negativeAction != null) {
            negativeAction.run();
        }
    }

    @Override
    public void onDataCollectionOpen() {
        // Any Throwable from building or starting the intent is swallowed, so a failed launch
        // leaves the user on the current screen.
        try {
            Intent intent = new Intent(activity, DataCollectionActivity.class);
            activity.startActivity(intent);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onTermsOpen(@NonNull String title, @NonNull String url) {
        // The caller's title and URL are passed through; the remaining arguments are the same
        // fixed values the privacy callback uses.
        Intents.openUrl(activity, url, 0, 0L, title, true);
    }

    @Override
    public void onPrivacyOpen(@NonNull String title, @NonNull String url) {
        // The privacy page opens exactly like the terms page.
        Intents.openUrl(activity, url, 0, 0L, title, true);
    }
}
