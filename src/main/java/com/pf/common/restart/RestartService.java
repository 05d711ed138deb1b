package com.pf.common.restart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Restarts the app from its launch screen in a cleared task. The launch intent carries a bundle of
 * restart extras: the message to show (LauncherActivity.checkOops), a reason, and the intent of the
 * screen to open next (SplashActivity.startRestartedActivity). The splash screen resets the
 * globals when it finds these extras.
 */
public final class RestartService {
    private static final String EXTRA_RESTART = "RestartService.extras";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_REASON = "reason";
    private static final String KEY_NEXT_ACTIVITY = "nextActivity";

    private RestartService() {
    }

    /** Restarts and shows the message of messageRes on the launcher. */
    public static void restart(Context context, @StringRes int messageRes) {
        restartWithMessage(context, messageRes);
    }

    public static void restartWithMessage(Context context, @StringRes int messageRes) {
        final Bundle extras = new Bundle();
        extras.putCharSequence(KEY_MESSAGE, context.getText(messageRes));
        start(context, extras);
    }

    /** Restarts, then opens nextActivity (when it is this app's) after the splash screen. */
    public static void restart(Context context, @Nullable String reason, @Nullable Intent nextActivity) {
        final Bundle extras = new Bundle();
        extras.putString(KEY_REASON, reason);
        extras.putParcelable(KEY_NEXT_ACTIVITY, nextActivity);
        start(context, extras);
    }

    private static void start(Context context, Bundle extras) {
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launch.putExtra(EXTRA_RESTART, extras);
        context.startActivity(launch);
    }

    @Nullable
    public static Bundle getRestartExtras(@Nullable Intent intent) {
        return intent != null ? intent.getBundleExtra(EXTRA_RESTART) : null;
    }

    @Nullable
    public static Intent getNextActivity(@Nullable Intent intent) {
        final Bundle extras = getRestartExtras(intent);
        return extras != null ? (Intent) extras.getParcelable(KEY_NEXT_ACTIVITY) : null;
    }

    @Nullable
    public static String getReason(@Nullable Intent intent) {
        final Bundle extras = getRestartExtras(intent);
        return extras != null ? extras.getString(KEY_REASON) : null;
    }

    @Nullable
    public static CharSequence getRestartMessage(@Nullable Intent intent) {
        final Bundle extras = getRestartExtras(intent);
        return extras != null ? extras.getCharSequence(KEY_MESSAGE) : null;
    }
}
