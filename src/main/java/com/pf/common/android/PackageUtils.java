/*
 * Static helpers about the running app and other installed packages. They cover a brand code
 * derived from the app's own package name, build-flavour flags, install and enable checks, version
 * lookups, launching apps, opening a store page, and device-based promote decisions. Several
 * answers are computed lazily and cached in public static fields (brandCode, promoteYcv,
 * promoteYce, promoteYca), where null means not yet computed. Most lookups go through
 * PfCommon.getContext() and the PackageManager, and they turn failures into false, null or a
 * default string instead of throwing.
 */
package com.pf.common.android;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.HttpRequest;

import app.context.PfCommon;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import cpu.CpuInfo;

import graphics.OpenGlCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PackageUtils
{

    static private final String TAG = "PackageUtils";
    /**
     * Read once at class load by comparing the store-name resource with "Google" case-sensitively,
     * so any other text counts as not Google Play. PfCommon.getContext() must already return a
     * context the first time PackageUtils is touched.
     */
    public static final boolean notGooglePlay = !"Google".equals(PfCommon.getContext().getString(R.string.FN_STORE_NAME));

    public static final ArrayList<String> knownPackages = new ArrayList<String>(Arrays.asList(
        "com.torletro.youcammakeup",
        "com.renvivel.ymkbusiness",
        "com.torletro.youperfect",
        "com.renvivel.ycn",
        "com.renvivel.ycl",
        "com.renvivel.ycf",
        "com.renvivel.beautycircle",
        "com.renvivel.amb",
        "com.renvivel.ycv",
        "com.renvivel.yce",
        "com.torletro.youcammakeupbeta",
        "com.torletro.youperfectbeta",
        "com.renvivel.ycnbeta",
        "com.renvivel.yclbeta",
        "com.renvivel.ycfbeta",
        "com.renvivel.beautycirclebeta",
        "com.renvivel.ambbeta",
        "com.renvivel.ycvbeta",
        "com.renvivel.youcammakeupcn",
        "com.renvivel.youcamperfectcn",
        "com.renvivel.dgb",
        "com.renvivel.dgbbeta"
    ));

    /**
     * The same resource as notGooglePlay, kept as raw text and also read at class load.
     */
    public static final String storeName = PfCommon.getContext().getString(R.string.FN_STORE_NAME);


    public static boolean isYcp()
    {
        return containsBrand("YCP");
    }

    public static boolean isYmk()
    {
        // containsBrand is a substring test, so the code "YMK4B" also contains "YMK". The second
        // check keeps that build out of isYmk.
        return containsBrand("YMK") && !"YMK4B".equalsIgnoreCase(getBrandCode());
    }

    public static boolean isYmkApp()
    {
        return isYmk();
    }

    public static boolean isYmk4b()
    {
        return containsBrand("YMK4B");
    }

    public static boolean isAmb()
    {
        return containsBrand("AMB");
    }

    public static boolean isYbc()
    {
        return containsBrand("YBC");
    }

    /** The Face Beauty Makeup build: no package of knownPackages (and no brand code) is that build. */
    public static boolean isFaceBeautyMakeup()
    {
        return false;
    }

    public static boolean isDngb()
    {
        return containsBrand("DNGB");
    }

    /**
     * @param targetBrand the brand character need to be contained
     * @return boolean indicates the current Brand contains something or not
     */
    public static boolean containsBrand(CharSequence targetBrand)
    {
        String brand = PackageUtils.getBrandCode();
        // The test is case-sensitive and runs against the cached brand code. For an unrecognized
        // package that code is the package name itself, so the test runs on the name.
        return null != brand && brand.contains(targetBrand);
    }

    /**
     * @return the string of the app's brand code
     */
    public static String getBrandCode()
    {
        // The first computed value is kept for the process. Because the field is public, assigning
        // it changes what every later brand check returns.
        if (null != brandCode)
        {
            return brandCode;
        }

        Context context = PfCommon.getContext();

        String packageName = context.getPackageName();

        // Branches are tried in order with contains, and the first match wins. A beta package
        // falls into its release branch, for example "com.renvivel.ycnbeta" contains
        // "com.renvivel.ycn" and gives "YCN".
        if (packageName.contains("com.torletro.youperfect") || packageName.contains("com.renvivel.youcamperfectcn"))
        {
            brandCode = "YCP";
        }
        // This app's own package also stands under its resource package's name.
        else if (packageName.contains("com.torletro.youcammakeup") || packageName.contains("com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik") || packageName.contains("com.renvivel.youcammakeupcn"))
        {
            brandCode = "YMK";
        }
        else if (packageName.contains("com.renvivel.ycn"))
        {
            brandCode = "YCN";
        }
        else if (packageName.contains("com.renvivel.beautycircle"))
        {
            brandCode = "YBC";
        }
        else if (packageName.contains("com.renvivel.ycl"))
        {
            brandCode = "YCL";
        }
        else if (packageName.contains("com.renvivel.ycf"))
        {
            brandCode = "YCF";
        }
        else if (packageName.contains("com.renvivel.amb"))
        {
            brandCode = "AMB";
        }
        else if (packageName.contains("com.renvivel.ycv"))
        {
            brandCode = "YCV";
        }
        else if (packageName.contains("com.renvivel.ymkbusiness"))
        {
            brandCode = "YMK4B";
        }
        else if (packageName.contains(PackageUtils.getVideoEditorPackageName()))
        {
            brandCode = "YCVB";
        }
        else if (packageName.contains("com.renvivel.dgb"))
        {
            brandCode = "DNGB";
        }
        else if (packageName.contains("com.renvivel.yce"))
        {
            brandCode = "YCE";
        }
        else
        {
            // Fallback: the full package name becomes the code, so containsBrand("YCP") is then
            // true only if that name itself contains "YCP".
            brandCode = packageName;
        }

        return brandCode;
    }

    public static String getOwnPackageName()
    {
        return PfCommon.getContext().getPackageName();
    }

    public static String getYcpPackageName()
    {
        // Chooses the China package only when the running app is itself one of the two China
        // packages.
        return isChinaBuild() ? "com.renvivel.youcamperfectcn" : "com.torletro.youperfect";
    }

    public static String getYmkPackageName()
    {
        return isChinaBuild() ? "com.renvivel.youcammakeupcn" : "com.torletro.youcammakeup";
    }


    public static String getAiBeautyArtPackage()
    {
        return "com.youcam.ai.beauty.art.maker.generator";
    }

    public static String getVideoEditorPackageName()
    {
        return "com.youcam.videoeditor.reface.makeup";
    }

    public static String getYcePackageName()
    {
        return "com.renvivel.yce";
    }

    /**
     * @param packageName the package whose installer is queried
     * @return the installer package name, or "unknown" if the query fails
     */
    public static String getInstallerPackage(String packageName)
    {
        // Any exception from the package manager gives "unknown", while a null result from the
        // platform is returned as is.
        try
        {
            //noinspection ConstantConditions
            return PfCommon.getContext().getPackageManager().getInstallerPackageName(packageName);
        }
        catch (Exception e)
        {
            return "unknown";
        }

    }

    /** Whether this build is a special edition: no edition flag stands in the build, so false. */
    public static boolean isSpecialEdition()
    {
        return false;
    }

    public static boolean isNotGooglePlay()
    {
        return notGooglePlay;
    }

    /** Whether this is a debug build: the app info's debuggable flag (no BuildConfig stands). */
    public static boolean isDebugBuild()
    {
        return BuildInfo.isDebugBuild();
    }

    // The build flavours: this build is the plain Google Play build, so it is no test, lite or
    // web-store build, and its premium items stay shown (locked until bought).
    public static boolean isTestBuild()
    {
        return false;
    }

    public static boolean isLiteBuild()
    {
        return false;
    }

    public static boolean isWebStoreBuild()
    {
        return false;
    }

    public static boolean isPremiumHidden()
    {
        return false;
    }

    /** Whether in-app purchases are offered in this build: the Google Play build offers them. */
    public static boolean isIapEnabled()
    {
        // true exactly when the store-name resource equals "Google".
        return !isNotGooglePlay();
    }

    /**
     * Launch app with the given package name.
     *
     * @param packageName the package to launch
     * @return is the 'packageName' launched successfully, if the app not exists return false
     */
    public static boolean launchPackage(Context context, String packageName)
    {
        // A null context gives false before the package manager is touched.
        if (context == null)
            return false;

        boolean launched = false;
        PackageManager packageManager = context.getPackageManager();

        try
        {
            Intent intent2Launch = packageManager.getLaunchIntentForPackage(packageName);
            // A missing launch intent means the package is absent or has no launcher entry.
            // Throwing NameNotFoundException sends that case into the same catch as a missing
            // package.
            if (intent2Launch == null)
            {
                throw new PackageManager.NameNotFoundException();
            }

            intent2Launch.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent2Launch);
            launched = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // Only NameNotFoundException is caught here, so other exceptions from startActivity reach
        // the caller.
        return launched;
    }


    /**
     * Cache for getBrandCode, null until the first call computes it.
     */
    public static String brandCode = null;

    /**
     * Store URL used by openMarketPageWithFlags when nothing handles the market: URI. An empty
     * value turns that fallback off.
     */
    public static String fallbackStoreUrl = "";

    public static void setFallbackStoreUrl(String url)
    {
        fallbackStoreUrl = url;
    }

    public static String getVersionName(String packageName, String defaultVerName)
    {
        String packageVerStr;
        try
        {
            //noinspection ConstantConditions
            packageVerStr = PfCommon.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (Throwable e)
        {
            // Catching Throwable means any failure gives defaultVerName. A package whose
            // versionName is null still yields null, not the default.
            packageVerStr = defaultVerName;
        }
        return packageVerStr;
    }

    public static ActivityInfo resolveActivity(@NonNull PackageManager packageManager, @NonNull String packageToQuery, String action, String category)
    {
        // Passes a null type, so no MIME type is set on the query intent.
        return resolveActivityWithType(packageManager, packageToQuery, action, category, null);
    }

    public static ActivityInfo resolveActivityWithType(@NonNull PackageManager packageManager, @NonNull String packageToQuery, String action, String category, String type)
    {
        Preconditions.checkNotNull(packageManager, "packageManager can't be null");
        Preconditions.checkNotNull(packageToQuery, "packageName can't be null");

        Intent intent = (action == null) ? new Intent() : new Intent(action);
        intent.addCategory(category);

        if (type != null)
        {
            intent.setType(type);
        }

        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the loop below needs. Without it,
        // filter stays null and nothing matches.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        for (ResolveInfo info : infoList)
        {
            ActivityInfo actInfo = info.activityInfo;
            IntentFilter filter = info.filter;
            // The filter must declare both the action and the category, and the activity must
            // belong to packageToQuery. The first such entry in the list is returned.
            if (filter != null && filter.hasAction(action) && filter.hasCategory(category))
            {
                if (actInfo.packageName.equals(packageToQuery))
                {
                    return actInfo;
                }
            }
        }
        // null when no resolved activity passes all three tests.
        return null;
    }

    public static boolean openMarketPage(Context context, String packageNameToOpen, String source, String campaign)
    {
        // Opens the store page without the new-task and clear-task flags.
        return openMarketPageWithFlags(context, packageNameToOpen, source, campaign, false);
    }

    /**
     * Open latest app in market
     *
     * @param context           activity's content
     * @param packageNameToOpen package name to jump to
     * @param source            utm source of the referrer
     * @param campaign          utm campaign of the referrer
     * @param flagActivityNewTaskClearTask set to true if need FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK
     * @return false if jump undone
     */
    public static boolean openMarketPageWithFlags(Context context, String packageNameToOpen, String source, String campaign, boolean flagActivityNewTaskClearTask)
    {
        if (null == context)
            return false;

        Log.debug(TAG, "packageName: " + packageNameToOpen + ", source: " + source + ", campaign:" + campaign);

        HttpRequest httpRequest = new HttpRequest("market://details");
        httpRequest.addParam("id", packageNameToOpen);
        httpRequest.addParam("referrer", "utm_source=" + source + "&utm_campaign=" + campaign);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpRequest.buildUrlWithParams()));

        if (flagActivityNewTaskClearTask)
        {
            // Only this first intent carries these flags; the fallback intent below is started
            // without them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Reached when no installed app handles the market: URI. The fallback runs only if
            // fallbackStoreUrl is non-empty.
            String fallbackUrl = fallbackStoreUrl;
            if (StringUtils.isEmpty(fallbackUrl))
            {
                return false;
            }

            HttpRequest httpRequest2 = new HttpRequest(fallbackUrl);
            // Only the id parameter goes into the fallback URL, and the referrer is left out.
            httpRequest2.addParam("id", packageNameToOpen);
            try
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpRequest2.buildUrlWithParams()));
                context.startActivity(intent);
            }
            catch (Throwable e1)
            {
                Log.errorWithThrowable(TAG, "Error! Go to store page fail!", e1);
                return false;
            }
        }
        catch (Exception e)
        {
            // Other exceptions from the first startActivity return false without trying the
            // fallback.
            return false;
        }
        // true means an activity was started, either from the market URI or from the fallback URL.
        return true;
    }


    public static boolean isChinaBuild()
    {
        try
        {
            // Matches the whole package name against the two China packages, ignoring case. Any
            // exception counts as not China.
            String packageName = getOwnPackageName();
            return "com.renvivel.youcammakeupcn".equalsIgnoreCase(packageName)
                    || "com.renvivel.youcamperfectcn".equalsIgnoreCase(packageName);
        }
        catch (Throwable ignored)
        {
        }
        return false;
    }

    public static boolean isBetaBuild(Context context)
    {
        // Plain substring test, so any package name containing "beta" anywhere counts. A null
        // context throws NullPointerException.
        return context.getPackageName().contains("beta");
    }

    public static String getChromeVersion()
    {
        // Gives an empty string when that package is absent.
        return getVersionName("com.android.chrome", "");
    }

    public static String getMainVersion(String verName)
    {
        String mainVer = "N/A";

        try
        {
            // Only the text before the first space counts. "5.10.2 (1234)" gives "5.10.2", while a
            // name with no space, even "5.10.2", gives "N/A".
            if (null != verName && verName.contains(" "))
            {
                int index = verName.indexOf(' ');
                mainVer = verName.substring(0, index);
            }
        }
        catch (Exception e)
        {
            Log.errorWithThrowable(TAG, "getMainVersion", e);
        }

        return mainVer;
    }

    public static String getSelfInstallerPackage()
    {
        String packageName = getOwnPackageName();
        String installerPackageName = getInstallerPackage(packageName);
        return installerPackageName;
    }

    public static String getGmsVersion()
    {
        // Unlike the browser and WebView lookups, a missing package gives "N/A" here.
        return getVersionName("com.google.android.gms", "N/A");
    }

    public static String getWebViewVersion()
    {
        return getVersionName("com.google.android.webview", "");
    }

    /**
     * Enabled by package manager flag.
     */
    public static boolean isPackageEnabled(Context context, String packageName)
    {
        if (context == null || packageName == null)
        {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();

        try
        {
            // getPackageInfo throws for a package that is not installed, so only installed
            // packages reach the enabled check. An installed but disabled app gives false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            return ai.enabled;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Installed, whether enabled or not.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if (context == null || packageName == null)
        {
            return false;
        }

        try
        {
            // Flags 0 asks for no extra data. Only the package's presence matters, so disabled
            // packages still count as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        return isPackageInstalled(context, packageName);
    }

    /**
     * Returns the major version of a version name, for example "24.07.14 (190400-609416836)" gives
     * "24". A name that does not start with a digit gives "N/A", like getMainVersion.
     */
    public static String parseVersion(String verName)
    {
        if (verName == null)
        {
            return "N/A";
        }
        // Counts the leading digits: "12abc" gives "12", while "v12" gives "N/A" because end stays
        // 0.
        int end = 0;
        while (end < verName.length() && Character.isDigit(verName.charAt(end)))
        {
            end++;
        }
        return end > 0 ? verName.substring(0, end) : "N/A";
    }

    @TargetApi(26)
    public enum NotificationChannelConfig
    {
        /**
         * Android identifies a channel by its id, so changing "Channel_Default" would create a
         * separate channel instead of updating this one.
         */
        DEFAULT("Channel_Default", R.string.pfcommon_notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT);


        public final String id;
        public final int nameResId;
        public final int importance;

        NotificationChannelConfig(String id, int nameResId, int importance) {
            this.id = id;
            this.nameResId = nameResId;
            this.importance = importance;
        }

        public static NotificationChannelConfig[] getAllChannels() {
            // Builds a fresh array on each call, so a caller that changes it does not affect later
            // calls.
            return new NotificationChannelConfig[]{DEFAULT};
        }
    }

    public static boolean isPromoteYcv2()
    {
        // Computed once and cached. Any result, including a false from a failure, is kept for the
        // process.
        if (promoteYcv == null)
        {
            try
            {
                CpuInfo cpuInfo = new CpuInfo();
                int cpuCoreCount = cpuInfo.getCpuCoreCount();
                long cpuMaxFreq = cpuInfo.getCpuMaxFrequency();
                Integer ram = DeviceUtils.getTotalMemoryKbCached();
                if (null == ram)
                {
                    // Unknown memory counts as 0 kB, which fails the RAM test.
                    ram = 0;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // All four tests must pass. A device with GLES 3.0, 4194304 kB RAM, 8 cores and a
                // maximum frequency of 2000 qualifies; the same device with 6 cores does not.
                boolean gles30 = OpenGlCapabilities.gles30Supported;
                // The RAM threshold is 3 * 1024 * 1024 = 3145728 kB, the unit that
                // DeviceUtils.getTotalMemoryKbCached returns. The CPU frequency is compared in the unit that
                // CpuInfo reports. sdkInt is only logged.
                promoteYcv = gles30 &&
                        ram >= 3 * 1024 * 1024 &&
                        cpuCoreCount >= 8 &&
                        cpuMaxFreq >= 2000L;
                Log.debug(TAG, "isPromoteYcv(" + promoteYcv + ")"
                        + ", Sdk(" + sdkInt + ")"
                        + ", GLE30(" + gles30 + ")"
                        + ", Ram(" + ram + ")"
                        + ", CpuCores(" + cpuCoreCount + ")"
                        + ", CpuMaxFreq(" + cpuMaxFreq + ")");
            }
            catch (Exception e)
            {
                // Any exception while probing the hardware caches false, so later calls do not
                // retry.
                promoteYcv = false;
                Log.debug(TAG, "isPromoteYcv(" + promoteYcv + ")"
                        + ", Exception(" + e + ")");
            }
        }
        return promoteYcv;
    }

    /**
     * Public cache fields where null means not yet computed. Assigning null makes the next call
     * recompute.
     */
    public static Boolean promoteYcv = null;
    public static Boolean promoteYce = null;

    public static boolean isPromoteYce2()
    {
        if (promoteYce == null)
        {
            try
            {
                Integer ram = DeviceUtils.getTotalMemoryKbCached();
                if (null == ram)
                {
                    ram = 0;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // ram is unboxed and compared as a double with 1.5 * 1024 * 1024 = 1572864.0 kB.
                // So 2097152 kB passes, 1048576 kB fails, and unknown memory, counted as 0, fails.
                promoteYce = ram >= 1.5 * 1024 * 1024;
                Log.debug(TAG, "isPromoteYce(" + promoteYce + ")"
                        + ", Sdk(" + sdkInt + ")"
                        + ", Ram(" + ram + ")");
            }
            catch (Exception e)
            {
                promoteYce = false;
                Log.debug(TAG, "isPromoteYce(" + promoteYce + ")"
                        + ", Exception(" + e + ")");
            }
        }
        return promoteYce;
    }

    public static boolean isPromoteYca2()
    {
        if (promoteYca == null)
        {
            try
            {
                int sdkInt = Build.VERSION.SDK_INT;
                // The result is true unless an exception occurs, and the first value is cached in
                // promoteYca.
                promoteYca = true;
                Log.debug(TAG, "isPromoteYca(" + promoteYca + ")"
                        + ", Sdk(" + sdkInt + ")");
            }
            catch (Exception e)
            {
                promoteYca = false;
                Log.debug(TAG, "isPromoteYca(" + promoteYca + ")"
                        + ", Exception(" + e + ")");
            }
        }
        return promoteYca;
    }

    /**
     * Cache for isPromoteYca2, null until the first call sets it.
     */
    public static Boolean promoteYca = null;
}
