/*
 * Gives each package a Glide cache Key built from its installed version code, so cached resources
 * can be told apart by app version. obtain reads a process-wide map first and builds a key only on
 * a miss, so later calls for the same package return the same Key object.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class ApplicationVersionSignature {
    public static final ConcurrentMap<String, Key> PACKAGE_NAME_TO_KEY = new ConcurrentHashMap<>();

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure null is returned, and getVersionCode then falls back to a random
            // value.
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    @NonNull
    public static String getVersionCode(@Nullable PackageInfo packageInfo) {
        // Without package info a random UUID is used, so the key matches no key from an earlier
        // process and cached entries made under it are not reused after a restart.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static Key obtain(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = ApplicationVersionSignature.PACKAGE_NAME_TO_KEY.get(packageName);
        if (signature == null) {
            signature = ApplicationVersionSignature.obtainVersionSignature(context);
            // Two threads may both build a key on a miss. putIfAbsent keeps the first one stored
            // and the other thread switches to it, so every caller gets one Key per package.
            Key existing = ApplicationVersionSignature.PACKAGE_NAME_TO_KEY.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }

        return signature;
    }

    @NonNull
    public static Key obtainVersionSignature(@NonNull Context context) {
        String version = getVersionCode(getPackageInfo(context));
        return new ObjectKey(version);
    }
}
