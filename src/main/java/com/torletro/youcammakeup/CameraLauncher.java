package com.torletro.youcammakeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.multilayer.IntentLauncher;

/**
 * Opens the makeup camera and the in-app store pages, as {@link IntentLauncher} does.
 */
public final class CameraLauncher {

    /** The extra that names the screen a store page was opened from. */
    private static final String EXTRA_SOURCE_TYPE = "SourceType";

    private CameraLauncher() {
    }

    /** Opens the camera with the intent's extras. */
    public static void start(@NonNull Activity activity, @NonNull Intent intent) {
        IntentLauncher.startCamera(activity, intent);
    }

    public static void launch(@NonNull Activity activity, @NonNull Intent intent) {
        IntentLauncher.startCamera(activity, intent);
    }

    /** Opens the camera with no options; its intent still carries extras, which the camera reads with no null check. */
    public static void startCameraActivity(@NonNull Context context) {
        IntentLauncher.startCamera(context, new Intent().putExtras(new Bundle()));
    }

    /** Opens the in-app web store at the url, from the named screen. */
    public static void launch(@NonNull Activity activity, String storeUrl, @Nullable String sourceType) {
        Intent intent = IntentLauncher.buildIapWebViewIntent(activity, storeUrl, true);
        putOptionalExtra(intent, EXTRA_SOURCE_TYPE, sourceType);
        activity.startActivity(intent);
    }

    /** Opens the web store page for a result: the screen learns in onActivityResult what was bought. */
    public static void openStorePage(@NonNull Activity activity, String storeUrl, int requestCode, @Nullable String sourceType) {
        Intent intent = IntentLauncher.buildIapWebViewIntent(activity, storeUrl, true);
        putOptionalExtra(intent, EXTRA_SOURCE_TYPE, sourceType);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the url in the store page it names, else in the app's web viewer. */
    public static void openUrl(@NonNull Activity activity, String url) {
        IntentLauncher.openStoreOrWebView(activity, url);
    }

    /** Puts the extra only when it has a value. */
    public static void putOptionalExtra(@NonNull Intent intent, String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }
}
