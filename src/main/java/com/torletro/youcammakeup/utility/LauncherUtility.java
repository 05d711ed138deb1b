package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.pf.common.android.PackageUtils;

/**
 * Helpers of the launcher: the window's status bar and notch, the size of the top banner, the
 * deep links the tiles open, and the tiles that promote the other apps of the family.
 */
public final class LauncherUtility {

    /** The utm source of the promoted apps' store pages. */
    private static final String SOURCE_YMK = "ymk";
    private static final String CAMPAIGN_LAUNCHER_TILE = "launcher_tile";

    private LauncherUtility() {
    }

    /** A launcher tile that opens another app of the family, or its store page when it is missing. */
    public enum PromoteTile {
        YCE(PackageUtils.getYcePackageName()),
        YCE_LIGHTING(PackageUtils.getYcePackageName()),
        YCA(PackageUtils.getAiBeautyArtPackage()),
        YCP(PackageUtils.getYcpPackageName()),
        YCVB(PackageUtils.getVideoEditorPackageName()),
        YCVB_IMAGE_TO_VIDEO(PackageUtils.getVideoEditorPackageName());

        private final String packageName;

        PromoteTile(String packageName) {
            this.packageName = packageName;
        }

        public void launch(@NonNull Activity activity) {
            if (!PackageUtils.launchPackage(activity, packageName)) {
                AppStoreLauncher.launch(activity, packageName, SOURCE_YMK, CAMPAIGN_LAUNCHER_TILE);
            }
        }
    }

    /** The click of a promote tile. */
    public interface PromoteTileClickListener extends View.OnClickListener {
    }

    /** Opens the app's own deep link (ymk://action/...). */
    public static void launchDeepLink(@NonNull Activity activity, @NonNull String deepLink) {
        ActionUrlHelper.startActivityByActionUrl(deepLink, activity, new Intent(), false);
    }

    /** True while the window shows the status bar. */
    @SuppressWarnings("deprecation")
    public static boolean isStatusBarVisible(@NonNull View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.statusBars());
            }
        }
        return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    /** True when the window's content is laid out under the status bar. */
    @SuppressWarnings("deprecation")
    public static boolean isFullScreen(@NonNull View decorView) {
        return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /** The status bar's height as the window reports it; the system's own height when it reports none. */
    public static int getStatusBarHeight(@NonNull View decorView) {
        return getStatusBarHeight(decorView, getDefaultStatusBarHeight());
    }

    @SuppressWarnings("deprecation")
    public static int getStatusBarHeight(@NonNull View decorView, int defaultHeight) {
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets != null && insets.getStableInsetTop() > 0) {
            return insets.getStableInsetTop();
        }
        return defaultHeight;
    }

    public static int getDefaultStatusBarHeight() {
        return StatusBarHelper.getStatusBarHeight();
    }

    /** True when the screen has a cutout (notch) the window must keep clear of. */
    public static boolean hasNotch(@NonNull View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** The top banner's height per width: its art is 16:9 on tall screens and 4:3 on others. */
    public static float getBannerRatio() {
        return StatusBarHelper.isTallScreen() ? 9f / 16f : 3f / 4f;
    }

    /** The banner's height across the window's width (the screen's width before the first layout). */
    public static int getBannerHeight(@NonNull View decorView, float ratio) {
        int width = decorView.getWidth();
        if (width == 0) {
            width = decorView.getResources().getDisplayMetrics().widthPixels;
        }
        return Math.round(width * ratio);
    }
}
