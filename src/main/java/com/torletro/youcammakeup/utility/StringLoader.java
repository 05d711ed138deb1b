/*
 * Reads the advertising ID off the main thread on AsyncTask.THREAD_POOL_EXECUTOR and hands it back
 * through a ListenableFuture; loadAdvertisingId stores it in AppSettings, writing "" when
 * StringUtils.isEmpty reports it empty, yet returns the raw value.
 */
package com.torletro.youcammakeup.utility;

import android.os.AsyncTask;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.StringUtils;

import app.preferences.AppSettings;

import advertising.AdvertisingIdProvider;

public final class StringLoader {
    public static ListenableFuture<String> loadAsync() {
        final ListenableFutureTask<String> task = ListenableFutureTask.create(() -> loadAdvertisingId());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    public static String loadAdvertisingId() {
        String AdvertisingId = AdvertisingIdProvider.getAdvertisingId();
        AppSettings.setAdvertisingId(StringUtils.isEmpty(AdvertisingId) ? "" : AdvertisingId);
        return AdvertisingId;
    }

}
