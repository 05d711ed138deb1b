package com.torletro.youcammakeup.widgetpool.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import app.context.PfCommon;

/**
 * The installed app's version, as the package manager reports it.
 */
public final class VersionInfo {

    private VersionInfo() {
    }

    /** The version name, such as "6.30.0"; empty when the package can't be read. */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The version code; 0 when the package can't be read. */
    public static long getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? PackageInfoCompat.getLongVersionCode(info) : 0L;
    }

    /** The build number shown beside the version name: the version code. */
    public static long getBuildNumber() {
        return getVersionCode();
    }

    /** Same as {@link #getVersionName()}. */
    public static String getName() {
        return getVersionName();
    }

    /** Same as {@link #getVersionCode()}. */
    public static long getVersion() {
        return getVersionCode();
    }

    @Nullable
    private static PackageInfo getPackageInfo() {
        Context context = PfCommon.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
