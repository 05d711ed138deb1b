/*
 * Gathers the app's package name, version code and version name from the PackageManager, plus a
 * build label and build number from string resources. These are read once, when the nested holder
 * class is first initialized. The JVM runs that initialization a single time, even with concurrent
 * callers. The static getters read from that one instance, and the device getters read the OS
 * build values directly.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.debug.Tracer;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ExceptionUtils;

/**
 * Retrieve product information.
 */
public class ProductInfo {

    public final String packageName;
    public final String versionCode;
    public final String versionName;
    public final String buildLabel;
    public final String buildNumber;

    public ProductInfo() {
        // The trace scope is closed at the end of a successful construction.
        Tracer.TraceScope scope = Tracer.begin("ProductInfo", " - construct ProductInfo");
        final Context appContext = Globals.getInstance().getApplicationContext();
        packageName = appContext.getPackageName();

        try {
            final PackageManager pm = appContext.getPackageManager();
            // Flag 0 asks for the basic package info only.
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = String.valueOf(pi.versionCode);
            // A null version name becomes the text "null" here.
            versionName = String.valueOf(pi.versionName);
            // Joins two resource strings, e.g. "A" and "B" give "A (B)".
            buildLabel = appContext.getString(R.string.SR_NUMBER)
                    + " (" + appContext.getString(R.string.VERSION_TYPE) + ")";
            buildNumber = appContext.getString(R.string.BUILD_NUMBER);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked; during holder initialization it
            // comes out of the first getInstance call as an initializer error.
            throw ExceptionUtils.wrap(e);
        }
        scope.close();
    }

    public static String getBuildNumber() {
        return getInstance().buildNumber;
    }

    public static ProductInfo getInstance() {
        return ProductInfoHolder.getInstance();
    }

    public static String getVersionCode() {
        return getInstance().versionCode;
    }

    public static String getVersionName() {
        return getInstance().versionName;
    }

    /** The device's maker and model, as the OS reports them. */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Integer division drops the last two digits, e.g. "1234" gives 12; non-numeric text throws
     * NumberFormatException.
     */
    public static int getVersionFamily(@NonNull String versionCode) {
        return Integer.parseInt(versionCode) / 100;
    }

    public static class ProductInfoHolder {
        /**
         * Built when the holder class is first touched, which happens on the first getInstance
         * call.
         */
        public static final ProductInfo INSTANCE = new ProductInfo();

        public static ProductInfo getInstance() {
            return INSTANCE;
        }
    }
}
