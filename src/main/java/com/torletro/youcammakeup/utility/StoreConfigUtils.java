/*
 * Fetches a color code through the locale task and stores it as the resource suffix, with results
 * delivered on the Android main thread. Both methods subscribe the same way.
 * loadStoreConfigAndRefresh also refreshes the launcher tile binder after a successful fetch.
 */
package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.pf.ymk.model.ResourceSuffix;

import app.launcher.LauncherTileBinder;
import app.network.response.ColorCodeResponse;

import io.reactivex.annotations.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.observers.DisposableSingleObserver;

public class StoreConfigUtils {
    public static void loadStoreConfig() {
        DisposableSingleObserver<ColorCodeResponse> observer = new DisposableSingleObserver<ColorCodeResponse>() {
            @Override
            public void onSuccess(@NonNull ColorCodeResponse response) {
                String code = response.getColorCode();
                ResourceSuffix.setSuffix(code);

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the suffix falls back to Yellow for the China store and to an empty
                // string otherwise.
                ResourceSuffix.setSuffix(StoreProvider.CURRENT.isChina() ? "Yellow" : "");
            }
        };

        (new Factory.LocaleTask())
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void loadStoreConfigAndRefresh(LauncherTileBinder binder) {
        DisposableSingleObserver<ColorCodeResponse> observer = new DisposableSingleObserver<ColorCodeResponse>() {
            @Override
            public void onSuccess(@NonNull ColorCodeResponse response) {
                String code = response.getColorCode();
                ResourceSuffix.setSuffix(code);
                // Only the success path refreshes the binder; on error the fallback suffix is set
                // but the tiles are not refreshed.
                binder.refresh();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                ResourceSuffix.setSuffix(StoreProvider.CURRENT.isChina() ? "Yellow" : "");
            }
        };

        (new Factory.LocaleTask())
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
