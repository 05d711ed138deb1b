/*
 * Downloads the items held in a Single when a Completable is subscribed and reports the outcome
 * through the emitter. The MK version comes from the intent's "SkuMKVersion" float extra, or the
 * template default if that extra is absent. On success the activity is marked as downloaded and
 * the emitter completes. On failure the downloading flag is cleared and the error is passed on.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;

import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.AppLogger;
import app.preferences.AppSettings;

import futures.FutureUtils;
import futures.TaskCallback;

import io.reactivex.annotations.NonNull;

import java.util.Collection;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;

/**
 * Downloads the items requested by the intent.
 */
public class PfConsoleDownloader implements CompletableOnSubscribe {
    public final LibraryPickerActivity activity;
    public final Intent intent;
    /**
     * This is a raw Single, and its value is cast to a Collection at subscription.
     */
    public final Single items;

    public PfConsoleDownloader(LibraryPickerActivity activity, Intent intent, Single items) {
        this.activity = activity;
        this.intent = intent;
        this.items = items;
    }

    @Override
    public void subscribe(final CompletableEmitter emitter) {
        final float skuMKVersion = intent.getFloatExtra(
                "SkuMKVersion",
                TemplateUtils.DEFAULT_MK_VERSION);
        // blockingGet waits on the subscribing thread until the Single yields its items. An error
        // from the Single is thrown out of subscribe here rather than sent through the callback.
        FutureUtils.addCallback(new AppSettings.FeatureFlags(
                activity,
                (Collection) items.blockingGet(),
                skuMKVersion
        ).execute(true), new TaskCallback<Void>() {
            @Override
            public void onSuccess(@NonNull Void result) {
                LibraryPickerActivity.setPfConsoleDownloaded(activity, true);
                AppLogger.info("activity.LibraryPickerActivity", "showPfConsoleDownloadDialog onSuccess");
                emitter.onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Only the downloading flag is reset on failure, and the downloaded flag is left
                // as it was.
                LibraryPickerActivity.setPfConsoleDownloading(activity, false);
                AppLogger.info("activity.LibraryPickerActivity", "showPfConsoleDownloadDialog onFailure");
                emitter.onError(t);
            }
        });
    }
}
