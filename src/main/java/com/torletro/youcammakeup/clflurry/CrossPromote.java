package com.torletro.youcammakeup.clflurry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.AppStoreLauncher;

/**
 * The cross-promotion of the video editor app from the photo and video screens: the UTM values handed
 * to the store and to deep links, the library picker's source, the promote dialog, and the hand-off of
 * a video to the editor app (or its store page when it is not installed).
 */
public final class CrossPromote {

    /** The video editor app that the result pages and the live camera promote. */
    public static final String VIDEO_EDITOR_PACKAGE = com.pf.common.android.PackageUtils.getVideoEditorPackageName();

    /** The utm_source of a promotion link. Each value is its constant's name in lower case. */
    public enum UtmSource {
        YMK,
        YMK_CROSS_PROMOTE;

        public String getValue() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public String value() {
            return getValue();
        }
    }

    /** The utm_campaign of a promotion link: the place it was shown (values as for UtmSource). */
    public enum UtmCampaign {
        YMK_CARD,
        YMK_LOBBY_BANNER,
        YMK_LIVE_CAM_ICON,
        YMK_RESULT_PAGE_ICON;

        public String getValue() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public String value() {
            return getValue();
        }
    }

    /** Where the library picker was opened from, for the promotion it then shows. */
    public enum LibraryPickerSource {
        RESULT_PAGE,
        LIVE_CAM_PHOTO,
        LIVE_CAM_VIDEO
    }

    @Nullable
    private static LibraryPickerSource libraryPickerSource;

    private CrossPromote() {
    }

    public static void setLibraryPickerSource(@Nullable LibraryPickerSource source) {
        libraryPickerSource = source;
    }

    /** The live camera's name for setLibraryPickerSource: the picker is opened from it. */
    public static void logSource(@Nullable LibraryPickerSource source) {
        setLibraryPickerSource(source);
    }

    /** The picker's source, which tells the promotion where it is shown. */
    @Nullable
    public static LibraryPickerSource getPromoteType() {
        return libraryPickerSource;
    }

    /** The campaign of the picker's source: the result page's icon, else the live camera's. */
    public static UtmCampaign getUtmSource() {
        return libraryPickerSource == LibraryPickerSource.RESULT_PAGE ? UtmCampaign.YMK_RESULT_PAGE_ICON : UtmCampaign.YMK_LIVE_CAM_ICON;
    }

    /** The promote dialog: its install button runs onTryNow, its later button onLater (either may be null). */
    public static void showPromoteDialog(Activity activity, @Nullable DialogInterface.OnClickListener onTryNow,
            @Nullable DialogInterface.OnClickListener onLater) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.launcher_ycv)
                .setPositiveButton(R.string.install_ycv, onTryNow)
                .setNegativeButton(R.string.dialog_Later, onLater)
                .show();
    }

    public static void show(Activity activity, @Nullable DialogInterface.OnClickListener onTryNow,
            @Nullable DialogInterface.OnClickListener onLater) {
        showPromoteDialog(activity, onTryNow, onLater);
    }

    /** Hands the video to the video editor app; without it, its store page opens with this source's campaign. */
    public static void startPromote(Uri contentUri, Activity activity, @Nullable LibraryPickerSource source) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(VIDEO_EDITOR_PACKAGE)
                .putExtra(Intent.EXTRA_STREAM, contentUri)
                .setType("video/mp4");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UtmCampaign campaign = source == LibraryPickerSource.RESULT_PAGE ? UtmCampaign.YMK_RESULT_PAGE_ICON : UtmCampaign.YMK_LIVE_CAM_ICON;
            AppStoreLauncher.launch(activity, VIDEO_EDITOR_PACKAGE, UtmSource.YMK_CROSS_PROMOTE.getValue(), campaign.getValue());
        }
    }
}
