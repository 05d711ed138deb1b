/*
 * Builds Facebook photo or video share content from URIs and runs a ShareDialog, turning its
 * success, cancel or error into a SettableFuture. The dialog's callback is registered on the
 * shared callbackManager, so activity results must be passed to handleActivityResult for the
 * future to settle. When the activity is a BaseFragmentActivity, a busy indicator is shown for the
 * life of the share and closed from the future's completion callback.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torletro.beautycircle.utility.PointActionSetting;
import com.torletro.beautycircle.utility.PointHelper;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.context.PfCommon;
import featureflags.FeatureFlags;
import futures.FutureUtils;
import futures.TaskCallback;

import java.util.List;
import java.util.concurrent.Executor;

public class FacebookShareHelper {
    /**
     * Static and shared: each dialog that shareToFacebook opens registers its callback here, so
     * one manager serves all shares.
     */
    public static final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static SharePhotoContent.Builder buildPhotoContent(List<Uri> uris) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        for (Uri uri : uris) {
            // When FeatureFlags.shouldConvertUri() holds, each URI goes through UriUtils.convert
            // before becoming the photo's image URL; an empty list gives content with no photos.
            builder.addPhoto(new SharePhoto.Builder()
                    .setImageUrl(FeatureFlags.shouldConvertUri() ? UriUtils.convert(uri) : uri)
                    .build());
        }
        return builder;
    }

    public static ShareVideoContent.Builder buildVideoContent(List<Uri> uris) {
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
        // Only the first URI is used, so uris must hold at least one element or get(0) throws
        // IndexOutOfBoundsException.
        builder.setVideo(new ShareVideo.Builder()
                .setLocalUrl(uris.get(0))
                .build());
        return builder;
    }

    public static boolean canShowShareDialog() {
        return ShareDialog.canShow(SharePhotoContent.class);
    }

    public static boolean isSdkEnabled() {
        return false;
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void setSdkExecutor(Executor executor) {
        FacebookSdk.setExecutor(executor);
    }

    public static void setDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    public static ListenableFuture<?> shareToFacebook(Activity activity, ShareActionProvider shareProvider, List<Uri> uris) {
        final SettableFuture<Sharer.Result> future = SettableFuture.create();

        if (activity instanceof BaseFragmentActivity) {
            final BusySession busySession = ((BaseFragmentActivity) activity).showBusyIndicator();
            // The callback is attached before the network check, so the busy session is tied to
            // the future on every path, including the early cancel.
            FutureUtils.addCallback(future, new TaskCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                }

                @Override
                public void onComplete() {
                    busySession.close();
                }
            });
        }

        if (!YMKNetworkAPI.isNetworkAvailable()) {
            ToastUtils.createToastBuilder()
                    .withDefaults()
                    .setMessage(PfCommon.getContext().getResources().getText(R.string.network_not_available))
                    .show();
            // Offline: after the toast, the cancelled future is returned and no dialog is opened.
            future.cancel(false);
            return future;
        }

        final ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // A successful share records a SharePhoto point action stamped with the current
                // time before completing the future, for video shares as well as photos.
                PointHelper.INSTANCE.recordAction(PointActionSetting.SharePhoto, System.currentTimeMillis(), false);
                future.set(result);
            }

            @Override
            public void onCancel() {
                future.cancel(false);
            }

            @Override
            public void onError(FacebookException e) {
                future.setException(e);
            }
        });

        dialog.show("image/*".equals(shareProvider.getMimeType()) ?
                buildPhotoContent(uris).build() : // share photo
                buildVideoContent(uris).build()); // share video

        return future;
    }
}
