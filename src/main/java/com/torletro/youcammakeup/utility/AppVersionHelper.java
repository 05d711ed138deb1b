package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;

/**
 * App versions ("major.minor.patch", as {@link VersionUtils#parseVersion(CharSequence)} reads
 * them) and their order.
 */
public final class AppVersionHelper {

    private AppVersionHelper() {
    }

    public static final class AppVersion {
        /** The version of a text that is no version; compared with ==. */
        public static final AppVersion INVALID = new AppVersion(0, 0, 0);

        public final int major;
        public final int minor;
        public final int patch;

        AppVersion(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }

    /** Orders versions by major, then minor, then patch. */
    public static final Comparator<AppVersion> COMPARATOR = new Comparator<AppVersion>() {
        @Override
        public int compare(AppVersion lhs, AppVersion rhs) {
            if (lhs.major != rhs.major) {
                return Integer.compare(lhs.major, rhs.major);
            }
            if (lhs.minor != rhs.minor) {
                return Integer.compare(lhs.minor, rhs.minor);
            }
            return Integer.compare(lhs.patch, rhs.patch);
        }
    };

    @NonNull
    public static AppVersion parse(@Nullable CharSequence versionName) {
        VersionUtils.Version version = VersionUtils.parseVersion(versionName);
        if (version == VersionUtils.Version.NONE) {
            return AppVersion.INVALID;
        }
        return new AppVersion(version.major, version.minor, version.patch);
    }

    @NonNull
    public static AppVersion parseVersion(@Nullable CharSequence versionName) {
        return parse(versionName);
    }

    /** True when the latest version is a later one than the current; false if either is no version. */
    public static boolean isUpdateAvailable(@Nullable String currentVersionName, @Nullable String latestVersionName) {
        AppVersion current = parse(currentVersionName);
        AppVersion latest = parse(latestVersionName);
        if (current == AppVersion.INVALID || latest == AppVersion.INVALID) {
            return false;
        }
        return COMPARATOR.compare(latest, current) > 0;
    }
}
