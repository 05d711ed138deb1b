/*
 * Explains and requests runtime permissions. The instance path, checkPermissions then showDialog,
 * shows one non-cancelable explanation dialog per PermissionHint, chosen by Type. Its positive
 * button calls onDialogConfirm, which runs the static showIfPermissionsMissing. That method builds
 * a PermissionRequest through PermissionHelpBuilder, picks the finish behaviour from a deep-link
 * flag and the Type, and on grant restores camera settings and runs onPermitted. The dialog field
 * is the shared state: it is set while a dialog is up and cleared on dismiss or when the observed
 * lifecycle is destroyed.
 */
package com.torletro.youcammakeup.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.context.PfCommon;
import app.permissions.PermissionRequest;

import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;

import com.pf.common.rx.ErrorHandler;

import java.util.Collection;

import w.dialogs.AlertDialog;

public final class PermissionHint {
    /**
     * Non-null only while a dialog built by showDialog is up, and showDialog builds a new one only
     * when this is null.
     */
    public AlertDialog dialog;
    /**
     * Several types share a layout, such as both camera-description types and the three
     * photo-picker ones. The type also selects the button text and the finish behaviour.
     */
    public enum Type {
        CONSULTATION_SPLASH_LOCATION(R.layout.dialog_splash_consultation_permission),
        CAMERA_FAILURE_TO_LAUNCHER(R.layout.dialog_camera_permission_description),
        PHOTO_PICKER(R.layout.dialog_photo_picker_permission_description),
        CAMERA_FINISH_WHEN_FAILED(R.layout.dialog_camera_permission_description),
        CAMERA_VIDEO_RECORDING(R.layout.dialog_camera_audio_permission_description),
        SETTING_SAVE_PATH(R.layout.dialog_photo_picker_permission_description),
        AI_AVATAR(R.layout.dialog_photo_picker_permission_description),
        LIVE_CAMERA_MODERN(R.layout.dialog_live_permission_modern),
        SKIN_ANALYSIS_MODERN(R.layout.dialog_live_permission_modern);

        Type(int layoutId){
            this.layoutId = layoutId;
        }

        private final int layoutId;

        /**
         * A new array of all nine constants in declaration order.
         */
        public static Type[] all() {
            return new Type[]{
                    CONSULTATION_SPLASH_LOCATION,
                    CAMERA_FAILURE_TO_LAUNCHER,
                    PHOTO_PICKER,
                    CAMERA_FINISH_WHEN_FAILED,
                    CAMERA_VIDEO_RECORDING,
                    SETTING_SAVE_PATH,
                    AI_AVATAR,
                    LIVE_CAMERA_MODERN,
        SKIN_ANALYSIS_MODERN
            };
        }

        public static int getLayoutId(Type type) {
            return type.layoutId;
        }
    }

    /**
     * Silences the lint warning for ignoring the value returned by subscribe.
     */
    @SuppressLint("CheckResult")
    public static void showIfPermissionsMissing(Activity activity, Type type, Collection<String> permissions, Collection<String> extraPermissions, Runnable onPermitted) {
        // Extra permissions only matter on the isYmk4b build. Elsewhere only the base list can
        // trigger the request, and with everything granted nothing happens.
        if (!PermissionRequest.hasAllPermissions(activity, permissions) || (PackageUtils.isYmk4b() && !PermissionRequest.hasAllPermissions(activity, extraPermissions))) {
            // The hint text is the same permission_camera_fail string for every Type. The message
            // provider builds its text on each call, so it reflects the grants at that moment.
            PermissionRequest.PermissionRequestBuilder builder = PermissionHelpBuilder.createDialog(activity, R.string.permission_camera_fail)
                    .permissions(permissions)
                    .extraPermissions(extraPermissions)
                    .messageProvider(() -> buildMessage(permissions, extraPermissions));
            // The deep-link extra takes precedence over the Type. Types without their own branch,
            // namely CAMERA_FAILURE_TO_LAUNCHER, PHOTO_PICKER, AI_AVATAR, LIVE_CAMERA_MODERN and
            // SKIN_ANALYSIS_MODERN, get LauncherActivity as target class.
            if (activity.getIntent().getBooleanExtra("FROM_DEEPLINK", false)) {
                builder.finishActivity();
            } else if (type == Type.CAMERA_VIDEO_RECORDING || type == Type.SETTING_SAVE_PATH) {
                builder.skipFinish();
            } else if (type == Type.CAMERA_FINISH_WHEN_FAILED) {
                builder.finishActivity();
            } else if (type == Type.CONSULTATION_SPLASH_LOCATION) {
                builder.skipFinish();
            } else {
                builder.targetClass(LauncherActivity.class);
            }
            PermissionRequest request = builder.build();
            // Errors go to ErrorHandler.DEFAULT.
            request.createPermissionObservable().subscribe(new PermissionRequest.SettingsCallback(request) {
                @Override
                public void requestAgain() {
                    super.requestAgain();
                }

                @Override
                public void onGranted() {
                    // CameraCtrl.restoreSettings runs after the parent's handling and before
                    // onPermitted, which may be null.
                    super.onGranted();
                    CameraCtrl.restoreSettings();
                    if(onPermitted != null){
                        onPermitted.run();
                    }
                }
            }, ErrorHandler.DEFAULT);
        }
    }

    /**
     * Each flag is true only when the permission is requested and not currently granted. Storage
     * is counted if it is in either list, and location is decided by LocationPermissionHelper from
     * the extras alone.
     */
    public static String buildMessage(Collection<String> permissions, Collection<String> extraPermissions) {
        return buildMessageFromFlags(
                (permissions.contains(Manifest.permission.CAMERA) && !PermissionRequest.hasPermissions(PfCommon.getContext(), Manifest.permission.CAMERA)),
                (permissions.contains(Manifest.permission.RECORD_AUDIO) && !PermissionRequest.hasPermissions(PfCommon.getContext(), Manifest.permission.RECORD_AUDIO)),
                ((permissions.contains(PermissionRequest.getStoragePermission()) || extraPermissions.contains(PermissionRequest.getStoragePermission())) && !PermissionRequest.hasPermissions(PfCommon.getContext(), PermissionRequest.getStoragePermission())),
                LocationPermissionHelper.isLocationPermissionDenied(extraPermissions)
        );
    }

    /**
     * The dialog and button index are ignored. This only re-enters showIfPermissionsMissing, which
     * checks the grants again.
     */
    public static void onDialogConfirm(Activity activity, Type type, Collection<String> permissions, Collection<String> extraPermissions, Runnable onPermitted, DialogInterface dialog, int which) {
        showIfPermissionsMissing(activity, type, permissions, extraPermissions, onPermitted);
    }

    /**
     * Appends one line per true flag in the fixed order camera, audio, storage, location, each
     * ending in "\n". For example, only audio and storage give two lines with a trailing newline,
     * and all false gives "".
     */
    public static String buildMessageFromFlags(boolean camera, boolean audio, boolean storage, boolean location) {
        String result = "";
        if (camera) {
            result += ResourceUtils.getString(R.string.permission_camera_for_take_photo) + "\n";
        }
        if (audio) {
            result += ResourceUtils.getString(R.string.permission_audio_for_record_video) + "\n";
        }
        if (storage) {
            result += ResourceUtils.getString(R.string.permission_storage_for_save_photo) + "\n";
        }
        if (location) {
            result += ResourceUtils.getString(R.string.permission_location_for_save_photo) + "\n";
        }
        return result;
    }

    /**
     * Only the base list is checked here, and the extras are passed on for the later request. If
     * everything is already granted, alreadyGranted runs instead of onPermitted.
     */
    public void checkPermissions(Activity activity, Lifecycle lifecycle, Type type, @NonNull Collection<String> permissions, @NonNull Collection<String> extraPermissions, @Nullable Runnable alreadyGranted, @Nullable Runnable onPermitted) {
        ImmutableList<String> permissionList = ImmutableList.copyOf(permissions);
        if (!PermissionRequest.hasAllPermissions(activity, permissionList)) {
            showDialog(activity, lifecycle, type, permissionList, extraPermissions, onPermitted);
        } else if (alreadyGranted != null) {
            alreadyGranted.run();
        }
    }

    public final void showDialog(Activity activity, Lifecycle lifecycle, Type type, Collection<String> permissions, Collection<String> extraPermissions, Runnable onPermitted) {
        // This runs on every call, even when a dialog is already showing.
        lifecycle.addObserver(lifecycleObserver);
        // While a dialog exists, further calls show nothing new, so dialogs never stack.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.ThemedBuilder(activity);
            builder.setLayoutRes(Type.getLayoutId(type));
            // Not cancelable, so it closes through the positive button or the ON_DESTROY handler.
            builder.setCancelable(false);
            @StringRes int buttonText;
            switch (type) {
                case PHOTO_PICKER:
                    buttonText = R.string.permission_photo_picker_button_modern;
                    break;
                case LIVE_CAMERA_MODERN:
                    buttonText = R.string.live_permission_allow_modern;
                    break;
                case CAMERA_VIDEO_RECORDING:
                    buttonText = R.string.live_video_permission_allow_modern;
                    break;
                case SKIN_ANALYSIS_MODERN:
                    buttonText = R.string.live_permission_allow_modern;
                    break;
                default:
                    buttonText = R.string.dialog_Ok;
                    break;
            }
            // The lambda's dialog parameter shadows the field. The captured arguments are the ones
            // passed to this call.
            builder.setPositiveButton(ResourceUtils.getString(buttonText), (dialog, which) -> PermissionHint.onDialogConfirm(activity, type, permissions, extraPermissions, onPermitted, dialog, which));
            // Only PHOTO_PICKER, LIVE_CAMERA_MODERN, CAMERA_VIDEO_RECORDING and
            // SKIN_ANALYSIS_MODERN get a white button. Other types keep the builder's default.
            switch (type) {
                case PHOTO_PICKER:
                    builder.setPositiveButtonColor(Color.WHITE);
                    break;
                case LIVE_CAMERA_MODERN:
                case CAMERA_VIDEO_RECORDING:
                case SKIN_ANALYSIS_MODERN:
                    builder.setPositiveButtonColor(Color.WHITE);
                    break;
            }

            // Clearing the field on dismiss lets the next showDialog build a fresh dialog.
            builder.setOnDismissListener(this::onDialogDismiss);
            dialog = builder.show();
        }
    }

    public final void onDialogDismiss(DialogInterface dialog) {
        this.dialog = null;
    }

    /**
     * On ON_DESTROY it unregisters itself, dismisses a dialog that is still showing, and nulls the
     * field, so no dialog outlives the screen. Other events are ignored.
     */
    public final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    };
}
