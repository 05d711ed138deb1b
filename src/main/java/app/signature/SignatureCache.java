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

/**
 * Holds one signature key per package name for the life of the process; entries are never removed.
 */
public final class SignatureCache {
    public static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap<>();

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    @NonNull
    public static String getVersion(@Nullable PackageInfo packageInfo) {
        // Without package info a random UUID is used, so the key differs in every process but
        // stays fixed within one, because it is cached.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static Key getCachedSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = SignatureCache.cache.get(packageName);
        if (signature == null) {
            signature = SignatureCache.createSignature(context);
            // Two threads may both build a key; putIfAbsent keeps the first, and the other thread
            // adopts it so every caller gets the same instance.
            Key existing = SignatureCache.cache.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }

        return signature;
    }

    @NonNull
    public static Key createSignature(@NonNull Context context) {
        String version = getVersion(getPackageInfo(context));
        return new ObjectKey(version);
    }
}
