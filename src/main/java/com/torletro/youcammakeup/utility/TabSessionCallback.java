/*
 * Tracks how often a custom tab is shown and hidden, keeping analytics sessions and a show
 * listener in step with that count. Each TAB_SHOWN starts a session, raises sessionCounter and
 * registers this object with SynoVex.ShowListener on the first show. Each TAB_HIDDEN goes through
 * decrementSession, which unregisters the listener at zero and ends a session one second later on
 * the main looper. Navigation events report loading and loaded states for an optional click event,
 * and onDisconnected drains the counter when the service connection drops.
 */
package com.torletro.youcammakeup.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.pf.common.utility.Log;

import app.multilayer.IntentLauncher;

import synovex.SynoVex;

public class TabSessionCallback extends SynoVex.ShowListener {
    public final String logTag = "BaseCallback";
    public final IntentLauncher.PushNotificationData tabHandle;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long startTimeMs;
    /**
     * Set by the first reportOnce call, so its extra endSession runs at most once per instance.
     */
    public boolean hasReported;
    /**
     * Counts shows not yet matched by a hide; decrementSession never lowers it below zero.
     */
    public int sessionCounter;
    public @Nullable YMKClickFeatureRoomPromotionButtonEvent.Builder clickEvent;

    public TabSessionCallback(@Nullable YMKClickFeatureRoomPromotionButtonEvent.Builder event,
                              long startTimeMs,
                              @Nullable IntentLauncher.PushNotificationData tabHandle) {
        clickEvent = event;
        this.startTimeMs = startTimeMs;
        this.tabHandle = tabHandle;
    }

    @CallSuper
    @Override
    public void onNavigationEvent(int navigationEvent, Bundle extras) {

        switch (navigationEvent) {
            case CustomTabsCallback.TAB_SHOWN:
                Log.w(logTag, "TAB_SHOWN");
                if (++sessionCounter == 1) {
                    SynoVex.ShowListener.addListener(this);
                }
                CLFlurryAgentHelper.startSession(appContext());
                reportOnce();
                break;
            case CustomTabsCallback.TAB_HIDDEN:
                Log.w(logTag, "TAB_HIDDEN");
                decrementSession();
                break;
            case CustomTabsCallback.NAVIGATION_STARTED:
                // Skipping when the status is already LOADING means repeated navigation starts
                // send one LOADING event until the status changes.
                if (clickEvent != null && clickEvent.getBrowserStatus() != YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING) {
                    clickEvent.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    clickEvent.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING).build().send();
                }
                break;
            case CustomTabsCallback.NAVIGATION_FINISHED:
                if (clickEvent != null) {
                    clickEvent.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    clickEvent.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADED).build().send();
                    // Clearing the builder makes later NAVIGATION_FINISHED events send nothing,
                    // while the push data is still tracked on every finish.
                    clickEvent = null;
                }
                IntentLauncher.trackPushData(tabHandle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnected() {
        // With no outstanding show there is nothing to recover. With a counter of 3, the loop
        // below ends two sessions at once, and decrementSession takes the count from 1 to 0,
        // unregisters the listener and ends the last session a second later.
        if (sessionCounter <= 0) {
            return;
        }
        Log.info(logTag, "Service lost. Recover the session counter. (counter=" + sessionCounter + ")");
        // End every open session but the last, which decrementSession() closes
        while (sessionCounter > 1) {
            CLFlurryAgentHelper.endSession(appContext());
            --sessionCounter;
        }
        decrementSession();
        reportOnce();
    }

    public final void reportOnce() {
        if (!hasReported) {
            hasReported = true;
            CLFlurryAgentHelper.endSession(Globals.getInstance().getApplicationContext());
        }
    }

    public final void decrementSession() {
        if (sessionCounter <= 0) {
            return;
        }
        if (--sessionCounter == 0) {
            SynoVex.ShowListener.removeListener(this);
        }

        // The session end is posted to the main-looper handler with a 1000 ms delay, so the
        // analytics call always runs on the main thread.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        CLFlurryAgentHelper.endSession(contextOf());
                    }
                },
                1000);
    }

    @NonNull
    private Context contextOf() {
        return appContext();
    }

    @NonNull
    public final Context appContext() {
        return Globals.getInstance();
    }
}
