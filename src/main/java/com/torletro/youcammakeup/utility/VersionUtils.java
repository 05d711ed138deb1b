package com.torletro.youcammakeup.utility;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import app.info.ProductInfo;

import com.torletro.youcammakeup.camera.VideoCapability;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import app.preferences.AppSettings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This utility class provides the methods which are version relevant.
 */
public class VersionUtils {
    /**
     * Fixed threshold versions, compared against the configured version through isGreaterThan and
     * isGreaterThanConfigured.
     */
    public static final Version VERSION_5_30 = new Version(5, 30, 0);
    public static final Version VERSION_6_30 = new Version(6, 30, 0);

    /**
     * The base version the splash checks before it loads the cache providers. No base version is
     * told, so it is the "no version" sentinel and checkVersion passes for every build.
     */
    public static final Version BASE_VERSION = Version.NONE;

    /** Unset: the "no version" sentinel, so checkVersion passes for every build. */
    public static final Version MIN_FEATURE_VERSION = Version.NONE;

    /**
     * Immutable triple of version numbers. It never holds a build suffix, so "5.30.0(123)" parses
     * to the same value as "5.30.0".
     */
    public static final class Version {
        /**
         * Sentinel for "no or unparseable version". Callers test it with ==, which works because
         * parseVersion and parseLastVersion return this exact instance on failure.
         */
        public static final Version NONE = new Version(0, 0, 0);

        public final int major;
        public final int minor;
        public final int patch;

        public Version(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        /**
         * Lexicographic comparison: major first, then minor, then patch. Equal versions return
         * false.
         */
        public boolean isGreaterThan(Version other) {
            return major > other.major ||
                    major == other.major && minor > other.minor ||
                    major == other.major && minor == other.minor && patch > other.patch;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Version)) return false;

            Version version = (Version) o;

            return major == version.major &&
                    minor == version.minor &&
                    patch == version.patch;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(major, minor, patch);
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }

    /**
     * Trims each piece and drops empty ones, so "5.30.0; ;6.0.0;" yields two entries.
     */
    private static final Splitter SEMICOLON_SPLITTER = Splitter.on(';').trimResults().omitEmptyStrings();

    /**
     * Orders versions by major, then minor, then patch. The subtraction relies on each field
     * staying well inside int range.
     */
    public static final Comparator<Version> VERSION_ORDER = new Comparator<Version>() {
        @Override
        public int compare(Version lhs, Version rhs) {
            if (Objects.equal(lhs, rhs)) {
                return 0;
            }
            if (lhs.major != rhs.major) {
                return lhs.major - rhs.major;
            }
            if (lhs.minor != rhs.minor) {
                return lhs.minor - rhs.minor;
            }
            return lhs.patch - rhs.patch;
        }
    };

    /**
     * Cache the configed-version info
     */
    private static Version configuredVersion = Version.NONE;
    /**
     * Set in a finally block so loadConfiguredVersion runs at most once, even if parsing throws.
     */
    private static boolean loaded = false;

    /**
     * Lookup the final version from the upgrade history string.
     * <ul>
     * <li>There is a set of version if having several version string delimited by ';' and returns the last version.</li>
     * <li>There is only a version if having a version string.</li>
     * </ul>
     */
    private static Version parseLastVersion(String versionHistory) {
        // Empty or null history means no recorded version.
        if (TextUtils.isEmpty(versionHistory)) {
            return Version.NONE;
        }
        List<String> versions = SEMICOLON_SPLITTER.splitToList(versionHistory);
        if (CollectionUtils.isCollectionEmpty(versions)) {
            return Version.NONE;
        }
        
        // Only the last entry is parsed. If it is malformed, the result is NONE even when earlier
        // entries are valid.
        return parseVersion(versions.get(versions.size() - 1));
    }

    /**
     * Compose the version with the SDK version.<br>
     * Compose format: versionName_sdkInt
     *
     * @return  The composed version
     */
    public static String getBuildVersion() {
        // For example, version name "6.1.0" on SDK 30 gives "6.1.0_30".
        return ProductInfo.getVersionName() + '_' + Build.VERSION.SDK_INT;
    }

    /**
     * Returns the first version recorded in the upgrade history, or the build version if there is none.
     */
    public static Version getLatestVersion() {
        // Unlike parseLastVersion, this takes the first entry of the history. It splits with
        // String.split, which does not trim entries.
        String history = AppSettings.getVersionUpgradeHistory();
        List<String> versionList = Arrays.asList(history.split(";"));
        // An empty history splits to a single empty element, so index 0 always exists and the
        // build version name is used instead.
        final CharSequence vString = !TextUtils.isEmpty(versionList.get(0)) ? versionList.get(0) : ProductInfo.getVersionName();
        return parseVersion(vString);
    }
    
    public static Version getConfiguredVersion() {
        return configuredVersion;
    }

    /**
     * Compare the distance between the build version and the latest release version.
     *
     * @return the gap from the build version to the latest version, counted as major * 100 + minor,
     * or Integer.MIN_VALUE if either version is invalid
     */
    public static int versionDistance(Version buildVersion, Version latestVersion) {
        // Identity check against the sentinel. A separately built Version(0,0,0) is not rejected
        // here.
        if (buildVersion == Version.NONE) {
            Log.error(VersionUtils.class.getSimpleName(), "Build version \"" + buildVersion + "\" is an invalid version.");
            return Integer.MIN_VALUE;
        }
        if (latestVersion == Version.NONE) {
            Log.error(VersionUtils.class.getSimpleName(), "Latest version \"" + latestVersion + "\" is an invalid version.");
            return Integer.MIN_VALUE;
        }
        
        // Patch is ignored and minor is weighted by 100. Going from 5.30 to 6.1 gives 601 - 530 =
        // 71. A minor of 100 or more would overlap the next major.
        final int buildVer = buildVersion.major * 100 + buildVersion.minor;
        final int latestVer = latestVersion.major * 100 + latestVersion.minor;
        return latestVer - buildVer;
    }

    /** VideoCapability.isSupported under the name the camera and the library picker use: the device has an H.264 encoder. */
    public static boolean isVideoSupported() {
        return VideoCapability.isSupported();
    }

    public static boolean isUpdateAvailable() {
        final Version latest = parseVersion(AppSettings.getAboutLatestVersion());
        final Version build = parseVersion(ProductInfo.getVersionName());
        // True only when the stored latest version is strictly newer. A missing latest string
        // parses to NONE and yields false.
        return VERSION_ORDER.compare(latest, build) > 0;
    }

    public static boolean shouldShowUpdate() {
        // The test configuration overrides take precedence over the version check.
        if (TestConfigHelper.getInstance().isAppReviewingForceEnabled()) {
            return true;
        }
        if (TestConfigHelper.getInstance().isAppReviewingForceDisabled()) {
            return false;
        }
        final String build = ProductInfo.getVersionName();
        final String latest = AppSettings.getAboutLatestVersion();
        final Version buildVer = parseVersion(build);
        if (buildVer == Version.NONE) {
            Log.error(VersionUtils.class.getSimpleName(), "Build version \"" + build + "\" is an invalid version.");
            return false;
        }
        final Version latestVer = parseVersion(latest);
        if (latestVer == Version.NONE) {
            Log.error(VersionUtils.class.getSimpleName(), "Latest version \"" + latest + "\" is an invalid version.");
            return false;
        }
        // True when the build is strictly newer than the stored latest version.
        return VERSION_ORDER.compare(buildVer, latestVer) > 0;
    }


    public static boolean shouldShowOpeningTutorial() {
        final TestConfigHelper.OpeningTutorial openingTutorial = TestConfigHelper.getInstance().getOpeningTutorial();
        // By default, show the tutorial only to upgraded users
        if (openingTutorial == TestConfigHelper.OpeningTutorial.DEFAULT) {
            // The configured version stays NONE for fresh installs, so only upgraded users see the
            // tutorial by default.
            return Version.NONE != VersionUtils.getConfiguredVersion();
        }
        else if (TestConfigHelper.getInstance().getOpeningTutorial() == TestConfigHelper.OpeningTutorial.UPGRADED_USER) {
            return true;
        }
        return false;
    }

    /** Whether the running build (the version isUpdateAvailable compares) is the given version or newer. */
    public static boolean checkVersion(Version version) {
        return VERSION_ORDER.compare(parseVersion(ProductInfo.getVersionName()), version) >= 0;
    }

    public static boolean isGreaterThanConfigured(Version targetVersion) {
        // Always false before a configured version exists, for example on a fresh install or
        // before loadConfiguredVersion has run.
        return Version.NONE != VersionUtils.getConfiguredVersion() && targetVersion.isGreaterThan(VersionUtils.getConfiguredVersion());
    }

    public static Version parseVersion(CharSequence versionString) {
        if (TextUtils.isEmpty(versionString)) {
            return Version.NONE;
        }

        // Matches "major.minor.patch", optionally followed by a parenthesised number such as
        // "6.1.0(123)". With matches(), the whole string must fit, so a trailing "-beta" fails.
        final String versionPattern = "^(\\d+)\\.(\\d+)\\.(\\d+)(\\(\\d+\\))?";
        final Pattern pattern = Pattern.compile(versionPattern);
        final Matcher matcher = pattern.matcher(versionString);
        final boolean isMatched = matcher.matches();
        if (!isMatched) {
            return Version.NONE;
        }

        int[] versionItem = new int[3];
        for (int i = 0; i < versionItem.length; ++i) {
            // The groups are digits only, but a value too large for int makes parseInt throw
            // NumberFormatException.
            versionItem[i] = Integer.parseInt(matcher.group(i + 1));
        }
        return new Version(versionItem[0], versionItem[1], versionItem[2]);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isNeverEnabled() {
        return false ;
    }

    // A promoted package
    public static boolean isPackageFlagA() {
        return (!PackageUtils.isNotGooglePlay() && PackageUtils.isPromoteYca2());
    }

    // A promoted package
    public static boolean isPackageFlagB() {
        return (!PackageUtils.isNotGooglePlay() && PackageUtils.isPromoteYce2());
    }

    // A promoted package
    public static boolean isPackageFlagC() {
        return (!PackageUtils.isNotGooglePlay() && PackageUtils.isPromoteYcv2());
    }

    /**
     * Derives the version the app was upgraded from, taken from the ';'-separated history.
     */
    public static void loadConfiguredVersion() {
        if (loaded) {
            return;
        }

        try {
            final String historyString = AppSettings.getVersionUpgradeHistory();
            Version configed = VersionUtils.parseLastVersion(historyString);
            final Version build = parseVersion(ProductInfo.getVersionName());
            // The last entry equals the running build, so the version before it is taken instead.
            if (build.equals(configed)) {
                // If the last version is equal to the build version,
                // it indicates the APK is not being upgraded.
                // Fetch the last upgraded version before the current version.
                final int buildIdx = historyString.indexOf(configed.toString());
                // Index 0 means the build version is the first entry and there is no earlier
                // version. Minus one means the text form was not found, for example when the
                // history stored a "(n)" suffix.
                if (buildIdx <= 0) {
                    configed = Version.NONE;
                } else {
                    // buildIdx - 1 drops the ';' just before the first occurrence of the build
                    // string. For "5.30.0;6.1.0", the index is 7 and the substring is "5.30.0".
                    configed = parseLastVersion(historyString.substring(0, buildIdx - 1));
                }
            }
            configuredVersion = configed;
        } finally {
            loaded = true;
        }
    }

    private VersionUtils() {
        // Do nothing
    }
}
