/*
 * Recreates the app's default notification channel each time a broadcast arrives. The work runs on
 * an io scheduler thread so that onReceive returns at once, and any error goes to
 * ErrorHandler.DEFAULT.
 */
package com.pf.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Completable;

import app.context.PfCommon;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.functions.Action;

import io.reactivex.internal.functions.Functions;

import io.reactivex.schedulers.Schedulers;

/**
 * A BroadcastReceiver that starts an async task when the locale has been changed.
 */

public class LocaleChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // fromAction defers the work until subscribe is called, and subscribeOn moves it off the
        // main thread where onReceive runs.
        Completable.fromAction(new Action()
        {
            @Override
            public void run()
            {
                PfCommon.createDefaultNotificationChannel();
            }
        }).subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
    }
}
