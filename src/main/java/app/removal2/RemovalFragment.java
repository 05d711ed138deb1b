/*
 * Runs an object-removal editing panel: brush, erase, remove, compare, undo and redo controls
 * drive a shared ContentAwareFill engine that is attached to the parent page's pan-zoom viewer.
 * Strokes painted in add or delete brush mode build a stroke path. Tapping remove starts the fill,
 * after a model download if the model file is absent. An apply request then runs an Rx chain that
 * saves the filled buffer, detects faces again, reapplies the current makeup look and records a
 * new global image state. A legacy flag in StatusManager gates remove, undo and redo, and it is
 * cleared once a fill starts. The lifecycle order matters: onCreateView inflates the panel and
 * starts editing, onActivityCreated builds controls and listeners, and onDestroyView stops the
 * fill, unbinds listeners and nulls the shared references.
 */
package app.removal2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import compare.CompareFragment;
import futures.FutureConverter;
import app.imageutil.DialogManager;
import app.launcher3.ImageIdValidator;
import app.makeup.edit.EditSessionHolder;
import event.PanelEvent;
import premium.PremiumStatus;
import app.removal.RemovalPanel;
import app.state.BeautifierCommitHelper;
import face.data.FaceData;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import makeup.ReshapeIntensityUnit;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.google.common.base.Stopwatch;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RemovalFragment extends BaseEffectFragment {

    private static final String TAG = "Removal";
    /**
     * Tip key handed to bindTipClick so the free-trial tip of this panel can be told apart.
     */
    private static final String FEED_BASE = "photoedit_removal_free_try_message";

    public View brushBtn;
    public View eraseBtn;

    public View removeBtn;

    /**
     * Every instance method reaches the engine through this field, while the static undo and redo
     * handlers use getInstance directly; resetState sets it to null, so no instance method may
     * touch it after onDestroyView.
     */
    public ContentAwareFill contentAwareFill = ContentAwareFill.getInstance();

    public Fragment compareFragment;

    public ImageViewer panZoomViewer;

    /**
     * Created in setupPanel, registered with StatusManager in bindViewListeners and removed again
     * in clearListeners, so those three must run in that order.
     */
    public RemovalStateListener removalListener;

    /**
     * Mirrors the engine's brush mode so setBrushMode can skip switching to the mode already
     * active; it starts in add mode, matching the brush button that setupPanel marks selected.
     */
    public ContentAwareFill.brushMode brushMode = ContentAwareFill.brushMode.ADD_BRUSH_STATE;

    public View undoBtn;
    public View redoBtn;

    public final boolean isSupport = true;

    /**
     * Static method references need no fragment instance, so these listeners keep working on the
     * engine singleton even after this fragment's fields are nulled.
     */
    public View.OnClickListener undoListener = RemovalFragment::onUndoClick;
    public View.OnClickListener redoListener = RemovalFragment::onRedoClick;

    /**
     * Inverts the face-visibility signal: the removal controls are shown when it reports false and
     * hidden when it reports true.
     */
    public class RemovalStateListener implements StatusManager.FaceVisibleListener {

        @Override
        public void onFaceVisible(boolean visible) {
            updateVisibility(!visible);
        }

        private void updateVisibility(boolean show) {
            // Nothing is changed until all four controls are bound, so an early callback before
            // setupPanel leaves the views alone.
            if (brushBtn == null || eraseBtn == null || removeBtn == null || compareButton == null) {
                return;
            }

            final int visibility = show ? View.VISIBLE : View.GONE;

            if (compareButton != null) {
                compareButton.setVisibility(visibility);
                // While compare is held, clickability is left as it is so the held compare button
                // is not disturbed; exitCompare restores it.
                if (!pressed) {
                    compareButton.setClickable(show);
                }
            }

            // Clears the pressed look whenever the controls are hidden or compare is held, so a
            // button does not stay drawn as pressed while unusable.
            if (!show || pressed) {
                resetPressedView(brushBtn);
                resetPressedView(eraseBtn);
                resetPressedView(removeBtn);
            }

            // Clickable only when shown and compare is not held; for example show=true with
            // pressed=true gives false for all three buttons.
            brushBtn.setClickable(show && !pressed);
            eraseBtn.setClickable(show && !pressed);
            removeBtn.setClickable(show && !pressed);
        }
    }

    public final void resetPressedView(View view) {
        if (view.isPressed()) {
            view.setPressed(false);
        }
    }

    // Clear the parent callback
    private void clearParentCallback() {
        // Passes null to showIapDialog only when the parent is a RemovalPanel that is still added,
        // so a detached parent is never touched.
        Fragment parent = getParentFragment();
        if (parent instanceof RemovalPanel) {
            RemovalPanel panel = (RemovalPanel) parent;
            if (ConditionalGuards.isFragmentAdded(panel)) {
                panel.showIapDialog(null);
            }
        }
    }

    private void onEraseClick(View v) {
        setBrushMode(false);
    }

    public final void onBrushAddClick(View v) {
        setBrushMode(true);
    }

    private void onRemoveClick(View v) {
        showModelDownloadOrApply();
    }

    /**
     * Acts only when the legacy flag is set and a stroke path exists. With the model file present
     * the removal runs at once; otherwise the download dialog's result listener runs it only when
     * the download reports done.
     */
    public final void showModelDownloadOrApply() {
        if (StatusManager.getSharedInstance().isLegacyEnabled() && contentAwareFill.hasStrokePath()) {
            Runnable downloadOnSuccess = () -> {
                applyRemoval();
            };
            if (contentAwareFill.hasModelFile()) {
                downloadOnSuccess.run();
            } else {
                ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.AiRemoval, R.string.removal_model_download_description);
                dialog.setResultListener(isDone -> runIfConfirmed(downloadOnSuccess, isDone));
                DialogManager.showFragment(getParentFragmentManager(), dialog, ModelDownloadDialog.class.getName());
            }
        }
    }

    public final void applyRemoval() {
        // Clearing the flag before the fill starts turns further remove, undo and redo taps into
        // no-ops until updateApplyButton sets the flag again.
        StatusManager.getSharedInstance().setLegacyEnabled(false);
        // Local copy so the field, nulled by resetState, is read and checked only once.
        ContentAwareFill contentAwareFill = this.contentAwareFill;
        if (contentAwareFill != null) {
            contentAwareFill.startContentAwareFill();
        }
    }

    public static void runIfConfirmed(Runnable runnable, boolean isDone) {
        if (isDone) {
            runnable.run();
        }
    }

    /**
     * Locked only when all four hold: upsell applies, removal is set, the trial is used up and the
     * user is not premium. For example, a premium user is never locked.
     */
    public boolean isRemovalLocked() {
        boolean isPremium = PremiumStatus.isPremium();
        return IAPInfo.getInstance().shouldShowUpsell() && !CloudExportHelper.isRemovalUnset()
                && FeatureFlags.isTrialUsedUp() && !isPremium;
    }

    /**
     * Decides whether the free-trial tip may appear: removal set, nothing purchased,
     * PackageUtils.isYmk true and the store is not the China store.
     */
    public static boolean canUseRemoval() {
        return !CloudExportHelper.isRemovalUnset() && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina();
    }

    /**
     * Runs on the main thread from doFinally after both success and error. It does nothing if the
     * activity is gone; otherwise it closes the busy session once the activity is shown and sends
     * the removal tryout event.
     */
    public static void finishApply(EditViewActivity activity, BusySession busySession) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        activity.runWhenShown(busySession::close);
        YMKTryoutEvent event = new YMKTryoutEvent(YMKFeatures.EventFeature.Removal, YMKTryoutEvent.Page.FEATURE_ROOM, MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT);
        YMKApplyBaseEvent.logObjectRemoval(event);
        event.send();
    }

    /**
     * An error ends the same way a success does, by leaving edit mode; doOnError has already
     * logged it.
     */
    public final void onApplyError(Throwable error) {
        onBack();
    }

    public void startApply() {
        // The image id must pass either of two validators, the reverse id must not be -1 and
        // imageViewer (set in setupPanel) must exist. If any check fails, the method only logs and
        // stays in edit mode, while a missing buffer or activity leaves through onBack.
        long imageId = StatusManager.getSharedInstance().getImageId();
        long reverseImageId = StatusManager.getSharedInstance().getReverseImageId();
        if ((!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) || reverseImageId == -1L || imageViewer == null) {
            Log.error(TAG, "Removal: Apply fail: imageID: " + imageId + ", reverseImageID: " + reverseImageId);
            return;
        }

        ImageBufferWrapper srcBufWrapper = contentAwareFill.getEditBufferWrapper();
        FragmentActivity fragment = getActivity();

        if (srcBufWrapper == null || !ConditionalGuards.isActivityAlive(fragment) || !(fragment instanceof EditViewActivity)) {
            onBack();
            return;
        }

        EditViewActivity activity = (EditViewActivity) fragment;
        // This busy session is closed in finishApply, whichever way the chain ends.
        BusySession busySession = activity.startBusySession(0L, 0);

        Stopwatch stopwatch = Stopwatch.createStarted();
        // Single.just is subscribed on io, buildApplyTask runs on the beautifier scheduler, the
        // timing logs measure from the stopwatch started above, and finishing and onBack move to
        // the main thread; addDisposable ties the subscription to the activity.
        activity.addDisposable(Single.just(Boolean.TRUE)
                .observeOn(BeautifierManager.getInstance().getScheduler())
                .flatMapCompletable(b -> buildApplyTask(srcBufWrapper, activity, b))
                .doOnComplete(() -> logApplyComplete(stopwatch))
                .doOnError(e -> logApplyError(stopwatch, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> finishApply(activity, busySession))
                .subscribe(this::onBack, e -> onApplyError(e)));
    }

    public static void logApplyComplete(Stopwatch stopwatch) {
        Log.debug(TAG, "[onApply][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onComplete");
    }

    public static void logApplyError(Stopwatch stopwatch, Throwable throwable) {
        Log.errorWithThrowable(TAG, "[onApply][" + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms] onError", throwable);
    }

    /**
     * Scales large photos to the last state's size, saves a full-size copy and the working buffer,
     * and detects faces to pick one. It reads that face's brows, copies the current look into a
     * new edit session, saves session bitmaps, then submits a beautifier task whose result
     * applyBeautifier handles.
     */
    public static CompletableSource buildApplyTask(ImageBufferWrapper srcBuffer, EditViewActivity activity, Boolean b) {
        ImageBufferWrapper bufWrapper = srcBuffer;
        ImageStateInfo st = BeautifierCommitHelper.getLastImageState();
        if (PhotoQuality.isLargePhoto(StatusManager.getSharedInstance().getImageId())) {
            Log.debug(TAG, "Export Large Photo");
            // Only the working buffer is scaled; createExportPath below is given the unscaled
            // srcBuffer, so the large-photo copy keeps its full resolution.
            bufWrapper = srcBuffer.createScaled((int) st.width, (int) st.height);
        }
        String extraInfo = createExportPath(StatusManager.getSharedInstance().getImageId(), srcBuffer);
        String savePath = StatusManager.getGlobalSessionPath();
        String globalSession = ImageBufferHelper.saveToFolder(bufWrapper, savePath);
        List<FaceData> facesData = VenusHelper.getInstance().detectFaces(bufWrapper, st.getFaces());
        // A null detection result is treated as no faces.
        facesData = facesData != null ? facesData : Collections.emptyList();
        int faceIdx = -1;
        // Keeps the previous face index when it is still in range, else takes the largest face;
        // for example a stored index 2 with two faces falls back to the largest, and an empty list
        // keeps -1.
        if (!facesData.isEmpty()) {
            faceIdx = st.faceIndex >= 0 && st.faceIndex < facesData.size() ? st.faceIndex : VenusHelper.getLargestFaceIndex(facesData);
        }
        UIFaceBrow leftBrowUI;
        UIFaceBrow rightBrowUI = null;
        // With faceIdx -1 the first get throws before either brow is read, so the catch leaves
        // both brows null.
        try {
            leftBrowUI = facesData.get(faceIdx).getAlignmentData().getLeftBrow();
            rightBrowUI = facesData.get(faceIdx).getAlignmentData().getRightBrow();
        } catch (Throwable e) {
            leftBrowUI = null;
        }
        // applyAll makes the beautifier task apply every effect in the copied look rather than a
        // single feature.
        BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.builder().applyAll().build();
        // The room fills the photo without its makeup, so the new step carries the look and the worn features over.
        MakeupState lookState = new MakeupState(st.getEditStateHolder().getEffectSetting());
        EditSessionHolder editSessionHolder = new EditSessionHolder();
        editSessionHolder.setEffectSetting(lookState);
        // The face image comes from the original buffer and the hair image from the filled,
        // possibly scaled, buffer; the same hair bitmap fills both of saveSession's last two image
        // slots.
        ImageBufferWrapper originBuf = ViewEngine.getInstance().getOriginalBuffer(StatusManager.getSharedInstance().getImageId());
        Bitmap faceImage = Bitmap.createBitmap((int) originBuf.getWidth(), (int) originBuf.getHeight(), Bitmap.Config.ARGB_8888);
        originBuf.copyToBitmap(faceImage);
        Bitmap hairImage = Bitmap.createBitmap((int) bufWrapper.getWidth(), (int) bufWrapper.getHeight(), Bitmap.Config.ARGB_8888);
        bufWrapper.copyToBitmap(hairImage);
        SessionRestoreUtil.saveSession(lookState, faceImage, hairImage, hairImage, BeautyMode.UNDEFINED, ItemSubType.NONE);
        Stylist.BeautifierTaskFactory beautifierTask = new Stylist.BeautifierTaskFactory.ApplyEffectTask(lookState, beautifierTaskInfo).build();
        // The new state is a GLOBAL, edited state with the filled buffer's size and no rotation,
        // using the same detected list for faces and other faces and pointing at the files saved
        // above.
        ImageStateInfo imageState = ImageStateInfo.builder()
                .setImageId(StatusManager.getSharedInstance().getImageId())
                .setWidth(bufWrapper.getWidth())
                .setHeight(bufWrapper.getHeight())
                .setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(facesData)
                .setOtherFaces(facesData)
                .setLeftBrow(leftBrowUI)
                .setRightBrow(rightBrowUI)
                .setFaceIndex(faceIdx)
                .setFilePath(globalSession)
                .setEditSession(editSessionHolder)
                .setLargePhotoPath(extraInfo)
                .setType(ImageStateInfo.Type.GLOBAL)
                .markEdited().setExtraInfo(st.getSourceInfo())
                .build();
        // The free-trial list is copied so the current session's list is not changed, and
        // OBJECT_REMOVAL is added only if not already present, so it never appears twice.
        List<String> hasLook = new ArrayList<>(BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentState().getFreeTrialFeatures());
        String objectRemoval = PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.getFeatureName();
        if (!hasLook.contains(objectRemoval)) {
            hasLook.add(objectRemoval);
        }
        // Reshape intensity is reset to its default before the look is rendered.
        ReshapeIntensityUnit.resetDefault();
        final ImageBufferWrapper buf = bufWrapper;
        // The Stylist future becomes a Single that may complete on any thread; the rest of the
        // chain then moves to io.
        return FutureConverter.toSingle(Stylist.getInstance().submit(beautifierTask), CallingThread.ANY)
                .observeOn(Schedulers.io())
                .flatMapCompletable(ii -> applyBeautifier(buf, activity, imageState, hasLook, lookState, ii));
    }

    /**
     * Stores the filled buffer in the view engine under the current image id and reloads the view
     * with the rendered beautify setting. It then runs mask detection, whose failure becomes false
     * so the apply still completes.
     */
    public static CompletableSource applyBeautifier(ImageBufferWrapper buf, EditViewActivity activity, ImageStateInfo imageState, List<String> hasLook, MakeupState lookState, BeautifierTaskInfo ii) {
        ViewEngine.getInstance().putImageBuffer(StatusManager.getSharedInstance().getImageId(), buf);
        activity.loadCurrentView(ii.getBeautifySetting(), false);
        return VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(buf, false)
                .onErrorResumeNext(e -> onPeltaRelError(e))
                .flatMapCompletable(b -> saveCutoutAndApply(imageState, buf, activity, hasLook, lookState, b));
    }

    /**
     * Logs and resumes with false so a failed mask does not fail the whole apply.
     */
    public static SingleSource<? extends Boolean> onPeltaRelError(Throwable error) {
        Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.");
        return Single.just(Boolean.FALSE);
    }

    /**
     * Saves the new image state with a cutout file name made unique by System.nanoTime and remove
     * type NONE; the saved state is delivered on the main thread.
     */
    public static CompletableSource saveCutoutAndApply(ImageStateInfo imageState, ImageBufferWrapper buf, EditViewActivity activity, List<String> hasLook, MakeupState lookState, Boolean hadHair) {
        // Save imageState
        return FutureConverter.toSingle(StatusManager.getSharedInstance()
                        .saveImageStateWithOptions(imageState, buf, activity.executor, null, hasLook, false, System.nanoTime() + "_background_cutout.png", SessionManager.RemoveType.NONE), CallingThread.MAIN)
                .flatMapCompletable(st -> applyCutoutResult(lookState, st));
    }

    /**
     * After the state is saved, beautifier buffers are released asynchronously, the copied look
     * becomes the data edit center and cached face data is reset.
     */
    public static CompletableSource applyCutoutResult(MakeupState lookState, ImageStateInfo stateInfo) {
        BeautifierManager.getInstance().releaseBuffersAsync();
        StatusManager.getSharedInstance().setDataEditCenter(lookState);
        EditViewActivity.resetFaceData();
        return Completable.complete();
    }

    /**
     * Returns early when the requested mode is already active; otherwise the field, the engine and
     * the two buttons' selected states all switch together.
     */
    public final void setBrushMode(boolean isAdd) {
        if ((brushMode == ContentAwareFill.brushMode.ADD_BRUSH_STATE && isAdd)
                || (brushMode == ContentAwareFill.brushMode.DEL_BRUSH_STATE && !isAdd)) {
            return;
        }

        brushMode = isAdd ? ContentAwareFill.brushMode.ADD_BRUSH_STATE : ContentAwareFill.brushMode.DEL_BRUSH_STATE;
        contentAwareFill.setBrushMode(isAdd ? ContentAwareFill.brushMode.ADD_BRUSH_STATE : ContentAwareFill.brushMode.DEL_BRUSH_STATE);

        if (brushBtn != null && eraseBtn != null) {
            eraseBtn.setSelected(!isAdd);
            brushBtn.setSelected(isAdd);
        }
        Log.debug(TAG, "[Removal][setMode] BrushMode:" + brushMode);
    }

    private void enterCompare() {
        // Without a fragment manager nothing changes, not even the pressed flag.
        FragmentManager fm = getFragmentManager();
        if(null == fm)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        // Pressed is set before updateTouchListeners(false), so the held compare button keeps its
        // touch listener and clickability while undo and redo are disabled.
        pressed = true;
        updateTouchListeners(false);
        compareFragment = new CompareFragment();
        // Replacing into compareView means repeated presses swap in a fresh CompareFragment rather
        // than stacking them.
        transaction.replace(R.id.compareView, compareFragment);
        transaction.commitAllowingStateLoss();
    }

    private void exitCompare() {
        FragmentManager fm = getFragmentManager();
        if(null == fm)
            return;
        // Pressed is cleared first so updateTouchListeners below re-enables the buttons; with no
        // compare fragment the method returns before restoring listeners.
        pressed = false;
        if (null == compareFragment) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        ((CompareFragment) compareFragment).release();
        transaction.remove(compareFragment);
        // If the commit throws, the exception is only logged and compareFragment is kept, so a
        // later release can try to remove it again.
        try{
            transaction.commitAllowingStateLoss();
            compareFragment = null;
        }
        catch (Exception e) {
            Log.debug(TAG,"Compare exception: " + e);
        }
        // Listeners are restored and the parent page is unhidden only after the compare fragment
        // is handled.
        updateTouchListeners(true);
        Fragment parent = getParentFragment();
        if (parent instanceof RemovalPanel) {
            ((RemovalPanel) parent).setPageHidden(false);
        }
    }

    /**
     * Clears the pressed look before making the button unclickable so it is not left drawn as
     * pressed.
     */
    private static void disableClick(View btn) {
        if (btn.isPressed()) {
            btn.setPressed(false);
        }
        btn.setClickable(false);
    }

    public void updateTouchListeners(boolean isEnabled) {
        // Needs compareButton and redoBtn bound; otherwise nothing changes.
        if (compareButton == null || redoBtn == null)
            return;
        // Enabling always reattaches the compare touch listener, while disabling removes it only
        // when compare is not held.
        if(isEnabled) {
            compareButton.setOnTouchListener(compareTouchListener);
        } else if (!pressed) {
            compareButton.setOnTouchListener(null);
        }

        if (!pressed) {
            compareButton.setClickable(isEnabled);
        }
        // Undo and redo become clickable only when enabling with compare released; every other
        // case clears their pressed state and disables clicks.
        if (isEnabled && !pressed) {
            undoBtn.setClickable(true);
            redoBtn.setClickable(true);
        } else {
            disableClick(undoBtn);
            disableClick(redoBtn);
        }

    }

    public void refreshButtonState() {
        // When removal trial rules do not apply, the tip is hidden and no trial text is set.
        if (!canUseRemoval()) {
            setTipVisible(false);
            return;
        }
        setFreeTrialText(FeatureFlags.getFreeTrialInfo());

        // The trial tip shows only once there is something to undo and a trial is still available.
        boolean canUndo = contentAwareFill.canUndo();
        // The trial tip shows only once there is something to undo and a trial is still
        // available.
        setTipVisible(canUndo && FeatureFlags.isTrialAvailable());
    }

    public void refreshBrushState() {
        // The remove button is enabled and selected exactly when the engine holds a stroke path.
        if (removeBtn != null) {
            boolean enable = contentAwareFill.hasStrokePath();
            removeBtn.setEnabled(enable);
            removeBtn.setSelected(enable);
        }
    }

    public void updateApplyButton(String msg, boolean isEnabled, boolean isLegacyEnable) {
        // Only the message "Apply" maps to the remove button; any other message leaves it
        // untouched, and the legacy flag is only ever set to true here, never cleared.
        if (panel != null) {
            View leftTouchArea = null;
            if ("Apply".equals(msg)) {
                leftTouchArea = panel.findViewById(R.id.removeBtn);
            }
            if (leftTouchArea != null) {
                leftTouchArea.setEnabled(isEnabled);
            }
            if (isLegacyEnable) {
                StatusManager.getSharedInstance().setLegacyEnabled(true);
            }
        }
    }

    public final void showRemoveButton() {
        // Called directly or as the viewer's load-complete callback, so it runs once the image is
        // ready.
        removeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes bindViewListeners and bindUndoRedo; it reads panel and panZoomViewer, so it must run
     * before resetState nulls them, as onDestroyView does.
     */
    private void clearListeners() {
        StatusManager.getSharedInstance().removeFaceVisibleListener(removalListener);
        if (brushBtn != null) {
            brushBtn.setOnClickListener(null);
        }
        if (eraseBtn != null) {
            eraseBtn.setOnClickListener(null);
        }
        if (compareButton != null) {
            compareButton.setOnTouchListener(null);
        }
        if (removeBtn != null) {
            removeBtn.setOnClickListener(null);
        }
        View undoView = panel.findViewById(R.id.EditViewUndoBtn);
        if (undoView != null) {
            undoView.setOnClickListener(null);
        }
        View redoView = panel.findViewById(R.id.EditViewRedoBtn);
        if (redoView != null) {
            redoView.setOnClickListener(null);
        }
        panZoomViewer.setLoadImageCompleteListener(null);
    }

    public static String createExportPath(Long imageId, ImageBufferWrapper image) {
        // Only large photos produce a path: the full image is saved into the large-photo folder,
        // created with a single mkdir if missing; otherwise the empty string is returned.
        String extraInfo = "";
        if (PhotoQuality.isLargePhoto(imageId)) {
            String savePath = StatusManager.getLargePhotoPath();
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.mkdir();
            }
            extraInfo = ImageBufferHelper.saveToFolder(image, savePath);
        }
        return extraInfo;
    }

    private void resetState() {
        // Compare is exited if still held, so its fragment and listeners are dealt with before the
        // references are nulled.
        setButtonEnabled(ButtonType.APPLY, false);
        hideAllControls();
        if (pressed) {
            exitCompare();
            pressed = false;
        }
        panel = null;
        removalListener = null;
        panZoomViewer = null;
        contentAwareFill = null;
    }

    private void bindViewListeners() {
        // If the viewer has not finished its first session, the remove button appears when loading
        // completes; otherwise it is shown at once.
        panZoomViewer = requireParentFragment().requireView().findViewById(R.id.panZoomViewer);
        if (!panZoomViewer.getInitSessionDone()) {
            panZoomViewer.setLoadImageCompleteListener(this::showRemoveButton);
        } else {
            showRemoveButton();
        }

        // Registered only after setupPanel created the listener, so a null listener is never
        // added.
        StatusManager.getSharedInstance().addFaceVisibleListener(removalListener);

        if (brushBtn != null && eraseBtn != null) {
            brushBtn.setOnClickListener(this::onBrushAddClick);
            eraseBtn.setOnClickListener(this::onEraseClick);
        }
        if (removeBtn != null) {
            removeBtn.setOnClickListener(this::onRemoveClick);
        }
        if (compareButton != null) {
            compareButton.setOnTouchListener(compareTouchListener);
        }
        // Binds the trial tip tap under this panel's key.
        bindTipClick(FEED_BASE);
    }

    public final void toggleCompareListener(boolean isHidden) {
        // True routes gestures to GestureDispatcher and registers the engine's listeners; false
        // restores the default pan-zoom handler and unregisters them. onCreateView and
        // onDestroyView call it in that pairing.
        if (isHidden) {
            globals.gestureController.setGestureHandler(GestureDispatcher.instanceId);
            contentAwareFill.registerEngineListeners();
        } else {
            globals.gestureController.setGestureHandler(PanZoomViewer.defaultGestureHandler);
            contentAwareFill.unregisterListeners();
        }
    }

    private void setupPanel() {
        // imageViewer set here is what startApply checks before applying.
        imageViewer = requireParentFragment().requireView().findViewById(R.id.panZoomViewer);

        initBaseValue(SliderMode.SLIDER_NONE,
                ButtonMode.BTN_SHOW,
                ButtonMode.BTN_HIDE);

        onSubEffectSelected(this, R.string.common_Removal);

        // Arguments are compare, apply, undo, redo, brush; -1 for any of them leaves that button
        // unchanged.
        setButtonVisibilities(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

        removalListener = new RemovalStateListener();

        brushBtn = panel.findViewById(R.id.removalPanelBrushBtn);
        eraseBtn = panel.findViewById(R.id.removalPanelEraseBtn);
        if (brushBtn != null && eraseBtn != null) {
            eraseBtn.setSelected(false);
            brushBtn.setSelected(true);
        }
        removeBtn = panel.findViewById(R.id.removeBtn);
        // The remove button stays hidden and disabled until the image loads and strokes exist.
        removeBtn.setVisibility(View.GONE);
        removeBtn.setEnabled(false);
        setButtonEnabled(ButtonType.APPLY, false);
        setButtonEnabled(ButtonType.COMPARE, false);
        // Compare always starts released, whatever an earlier panel left.
        pressed = false;

        // The undo and redo row is shown when present in the layout.
        View removalUndoRedo = panel.findViewById(R.id.UndoRedoPanel);
        if (removalUndoRedo != null) {
            removalUndoRedo.setVisibility(View.VISIBLE);
        }
    }

    public ContentAwareFill getContentAwareFill() {
        return contentAwareFill;
    }

    public int getBrushSizeDp() {
        return ResourceUtils.getDimensionPixels(R.dimen.t91dp);
    }

    /**
     * Only compare, undo and redo are updated, and any unbound view is skipped.
     */
    public void setButtonsEnabled(boolean compareEnable, boolean undoEnable, boolean redoEnable, boolean applyEnable) {
        if (compareButton != null) {
            compareButton.setEnabled(compareEnable);
        }

        if (undoBtn != null) {
            undoBtn.setEnabled(undoEnable);
        }

        if (redoBtn != null) {
            redoBtn.setEnabled(redoEnable);
        }
    }

    /**
     * Record the last visibilities applied by setButtonVisibilities.
     */
    public int undoVisibility = View.INVISIBLE, redoVisibility = View.INVISIBLE, brushVisibility = View.INVISIBLE;

    public void setButtonVisibilities(int compareVisibility, int applyVisibility, int undoVisibility, int redoVisibility, int brushVisibility) {
        if (compareButton != null && compareVisibility != -1) {
            compareButton.setVisibility(compareVisibility);
            this.brushVisibility = compareVisibility;
        }

        if (undoBtn != null && undoVisibility != -1) {
            undoBtn.setVisibility(undoVisibility);
            this.undoVisibility = undoVisibility;
        }

        if (redoBtn != null && redoVisibility != -1) {
            redoBtn.setVisibility(redoVisibility);
            this.redoVisibility = redoVisibility;
        }
    }

    public final void refreshPremiumState() {
        // Trial state is refreshed only when upsell applies; otherwise the tip is hidden.
        if (IAPInfo.getInstance().shouldShowUpsell()) {
            FeatureFlags.refresh();
            refreshButtonState();
        } else {
            setTipVisible(false);
        }
    }

    public final void bindUndoRedo() {
        // Must run after panel is inflated; onCreateView calls it right after inflation.
        undoBtn = panel.findViewById(R.id.EditViewUndoBtn);
        redoBtn = panel.findViewById(R.id.EditViewRedoBtn);
        undoBtn.setOnClickListener(undoListener);
        redoBtn.setOnClickListener(redoListener);
    }

    public static void onUndoClick(View v) {
        // Ignored while the legacy flag is cleared, so undo does nothing once a fill has started.
        if (!StatusManager.getSharedInstance().isLegacyEnabled()) {
            return;
        }
        ContentAwareFill.getInstance().undoAsync();
    }

    public static void onRedoClick(View v) {
        // Same gate as undo: a cleared legacy flag turns redo into a no-op.
        if (!StatusManager.getSharedInstance().isLegacyEnabled()) {
            return;
        }
        ContentAwareFill.getInstance().redoAsync();
    }

    @Override
    public boolean onApplyRequest(PanelEvent event) {
        // When locked, the global lock is set, the parent's IAP dialog callback is cleared and
        // false is returned; otherwise the apply chain starts and true is returned.
        if (isRemovalLocked()) {
            setGlobalLock(true);
            clearParentCallback();
            return false;
        } else {
            startApply();
            return true;
        }
    }

    @Override
    public boolean onBack() {
        // Releases the global lock set by a locked apply request and asks the parent to leave edit
        // mode; it always reports the back press as handled.
        setGlobalLock(false);
        Fragment parent = getParentFragment();
        if (parent instanceof RemovalPanel) {
            ((RemovalPanel) parent).exitEdit();
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel is inflated first because bindUndoRedo looks its buttons up in it.
        panel = inflater.inflate(R.layout.panel_removal, container, false);
        bindUndoRedo();
        toggleCompareListener(true);
        // The fill engine draws on and maps touches through the page's viewer.
        contentAwareFill.attachView(requireParentFragment().requireView().findViewById(R.id.panZoomViewer));
        // The engine gets this fragment as its panel before editing starts; onDestroyView reverses
        // this before stopping the fill.
        contentAwareFill.setPanel(this);
        contentAwareFill.startEditing();
        return panel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupPanel must come before bindViewListeners because it creates the listener and finds
        // the buttons that are then bound.
        setupPanel();
        bindViewListeners();
        onEnter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: restore gestures, detach the engine, stop the fill, unbind listeners
        // while the views still exist, then null the references.
        toggleCompareListener(false);
        contentAwareFill.setPanel(null);
        contentAwareFill.stopFill();
        clearListeners();
        resetState();
        FragmentActivity act = getActivity();
        // The hosting edit activity refreshes its session state after the panel is torn down.
        if(act instanceof EditViewActivity) {
            ((EditViewActivity)act).refreshSessionState();
        }
    }

    @Override
    public void onComparePress() {
        // Pressing compare swaps in the compare fragment and locks the other buttons.
        enterCompare();
    }

    @Override
    public void onCompareRelease() {
        // Releasing compare removes the compare fragment and re-enables the buttons.
        exitCompare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-evaluates the premium and trial state shown in the tip.
        refreshPremiumState();
    }

    @Override
    public void onTipAction(Activity act, String guid) {
        final Fragment fragment = RemovalFragment.this.getParentFragment();
        // The tip action is handed on only to a RemovalPanel parent that is still added.
        if (fragment instanceof RemovalPanel && ConditionalGuards.isFragmentAdded(fragment)) {
            RemovalPanel removalPanel = (RemovalPanel) fragment;
            removalPanel.handleTip(guid);
        }
    }

}
