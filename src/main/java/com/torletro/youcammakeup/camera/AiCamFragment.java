/*
 * Runs a camera screen that takes one photo, shrinks and rotates it, exports it to a file and
 * uploads it with the content id and revisions from the launching intent, then opens a result
 * camera for the look or SKU the server returns. onActivityCreated reads the extras, binds the
 * views and installs a crash exit action, and onResume starts the preview unless an upload is
 * still running. A shot tap calls beginCapture and then takePicture, and onJpegPicture builds an
 * Rx chain whose Disposable in mSubscription marks the capture state until it ends or goBack
 * disposes it. Camera errors stop the camera and retry one second later, up to mRetryCount times,
 * before a timeout dialog whose dismissal calls initCamera again.
 */
package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.lanmelor.BipaConsentManager;
import app.context.PfCommon;
import app.dialog.Readiness;
import app.multilayer.ActivityHost;
import app.multilayer.IntentLauncher;
import app.multilayer.LauncherNavigator;
import app.network.response.LookSkuInfo;

import capture.CameraConfig;
import cameracore.MethodChannel;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.ExceptionHandlerActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.clflurry.YMKAiCamEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.cameraview.CameraView;
import com.pf.cameraview.TextureViewCamera;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import w.dialogs.AlertDialog;

public class AiCamFragment extends Fragment {

    private static final String TAG = "AiCamFragment";

    /**
     * Keys read in readIntentExtras and written again by openResult onto the back-target intent,
     * so returning from the result reopens this screen with the same content.
     */
    private static final String INTENT_EXTRA_CONTENT_ID = "c_id";
    private static final String INTENT_EXTRA_CONTENT_REVISION = "rev";
    private static final String INTENT_EXTRA_CONTENT_CLASS_REVISION = "classRev";
    private static final String INTENT_EXTRA_PREVIEW_MODE = "preview";

    /**
     * Length in pixels of the shorter side of the bitmap from decodeScaledBitmap, and the floor
     * used when picking the sample size.
     */
    private static final int DECODED_BITMAP_DIMENSION = 256;

    /**
     * Exit action set in onActivityCreated that stops the camera when the app crashes; it is
     * cleared in onDestroy or replaced through setCrashHandler.
     */
    @Nullable
    public ExceptionHandlerActivity.ExitAction mCrashHandler;

    /**
     * Sent with the upload; each stays null when the intent lacks the extra or the activity was
     * not alive in readIntentExtras.
     */
    public String mContentId;
    public String mRevision;
    public String mClassRevision;
    /**
     * Shows ai_cam_preview_text when true, and is copied into the back-target intent in
     * openResult.
     */
    public boolean mPreviewMode;

    public View mRootView;
    public CameraView mCamera;
    public View mShotButton;
    public View mBackButton;
    public View mShadowView;
    public View mTransferingText;
    public View mSnapHintText;
    public TextView mTopBarTitle;

    /**
     * When shouldShowConsent returns true, initCamera returns without starting the camera or
     * resetting the capture UI.
     */
    public BipaConsentManager cameraState = new BipaConsentManager();

    /**
     * Panel created by beginCapture for the length of a capture; it is closed on resume, on back,
     * on a failed takePicture and when the upload chain ends.
     */
    public PanelView mOverlayPage;
    /**
     * Disposable of the upload chain; while it is non-null and not disposed, isCapturing reports a
     * capture in progress.
     */
    public Disposable mSubscription;
    /**
     * Set only when the activity is an ActivityHost; beginCapture uses it to create the panel and
     * onJpegPicture to register the Disposable.
     */
    public ActivityHost mHost;

    /**
     * Holds the listener most recently installed by initCamera or reopenCamera; start failures are
     * passed to its onError.
     */
    public CameraView.CameraViewListener mCameraListener;
    /**
     * Reopen attempts left; only the reopenCamera listener's onError lowers it, and onResume or
     * any onCameraClosed sets it back to 3.
     */
    public int mRetryCount = 3;

    @MainThread
    private final void clearCrashHandler() {
        if (mCrashHandler != null) {
            mCrashHandler.clear();
        }
    }

    /**
     * Clears the previous action first, so at most one exit action from this fragment is active.
     */
    @MainThread
    private final void setCrashHandler(Runnable action) {
        clearCrashHandler();
        mCrashHandler = new ExceptionHandlerActivity.ExitAction(action);
    }

    /**
     * The view already exists at this point, so initUI can find children in mRootView; the extras
     * are read before initUI because the preview label depends on mPreviewMode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ActivityHost) {
            mHost = (ActivityHost) getActivity();
        }
        readIntentExtras();
        initUI();
        setCrashHandler(() -> stopCameraOnError());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onCreateView]");
        Log.debug(TAG, this.getClass().getName() + " Lifecycle: onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_ai_cam, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroy]");
        // Drops the exit action before the fragment goes away, so a later crash does not call back
        // into it.
        clearCrashHandler();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroyView]");
        super.onDestroyView();
        if (mCamera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onDestroyView] - call mCamera.stopCamera");
            mCamera.stopCamera();
        }
    }

    /**
     * Stops the preview when the screen leaves the foreground; onResume starts it again through
     * initCamera.
     */
    @Override
    public void onPause() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onPause]");
        super.onPause();
        if (mCamera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onPause] - call mCamera.stopCamera");
            mCamera.stopCamera();
        }
    }

    @Override
    public void onResume() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onResume]");
        super.onResume();
        // While an upload is still running, the camera stays stopped and the overlay stays open so
        // the result can still arrive; otherwise any leftover overlay is closed and the preview
        // restarts.
        if (!isCapturing()) {
            if (mOverlayPage != null) {
                mOverlayPage.close();
            }
            initCamera();
            new YMKAiCamEvent(YMKAiCamEvent.Operation.SHOW).send();
        }
        mRetryCount = 3;
    }

    /**
     * Looks up the views and wires the shot and back buttons; it must run after onCreateView has
     * set mRootView.
     */
    private void initUI() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[initUI]");
        mCamera = (CameraView) mRootView.findViewById(R.id.ai_cam_camera_view);
        mShotButton = mRootView.findViewById(R.id.ai_cam_shot_button);
        mShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the camera view and its controller exist.
                if (mCamera == null) return;
                if (mCamera.getController() == null) return;
                // Disables the button before takePicture, so a second tap cannot start another
                // capture while this one runs.
                beginCapture();
                new YMKAiCamEvent(YMKAiCamEvent.Operation.SNAP_POSTER).send();
                try {
                    mCamera.getController().takePicture(mPictureCallback);
                } catch (Throwable t) {
                    Log.debugWithThrowable(TAG, "", t);
                    if (mOverlayPage != null) {
                        mOverlayPage.close();
                    }
                    showErrorDialog(R.string.please_try_again);
                }
            }
        });
        mBackButton = mRootView.findViewById(R.id.cameraBackButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mShadowView = mRootView.findViewById(R.id.ai_cam_shadow_view);
        mTransferingText = mRootView.findViewById(R.id.ai_cam_transfering_text);
        mSnapHintText = mRootView.findViewById(R.id.ai_cam_snap_hint_text);
        mTopBarTitle = mRootView.findViewById(R.id.ai_cam_top_bar_title);

        mRootView.findViewById(R.id.ai_cam_preview_text).setVisibility(mPreviewMode ? View.VISIBLE:View.GONE);
    }

    /**
     * Run by the crash exit action so the camera is released when the app crashes.
     */
    private void stopCameraOnError() {
        if (mCamera != null) {
            Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onActivityCreated] - inside exception handler call mCamera.stopCamera");
            mCamera.stopCamera();
        }
    }

    /**
     * Undoes beginCapture: hides the dimming view, shows the snap hint again and re-enables the
     * shot button.
     */
    public final void resetCaptureUi() {
        mShadowView.setVisibility(View.GONE);
        showSnapHint();
        mBackButton.setVisibility(View.VISIBLE);
        mShotButton.setClickable(true);
        mShotButton.setAlpha(1.0f);
    }

    public final void beginCapture() {
        if (ConditionalGuards.activityCondition(getActivity()).isSatisfied()) {
            // The overlay panel created here is closed on every way out of a capture; its
            // observer's isReady calls goBack and returns false.
            mOverlayPage = (PanelView) mHost.createPanel(0L, 0);
            mOverlayPage.setInteractive(true);
            mOverlayPage.setViews(ViewGroupHelper.fromActivity(getActivity(), R.id.cameraBackButton));
            mOverlayPage.setObserver(new Readiness() {
                @Override
                public boolean isReady()  {
                    goBack();
                    return false;
                }
            });
        }
        // These UI changes run even when the activity check fails and no panel was created.
        mShadowView.setVisibility(View.VISIBLE);
        showTransferingText();
        mShotButton.setClickable(false);
        mShotButton.setAlpha(0.5f);
    }

    /**
     * A disposed or never-set subscription counts as idle, so goBack and onResume treat the screen
     * as a live preview.
     */
    public final boolean isCapturing() {
        return mSubscription != null && !mSubscription.isDisposed();
    }

    /**
     * Opposite of showTransferingText: hides the upload text and fades the hint in.
     */
    public final void showSnapHint() {
        mTransferingText.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        mSnapHintText.startAnimation(animation);
        mSnapHintText.setVisibility(View.VISIBLE);
    }

    public final void readIntentExtras() {
        if (ConditionalGuards.isActivityAlive(getActivity())) {
            Intent intent = getActivity().getIntent();
            mContentId = intent.getStringExtra(INTENT_EXTRA_CONTENT_ID);
            mRevision = intent.getStringExtra(INTENT_EXTRA_CONTENT_REVISION);
            mClassRevision = intent.getStringExtra(INTENT_EXTRA_CONTENT_CLASS_REVISION);
            mPreviewMode = intent.getBooleanExtra(INTENT_EXTRA_PREVIEW_MODE, false);
        }
    }

    /**
     * Starts the live preview and resets the capture UI; it is called from onResume, from goBack,
     * from dialog dismissals and after a reopen timeout.
     */
    public final void initCamera() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[initCamera]");
        if (ConditionalGuards.activityCondition(getActivity()).isSatisfied()) {
            // While consent is pending, nothing starts and resetCaptureUi is skipped as well.
            if (cameraState.shouldShowConsent())
                return;
            if (mCamera != null) {
                // This listener's onError does not touch mRetryCount: it stops the camera and
                // schedules reopenCamera on the main thread one second later, where the counted
                // retries begin.
                mCameraListener = new CameraView.CameraViewListener() {
                    @Override
                    public void onCameraOpened(CameraView camera) {
                    }

                    @Override
                    public void onCameraClosed(CameraView camera) {
                        mRetryCount = 3;
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.debugWithThrowable(TAG, "", error);
                        if (mCamera != null) {
                            mCamera.stopCamera();
                        }
                        PfCommon.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reopenCamera();
                            }
                        }, 1000L);
                    }
                };
                ((TextureViewCamera) mCamera).setCameraLiveViewEventsListener(mCameraListener);
                try {
                    // Starting only when the camera is not running keeps repeated calls from
                    // restarting a running preview.
                    if (!mCamera.isStarted()) {
                        CameraConfig config = CameraConfig.forActivity(getActivity());
                        mCamera.start(config);
                    }
                } catch (Throwable t) {
                    Log.debugWithThrowable(TAG, "", t);
                    // Failures while starting go to the same onError path as runtime camera
                    // errors.
                    if (mCameraListener != null) {
                        mCameraListener.onError(t);
                    }
                }
            }
            // Runs even when mCamera is null, so the buttons and hint return to their idle state.
            resetCaptureUi();
        }
    }

    /**
     * While a capture runs, back cancels the upload and returns to the live preview; otherwise it
     * leaves the screen.
     */
    public void goBack() {
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[onBack]");
        if (isCapturing()) {
            mSubscription.dispose();
            initCamera();
            if (mOverlayPage != null) {
                mOverlayPage.close();
            }
        } else {
            Activity activity = getActivity();
            if (ConditionalGuards.isActivityAlive(activity)) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // Checked in this order: a finish flag, then an explicit back class, then
                    // IntentLauncher's stored back target; the first that applies ends the method.
                    if (intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                        activity.finish();
                        return;
                    }
                    Class<? extends Activity> targetClass = (Class<? extends Activity>) intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                    if (targetClass != null) {
                        startActivity(new Intent(activity, targetClass));
                        activity.finish();
                        return;
                    }
                    if (IntentLauncher.finishAndStartBackTarget(activity)) {
                        return;
                    }
                }
                // With no back target in the intent, it goes to the launcher screen before
                // finishing.
                if (LauncherNavigator.shouldUseNavigator(activity)) {
                    startActivity(LauncherNavigator.buildIntent(activity));
                } else {
                    startActivity(new Intent(activity, LauncherActivity.class));
                }
                activity.finish();
            }
        }
    }

    public final void reopenCamera() {
        // Retries while mRetryCount stays positive, then shows the timeout dialog
        Log.debug("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera]");
        // Unlike initCamera, this skips the consent check and always calls start, even if the
        // camera reports it has started.
        if (ConditionalGuards.activityCondition(getActivity()).isSatisfied() && mCamera != null) {
            mCameraListener = new CameraView.CameraViewListener() {

                @Override
                public void onCameraOpened(CameraView camera) {
                }

                @Override
                public void onCameraClosed(CameraView camera) {
                    mRetryCount = 3;
                }

                @Override
                public void onError(Throwable error) {
                    Log.debugWithThrowable("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera] - onCameraError: ", error);
                    Log.debugWithThrowable(TAG, "", error);
                    if (mCamera != null) {
                        mCamera.stopCamera();
                    }

                    // Starting from 3, the first failure leaves 2 and retries, the second leaves 1
                    // and retries, and the third leaves 0 and shows the dialog, so three failed
                    // reopens lead to the timeout message.
                    mRetryCount--;

                    if (mRetryCount > 0) {
                        PfCommon.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reopenCamera();
                            }
                        }, 1000L);
                    } else if (ConditionalGuards.isActivityAlive(getActivity())) {
                        AlertDialog dialog = new AlertDialog.ThemedBuilder(getActivity())
                                .setNoTitleStyle()
                                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setMessage(R.string.camera_take_picture_time_out)
                                .create();
                        // Dismissal goes back to initCamera; until onResume or onCameraClosed
                        // resets the count, another failed reopen shows this dialog again at once,
                        // because the count is already at or below 0.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                initCamera();
                            }
                        });
                        dialog.show();

                    }
                }
            };
            ((TextureViewCamera) mCamera).setCameraLiveViewEventsListener(mCameraListener);
            try {
                CameraConfig config = CameraConfig.forActivity(getActivity());
                mCamera.start(config);
            } catch (Throwable throwable) {
                Log.debugWithThrowable("PIXEL_5_CAM_HANG_LOG_TAG", "[reopenCamera] - startCamera error: ", throwable);
                Log.debugWithThrowable(TAG, "", throwable);
                if (mCameraListener != null) {
                    mCameraListener.onError(throwable);
                }
            }
        }
    }

    /**
     * Decodes the JPEG twice: first only its bounds, then with a power-of-two sample size, and
     * finally scales the result so the shorter side is 256 px and the aspect ratio is kept.
     */
    public final Bitmap decodeScaledBitmap(byte[] jpegData) {
        final BitmapFactory.Options imageDimensionsOptions = new BitmapFactory.Options();
        imageDimensionsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, imageDimensionsOptions);

        final BitmapFactory.Options decodeOptions  = new BitmapFactory.Options();
        int w = imageDimensionsOptions.outWidth;
        int h = imageDimensionsOptions.outHeight;
        int factor = 1;
        // Doubles the factor while both halves stay at or above 256. For 4000x3000: 2000x1500
        // gives 2, 1000x750 gives 4, 500x375 gives 8, and then 250 breaks the loop, so the decode
        // is 500x375.
        while (true) {
            w /= 2;
            if (w < DECODED_BITMAP_DIMENSION) break;
            h /= 2;
            if (h < DECODED_BITMAP_DIMENSION) break;
            factor *= 2;
        }
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = factor;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, decodeOptions);

        int targetW, targetH;
        // The shorter side becomes 256 and the longer side is scaled with truncating integer math;
        // 4000x3000 gives 341x256.
        if (imageDimensionsOptions.outWidth > imageDimensionsOptions.outHeight) {
            targetH = DECODED_BITMAP_DIMENSION;
            targetW = DECODED_BITMAP_DIMENSION * imageDimensionsOptions.outWidth / imageDimensionsOptions.outHeight;
        } else {
            targetW = DECODED_BITMAP_DIMENSION;
            targetH = DECODED_BITMAP_DIMENSION * imageDimensionsOptions.outHeight / imageDimensionsOptions.outWidth;
        }
        return Bitmap.createScaledBitmap(decodedBitmap,  targetW, targetH, true);
    }

    public final void showErrorDialog(@StringRes int msgRes) {
        // Shows the message with an ok button; dismissing it restarts the camera.
        if (ConditionalGuards.isActivityAlive(getActivity())) {
            // Does nothing when the activity is not alive, so the camera is not restarted through
            // the dismissal in that case.
            AlertDialog dialog = new AlertDialog.ThemedBuilder(getActivity())
                    .setNoTitleStyle()
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setMessage(msgRes)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initCamera();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shown during an upload in place of the snap hint.
     */
    public final void showTransferingText() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bc_fade_in);
        mTransferingText.startAnimation(animation);
        mTransferingText.setVisibility(View.VISIBLE);
        mSnapHintText.setVisibility(View.GONE);
    }

    /**
     * Receives the capture result; only the JPEG callback does any work.
     */
    public MethodChannel mPictureCallback = new MethodChannel() {
        @Override
        public void onShutter() {

        }

        @Override
        public void onJpegPicture(byte[] data) {
            // Without a live activity, no upload starts and mSubscription keeps its previous
            // value.
            if (!ConditionalGuards.isActivityAlive(getActivity())) return;

            // Decoding and rotating run on the thread that delivers this callback, since the chain
            // has no subscribeOn; a 341x256 decode becomes 256x341 after the 90-degree turn.
            mSubscription = Single.fromCallable(() -> {
                Bitmap bitmap = decodeScaledBitmap(data);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            })
                    .map((bitmap) -> Pair.create(bitmap, Exporter.ExportOptions.DEFAULT))
                    .map(Exporter.getInstance().exportFunction)
                    .flatMap(file -> {
                        // The preview is stopped only once the exported file exists, just before
                        // the upload.
                        mCamera.stopCamera();
                        final NetworkFile.AttachmentInfo attachmentInfo = NetworkFile.createAttachmentInfo(file.getAbsolutePath(), null);
                        // A null attachment ends the chain with an IOException, which goes to
                        // onUploadError.
                        if (attachmentInfo == null) {
                            return Single.error(new IOException("Prepare file for uploading failed!"));
                        }
                        // The upload runs on the io scheduler, and doFinally deletes the exported
                        // file whether the upload succeeds, fails or is disposed.
                        return ApiRequests.transferFileTask(mContentId, mRevision, mClassRevision, attachmentInfo)
                                .submit(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                                .doFinally(() -> deleteFile(file));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        if (mOverlayPage != null) {
                            mOverlayPage.close();
                        }
                    })
                    .subscribe(this::openResult, this::onUploadError);

            // Registers the chain with the host, so the host can dispose it along with its other
            // work.
            mHost.addDisposable(mSubscription);
        }

        @Override
        public void onRawPicture(byte[] data) {
        }

        // Reports the deletion to Exporter only when delete returns true; exceptions are swallowed
        // so cleanup cannot turn a finished upload into an error.
        private void deleteFile(File file) {
            try {
                final String filePath = file.getAbsolutePath();
                if (file.delete()) {
                    Exporter.notifyDeleted(filePath);
                }
            } catch (Throwable ignore) {
            }
        }

        // A look guid takes priority; otherwise both skuType and skuGuid are needed, and if
        // neither case holds the error dialog is shown.
        private void openResult(LookSkuInfo data) {
            if (ConditionalGuards.activityCondition(getActivity()).isSatisfied()) {
                // Default the camera to front facing
                PreferenceHelper.setCameraSettingCameraFacingBack(false);

                // Rebuilds an intent for this same activity with the current extras, so backing
                // out of the result camera returns here with the same content.
                final Intent backTarget = new Intent(PfCommon.getContext(), getActivity().getClass());
                backTarget.putExtra(INTENT_EXTRA_PREVIEW_MODE, mPreviewMode);
                IntentLauncher.putStringIfPresent(backTarget,INTENT_EXTRA_CONTENT_ID, mContentId );
                IntentLauncher.putStringIfPresent(backTarget,INTENT_EXTRA_CONTENT_REVISION, mRevision );
                IntentLauncher.putStringIfPresent(backTarget,INTENT_EXTRA_CONTENT_CLASS_REVISION, mClassRevision );

                final Intent intent = new Intent();
                intent.putExtra(getString(R.string.BACK_TARGET_INTENT),backTarget);

                if (!TextUtils.isEmpty(data.lookGuid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS).send();

                    IntentLauncher.putStringIfPresent(intent,"Guid", data.lookGuid );
                    IntentLauncher.startCamera(getActivity(), intent);
                    getActivity().overridePendingTransition(0, 0); // Disable anim

                } else if (!TextUtils.isEmpty(data.skuType) && !TextUtils.isEmpty(data.skuGuid)) {
                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.AI_CAM);
                    new YMKAiCamEvent(YMKAiCamEvent.Operation.SCAN_SUCCESS).send();

                    IntentLauncher.putStringIfPresent(intent,"SkuType", data.skuType );
                    IntentLauncher.putStringIfPresent(intent,"SkuGuid", data.skuGuid );
                    IntentLauncher.putStringIfPresent(intent,"SkuItemGuid",data.skuItemGuid);
                    IntentLauncher.putStringIfPresent(intent,"PatternGuid",data.patternId);
                    SkuUnit.addSelectedSku(data.skuGuid);
                    IntentLauncher.startCamera(getActivity(), intent);
                    getActivity().overridePendingTransition(0, 0); // Disable anim

                } else {
                    showErrorDialog(R.string.please_try_again);
                }
            }
        }

        // Chooses the no-network message when the network is down, and the retry message
        // otherwise; both dismiss into initCamera.
        private void onUploadError(Throwable t) {
            Log.warnWithThrowable(TAG, "", t);
            showErrorDialog(YMKNetworkAPI.isNetworkAvailable() ?
                    R.string.please_try_again : R.string.network_not_available);
        }
    };
}
