/*
 * Drives an abstract reshape panel: finger drags on the photo become warp operations, and the
 * panel later bakes the result into the edit session. onActivityCreated finds the two image
 * viewers and routes viewer touches through the gesture dispatcher to warpTouchListener. It then
 * initializes the shared VenusSkinBeautifyHelper with the original buffer and builds the subclass
 * effect. Each release maps the press and release points to image pixels and hands them to the
 * subclass applyWarp. applyIfNeeded and applyEffect run a chain that detects faces, builds a new
 * image state, runs the stylist, saves a restore snapshot and a cutout, then tells the parent
 * SlimPanelFragment. onCancel saves asynchronously, and onDestroyView detaches the listeners
 * before releasing the viewer and helper.
 */
package app.shape;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.imageutil.AnimationListener;
import app.dradezo.SlimFeature;
import app.launcher3.ImageIdValidator;
import app.multilayer.SlimPanelFragment;
import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIWarpParameter;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.GestureDispatcher;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.SpaceMapper;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import compare.CompareFragment;

import app.makeup.edit.EditSessionHolder;

import event.PanelEvent;

import face.data.FaceData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import page.BasePageFragment;
import page.PageCallback;

import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;
import rxutil.NoOpCallbacks;

import session.SessionNotifier;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

/**
 * Subclasses supply the title, the effect and apply Singles and the warp itself; touch handling,
 * the mention overlay, undo/redo, button state and the apply pipeline are shared here.
 */
public abstract class ShapeBaseFragment extends BaseEffectFragment {
    private static final String TAG = "BaseShapePanel";
    /**
     * Keys under which cacheTask stores each running chain; onInitStart removes TASK_INIT again
     * once initialization finishes.
     */
    private static final String TASK_INIT = "BaseShapePanel_Init";
    private static final String TASK_APPLY_UNDO_REDO = "BaseShapePanel_applyUndoRedo";
    private static final String TASK_ON_APPLY = "BaseShapePanel_onApply";
    private static final String TASK_UPDATE_USER_ACTION_ENABLED = "BaseShapePanel_updateButtonStatus";

    /**
     * Set through setParentCallback. tryoutListener checks it for null, but updateButtons calls it
     * directly, so it must be set before any button status update completes.
     */
    public SlimPanelFragment parentCallback;
    /**
     * Starts as BusySession.EMPTY so closeLoading and onInitError can call close before
     * initAndApplyAsync stores a real indicator.
     */
    public BusySession progressController = BusySession.EMPTY;
    /**
     * Inflated lazily by showReshapeMention and removed from viewerLayout in releaseResources,
     * which also nulls both fields.
     */
    public View reshapeMentionView;
    public RelativeLayout.LayoutParams mentionLayoutParams;
    public ViewGroup editContainer;
    public ViewGroup viewerLayout;
    /**
     * Found among the page callbacks in initViews, separate from the inherited imageViewer that is
     * looked up in the parent view. It is null after releaseResources, which the refresh methods
     * check for.
     */
    public ImageViewer imageViewer2;
    public Fragment compareFragment;

    /**
     * Set true when an apply chain starts; in this class it is reset only by onApplyFailed, so a
     * successful apply keeps further applies blocked.
     */
    public boolean applying = false;
    /**
     * Becomes true in startApplyInit, just before the effect is built, and false in
     * releaseResources; applyIfNeeded refuses to run while it is false.
     */
    public boolean initialized = false;
    public VenusSkinBeautifyHelper beautifyHelper = VenusSkinBeautifyHelper.getInstance();

    /**
     * Runs after each successful undo/redo through onTryoutApplied: it logs the tryout, asks the
     * parent for its preview, then refreshes the buttons and reloads both viewer buffers. Errors
     * are ignored.
     */
    public VenusSkinBeautifyHelper.Listener tryoutListener = new VenusSkinBeautifyHelper.Listener() {
        @Override
        public void onSuccess() {
            new YMKTryoutFeatureEvent.FeatureEventBuilder(YMKTryoutFeatureEvent.getFeatureName(YMKFeatures.EventFeature.Slim))
                    .setSource(YMKTryoutFeatureEvent.currentSource())
                    .send();
            if (parentCallback != null) {
                parentCallback.launchIapPreview();
            }
            ShapeBaseFragment.this.updateButtonStatus();
            ShapeBaseFragment.this.refreshCurrentView(false);
            ShapeBaseFragment.this.refreshCachedImage();
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Index into sizeSteps, passed unchanged into UIWarpParameter; the default of 4 selects the
     * step 220.
     */
    public int sizeLevel = 4;
    /**
     * Base mention diameters scaled for a 1080 px-wide viewer; showReshapeMention multiplies them
     * by 1.5. Any level outside 0..5 throws when indexing, and level 0 gives a zero-size mention.
     */
    public final int[] sizeSteps = new int[] {0, 80, 120, 182, 220, 280};

    /**
     * True between press and release; while it is set, setWarpStrength ignores changes and
     * hideReshapeMention leaves the mention visible.
     */
    public boolean touching = false;
    /**
     * One object serves as press, drag and release listener. Its point fields are reused across
     * gestures, so each gesture overwrites the values from the previous one.
     */
    public final ShapeBaseFragment.WarpListener warpTouchListener = new ShapeBaseFragment.WarpListener() {
        final UIFacePoint startPoint = new UIFacePoint();
        final UIFacePoint currentPoint = new UIFacePoint();
        final UIFacePoint endPoint = new UIFacePoint();
        final PointF lastPosition = new PointF(0, 0);

        @Override
        public void onPress(float x, float y) {
            // Cancelling the animation stops a pending fade from the previous release, so the
            // mention does not vanish under the finger.
            touching = true;
            if (reshapeMentionView != null) {
                reshapeMentionView.animate().cancel();
            }
            imageViewer2.setFeaturePtVisibility(false);
            mapToImagePoint(x, y, startPoint);
            // Passing null centers the mention on the finger with its arrow hidden, because there
            // is no direction yet.
            updateReshapeMention((int) x, (int) y, null);
            // Set only on press, so during drag and release the arrow points from where the
            // gesture started, not from the previous drag position.
            lastPosition.x = x;
            lastPosition.y = y;
        }

        @Override
        public void onDrag(float x, float y) {
            updateReshapeMention((int) x, (int) y, lastPosition);
            mapToImagePoint(x, y, currentPoint);
        }

        @Override
        public void onRelease(float x, float y) {
            touching = false;
            mapToImagePoint(x, y, endPoint);
            updateReshapeMention((int) x, (int) y, lastPosition);
            if (reshapeMentionView != null) {
                // Keeps the mention fully visible for 400 ms, then fades it over 200 ms;
                // mentionFadeListener then hides it and restores its alpha.
                reshapeMentionView.animate()
                        .alpha(0)
                        .setDuration(200)
                        .setStartDelay(400)
                        .setListener(mentionFadeListener);
            }

            // The warp uses only the press and release positions plus the current level, so the
            // path a drag takes between them does not change the result.
            UIWarpParameter param = new UIWarpParameter(startPoint, endPoint, sizeLevel);
            applyWarp(param);
        }

        // The mapper returns a position as a fraction of the image, so it is scaled by the image's
        // pixel size: 0.25 across a 2000 px-wide image gives x = 500. When the mapper returns
        // null, the point keeps its previous value.
        private void mapToImagePoint(float x, float y, UIFacePoint point) {
            final SpaceMapper.ScreenSpace space = imageViewer2.screenToImageSpace(x, y, false);
            if (space == null) {
                return;
            }
            final float actualX = space.screenX * (float) imageViewer2.getCurImageInfo().width;
            final float actualY = space.screenY * (float) imageViewer2.getCurImageInfo().height;
            point.setX(actualX);
            point.setY(actualY);
        }
    };

    /**
     * Called when a mention fade ends, whether started by a release or by a fadeOnce call to
     * showReshapeMention.
     */
    public final Animator.AnimatorListener mentionFadeListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            hideReshapeMention();
        }
    };

    /**
     * Turns the helper's step count into an apply-enabled flag: 0 gives false, 3 gives true. A
     * null count would throw on unboxing.
     */
    public static Boolean canApplySingle(Integer size) {
        Log.debug(TAG, "[BaseShapePanel][canApplySingle] step:" + size);
        return size > 0;
    }

    @StringRes
    public abstract int getTitleRes();

    public int getMentionSize() {
        // Returns the 100dp dimension converted to pixels; subclasses may override it.
        return ResourceUtils.getDimensionPixels(R.dimen.t100dp);
    }

    /**
     * Hook called in onActivityCreated after initViews and before super.onActivityCreated, so the
     * viewers are already located when it runs.
     */
    public void onPreInit() {
    }

    /**
     * Subscribed in startApplyInit after initBeautify succeeds; its result goes to onInitSuccess.
     */
    public abstract Single<Boolean> buildEffectSingle();

    /**
     * Called from the touch listener on every release, with image-pixel start and end points.
     */
    public abstract void applyWarp(UIWarpParameter param);

    @Override
    @SuppressLint("CheckResult")
    public boolean onApplyClicked(PanelEvent event) {
        return this.applyIfNeeded();
    }

    /**
     * Blocks the calling thread until the helper reports its step count.
     */
    public boolean hasSteps() {
        return beautifyHelper.getStepCount().blockingGet() > 0;
    }

    /**
     * Subscribed by applyIfNeeded after the apply tag is read; its success triggers applyEffect
     * with that tag.
     */
    public abstract Single<Boolean> buildApplyObservable();

    /**
     * Tears down in an order the fields need: the mention leaves its layout, the viewer's
     * callbacks are cleared before the viewer is released and nulled, then the helper is
     * uninitialized and the edit container is hidden and emptied. The cast requires imageViewer2
     * to be a PanZoomViewer.
     */
    public void releaseResources() {
        if (viewerLayout != null) {
            viewerLayout.removeView(reshapeMentionView);
        }
        reshapeMentionView = null;
        mentionLayoutParams = null;
        clearCache();
        panel = null;
        ((PanZoomViewer) this.imageViewer2).clearCallbacks();
        imageViewer2.release();
        imageViewer2 = null;
        if (pressed) {
            pressed = false;
        }

        beautifyHelper.uninitBeautify();
        initialized = false;
        if (editContainer != null) {
            editContainer.setVisibility(View.GONE);
            editContainer.removeAllViews();
        }
    }

    /**
     * Emits on the main thread so its result can be zipped into button updates.
     */
    public final Single<Boolean> observeSteps() {
        return beautifyHelper.getStepCount().map(ShapeBaseFragment::canApplySingle).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clears the mention animation listener so a fade still running cannot call hideReshapeMention
     * after the view is gone. It must run before releaseResources nulls reshapeMentionView.
     */
    private void detachTouchListeners() {
        if (compareButton != null) {
            compareButton.setOnTouchListener(null);
            compareButton.setEnabled(true);
        }
        if (reshapeMentionView != null) {
            reshapeMentionView.animate().setListener(null);
        }
        // The viewer's own pan and zoom take its touches back.
        globals.gestureController.setGestureHandler(PanZoomViewer.defaultGestureHandler);
        unregisterTouchListeners();
    }

    public void unregisterTouchListeners() {
        // Removes the same object under all three listener kinds, mirroring
        // registerTouchListeners.
        GestureDispatcher.getInstance().removePressListener(warpTouchListener);
        GestureDispatcher.getInstance().removeDragListener(warpTouchListener);
        GestureDispatcher.getInstance().removeReleaseListener(warpTouchListener);
    }

    public void registerTouchListeners() {
        GestureDispatcher.getInstance().addPressListener(warpTouchListener);
        GestureDispatcher.getInstance().addDragListener(warpTouchListener);
        GestureDispatcher.getInstance().addReleaseListener(warpTouchListener);
    }

    /**
     * Sets the panel up once its views stand: the viewer's touches go to the gesture dispatcher, whose press, drag
     * and release reach the warp touch listeners (as the removal room hands them over); onDestroyView detaches them.
     */
    private void setupPanel() {
        globals.gestureController.setGestureHandler(GestureDispatcher.instanceId);
        registerTouchListeners();
    }

    /**
     * Must be called before button status updates arrive, because updateButtons uses this field
     * without a null check.
     */
    public void setParentCallback(SlimPanelFragment callback) {
        parentCallback = callback;
    }

    @Override
    public boolean onCancel() {
        // Returns true at once; the save runs in the background and onSaveFinished later closes
        // the parent and releases the global lock.
        saveShapeAsync();
        return true;
    }

    /**
     * Requires an image ID accepted by either validator and an inherited imageViewer. Without them
     * it only logs. If the destination buffer is missing or the activity is not a live
     * EditViewActivity, it resets the last update time and asks the parent to close.
     */
    public final void applyEffect(String currentEffectId) {
        final long imageID = StatusManager.getSharedInstance().getImageId();
        if ((ImageIdValidator.isValid(imageID) || ViewEngine.ImageIdCheck.isValid(imageID)) && imageViewer != null) {
            final ImageBufferWrapper dstBuffer = VenusSkinBeautifyHelper.getInstance().getDstBuffer();
            FragmentActivity activity = getActivity();
            if (dstBuffer != null && ConditionalGuards.isActivityAlive(activity) && activity instanceof EditViewActivity) {
                final EditViewActivity editViewActivity = (EditViewActivity) activity;
                final BusySession progressSession = editViewActivity.showBusyIndicator(0L, 0);
                final ImageStateInfo currentStateInfo = BeautifierCommitHelper.statusManager.getCurrentSession().getImageStateInfo();
                // One-element arrays let the lambdas below share values: prepareApplyState fills
                // both, and the later steps read them.
                final ImageStateInfo[] cutoutImageStateInfo = new ImageStateInfo[1];
                final MakeupState[] makeupState = new MakeupState[1];

                // prepareApplyState runs on the beautifier scheduler, then on io the destination
                // buffer is saved as a cutout, the stylist runs, the restore snapshot and result
                // cutout are saved, and deep detection runs. onSlimApplied runs on the main thread
                // whether the chain succeeds or fails.
                editViewActivity.addDisposable(Single.just(Boolean.TRUE)
                        .observeOn(BeautifierManager.getInstance().getScheduler())
                        .flatMap((flag) -> prepareApplyState(dstBuffer, currentStateInfo, makeupState, cutoutImageStateInfo,
                                imageID, currentEffectId, flag))
                        .observeOn(Schedulers.io())
                        .flatMap((flag) -> this.buildCutoutForApply(dstBuffer, cutoutImageStateInfo, flag))
                        .flatMap((info) -> applyStylist(makeupState, info))
                        .flatMap((opt) -> applyBeautifierTask(imageID, makeupState, cutoutImageStateInfo, opt))
                        .flatMap((info) -> deepDetectPeltaRel(dstBuffer, info))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> this.onSlimApplied(editViewActivity, progressSession))
                        .subscribe(
                                (info) -> this.onApplySuccess(editViewActivity, info),
                                this::onApplyError
                        ));
            } else {
                // Resetting the time to -1 is the same reset onSlimApplied and resetVenusState
                // perform after a finished run.
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1);
                this.notifyParentOnFailed();
            }
        } else {
            Log.error(TAG, "BaseShapePanel: invalid imageID: " + imageID);
        }
    }

    /**
     * Stores the stylist result in the view engine under imageID, so later loads of this image see
     * the warped pixels. It then copies the session buffer and the result into ARGB_8888 bitmaps
     * of their own sizes for SessionRestoreUtil, and saves the result as a cutout with the state
     * built by prepareApplyState.
     */
    public final SingleSource<ImageStateInfo> applyBeautifierTask(long imageID, MakeupState[] makeupState, ImageStateInfo[] cutoutImageStateInfo, BeautifierTaskInfo opt) {
        final ImageBufferWrapper destBuffer = opt.getResultBuffer();
        ViewEngine.getInstance().putImageBuffer(imageID, destBuffer);
        final ImageBufferWrapper cutoutImage = BeautifierCommitHelper.statusManager.getCurrentSession().getImageBuffer();

        // Snapshot the source and result bitmaps for session restore
        Bitmap sourceBitmap = Bitmap.createBitmap((int) cutoutImage.getWidth(), (int)cutoutImage.getHeight(), Bitmap.Config.ARGB_8888);
        cutoutImage.copyToBitmap(sourceBitmap);
        Bitmap result = Bitmap.createBitmap((int)destBuffer.getWidth(), (int)destBuffer.getHeight(), Bitmap.Config.ARGB_8888);
        destBuffer.copyToBitmap(result);
        SessionRestoreUtil.saveSession(makeupState[0], sourceBitmap, result, result, BeautyMode.UNDEFINED, ItemSubType.NONE);

        return this.buildCutoutSingle(opt.getResultBuffer(), cutoutImageStateInfo[0]);
    }

    /**
     * The incoming flag is ignored; holder[0] must already be filled by prepareApplyState, which
     * is why this runs after it in the chain.
     */
    public final SingleSource<ImageStateInfo> buildCutoutForApply(ImageBufferWrapper dstBuffer, ImageStateInfo[] holder,
                                             Boolean canSkinSmooth) {
        return this.buildCutoutSingle(dstBuffer, holder[0]);
    }

    /**
     * Runs from doFinally, so after success and error alike, and only if the activity is still
     * alive. The busy indicator is closed once the activity is shown, which keeps it from being
     * dismissed while the activity is in the background.
     */
    public final void onSlimApplied(EditViewActivity editViewActivity, BusySession progressSession) {
        if (ConditionalGuards.isActivityAlive(editViewActivity)) {
            BeautifierCommitHelper.statusManager.setLegacyEnabled(true);
            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1);
            beautifyHelper.clearDstBuffer();
            editViewActivity.runWhenShown(progressSession::close);

            YMKTryoutEvent logEvent = new YMKTryoutEvent(YMKFeatures.EventFeature.Slim,
                    YMKTryoutEvent.Page.FEATURE_ROOM, MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY);
            YMKApplyBaseEvent.logSlim(logEvent);
            logEvent.send();
        }
    }

    /**
     * Reloads the view and session data from the newly saved state, then asks the parent to close
     * with closeWithRevert.
     */
    public final void onApplySuccess(EditViewActivity editViewActivity, Boolean info) {
        editViewActivity.loadCurrentView(null, false);
        VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.getCurrentSession());
        EditViewActivity.resetFaceData();
        editViewActivity.refreshSessionState();
        notifyParentOnApplied();
    }

    /**
     * Any failure in the apply chain also makes the parent close, through closeWithConfirm.
     */
    public final void onApplyError(Throwable error) {
        Log.error(TAG, "error: " + error);
        notifyParentOnFailed();
    }

    /**
     * Copies the current state's free-trial feature IDs and adds the slim ID only if it is absent,
     * so it is never listed twice. The save runs on the activity's executor under a file name like
     * 12345_background_cutout.png, built from System.nanoTime. It requires the activity to be an
     * EditViewActivity.
     */
    public final Single<ImageStateInfo> buildCutoutSingle(ImageBufferWrapper src, ImageStateInfo stateInfo) {
        List<String> limitedFeatures = new ArrayList<>(BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentState().getFreeTrialFeatures());
        String slimId = PremiumFeatureFreeTrialUtils.FreeTrialFeature.SLIM.getFeatureId();
        if (!limitedFeatures.contains(slimId)) {
            limitedFeatures.add(slimId);
        }
        EditViewActivity activity = (EditViewActivity) getActivity();
        return FutureConverter.toSingle(BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                stateInfo, src, activity.executor, null, limitedFeatures, false,
                System.nanoTime() + "_" + "background_cutout.png", SessionManager.RemoveType.NONE), CallingThread.ANY);
    }

    /**
     * Does nothing when the parent is not a SlimPanelFragment.
     */
    public final void notifyParentOnFailed() {
        Fragment parent = getParentFragment();
        if (parent instanceof SlimPanelFragment) {
            ((SlimPanelFragment) parent).closeWithConfirm();
        }
    }

    /**
     * Saves the destination buffer to the global session folder and detects faces on it. It then
     * builds the image state that the rest of the apply chain saves and renders. It always emits
     * TRUE; any exception from the helpers fails the chain instead.
     */
    public static SingleSource<Boolean> prepareApplyState(ImageBufferWrapper dstBuffer, ImageStateInfo stateInfo,
                                                 MakeupState[] makeupState, ImageStateInfo[] cutoutImageStateInfo,
                                                 long imageID, String effectTag, Boolean flag) {
        String imageKey = ImageBufferHelper.saveToFolder(dstBuffer, StatusManager.getGlobalSessionPath());
        List<FaceData> faces = VenusHelper.getInstance().detectFaces(dstBuffer, stateInfo.getFaces());
        List<FaceData> faceList;
        if (faces != null) {
            faceList = faces;
        } else {
            faceList = Collections.emptyList();
        }
        int faceIndex;
        if (!faceList.isEmpty()) {
            // Keeps the previous face index only if it still fits the new list. With three faces,
            // an index of 5 or -1 falls back to the largest face. faces cannot be null here,
            // because a null result gives an empty list.
            if (stateInfo.faceIndex >= 0 && stateInfo.faceIndex < faces.size()) {
                faceIndex = stateInfo.faceIndex;
            } else {
                faceIndex = VenusHelper.getLargestFaceIndex(faceList);
            }
        } else {
            faceIndex = -1;
        }
        UIFaceBrow rightBrow = null;
        UIFaceBrow leftBrow;
        // The catch covers index -1 when no face was found, and missing alignment data. Whichever
        // call fails, both brows end up null, since rightBrow is assigned only after the left brow
        // succeeds.
        try {
            leftBrow = faceList.get(faceIndex).getAlignmentData().getLeftBrow();
            rightBrow = faceList.get(faceIndex).getAlignmentData().getRightBrow();
        } catch (Throwable e) {
            // No usable face at the index, continue without brow data
            leftBrow = null;
        }
        makeupState[0] = new MakeupState();
        // Built from the current state's makeup state and wrapped in a fresh EditSessionHolder for
        // the new image state.
        makeupState[0] = new MakeupState(stateInfo.getEditStateHolder().getMakeupState());
        EditSessionHolder stateHolder = new EditSessionHolder();
        stateHolder.setMakeupState(makeupState[0]);
        // Describes the destination buffer as an unrotated, edited, global image. The detected
        // list is used both as faces and as other faces, and the effect tag is used as the label.
        cutoutImageStateInfo[0] = ImageStateInfo.builder()
                .setImageId(imageID)
                .setWidth(dstBuffer.getWidth())
                .setHeight(dstBuffer.getHeight())
                .setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(faceList)
                .setOtherFaces(faceList)
                .setLeftBrow(leftBrow)
                .setRightBrow(rightBrow)
                .setFaceIndex(faceIndex)
                .setFilePath(imageKey)
                .setEditSession(stateHolder)
                .setLabel(effectTag)
                .setType(ImageStateInfo.Type.GLOBAL)
                .markEdited()
                .setExtraInfo(stateInfo.getExtraData())
                .build();
        // Listeners hear of the change before the stylist step starts.
        SessionNotifier.notifyStateChanged();
        return Single.just(Boolean.TRUE);
    }

    /**
     * Releases beautifier buffers asynchronously and makes the copied makeup state the data edit
     * center. It then submits an apply-effect task with default options; the emitted task info
     * carries the result buffer that applyBeautifierTask reads.
     */
    public static SingleSource<BeautifierTaskInfo> applyStylist(MakeupState[] makeupState, ImageStateInfo info) {
        BeautifierManager.getInstance().releaseBuffersAsync();
        StatusManager.getSharedInstance().setDataEditCenter(makeupState[0]);
        BeautifierTaskInfo mBeautifierTaskInfo = new BeautifierTaskInfo.BeautifierTaskInfoBuilder()
                .withDefaults()
                .build();
        Stylist.BeautifierTaskFactory task = new Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState[0], mBeautifierTaskInfo).build();
        return FutureConverter.toSingle(Stylist.getInstance().submit(task), CallingThread.ANY);
    }

    /**
     * Turns a detection failure into FALSE, so the apply still reaches onApplySuccess when
     * detection fails.
     */
    public static SingleSource<Boolean> deepDetectPeltaRel(ImageBufferWrapper originalBuffer, ImageStateInfo imageInfo) {
        Single<Boolean> detectPeltaRel = VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(originalBuffer, false);
        return detectPeltaRel.onErrorResumeNext(ShapeBaseFragment::handlePeltaRelError);
    }

    public static SingleSource<Boolean> handlePeltaRelError(Throwable e) {
        Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.");
        return Single.just(Boolean.FALSE);
    }

    /**
     * Receives the last update time from initAndApplyAsync and loads the original buffer at scale
     * 1.0. It then initializes the helper with that buffer and imageViewer2.
     */
    public final SingleSource<Boolean> loadOriginalBuffer(Long perfSessionId) {
        Log.debug(TAG, "[BaseShapePanel][initAndApply] getOriginalBuffer enter imageID:" + perfSessionId);
        final ImageBufferWrapper originalBuffer = ViewEngine.getInstance().getOriginalBuffer(perfSessionId, 1.0, null);
        Log.debug(TAG, "[BaseShapePanel][initAndApply] getOriginalBuffer leave");
        return beautifyHelper.initBeautify(originalBuffer, imageViewer2, false);
    }

    /**
     * Ignores the init result; setting initialized here lets applyIfNeeded work even if the effect
     * build later fails.
     */
    public final SingleSource<Boolean> startApplyInit(Boolean ok) {
        initialized = true;
        return buildEffectSingle();
    }

    /**
     * Forces the viewer's current-view buffer to reload through a viewer-role task, so the warped
     * pixels appear; smooth is passed through to that task.
     */
    public void refreshCurrentView(boolean smooth) {
        if (imageViewer2 == null) {
            return;
        }
        final ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
        loadOptions.forceReload = true;
        loadOptions.taskParam = new ViewEngine.TaskParam(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        loadOptions.taskParam.smooth = smooth;

        imageViewer2.reloadBuffer(ImageLoader.BufferName.curView, loadOptions);
    }

    /**
     * Forces a reload of the viewer's cached image without a task parameter.
     */
    public void refreshCachedImage() {
        if (imageViewer2 == null) {
            return;
        }
        final ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
        loadOptions.forceReload = true;

        imageViewer2.reloadBuffer(ImageLoader.BufferName.cachedImage, loadOptions);
    }

    /**
     * Despite its name, returns a Completable that runs resetVenusState on the activity's
     * executor. It requires the activity to be an EditViewActivity.
     */
    public final Completable createWorkerScheduler() {
        EditViewActivity activity = (EditViewActivity) getActivity();
        return Completable.fromRunnable(ShapeBaseFragment::resetVenusState).subscribeOn(Schedulers.from(activity.executor));
    }

    public static void resetVenusState() {
        BeautifierCommitHelper.statusManager.setLastUpdateTime(-1);
        VenusSkinBeautifyHelper.getInstance().clearDstBuffer();
    }

    /**
     * The processing result is discarded; only its completion matters. onSaveFinished runs on the
     * main thread even when processing or the reset fails.
     */
    public void saveShapeAsync() {
        this.beautifyHelper.processEditedImage().ignoreElement()
                .andThen(this.createWorkerScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onSaveFinished)
                .subscribe(NoOpCallbacks.observer());
    }

    /**
     * zip hands canUndo, canRedo and the step flag, in that order, to updateButtons as ok, undo
     * and redo. The parent therefore gets (canUndo, canRedo, hasSteps), and the compare button
     * follows hasSteps.
     */
    public void updateButtonStatus() {
        cacheTask(
                Single.zip(
                        beautifyHelper.canUndo(),
                        beautifyHelper.canRedo(),
                        observeSteps(),
                        this::updateButtons
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::updateEditButtons,
                        ErrorHandler.DEFAULT
                ), TASK_UPDATE_USER_ACTION_ENABLED
        );
    }

    /**
     * ok is the has-steps flag returned by updateButtons. The global lock is set only when there
     * are steps and the slim feature is active in the edit view; steps mark the dialog as
     * dismissed, no steps clear that key.
     */
    public final void updateEditButtons(Boolean ok) {
        setGlobalLock(ok && SlimFeature.isActiveInEditView());
        FragmentActivity activity = getActivity();
        if (ConditionalGuards.isActivityAlive(activity) && activity instanceof EditViewActivity) {
            EditViewActivity editActivity = (EditViewActivity) activity;
            if (ok) {
                editActivity.markDialogDismissed();
            } else {
                editActivity.clearDismissedKey();
            }
        }
    }

    /**
     * Does nothing when the parent is not a SlimPanelFragment.
     */
    public final void notifyParentOnApplied() {
        Fragment parent = getParentFragment();
        if (parent instanceof SlimPanelFragment) {
            ((SlimPanelFragment) parent).closeWithRevert();
        }
    }

    @Override
    public void onComparePress() {
        showCompareView();
    }

    @Override
    public void onCompareRelease() {
        hideCompareView();
    }

    /**
     * Ignored during a gesture, so the mention size cannot change under the finger. level must be
     * 0..5 because it indexes sizeSteps.
     */
    public void setWarpStrength(boolean fadeOnce, int level) {
        if (touching) {
            return;
        }
        sizeLevel = level;
        showReshapeMention(fadeOnce);
    }

    /**
     * Centers the mention on the raw touch point. With no origin, it resets the pivot to the
     * center and hides the arrow. Otherwise it rotates toward the touch: from (100,100) to
     * (200,200), atan2(100,100) gives 45°, pointing down-right because screen y grows downward.
     */
    public final void updateReshapeMention(int rawX, int rawY, PointF from) {
        if (reshapeMentionView == null) {
            return;
        }
        reshapeMentionView.setVisibility(View.VISIBLE);
        reshapeMentionView.setX(rawX - reshapeMentionView.getWidth() / 2f);
        reshapeMentionView.setY(rawY - reshapeMentionView.getHeight() / 2f);

        if (from == null) {
            reshapeMentionView.setPivotX(reshapeMentionView.getWidth() / 2f);
            reshapeMentionView.setPivotY(reshapeMentionView.getHeight() / 2f);
            reshapeMentionView.findViewById(R.id.reshapeArrow).setVisibility(View.INVISIBLE);
        } else {
            double degrees = 180d * Math.atan2(rawY - from.y, rawX - from.x) / Math.PI;
            reshapeMentionView.setRotation((float) degrees);
            reshapeMentionView.findViewById(R.id.reshapeArrow).setVisibility(View.VISIBLE);
        }
        reshapeMentionView.invalidate();
    }

    public final void showReshapeMention(boolean fadeOnce) {
        if (reshapeMentionView == null) {
            // The layout is found through the activity's decor view, so the mention overlays the
            // shared viewer instead of this panel.
            viewerLayout = requireActivity().getWindow().getDecorView().findViewById(R.id.viewerLayout);
            mentionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            reshapeMentionView = View.inflate(getContext(), R.layout.reshape_mention_layout, null);
            viewerLayout.addView(reshapeMentionView);
        }
        reshapeMentionView.animate().cancel();
        reshapeMentionView.setAlpha(1.0f);
        // At level 4 in a 1080 px-wide viewer: 1.5 × 220 × 1080 / 1080 = 330 px. The mention is
        // square and centered in the viewer.
        mentionLayoutParams.width = (int) (1.5 * sizeSteps[sizeLevel] * viewerLayout.getWidth() / 1080d);
        mentionLayoutParams.height = mentionLayoutParams.width;
        reshapeMentionView.setX((viewerLayout.getWidth() - mentionLayoutParams.width) / 2f);
        reshapeMentionView.setY((viewerLayout.getHeight() - mentionLayoutParams.height) / 2f);
        reshapeMentionView.setLayoutParams(mentionLayoutParams);
        reshapeMentionView.setVisibility(View.VISIBLE);
        // With fadeOnce the mention shows for 700 ms, then fades over 200 ms, and
        // mentionFadeListener hides it.
        if (fadeOnce) {
            reshapeMentionView.animate()
                    .alpha(0)
                    .setDuration(200)
                    .setStartDelay(700)
                    .setListener(mentionFadeListener);
        }
    }

    /**
     * During a gesture the view stays visible; alpha is still restored so the next showing is not
     * transparent.
     */
    public void hideReshapeMention() {
        if (reshapeMentionView == null) {
            return;
        }
        if (!touching) {
            reshapeMentionView.setVisibility(View.INVISIBLE);
        }
        reshapeMentionView.setAlpha(1.0f);
    }

    public void closeLoading() {
        progressController.close();
    }

    /**
     * Passes the undo flag to setSkinSmoothing. The busy indicator closes whether it succeeds or
     * fails, and success runs tryoutListener.onSuccess.
     */
    public void applyUndoRedo(boolean undo) {
        BusySession progressSession = ((BaseFragmentActivity) requireActivity()).showBusyIndicator();
        cacheTask(
                beautifyHelper.setSkinSmoothing(undo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(progressSession::close)
                        .subscribe(
                                this::onTryoutApplied,
                                this::onTryoutError
                        ), TASK_APPLY_UNDO_REDO
        );
    }

    /**
     * Returns false without side effects when not initialized, already applying, or without steps;
     * the step check blocks. When the slim feature is active in the edit view, it locks, shows the
     * parent's prompt and returns false. Otherwise it unlocks and starts the apply chain.
     */
    public boolean applyIfNeeded() {
        // Prevent repetitive call
        if (!initialized || applying || !hasSteps()) {
            return false;
        }

        if (SlimFeature.isActiveInEditView()) {
            setGlobalLock(true);
            notifyParentUpdated();
            return false;
        } else {
            setGlobalLock(false);
        }

        applying = true;
        BusySession progressSession = ((BaseFragmentActivity) requireActivity()).showBusyIndicator();
        // Capture the apply tag once so the apply step can use it afterwards.
        final String[] fixedApplyTag = {""};

        cacheTask(
            beautifyHelper.getApplyTag()
                .flatMap((tag) -> {
                    // Stored before buildApplyObservable runs so the success handler can pass this
                    // tag to applyEffect.
                    fixedApplyTag[0] = tag;
                    return buildApplyObservable();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(progressSession::close)
                .subscribe(
                    unused -> this.applyEffect(fixedApplyTag[0]),
                    this::onApplyFailed
                ), TASK_ON_APPLY
        );
        return true;
    }

    public final void notifyParentUpdated() {
        Fragment parent = getParentFragment();
        // The added check avoids calling a parent that has been detached.
        if (parent instanceof SlimPanelFragment && ConditionalGuards.isFragmentAdded(parent)) {
            ((SlimPanelFragment) parent).showIapPrompt(null);
        }
    }

    /**
     * Clearing applying lets the user retry after a failure.
     */
    public final void onApplyFailed(Throwable error) {
        applying = false;
        PreferenceHelper.clearApplyLargePhotoFailed();
        Log.wtfWithThrowable(TAG, "[onApply] error :" + error.toString(), error);
    }

    /**
     * Emits the third value, which updateButtonStatus fills with the has-steps flag, so the
     * compare button is enabled only when there is something to compare. It must run after
     * parentCallback and compareButton are set.
     */
    public final Boolean updateButtons(Boolean ok, Boolean undo, Boolean redo) {
        parentCallback.updateUndoRedo(ok, undo, redo);
        compareButton.setEnabled(redo);
        return redo;
    }

    /**
     * The slider mode depends on the inherited busy flag. imageViewer2 becomes the first live
     * ImageViewer among the page callbacks; a cleared weak reference yields null and is skipped.
     * It stays null if none is found.
     */
    public void initViews() {
        imageViewer = (ImageViewer) requireParentFragment().requireView().findViewById(R.id.panZoomViewer);
        initBaseValue(
                busy ? SliderMode.SLIDER_IN_EDIT_VIEW_WITH_BI_DIRECTION : SliderMode.SLIDER_IN_PANEL,
                ButtonMode.BTN_SHOW,
                ButtonMode.BTN_HIDE
        );

        onSubEffectSelected(this, getTitleRes());
        BasePageFragment myParent = globals.pageHolder.getPageRef().get();
        Collection<WeakReference<PageCallback>> callbacks = myParent.getCallbacks();
        if (callbacks != null) {
            for (WeakReference<PageCallback> weakReference : callbacks) {
                PageCallback callback = weakReference.get();
                if (callback instanceof ImageViewer) {
                    imageViewer2 = (ImageViewer) callback;
                    break;
                }
            }
        }
        pressed = false;
    }

    /**
     * Starts from the last update time, loads and initializes the original buffer, then builds the
     * effect, all on io. onInitStart runs at the end either way, and removes the task and
     * refreshes the buttons.
     */
    public final void initAndApplyAsync() {
        progressController = ((BaseFragmentActivity) requireActivity()).showBusyIndicator();
        cacheTask(
                Single.just(StatusManager.getSharedInstance().getLastUpdateTime())
                        .flatMap(this::loadOriginalBuffer)
                        .flatMap(this::startApplyInit)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(this::onInitStart)
                        .subscribe(
                                this::onInitSuccess,
                                this::onInitError
                        ), TASK_INIT
        );
    }

    /**
     * Runs from doFinally, so it fires when initialization ends, not when it starts.
     */
    public final void onInitStart() {
        removeCacheTask(TASK_INIT);
        updateButtonStatus();
    }

    public final void onInitSuccess(Boolean ok) {
        closeLoading();
    }

    /**
     * Re-enables legacy mode and closes the indicator, so the screen is not left busy after a
     * failed init.
     */
    public final void onInitError(Throwable error) {
        StatusManager.getSharedInstance().setLegacyEnabled(true);
        progressController.close();
        Log.wtfWithThrowable(TAG, "[initVenusHelper] error :" + error, error);
    }

    /**
     * Runs after every save, so cancelling always ends with the parent's closeWithConfirm and the
     * global lock released.
     */
    public final void onSaveFinished() {
        notifyParentOnFailed();
        setGlobalLock(false);
    }

    public final void onTryoutApplied(Boolean ok) {
        tryoutListener.onSuccess();
    }

    public final void onTryoutError(Throwable error) {
        tryoutListener.onError();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in panel; releaseResources clears it.
        return panel = inflater.inflate(R.layout.panel_beautifier_general, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run first, because the hook, the refreshes and initialization below all
        // need imageViewer2.
        initViews();

        onPreInit();

        super.onActivityCreated(savedInstanceState);

        // Gesture routing starts only after the base class has set up the activity.
        setupPanel();

        StatusManager.getSharedInstance().scheduleFlush();
        refreshCurrentView(true);
        refreshCachedImage();
        initAndApplyAsync();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached before resources are released because detaching touches
        // reshapeMentionView, which releaseResources nulls.
        detachTouchListeners();
        releaseResources();
    }

    /**
     * Sets pressed and swaps a new CompareFragment into the compareView container. The commit
     * allows state loss so a press during a state save does not throw.
     */
    private void showCompareView() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        pressed = true;
        compareFragment = new CompareFragment();
        transaction.replace(R.id.compareView, compareFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Clears pressed even when no compare fragment exists. The field is nulled only if the commit
     * succeeds, and the parent's page is shown again afterwards.
     */
    private void hideCompareView() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        pressed = false;
        if (compareFragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        ((CompareFragment) compareFragment).release();
        transaction.remove(compareFragment);
        try {
            transaction.commitAllowingStateLoss();
            compareFragment = null;
        } catch (Exception e) {
            Log.debug(TAG, "Compare exception: " + e);
        }

        Fragment myParent = getParentFragment();
        if (myParent instanceof SlimPanelFragment) {
            ((SlimPanelFragment) myParent).setPageHidden(false);
        }
    }

    /**
     * Joins the three dispatcher listener types so one object can be registered for press, drag
     * and release.
     */
    public interface WarpListener extends GestureDispatcher.PressListener, GestureDispatcher.DragListener, GestureDispatcher.ReleaseListener { }
}
