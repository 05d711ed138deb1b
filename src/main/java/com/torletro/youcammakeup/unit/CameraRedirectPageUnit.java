/*
 * Picks which page to show after a camera capture and does the state work needed before showing
 * it. The public entry points (openCollagePage, redirectWithCapturedFrame, redirectToPage) each
 * store a shared dismiss listener, release the current session and snapshot the current image
 * state. Depending on the entry point, they then navigate at once, save the captured frame first,
 * or run face selection and apply the detected look. The Page enum maps each target to a dialog,
 * an activity launch or an asynchronous export, with a fallback path for when no face is found.
 * The RESULT path queries the look type off the main thread, exports the image, optionally saves a
 * new look template, and only then shows the share dialog. A busy session opened at the start
 * stays open across these steps and is closed by the last callback in the chain.
 */
package com.torletro.youcammakeup.unit;

import static com.pf.common.utility.ConditionalGuards.activityCondition;
import static com.pf.common.utility.ConditionalGuards.guardActionCallback;
import static com.pf.common.utility.ConditionalGuards.guardTask;
import static futures.FutureUtils.addCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.makeup.edit.EditSessionHolder;
import app.multilayer.ActivityHost;
import app.multilayer.BaseDialogFragment;
import app.multilayer.DatabaseHelper;
import app.state.BeautifierCommitHelper;
import face.data.FaceData;
import futures.TaskCallback;
import live.fragment.MakeupStateFactory;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import w.dialogs.AlertDialog;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.IbonWebViewActivity;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.IbonManager;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareMessageHolder;
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class CameraRedirectPageUnit {
    private static final String TAG = "CameraRedirectPageUnit";

    /**
     * Releases the session of whatever image id the status manager holds right now; every public
     * entry point calls this before saveCurrentImageState.
     */
    private static void resetCurrentState() {
        BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getImageId());
    }

    /**
     * Each constant supplies navigate. COLLAGE and IBON_SHARE_PAGE override navigateFallback to
     * repeat their normal action, so only DETAIL and RESULT fall back to the no-face warning
     * dialog.
     */
    public enum Page {
        COLLAGE {
            @Override
            public void navigate(Activity activity) {
                // Because fromIntent returns COLLAGE for event intents, this shows the save-look
                // dialog only when the intent is neither an event nor an ibon download case.
                showSaveLookIfResult(activity);
            }
            @Override
            public void navigateFallback(Activity activity) {
                showSaveLookIfResult(activity);
            }
        },
        DETAIL {
            @Override
            public void navigate(Activity activity) {
                showPickerDialog(activity);
            }
        },
        RESULT {
            @Override
            public void navigate(Activity activity) {
                // Starts an asynchronous chain; the busy session acquired inside is closed later
                // by SaveDialogCallback or the look-type error handler.
                exportLookAsync(activity);
            }
        },
        IBON_SHARE_PAGE {
            @Override
            public void navigate(Activity activity) {
                openIbonWebView(activity);

            }
            @Override
            public void navigateFallback(Activity activity) {
                openIbonWebView(activity);
            }
        };

        /**
         * Navigate to this page.
         */
        public abstract void navigate(Activity activity);

        /**
         * Fallback when the page can't be shown normally, e.g. when no face was detected.
         */
        public void navigateFallback(Activity activity) {
            // Builds an untitled, accessibility-mode alert; pressing OK moves accessibility focus
            // to the camera media buttons.
            AlertDialog dialog = new AlertDialog.ThemedBuilder(activity)
                    .setNoTitleStyle()
                    .setAccessibilityMode(true)
                    .setMessage(R.string.no_face_warning_picker)
                    .setPositiveButton(R.string.dialog_Ok, (di, which) -> focusMediaButtons(activity, di, which))
                    .create();
            // Use the same dismiss listener as opening other pages (detail, result, ibon share)
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }

        /**
         * Determine the target result {@code Page} by the intent.
         */
        public static Page fromIntent(Intent intent) {
            // The order of checks matters: an event intent yields COLLAGE even when ibon content
            // is downloaded, and RESULT is chosen only when neither check matches.
            if (EventUnit.isEventIntent(intent)) {
                return COLLAGE;
            } else if (IbonManager.isIbonDownloaded()) {
                return IBON_SHARE_PAGE;
            } else {
                return RESULT;
            }
        }

        /**
         * The dialog and button arguments are ignored. It does nothing when activityCondition
         * reports the activity as unusable or the media buttons view is absent.
         */
        private static void focusMediaButtons(Activity activity, DialogInterface dialog, int which) {
            if (!activityCondition(activity).isSatisfied()) return;
            View mediaButtons = activity.findViewById(R.id.cameraMediaButtons);
            if (mediaButtons != null) {
                mediaButtons.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }
    }

    /**
     * Shared by every page and dialog opened here. Each public entry point overwrites it, so pages
     * opened later get the listener from the latest call. It starts as a no-op, so it is never
     * null.
     */
    private static DialogInterface.OnDismissListener dismissListener = dialog -> {};

    /**
     * Dumps the current image buffer at scale 1.0 to a file under the global session path and
     * applies it as the tab state. It returns without any change when the view engine has no
     * buffer for the image id.
     */
    public static void saveCurrentImageState() {
        long imageId = BeautifierCommitHelper.statusManager.getImageId();

        final ViewEngine viewEngine = ViewEngine.getInstance();
        final ImageBufferWrapper data = viewEngine.getImageBuffer(imageId, 1.0, null);
        if (data == null)
            return;

        List<FaceData> faceDataList = new ArrayList<>();
        // -2 marks the face index as unknown; showPageIfNotCached treats a stored -2 as a reason
        // to run face selection.
        int faceIndex = -2;
        Globals globals = Globals.getInstance();
        // Faces in Globals are reused only if they were detected on this same image id. For
        // example, if Globals holds faces for another image, the list stays empty and the index
        // stays -2.
        if (globals.faceImageId == imageId) {
            faceDataList.addAll(globals.faces);
            faceIndex = globals.faceIndex;
        }
        final String sessionPath = StatusManager.getGlobalSessionPath();
        // The returned path becomes the state's file path, so the saved state points at this dump.
        final String imagePath = ImageBufferHelper.dumpImageDataToFile(data, sessionPath);
        final ImageStateInfo info = ImageStateInfo.builder()
                .setImageId(imageId)
                .setWidth(data.getWidth())
                .setHeight(data.getHeight())
                .setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(faceDataList)
                .setFaces(faceDataList)
                .setFaceMetadata(null)
                .setLiveAlignData(null)
                .setFaceIndex(faceIndex)
                .setFilePath(imagePath)
                .setEditStateHolder(new EditSessionHolder())
                .setLabel("")
                .build();
        StatusManager.getSharedInstance().applyTabState(info, data,
                null);

    }

    /**
     * Does nothing unless editing is locked, in which case no busy session starts either. It
     * reuses the already detected faces for a lite detection pass, and LookSelectCallback later
     * closes the busy session and navigates. The activity must implement ActivityHost, or the cast
     * throws ClassCastException.
     */
    private static void runFaceSelection(Page page, Activity activity) {
        StatusManager statusManager = StatusManager.getSharedInstance();

        if (StatusManager.getSharedInstance().isEditLocked()) {
            List<FaceData> faceDataList =
                    StatusManager.getSharedInstance().getDetectedFaces();
            ActivityHost activityHost = (ActivityHost) activity;
            BusySession busySession = activityHost.startBusySession();
            statusManager.applyFaceDetectionLite(new LookSelectCallback(activity, page, busySession), faceDataList);
        }
    }

    /**
     * Face selection runs when the current image's session is not ready, or its stored state still
     * has face index -2. It is skipped when isImageUncached is true. If neither condition holds,
     * this method itself opens no page.
     */
    private static void showPageIfNotCached(Page page, Activity activity) {
        StatusManager statusManager = StatusManager.getSharedInstance();
        final long imageId = statusManager.getImageId();
        final ImageStateInfo info = statusManager.getImageStateOrNull(imageId);
        if (!BeautifierCommitHelper.statusManager.getSession(imageId).isReady() || (info != null && info.faceIndex == -2)) {
            if (!isImageUncached()) {
                runFaceSelection(page, activity);
            }
        }
    }

    /**
     * True only when editing is locked and the view engine holds no buffer for the current image
     * id.
     */
    private static boolean isImageUncached() {
        return StatusManager.getSharedInstance().isEditLocked() &&
                null == ViewEngine.getInstance().getImageBuffer(StatusManager.getSharedInstance().getImageId());
    }

    /**
     * Short-circuit order keeps makeupState from being queried unless DetailDialog has an active
     * state. For example, stroke opacity 40 with base intensity 50 gives true, which makes
     * showSharePage save a new look template first.
     */
    private static boolean needsFaceAdjust() {
        AbstractMakeupState makeupState = BeautifierCommitHelper.getLastMakeupState();
        return DetailDialog.hasActiveMakeupState() && (makeupState.isEnabled() ||
                makeupState.getStrokeOpacity() != makeupState.getBaseIntensity());
    }

    /**
     * Both needsFaceAdjust and the look guid are read on the calling thread before the
     * asynchronous work, so later state changes do not affect this export. The activity must
     * implement ActivityHost.
     */
    private static void exportLookAsync(Activity activity) {
        ActivityHost activityHost = (ActivityHost) activity;
        BusySession busySession = activityHost.acquire(0L, 0);
        boolean needsFaceAdjust = needsFaceAdjust();
        String lookName = BeautifierCommitHelper.getLastMakeupState().getLookGuid();
        // The look type is queried on the database IO scheduler; success and error are both
        // delivered on the Android main thread.
        Single.fromCallable(() -> getLookType(lookName))
                .subscribeOn(DatabaseHelper.ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> showSharePage(lookName, activity, busySession, needsFaceAdjust, type),
                    e -> onLookTypeError(activity, busySession, e));
    }

    private static PanelDataCenter.LookType getLookType(String lookName) {
        return PanelDataCenter.getLookType(lookName);
    }

    /**
     * Logs the error, then closes the busy session on the UI thread only if the activity condition
     * still holds; otherwise the close is skipped.
     */
    private static void onLookTypeError(Activity activity, BusySession busySession, Throwable e) {
        Log.warnWithThrowable(TAG, "getLookType failed! ", e);
        guardTask(activityCondition(activity), () -> {
            closeOnUiThread(activity, busySession);
        });
    }

    private static void closeOnUiThread(Activity activity, BusySession busySession) {
        activity.runOnUiThread(busySession::close);
    }

    /**
     * Configures the share dialog, starts exporting the image, and arranges for SaveDialogCallback
     * to show the dialog once the export, and the template save if one is needed, has finished.
     */
    private static void showSharePage(String lookName, Activity activity, BusySession busySession, boolean needsFaceAdjust, PanelDataCenter.LookType lookType) {
        Bundle bundle = new Bundle();

        SharePageDialog shareDlg = new SharePageDialog();

        // The delay-ad flag is computed for the current image id and reaches the dialog only
        // through the bundle key IS_DELAY_LOAD_AD.
        boolean isDelayLoadAd = PhotoQuality.isDelayLoadAd(
                StatusManager.getSharedInstance().getImageId());
        bundle.putString("BUNDLE_KEY_MESSAGE", ShareMessageHolder.shareMessage);
        bundle.putBoolean("IS_DELAY_LOAD_AD", isDelayLoadAd);

        shareDlg.setDismissListener(dismissListener);
        shareDlg.setArguments(bundle);
        shareDlg.setSharingEnabled(true);
        shareDlg.setLookId(lookName);
        shareDlg.setHairCamMode(CameraCtrl.isHairCamMode(activity.getIntent()));

        Exporter.ExportOptions exportOptions = ViewEngine.getInstance().getExportOptions(BeautifierCommitHelper.statusManager.getImageId());
        ListenableFuture exportFuture;

        // In hair cam mode, the session's source-state buffer is exported at rotation 0; otherwise
        // the export works from the current image id. In both cases, ExportCallback is guarded, so
        // the share path is set only while the activity is usable.
        if (CameraCtrl.isHairCamMode(activity.getIntent())) {
            // The hair cam
            exportFuture = addCallback(Exporter.getInstance().exportImage(
                    UIImageOrientation.ImageRotate0,
                    BeautifierCommitHelper.statusManager.getCurrentSession().getSourceState().getImageBuffer(),
                    false,
                    exportOptions),
                guardActionCallback(activityCondition(activity), new ExportCallback(shareDlg)));
        } else {
            exportFuture = addCallback(Exporter.exportFromImage(
                BeautifierCommitHelper.statusManager.getImageId(),
                null,
                exportOptions),
                guardActionCallback(activityCondition(activity), new ExportCallback(shareDlg)));
        }

        // This guarded callback shows the dialog and closes the busy session. It is attached
        // either to the export directly or, via ShareDialogCallback, after the template save.
        FutureCallback<Exporter.ExportResult> saveDialogCallback = guardActionCallback(activityCondition(activity),
                new SaveDialogCallback(activity, shareDlg, busySession));
        // Wait for the id of the newly saved look first.
        if (needsFaceAdjust) {
            // A failed save still shows the share page, without the look id.
            addCallback(saveLookTemplate(), new ShareDialogCallback(shareDlg, exportFuture, saveDialogCallback));
        } else {
            // Without a template save, the dialog keeps lookName as its look id and is shown as
            // soon as the export completes.
            addCallback(exportFuture, saveDialogCallback);
        }
    }

    /**
     * Skips face selection and any busy session; COLLAGE navigation runs synchronously right after
     * the state snapshot.
     */
    public static void openCollagePage(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        CameraRedirectPageUnit.dismissListener = dismissListener;
        resetCurrentState();
        saveCurrentImageState();
        Page.COLLAGE.navigate(activity);
    }

    /**
     * Wraps the frame captured by LiveMakeupCtrl into a CAMERA image state that keeps the current
     * session's id, face index, file path and label, then saves it on the given executor. On
     * success the page navigates; on failure its fallback runs. The busy session is closed, and
     * the frame released unless keepCapturedFrame is set, in onComplete.
     */
    public static void redirectWithCapturedFrame(Page page, Activity activity, Executor executor, boolean keepCapturedFrame,
            DialogInterface.OnDismissListener dismissListener) {
        BusySession busySession = ((ActivityHost) activity).startBusySession();
        CameraRedirectPageUnit.dismissListener = dismissListener;
        resetCurrentState();
        saveCurrentImageState();
        // The saved frame carries a freshly created makeup state, not the current session's edit
        // state.
        EditSessionHolder editSessionHolder = new EditSessionHolder();
        editSessionHolder.setEffectSetting(MakeupStateFactory.createMakeupState());
        ImageStateInfo currentInfo = BeautifierCommitHelper.statusManager.getCurrentSession().getImageStateInfo();
        ImageBufferWrapper frameBuffer = new ImageBufferWrapper();
        // Width and height come from the attached frame, not from the current session's state.
        frameBuffer.attach(LiveMakeupCtrl.getCapturedFrame());
        ImageStateInfo info = ImageStateInfo.builder()
                .setImageId(currentInfo.imageId)
                .setWidth(frameBuffer.getWidth())
                .setHeight(frameBuffer.getHeight())
                .setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(Collections.emptyList())
                .setFaces(Collections.emptyList())
                .setFaceMetadata(null)
                .setLiveAlignData(null)
                .setFaceIndex(currentInfo.faceIndex)
                .setFilePath(currentInfo.getFilePath())
                .setEditStateHolder(editSessionHolder)
                .setLabel(currentInfo.getLabel())
                .setType(ImageStateInfo.Type.CAMERA)
                .build();
        addCallback(StatusManager.getSharedInstance().saveImageStateWithList(info, frameBuffer, executor, Collections.emptyList()),
                new TaskCallback<ImageStateInfo>() {
                    @Override
                    public void onSuccess(@NonNull ImageStateInfo result) {
                        page.navigate(activity);
                    }

                    @Override
                    public void onComplete() {
                        // Passing keepCapturedFrame true leaves the captured frame alive for the
                        // caller to reuse.
                        if (!keepCapturedFrame) {
                            LiveMakeupCtrl.releaseCapturedFrame();
                        }
                        busySession.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        page.navigateFallback(activity);
                    }
                });
    }

    /**
     * Opens no page directly. A page appears only if showPageIfNotCached starts face selection,
     * and LookSelectCallback then navigates or falls back.
     */
    public static void redirectToPage(Page page, Activity activity, DialogInterface.OnDismissListener dismissListener) {
        CameraRedirectPageUnit.dismissListener = dismissListener;
        resetCurrentState();
        saveCurrentImageState();
        showPageIfNotCached(page, activity);
    }

    /**
     * Detection is by the fragment tag SharePageDialog, the same tag SaveDialogCallback uses when
     * showing it. A null activity gives false.
     */
    public static boolean isSharePageShowing(FragmentActivity activity) {
        Fragment dialog = activity != null ? activity.getSupportFragmentManager().findFragmentByTag("SharePageDialog") : null;
        return dialog != null;
    }

    /**
     * The event image is loaded with true on every call; the save-look dialog appears only when
     * the intent maps to RESULT.
     */
    public static void showSaveLookIfResult(Activity activity) {
        EventUnit.loadEventImage(true);
        if (Page.fromIntent(activity.getIntent()) == Page.RESULT) {
            showSaveLookDialog(activity, true);
        }
    }

    /**
     * COLLAGE_DONE_TARGET carries the CameraActivity class name. The arguments are set before
     * initData is called, and the dialog goes through showDialogFragment, so it may silently not
     * appear.
     */
    private static void showSaveLookDialog(Activity activity, boolean show_save_button) {
        SaveMyLookCollageShareDialog dialog = new SaveMyLookCollageShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        bundle.putBoolean("SHOW_SAVE_BUTTON", show_save_button);
        dialog.setLookType(PanelDataCenter.LookType.USERMADE);
        dialog.setArguments(bundle);
        dialog.initData();
        dialog.setDismissListener(dismissListener);
        showDialogFragment(activity, dialog, "SaveMyLookCollageShareDialog");
    }

    /**
     * The dismiss listener is passed through a static setter on the activity class rather than
     * through the intent. The redirect URL comes from IbonManager at launch time.
     */
    private static void openIbonWebView(Activity activity) {
        EventUnit.loadEventImage(true);
        IbonWebViewActivity.setDismissListener(dismissListener);
        Log.debug(TAG, "start IbonWebViewActivity.");
        activity.startActivity(new Intent(activity, IbonWebViewActivity.class)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", IbonManager.getIbonDownloadUrl()));
    }

    /**
     * The picker is built on the last makeup state, with camera mode and camera flow enabled, and
     * uses the shared dismiss listener.
     */
    private static void showPickerDialog(Activity activity) {
        new DetailDialog.Builder(activity, BeautifierCommitHelper.getLastMakeupState())
                .setOnDismissListener(dismissListener)
                .setCameraEnabled(true)
                .setCameraFlow(true)
                .create()
                .show();
    }

    /**
     * Returns without showing anything when the activity is unusable, is not a FragmentActivity,
     * or has a missing or destroyed fragment manager. It also shows nothing once state is saved,
     * because committing after onSaveInstanceState throws IllegalStateException. An older fragment
     * with the same tag is removed in the same transaction that show commits, so the removal takes
     * effect only when the dialog is shown.
     */
    private static void showDialogFragment(Activity activity, BaseDialogFragment dialog, String tag) {
        if (!activityCondition(activity).isSatisfied()) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment older = fragmentManager.findFragmentByTag(tag);

            if (older != null) {
                fragmentTransaction.remove(older);
            }
            if (!fragmentManager.isStateSaved()) {
                fragmentTransaction.addToBackStack(null);
                dialog.show(fragmentTransaction, tag);
            }
        }
    }

    private static ListenableFuture<String> saveLookTemplate() {
        // The future is set only after the thumbnail is saved; any failure is logged and fails
        // the future.
        final SettableFuture<String> future = SettableFuture.create();

        // Asynchonously get the current image
        addCallback(Stylist.getInstance().getLookThumbnail(), new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(@NonNull Bitmap image) {
                // Get template id
                String templateId = TemplateUtils.newGuid();
                // The same new GUID is used as both template id and thumbnail name, and the future
                // later resolves to it.
                final MakeupState currentState = BeautifierCommitHelper.getLastMakeupState();
                // Asynchonously generate the thumbnail
                ListenableFuture<String> saveFuture = PanelDataCenter.saveThumbnailWithOrientation(
                        templateId, templateId, image, PanelDataCenter.SupportMode.EDIT, currentState.getCurrentChannelState(), true);
                // On success the thumbnail path goes to the custom slot, but the outer future
                // completes with the template id, not the path. For example, a GUID g saved to
                // path p yields g.
                addCallback(saveFuture, new TaskCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull String thumbnailPath) {
                        ShareLookHelper.saveToCustomSlot(thumbnailPath);
                        future.set(templateId);
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        Log.errorWithThrowable(TAG, "saveLook", t);
                        future.setException(t);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Log.errorWithThrowable(TAG, "getLookThumbnail", t);
                future.setException(t);
            }
        });

        return future;
    }

    /**
     * Receives the faces detected on the current image.
     */
    private static class LookSelectCallback implements VenusHelper.FaceSelectionCallback {
        protected final Activity activity;
        private final Page page;
        private final BusySession busySession;

        public LookSelectCallback(Activity activity, Page page, BusySession busySession) {
            this.activity = activity;
            this.page = page;
            this.busySession = busySession;
        }

        @Override
        public void onListLoaded(final List<FaceData> faceDataList) {
            // The busy session is closed before the fallback runs, so the warning dialog or page
            // opens with no busy session pending.
            if (faceDataList.isEmpty()) {
                // No face detected: show the fallback
                close();
                page.navigateFallback(activity);
                return;
            }

            // Brow pairs are refreshed from the session before the face effects are cleared. The
            // face is then picked by FaceDataUnit's current index, and get throws
            // IndexOutOfBoundsException if that index is not below the list size.
            FaceDataUnit.BrowPairCache.refreshFromSession();
            // Clear previous face effects
            Stylist.getInstance().clearEffects();
            // Get the face data
            FaceData faceData = faceDataList.get(FaceDataUnit.getCurrentFaceIndex());
            // Tell BeautifierEditCenter which face to enable effects.
            BeautifierEditCenter.getInstance().setShouldCopy(false);
            BeautifierEditCenter.getInstance().setFaceData(
                    faceData.getOriginalRoughFaceRect(),
                    faceData.getAlignmentData(),
                    faceData.getLeftEyebrowPoints(),
                    faceData.getRightEyebrowPoints(),
                    faceData.getAttributes());

            // The look is prepared for the selected face; the guarded callback runs only while the
            // activity condition holds, and navigation happens in its onComplete.
            addCallback(prepareLook(activity),
                    guardActionCallback(activityCondition(activity), new ApplyLookCallback(this)));
        }

        @Override
        public void onCancel() {
            close();
        }

        private void close() {
            busySession.close();
        }

        /**
         * Both onSuccess and onFailure are empty, so the outcome of prepareLook does not change
         * what happens next: onComplete always closes the busy session and navigates.
         */
        private class ApplyLookCallback extends TaskCallback<Void> {
            private final LookSelectCallback outer;

            public ApplyLookCallback(LookSelectCallback outer) {
                this.outer = outer;
            }

            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onComplete() {
                // The busy session is closed before navigation, so the target page opens without
                // it.
                outer.close();
                outer.page.navigate(activity);
            }
        }
    }

    /**
     * Installs a fresh makeup state as the data edit center, prepares the engine, and builds a
     * request with face selection and effect rendering. Once applyDetectedLook emits on the main
     * thread, applyFinalLook submits that request. The returned future is completed only by
     * ApplyLiveEffectCallback or by an error from applyDetectedLook. The subscription is
     * registered with the host so it can be disposed with the activity.
     */
    private static ListenableFuture<Void> prepareLook(Activity activity) {
        final SettableFuture<Void> future = SettableFuture.create();

        MakeupState makeupState = MakeupStateFactory.createMakeupState();
        StatusManager.getSharedInstance().setDataEditCenter(makeupState);
        Stylist stylist = Stylist.getInstance();

        stylist.prepareEngine();

        BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder()
                .withFaceSelection()
                .withRenderEffect()
                .build();
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(makeupState, taskInfo).build();

        ActivityHost activityHost = (ActivityHost) activity;
        activityHost.addDisposable(LookApplyHelper.applyDetectedLook(makeupState, activityCondition(activity), true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> applyFinalLook(request, activity, future, b),
                        e -> future.setException(e)));
        return future;
    }

    /**
     * Submits the prepared request to Stylist; the guarded ApplyLiveEffectCallback decides how the
     * shared future completes.
     */
    private static void applyFinalLook(Stylist.StylistRequest request, Activity activity, SettableFuture future, Boolean b) {
        FutureCallback<BeautifierTaskInfo> callback = guardActionCallback(activityCondition(activity), new ApplyLiveEffectCallback(activity, future));
        addCallback(Stylist.getInstance().submit(request), callback);
    }

    /**
     * After the effect is applied, clears engine caches in the background and then saves global
     * history only when the task applied a live effect in live mode. Every failure along the way
     * fails the shared future.
     */
    private static class ApplyLiveEffectCallback extends TaskCallback<BeautifierTaskInfo> {
        private final Activity activity;
        private final SettableFuture future;

        public ApplyLiveEffectCallback(Activity activity, SettableFuture future) {
            this.activity = activity;
            this.future = future;
        }

        @Override
        public void onSuccess(final BeautifierTaskInfo taskInfo) {
            addCallback(clearEngineCache(), guardActionCallback(activityCondition(activity), new TaskCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Only save history when live effect is applied
                    if (!(taskInfo.hasLiveEffect() && taskInfo.isLiveMode())) {
                        future.set(null);
                        return;
                    }

                    addCallback(saveGlobalHistory(), guardActionCallback(activityCondition(activity), new TaskCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            future.set(null);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.wtfWithThrowable(TAG, "applyLiveEffect::saveGlobalHistory", t);
                            future.setException(t);
                        }
                    }));
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorWithThrowable(TAG, "applyLiveEffect::clearEngineCache", t);
                    future.setException(t);
                }

                // This future shadows the outer field of the same name. It fails at once with
                // IllegalStateException when no state exists for the current image; otherwise it
                // follows saveImageStateAsync.
                private ListenableFuture<Void> saveGlobalHistory() {
                    final SettableFuture future = SettableFuture.create();

                    final long imageId = StatusManager.getSharedInstance().getImageId();
                    final ImageBufferWrapper imageBuffer = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
                    final ImageStateInfo info = buildGlobalState();
                    if (info == null) {
                        future.setException(new IllegalStateException("global state info is null"));
                        return future;
                    }

                    addCallback(StatusManager.getSharedInstance().saveImageStateAsync(info, imageBuffer),
                            new TaskCallback<ImageStateInfo>() {
                                @Override
                                public void onSuccess(ImageStateInfo info) {
                                    future.set(null);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    // The base class failure handling runs first, then the failure
                                    // propagates to this method's future.
                                    super.onFailure(t);
                                    future.setException(t);
                                }
                            });

                    return future;
                }

                // Copies size, orientation, face metadata, align data, face index, path and label
                // from the stored state of the current image, and attaches the GLOBAL session face
                // lists and a new edit session holding the current data edit center. It returns
                // null when no stored state exists.
                @Nullable
                private ImageStateInfo buildGlobalState() {
                    final long imageId = StatusManager.getSharedInstance().getImageId();
                    final ImageStateInfo imageState = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
                    if (imageState == null) {
                        return null;
                    }

                    final FaceDataUnit.SessionType globalSession = FaceDataUnit.SessionType.GLOBAL;
                    final List<FaceData> faceDataList = FaceDataUnit.getUiFaceListOf(globalSession);
                    final List<FaceData> venusFaceDataList = FaceDataUnit.getEngineFaceListOf(globalSession);
                    final int faceIndex = FaceDataUnit.getCurrentFaceIndex();
                    // All three bounds are checked before touching either list. For example, index
                    // 1 with two UI faces but one engine face skips both frame updates, and a
                    // negative index such as -2 also skips them.
                    if (0 <= faceIndex && faceDataList.size() > faceIndex && venusFaceDataList.size() > faceIndex) {
                        FaceDataUnit.applyUiFrameToFace(faceDataList.get(faceIndex));
                        FaceDataUnit.applyUiFrameToFace(venusFaceDataList.get(faceIndex));
                    }

                    EditSessionHolder editSessionHolder = Stylist.getInstance().createEditSession();
                    editSessionHolder.setEffectSetting(StatusManager.getSharedInstance().getDataEditCenter());
                    return ImageStateInfo.builder()
                            .setImageId(imageId)
                            .setWidth(imageState.width)
                            .setHeight(imageState.height)
                            .setOrientation(imageState.orientation)
                            .setFaces(faceDataList)
                            .setFaces(venusFaceDataList)
                            .setFaceMetadata(imageState.getFaceMetadata())
                            .setLiveAlignData(imageState.getLiveAlignData())
                            .setFaceIndex(imageState.faceIndex)
                            .setFilePath(imageState.getFilePath())
                            .setEditStateHolder(editSessionHolder)
                            .setLabel(imageState.getLabel())
                            .setType(ImageStateInfo.Type.CAMERA)
                            .build();
                }
            }));
        }

        /**
         * Runs the three Stylist cache calls in order on AsyncTask's default executor. The future
         * resolves to null when the runnable finishes, or fails if one of the calls throws.
         */
        private ListenableFuture<Void> clearEngineCache() {
            ListenableFutureTask<Void> future =
                    ListenableFutureTask.create(new Runnable() {
                        @Override
                        public void run() {
                            Stylist.releaseCache();
                            Stylist.clearCache();
                            Stylist.resetSession();
                        }
                    }, null);
            AsyncTask.execute(future);
            return future;
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed Stylist submit fails the shared future, so ApplyLookCallback still reaches
            // onComplete and navigates.
            Log.wtfWithThrowable(TAG, "applyLiveEffect::applyLook", t);
            future.setException(t);
        }
    }

    /**
     * Records the exported file path both globally and on the share dialog. Failures are not
     * handled here, so on failure the dialog has no share path.
     */
    private static class ExportCallback extends TaskCallback<Exporter.ExportResult> {
        private final SharePageDialog shareDlg;

        public ExportCallback(SharePageDialog shareDlg) {
            this.shareDlg = shareDlg;
        }

        @Override
        public void onSuccess(Exporter.ExportResult result) {
            // Save the last saved path
            Globals.getInstance().setLastSavedPath(result.getPath());
            shareDlg.setSharePath(result.getPath());
        }
    }

    /**
     * Both outcomes forward the export future to the save-dialog callback, so the dialog waits for
     * the template save and the export alike. On failure, the look id stays the lookName set
     * earlier.
     */
    private static class ShareDialogCallback extends TaskCallback<String> {
        private final SharePageDialog shareDlg;
        private final ListenableFuture exportFuture;
        private final FutureCallback saveDialogCallback;

        public ShareDialogCallback(SharePageDialog shareDlg, ListenableFuture exportFuture, FutureCallback saveDialogCallback) {
            this.shareDlg = shareDlg;
            this.exportFuture = exportFuture;
            this.saveDialogCallback = saveDialogCallback;
        }

        @Override
        public void onSuccess(String result) {
            // The dialog's look id is replaced with the new template id before the export
            // result is delivered.
            shareDlg.setLookId(result);
            addCallback(exportFuture, saveDialogCallback);
        }

        @Override
        public void onFailure(Throwable t) {
            addCallback(exportFuture, saveDialogCallback);
        }
    }

    /**
     * Shows the share dialog after a successful export and closes the busy session when the export
     * completes.
     */
    private static class SaveDialogCallback extends TaskCallback<Exporter.ExportResult> {
        private final Activity activity;
        private final SharePageDialog shareDlg;
        private final BusySession busySession;

        public SaveDialogCallback(Activity activity, SharePageDialog shareDlg, BusySession busySession) {
            this.activity = activity;
            this.shareDlg = shareDlg;
            this.busySession = busySession;
        }

        /**
         * The base completion handling runs before the busy session is closed.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            busySession.close();
        }

        @Override
        public void onSuccess(Exporter.ExportResult result) {
            // Show the share page
            ActivityHost activityHost = (ActivityHost) activity;
            // A panel is acquired from the host and cast to PanelView, so the host must return
            // one. It is shown under the tag SharePageDialog, which isSharePageShowing checks for.
            PanelView panel = (PanelView) activityHost.acquire(0L, 0);
            panel.setLayoutResource(R.layout.image_saved_dialog);
            shareDlg.setPanelView(panel);
            showDialogFragment(activity, shareDlg, "SharePageDialog");
        }
    }
}
