/*
 * Keeps a process-wide, synchronized list of photos, shows them as a thumbnail strip, and re-runs
 * the current makeup on the photo the user picks. A tap on a thumbnail switches the image id and
 * editor state, then runs a Single chain: storage permission, a busy session, face detection, a
 * model reload and finally the style apply. Every step of that chain reports failure as a present
 * Optional holding the MakeupState, and applyToNewPhoto reacts to that by falling back to the
 * previously shown photo. The adapter works in two modes, normal and select (delete) mode, and it
 * swaps each holder's filters on every rebind to switch between them. The adapter holds a copy of
 * the static list in the same order, so one position indexes both.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.photopicker.PhotoPickerDialog;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit.PanelCallback;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewThrottler2;

import app.pattern.ItemAdapter;
import app.pattern.ItemAdapter.Item;
import app.pattern.SelectableAdapter;
import app.pattern.SelectableAdapter.SelectableViewHolder;
import app.pattern.SelectableAdapter.SelectionFilter;
import app.pattern.SelectableAdapter.ViewHolderFactory;
import futures.FutureConverter;
import face.data.FaceData;
import io.reactivex.functions.Consumer;
import futures.FutureWrapper;
import futures.FutureUtils;
import futures.TaskCallback;
import app.context.AppGlobals;
import com.bumptech.glide.Glide;
import app.launcher3.ImageInfo;
import app.launcher3.PhotoRecord;
import app.permissions.PermissionRequest;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.state.BeautifierCommitHelper;
import threading.ThreadChecks;
import validation.Preconditions2;
import w.BarrierView.OnBarrierTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PhotoChooser {
    /**
     * Shared by every adapter built here; setupRecyclerView copies it, and edits go to both this
     * list and the adapter so the two keep the same order.
     */
    public static final List<PhotoItem> photoItems =
            Collections.synchronizedList(new ArrayList<>());

    public static final class PhotoItem implements Item {
        public final PhotoRecord photoData;
        public final ImageInfo imageFile;
        /**
         * False marks a photo the user can delete; the picker flow always creates items with
         * false, and select mode shows a delete button only for these.
         */
        public final boolean isAdded;

        public PhotoItem(PhotoRecord photoData, ImageInfo imageFile, boolean isAdded) {
            this.photoData = photoData;
            this.imageFile = imageFile;
            this.isAdded = isAdded;
        }

        public PhotoRecord getPhotoData() {
            return photoData;
        }
    }

    /**
     * Thumbnail strip adapter whose selection mode is a flag, and changing that flag rebinds every
     * holder so bindItemState installs the handler set for the new mode.
     */
    public static final class PhotoAdapter extends ItemAdapter<PhotoItem, PhotoAdapter.ThumbnailViewHolder> {

        /**
         * True while the strip is in select (delete) mode; it is changed only through
         * setSelectable.
         */
        public boolean selectionEnabled;

        /**
         * Installed as each holder's normal handler in select mode; it leaves select mode first,
         * then runs normalHandler, and it always reports a match.
         */
        public final SelectionFilter normalListener = new SelectionFilter() {
            @Override
            public boolean matches(SelectableViewHolder holder) {
                setSelectMode(PhotoAdapter.this, false);
                getNormalHandler(PhotoAdapter.this).matches(holder);
                return true;
            }
        };

        /**
         * Installed as each holder's select handler in normal mode; it enters select mode and runs
         * selectHandler only when some item can be deleted, otherwise it reports no match and
         * nothing changes.
         */
        public final SelectionFilter selectListener = new SelectionFilter() {
            @Override
            public boolean matches(SelectableViewHolder holder) {
                if (PhotoAdapter.this.hasUnselectedItem()) {
                    setSelectMode(PhotoAdapter.this, true);
                    getSelectHandler(PhotoAdapter.this).matches(holder);
                    return true;
                }
                return false;
            }
        };
        /**
         * These three start as SelectionFilter.NONE and are replaced through the setters below;
         * null arguments are turned into the no-op filter.
         */
        public SelectionFilter normalHandler;
        public SelectionFilter selectHandler;
        public SelectionFilter selectClickHandler;

        public enum ViewType implements ViewHolderFactory<ThumbnailViewHolder> {
            THUMBNAIL {
                @Override
                public ThumbnailViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // The inflater passed in is not used; the view is inflated from the parent's
                    // context and not attached, as RecyclerView requires.
                    final View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_color_picker_photo_view, parent, false);
                    return new ThumbnailViewHolder(view);
                }
            };

            public static ViewType[] allTypes() {
                return new ViewType[]{THUMBNAIL};
            }
        }

        /**
         * Registers every ViewType, which is only THUMBNAIL, with the base adapter.
         */
        public PhotoAdapter(@NonNull Activity activity) {
            super(activity, Arrays.asList(ViewType.values()));
            SelectionFilter none = SelectionFilter.NONE;
            normalHandler = none;
            selectHandler = none;
            selectClickHandler = none;
        }

        public static void setSelectMode(PhotoAdapter adapter, boolean set) {
            adapter.setSelectable(set);
        }

        public static SelectionFilter getNormalHandler(PhotoAdapter adapter) {
            return adapter.normalHandler;
        }

        public static SelectionFilter getSelectHandler(PhotoAdapter adapter) {
            return adapter.selectHandler;
        }

        /**
         * Returns early when the mode is unchanged, which avoids a full rebind; otherwise every
         * visible holder is rebound so its handlers and delete button match the new mode.
         */
        private void setSelectable(boolean set) {
            if (selectionEnabled == set) {
                return;
            }
            selectionEnabled = set;
            notifyDataSetChanged();
        }

        public boolean isSelectionEnabled() {
            return selectionEnabled;
        }

        /**
         * A strip of zero or one items never counts as having a deletable item, so select mode
         * cannot be entered for a single photo. Example: items2 of two items, one with isAdded
         * false, gives true.
         */
        public boolean hasUnselectedItem() {
            if (items2.size() <= 1) {
                return false;
            }
            for (PhotoItem i : items2) {
                if (isUnselected(i)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isUnselected(PhotoItem item) {
            return !item.isAdded;
        }

        /**
         * In select mode, deletable items get selectClickHandler on their delete button and all
         * others get none; in normal mode no delete button shows and selectListener can move the
         * strip into select mode.
         */
        public final void bindItemState(PhotoItem item, ThumbnailViewHolder holder, int position) {
            if (isSelectionEnabled()) {
                ThumbnailViewHolder.setSelectHandler(holder, SelectionFilter.NONE);
                ThumbnailViewHolder.setNormalHandler(holder, normalListener);
                holder.setDeleteHandler(isUnselected(item) ? selectClickHandler : SelectionFilter.NONE);
            } else {
                ThumbnailViewHolder.setSelectHandler(holder, selectListener);
                ThumbnailViewHolder.setNormalHandler(holder, SelectionFilter.NONE);
                holder.setDeleteHandler(SelectionFilter.NONE);
            }
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            // The base bind must run first; then the thumbnail loads and the mode-specific
            // handlers are set, so a rebound holder never keeps the previous mode's handlers.
            super.onBindViewHolder(holder, position);

            final PhotoItem photoItem = getItem(position);
            holder.bindThumbnail(getActivity(), photoItem);
            bindItemState(photoItem, holder, position);
        }

        /**
         * Sets the filter that a deletable item's delete button runs in select mode.
         */
        public void setSelectListener(@Nullable SelectionFilter handler) {
            selectClickHandler = SelectableAdapter.orNoop(handler);
        }

        /**
         * This setter fills selectHandler, which selectListener runs right after it enters select
         * mode.
         */
        public void setNormalListener(@Nullable SelectionFilter handler) {
            selectHandler = SelectableAdapter.orNoop(handler);
        }

        /**
         * This setter fills normalHandler, which normalListener runs right after it leaves select
         * mode.
         */
        public void setClickHandler(@Nullable SelectionFilter handler) {
            normalHandler = SelectableAdapter.orNoop(handler);
        }

        public final void exitSelectMode() {
            setSelectable(false);
        }

        public static final class ThumbnailViewHolder extends SelectableViewHolder {
            /**
             * Filter run by the delete button; setDeleteHandler keeps its visibility in step with
             * it.
             */
            public SelectionFilter currentHandler;
            public SelectionFilter selectHandler;
            public SelectionFilter normalHandler;
            public final ImageView thumbnail;
            public final View deleteButton;

            public static SelectionFilter setSelectHandler(ThumbnailViewHolder h, SelectionFilter h2) {
                h.selectHandler = h2;
                return h2;
            }

            public static SelectionFilter setNormalHandler(ThumbnailViewHolder h, SelectionFilter h2) {
                h.normalHandler = h2;
                return h2;
            }

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                SelectionFilter none = SelectionFilter.NONE;
                currentHandler = none;
                selectHandler = none;
                normalHandler = none;
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                deleteButton = findChildView(R.id.deletionButton);
                // The click goes to whatever currentHandler is set at the time of the click, so
                // rebinding changes the action without adding a new listener.
                deleteButton.setOnClickListener(wrapClickListener(v -> onDeleteClick(v)));
            }

            private void onDeleteClick(View v) {
                currentHandler.matches(this);
            }

            @Override
            public boolean canSelect() {
                // normalHandler is offered to SelectableAdapter.matchesAnyOf before the base
                // check; in select mode this is normalListener, which leaves select mode.
                return SelectableAdapter.matchesAnyOf(this, normalHandler) || super.canSelect();
            }

            @Override
            public boolean canDeselect() {
                // Both selectHandler and normalHandler are offered to matchesAnyOf before the base
                // check, so in normal mode a deselect attempt can reach selectListener.
                return SelectableAdapter.matchesAnyOf(this, selectHandler, normalHandler) || super.canDeselect();
            }

            public void setDeleteHandler(SelectionFilter handler) {
                currentHandler = SelectableAdapter.orNoop(handler);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so thumbnails
                // do not shift when the mode changes.
                deleteButton.setVisibility(SelectableAdapter.isNoFilter(currentHandler) ? View.INVISIBLE : View.VISIBLE);
            }

            public void bindThumbnail(Activity activity, PhotoItem photoItem) {
                // Glide loads from the file path and binds the image into this holder's ImageView.
                Glide.with(activity)
                        .load(photoItem.imageFile.getPath())
                        .into(thumbnail);
            }
        }
    }

    /**
     * Puts a fixed left gap before every item except the first. Example: positions 0, 1 and 2 get
     * left offsets of 0, spacing and spacing.
     */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing = ResourceUtils.getDimensionPixels(R.dimen.t2dp);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no adapter position returns -1 here and gets no offset.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.set(spacing, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Opens the photo picker and merges what the user picks into the shared list, then rebuilds
     * the strip.
     */
    public static final class AddPhotoClickListener implements View.OnClickListener {
        public final Activity activity;
        public final RecyclerView recyclerView;

        public AddPhotoClickListener(Activity activity, RecyclerView recyclerView) {
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        /**
         * New photos go to the front, then the strip is rebuilt around the image that was selected
         * before, or -1 if there was none. With -1 the rebuilt adapter gets index -1, unless some
         * stored image id equals -1.
         */
        public final void onPhotosPicked(List selectedPhotos) {
            Log.debug("AddPhotoClickListener", "pickPhoto success.");
            addPhotos(toNewItems(selectedPhotos));
            PhotoAdapter adapter = (PhotoAdapter) recyclerView.getAdapter();
            final long id = (adapter != null && adapter.isSelectionValid())
                    ? adapter.getCurrentItem().photoData.getImageId()
                    : -1L;
            setupPhotoList(activity, recyclerView, id);
        }

        /**
         * Drops any picked photo whose path already appears in the shared list; the remaining ones
         * become deletable items (isAdded false) in picker order.
         */
        public static List<PhotoItem> toNewItems(Iterable<PhotoPickerDialog.PhotoItem> selectedPhotos) {
            List<PhotoItem> newItems = new ArrayList<>();
            for (PhotoPickerDialog.PhotoItem photoItem : selectedPhotos) {
                boolean visited = false;
                for (PhotoItem existing : (List<PhotoItem>) getPhotoItems()) {
                    // Paths are compared with Preconditions2.equal rather than ==, so two distinct
                    // path strings with the same text count as the same photo.
                    if (Preconditions2.equal(photoItem.imageInfo.getPath(), existing.imageFile.getPath())) {
                        visited = true;
                        break;
                    }
                }
                if (!visited) {
                    newItems.add(new PhotoItem(photoItem.record, photoItem.imageInfo, false));
                }
            }
            return newItems;
        }

        @Override
        public void onClick(View v) {
            PhotoPickerDialog ppd = new PhotoPickerDialog(activity, true);
            // onPhotosPicked runs once the user confirms the selection in the dialog.
            ppd.setSelectionListener(this::onPhotosPicked);
            ppd.show();
        }
    }

    /**
     * Turns the panel callback into calls on the activity's barrier overlay; the barrier is shown
     * over the stored view, and its touch listener is the one passed in.
     */
    public static final class EditViewBarrier implements PanelCallback {
        public final EditViewActivity activity;
        public final View view;

        public EditViewBarrier(EditViewActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public boolean isPanelLocked() {
            return activity.isBarrierVisible();
        }

        @Override
        public void dismiss() {
            activity.hideBarrier();
        }

        @Override
        public void setTouchListener(OnBarrierTouchListener listener) {
            activity.showBarrier(this.view, listener);
        }
    }

    public static void applyEffectOnPhoto(Activity activity, PhotoAdapter adapter, long imageIndex) {
        applyToNewPhoto(activity, adapter, imageIndex);
    }

    /**
     * Runs the face-detection and style-apply chain for one photo in an EditViewActivity, using
     * the MakeupState captured when it was built. Both constructor arguments are checked to be
     * non-null.
     */
    public static final class FaceDetectTask {
        public final EditViewActivity activity;
        public final MakeupState makeupState;

        public FaceDetectTask(@NonNull EditViewActivity activity, @NonNull MakeupState makeupState) {
            this.activity = Preconditions2.checkNotNull(activity);
            this.makeupState = Preconditions2.checkNotNull(makeupState);
        }

        /**
         * Waits until the activity is shown, then checks permission; the emitter completes only
         * through checkStoragePermission.
         */
        public final void requestPermission(SingleEmitter<Boolean> emitter) {
            activity.runWhenShown(() -> checkStoragePermission(emitter));
        }

        /**
         * Face detection reports back through FaceDetectCallback, which either completes this
         * emitter with the face list or fails it on cancel.
         */
        public final void detectFace(SingleEmitter<List<FaceData>> emitter) {
            final FaceDetectCallback callback = new FaceDetectCallback(this, emitter);
            StatusManager.getSharedInstance().detectFaces(callback, activity.getPanZoomView());
        }

        /**
         * This check only ever emits TRUE or an error, never FALSE; a denial also shows a toast
         * before the SecurityException.
         */
        public final void checkStoragePermission(SingleEmitter<Boolean> emitter) {
            if (ContextCompat.checkSelfPermission(activity, PermissionRequest.getStoragePermission())
                    != PackageManager.PERMISSION_GRANTED) {
                Log.error("PhotoChooser", "No WRITE_EXTERNAL_STORAGE permission.");
                ToastUtils.createToastBuilder().withDefaultStyle()
                        .setMessage(AppGlobals.getContext().getResources().getText(R.string.permission_storage_fail))
                        .show();
                emitter.onError(new SecurityException("No WRITE_EXTERNAL_STORAGE permission."));
            } else {
                emitter.onSuccess(Boolean.TRUE);
            }
        }

        /**
         * Errors from any stage, including permission, detection and the Boolean checks, end in
         * onDetectError, so the Single itself always succeeds: absent means the style was applied
         * and a present state means failure.
         */
        public Single<Optional<MakeupState>> applyOnPhoto(long imageId) {
            // Holds the busy session acquired in onPermissionGranted so that doFinally can close
            // it; it stays null if the chain fails before that point.
            final AtomicReference<BusySession> session = new AtomicReference<>();
            // doFinally sits before onHairDetected, so the busy session is closed when the
            // permission, detection and reload stage terminates or is disposed, not at the end of
            // the style apply.
            return Single
                    .create(this::requestPermission)
                    .flatMap(ok -> onPermissionGranted(session, ok))
                    .flatMap(this::onFaceDetected)
                    .subscribeOn(Schedulers.io())
                    .doFinally(() -> closeReference(session))
                    .flatMap(this::onHairDetected)
                    .map(FaceDetectTask::wrapInfo)
                    .onErrorReturn(this::onDetectError);
        }

        public static EditViewActivity getActivity(FaceDetectTask task) {
            return task.activity;
        }

        /**
         * The task info is not needed: reaching this map means the style was applied, which
         * callers read as absent.
         */
        public static Optional<MakeupState> wrapInfo(BeautifierTaskInfo ignore) {
            return Optional.absent();
        }

        /**
         * Asserts the main thread because it acquires the busy session from the activity. A false
         * value cannot arrive, since the permission check emits only TRUE or an error.
         */
        public final SingleSource<List<FaceData>> onPermissionGranted(AtomicReference<BusySession> reference, Boolean ok) {
            ThreadChecks.assertMainThread();
            if (!ok) {
                throw new AssertionError("Shouldn't get false.");
            }
            reference.set(activity.acquire(0L, 0));
            return Single.create(this::detectFace);
        }

        /**
         * Receives the Boolean from the model reload; false becomes an error that onDetectError
         * turns into a failure result.
         */
        public final SingleSource<BeautifierTaskInfo> onHairDetected(Boolean ok) {
            if (!ok) {
                throw new RuntimeException("Hair detect failed.");
            }
            // The future from applyStyle is turned into a Single on the main calling thread.
            return FutureConverter.toSingle(applyStyle(), CallingThread.MAIN);
        }

        /**
         * Null-safe: nothing is closed if the session was never acquired.
         */
        public static void closeReference(AtomicReference<BusySession> reference) {
            BusySession prev = reference.get();
            if (prev != null) {
                prev.close();
            }
        }

        /**
         * Builds a cacheable task that updates the view engine and saves its output, applies it
         * through the activity, and attaches a callback that runs only while the activity
         * condition still holds.
         */
        public final ListenableFuture<BeautifierTaskInfo> applyStyle() {
            final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.newBuilder()
                    .withViewEngineUpdate()
                    .saveOutput(true)
                    .cacheable()
                    .build();

            final Stylist.BeautifierTaskFactory factory = new Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState, taskInfo)
                    .setAsync(true)
                    .build();
            ListenableFuture<BeautifierTaskInfo> future = activity.applyStyle(factory);

            // The future returned is the one FutureUtils.addCallback gives back, so the Single
            // built from it observes the same outcome as the apply.
            future = FutureUtils.addCallback(future, ConditionalGuards.guardFutureCallback(ConditionalGuards.activityCondition(activity), new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(@NonNull BeautifierTaskInfo info) {
                    Log.debug("PhotoChooser", "applyStyle success.");
                    final ListenableFuture<ImageBufferWrapper> result = activity.
                            loadCurrentView(info.getBeautifySetting(), false);
                    // Global history is saved only when the task info records history, and it uses
                    // the freshly loaded view as its image; a failed save is only logged.
                    if (taskInfo.isRecordHistory()) {
                        FutureUtils.addCallback(FutureWrapper.wrap(
                                activity.saveImageStateNoGroup(
                                        false,
                                        ImageStateInfo.newBuilder().setType(ImageStateInfo.Type.GLOBAL),
                                        taskInfo.useContentHistogram(),
                                        result,
                                        taskInfo
                                )),
                                ConditionalGuards.guardFutureCallback(
                                        ConditionalGuards.activityCondition(activity),
                                        new TaskCallback<ImageStateInfo>() {
                                            @Override
                                            public void onSuccess(@NonNull ImageStateInfo Info) {
                                                Log.debug("SaveGlobalHistory", "save global history success");
                                            }

                                            @Override
                                            public void onFailure(Throwable error) {
                                                Log.errorWithThrowable(
                                                        "SaveGlobalHistory",
                                                        "save global history failed",
                                                        error
                                                );
                                            }
                                        }
                                ),
                                CallingThread.MAIN
                        );
                    }
                    // Set only after a successful apply; a failure leaves it as it was.
                    BeautifierCommitHelper.INSTANCE.setLegacyEnabled(true);
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorWithThrowable("PhotoChooser", "applyStyle failed.", t);
                }
            }));
            return future;
        }

        /**
         * Every failure becomes a present Optional with this task's MakeupState, which
         * applyToNewPhoto reads as the cue to revert.
         */
        public final Optional<MakeupState> onDetectError(Throwable error) {
            Log.errorWithThrowable("PhotoChooser", "Detect face or hair failed.", error);
            return Optional.of(makeupState);
        }

        /**
         * Runs on the main thread. An unusable list or state throws, which ends the chain in
         * onDetectError; otherwise only the first face is applied.
         */
        public final SingleSource<Boolean> onFaceDetected(List<FaceData> faceList) {
            ThreadChecks.assertMainThread();
            if (isInvalidFaceList(faceList)) {
                Log.error("PhotoChooser", "Invalid face list or state.");
                throw new IllegalStateException("Invalid face list or state.");
            }
            applyFaceData(faceList.get(0), activity.getPanZoomView());
            // The Boolean from this reload is what onHairDetected checks.
            return VenusHelper.getInstance().reloadAsync(ConditionalGuards.activityCondition(activity), true);
        }

        /**
         * Pushes one face into the status manager, the edit center, the Venus helper and the
         * Stylist, clearing their caches and session. Face alignment is set only after the resets
         * and cache clears, and a last refreshLook follows it.
         */
        public static void applyFaceData(FaceData faceData, GLImageView view) {
            StatusManager.getSharedInstance().applySingleFace(faceData, view);
            StatusManager.getSharedInstance().setDetectedFaces(Collections.singletonList(faceData));
            BeautifierEditCenter.getInstance().setAutoRefresh(false);
            BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes());
            VenusHelper.getInstance().reset();
            VenusHelper.clearCache();
            Stylist.getInstance().setFaceAttributes(faceData.getAttributes());
            Stylist.getInstance().setPose(faceData.getPose(), false);
            Stylist.getInstance().setFaceRatio(faceData.getAttributes().getWidthRatio(), faceData.getAttributes().getHeightRatio());
            Stylist.getInstance().reset();
            Stylist.getInstance().reset();
            Stylist.getInstance().clearEffects();
            Stylist.getInstance().reset();
            Stylist.resetSession();
            Stylist.getInstance().refreshLook();
            PeltaRelCache.resetCaches();
            FaceDataUnit.BrowPairCache.refreshFromSession();
            FaceDataUnit.clearCache();
            Stylist.getInstance().setFaceAlignment(faceData.getAlignmentData(), false);
            Stylist.getInstance().refreshLook();
        }

        public static void showNoFaceWarning() {
            ToastUtils.createToastBuilder().withDefaultStyle()
                    .setMessage(AppGlobals.getContext().getResources().getText(R.string.no_face_warning_picker))
                    .show();
        }

        /**
         * Checks three things in order: an empty list or a missing full-scale source buffer shows
         * the no-face toast, while a dead activity fails without a toast.
         */
        public final boolean isInvalidFaceList(Collection<FaceData> faceList) {
            if (faceList.isEmpty()) {
                Log.error("PhotoChooser", "faceList is empty");
                showNoFaceWarning();
                return true;
            }

            // The buffer is looked up for the commit helper's image id at scale 1.0.
            final ImageBufferWrapper srcBuffer = ViewEngine.getInstance().getImageBuffer(
                    BeautifierCommitHelper.INSTANCE.getImageId(), 1.0, null);

            if (srcBuffer == null) {
                Log.error("PhotoChooser", "srcBuffer is null");
                showNoFaceWarning();
                return true;
            }
            if (!ConditionalGuards.activityCondition(activity).check()) {
                Log.error("PhotoChooser", "Activity is dead.");
                return true;
            }
            return false;
        }
    }

    /**
     * Switches to a new photo, and if that fails, tries to put back the photo that was shown
     * before. The previous id is read before applyEffectTask changes the current image id.
     */
    public static void applyToNewPhoto(Activity activity, PhotoAdapter adapter, long imageId) {
        final long lastImageId = StatusManager.getSharedInstance().getImageId();
        Single<Optional<MakeupState>> task = applyEffectTask(activity, imageId);
        task.subscribe(
                new Consumer<Optional<MakeupState>>() {
                    @Override
                    public void accept(Optional<MakeupState> errorInfo) {
                        // A present value means failure. Example: with items of ids 7 and 9 and
                        // last id 9, findItemById selects index 1 and the effect is applied again
                        // on photo 9 if its file still exists.
                        if (errorInfo.isPresent()) {
                            Log.error("PhotoChooser", "#applyOnNewPhoto() failed.");
                            final PhotoItem lastItem = findItemById(lastImageId);
                            if (lastItem != null) {
                                if (new File(lastItem.imageFile.getPath()).exists()) {
                                    applyOnPreviousPhoto(lastImageId);
                                }
                            } else {
                                Log.error("PhotoChooser", "There's no lastItem to apply effect on previous photo.");
                            }
                        } else {
                            Log.debug("PhotoChooser", "#applyOnNewPhoto() success.");
                        }
                    }

                    // Failures here are only logged, so a second failure does not start another
                    // fallback.
                    public final void applyOnPreviousPhoto(long imageId) {
                        PhotoChooser.applyOnPhoto(activity, imageId).subscribe(
                                errorInfo -> {
                                    if (errorInfo.isPresent()) {
                                        Log.error("PhotoChooser", "#applyOnPreviousPhoto() failed.");
                                    } else {
                                        Log.debug("PhotoChooser", "#applyOnPreviousPhoto() success.");
                                    }
                                },
                                throwable -> {
                                    Log.error("PhotoChooser", "There's a bug. Should not apply effect failed with exception. #applyOnPreviousPhoto() failed.");
                                    throw ExceptionUtils.wrap(throwable);
                                }
                        );
                    }

                    // Also moves the adapter selection to the match, or to -1 when none is found,
                    // so the strip highlights the photo being restored.
                    @Nullable
                    public final PhotoItem findItemById(long targetId) {
                        int itemSize = adapter.getItemCount();
                        int itemIndex;
                        for (itemIndex = 0; itemIndex < itemSize; itemIndex++) {
                            if (adapter.getItem(itemIndex).photoData.getImageId() == targetId) {
                                break;
                            }
                        }
                        // The loop leaves itemIndex equal to itemSize when no id matched; that
                        // value is mapped to -1 so no selection is made.
                        if (itemIndex >= itemSize) {
                            // Not found
                            itemIndex = -1;
                        }
                        adapter.setSelectedPosition(itemIndex);
                        return (adapter.isSelectionValid())
                                ? adapter.getCurrentItem()
                                : null;
                    }
                },
                throwable -> handleError(throwable)
        );
    }

    /**
     * Picked photos go in front of the existing ones, in their given order.
     */
    public static void addPhotos(Iterable photoItems) {
        insertItemsAtFront(photoItems);
    }

    /**
     * Runs as normalHandler after select mode has been left; it only takes the barrier down and
     * always reports a match.
     */
    public static boolean handleDelete(PanelCallback callback, SelectableViewHolder holder) {
        callback.dismiss();
        return true;
    }

    /**
     * Wires the three adapter hooks: entering select mode shows the barrier, leaving it dismisses
     * the barrier, and a delete click goes to selectListener.
     */
    public static void setupAdapterListeners(PhotoAdapter adapter, PanelCallback panel, SelectionFilter selectListener) {
        adapter.setNormalListener(new SelectionFilter() {
            // Built once per filter, so every entry into select mode hands the same listener to
            // the barrier.
            private final OnBarrierTouchListener touchListener = this::handleTouch;

            @Override
            public boolean matches(SelectableViewHolder holder) {
                panel.setTouchListener(touchListener);
                return true;
            }

            // Touches that land on the overlay return false and pass through; any other touch
            // closes the barrier, leaves select mode and is consumed.
            private boolean handleTouch(View view, MotionEvent event, boolean isOverlay) {
                if (isOverlay) {
                    return false;
                }
                panel.dismiss();
                adapter.exitSelectMode();
                return true;
            }
        });
        adapter.setClickHandler(holder -> handleDelete(panel, holder));
        adapter.setSelectListener(selectListener);
    }

    /**
     * Delete handler that removes one item from both the shared list and the adapter, fixes the
     * selection, and leaves select mode once nothing deletable remains.
     */
    public abstract static class ItemDeleteListener implements SelectionFilter {
        public final PhotoAdapter adapter;
        public final PanelCallback selectionHelper;

        public ItemDeleteListener(PhotoAdapter adapter, PanelCallback selectionHelper) {
            this.adapter = adapter;
            this.selectionHelper = selectionHelper;
        }

        @Override
        public final boolean matches(SelectableViewHolder holder) {
            // A holder being removed has no position (-1); there is nothing to remove then.
            final int position = holder.getAdapterPosition();
            if (position >= 0) {
                onItemClick(position);
            }
            return true;
        }

        /**
         * The selection is fixed and the item removed first, so hasUnselectedItem already counts
         * the shorter list when deciding whether to leave select mode.
         */
        public final void onItemClick(int position) {
            updateSelectionAfterRemove(position);
            if (adapter.isSelectionEnabled() && !adapter.hasUnselectedItem()) {
                selectionHelper.dismiss();
                adapter.exitSelectMode();
            }
        }

        public final void removeItem(int position, boolean wasSelected) {
            // Relies on the adapter and the shared list having the same order, so one position
            // removes the same photo from both.
            getPhotoItems().remove(position);
            adapter.removeItem(position);
            onSelectionChanged(wasSelected);
        }

        /**
         * Moves the selected position so it still points at the same photo after the removal.
         * Example: selected 3, remove 1 gives 2; selected 3, remove 3 gives 2 and wasSelected is
         * true; selected 0, remove 0 gives -1, which is clamped to 0.
         */
        public final void updateSelectionAfterRemove(int position) {
            final int first = adapter.getFirstSelected();
            final boolean wasSelected = first == position;

            if (first == -1) {
                adapter.clearSelection();
            } else {
                // The position < 0 branch is not reached from matches, which passes only positions
                // of 0 or more.
                final int newFirst = (position < 0 || first < position)
                        ? first
                        : first - 1;
                adapter.setSelectedPosition((newFirst < 0) ? 0 : newFirst);
            }
            // The removal follows the selection update, so onSelectionChanged sees the adjusted
            // selection.
            removeItem(position, wasSelected);
        }

        /**
         * Told whether the removed item was the selected one, so the implementation can apply the
         * effect to the photo that now holds the selection.
         */
        public abstract void onSelectionChanged(boolean wasSelected);
    }

    /**
     * Each insert goes at index i, so the incoming order is kept. Example: adding A and B to a
     * list holding X gives A, B, X.
     */
    public static void insertItemsAtFront(Iterable<PhotoItem> itemsToAdd) {
        int i = 0;
        for (PhotoItem item : itemsToAdd) {
            photoItems.add(i, item);
            i++;
        }
    }

    public static void clearItems() {
        photoItems.clear();
    }

    /**
     * The sample album's photos replace the list.
     */
    public static void setSamplePhotos(List<PhotoItem> samples) {
        clearItems();
        insertItemsAtFront(samples);
    }

    /**
     * Returned raw and not copied; iterating it needs a lock on the list, as findItemsAndIndex and
     * replaceItems take.
     */
    public static List getPhotoItems() {
        return photoItems;
    }

    /**
     * Logs the error and rethrows it wrapped, so an unexpected error in the subscription is not
     * lost.
     */
    public static void handleError(Throwable e) {
        Log.errorWithThrowable("PhotoChooser", "Shouldn't get exception!!!", e);
        throw ExceptionUtils.wrap(e);
    }

    public static Single<Optional<MakeupState>> applyOnPhoto(Activity activity, long imageId) {
        return applyEffectTask(activity, imageId);
    }

    /**
     * Returns a Single whose present Optional means failure. Precondition checks, the image switch
     * and the permission check run at call time, before anyone subscribes; only the init and
     * detection work is deferred.
     */
    public static Single<Optional<MakeupState>> applyEffectTask(Activity activity, long imageId) {
        // The early exits before the switch return absent. applyToNewPhoto treats that as
        // success, so none of these cases triggers a fallback.
        if (!(activity instanceof EditViewActivity)) {
            Log.error("PhotoChooser", "activity is NOT EditViewActivity.");
            return Single.just(Optional.absent());
        }
        SessionManager session = StatusManager.getSharedInstance().getCurrentSession();
        SessionState sessionState = session.getSessionState();
        if (sessionState == null) {
            Log.error("PhotoChooser", "sessionState is null.");
            return Single.just(Optional.absent());
        }
        MakeupState makeupState = sessionState.getDataEditCenter();
        if (makeupState == null) {
            Log.error("PhotoChooser", "makeupState is null.");
            return Single.just(Optional.absent());
        }
        // The image id and editor state are switched before the permission check, so a denied
        // permission returns the state, letting the caller revert to the previous photo.
        StatusManager.getSharedInstance().setImageIdWithOwner(imageId, null);
        BeautifierEditCenter.getInstance().reset();
        BeautifierManager.getInstance().onImageChanged(imageId);

        final EditViewActivity editActivity = (EditViewActivity) activity;
        // When permission is missing, the toast is shown here and the chain is never built.
        if (ContextCompat.checkSelfPermission(activity, PermissionRequest.getStoragePermission())
                != PackageManager.PERMISSION_GRANTED) {
            Log.error("PhotoChooser", "No WRITE_EXTERNAL_STORAGE permission.");
            ToastUtils.createToastBuilder().withDefaultStyle()
                    .setMessage(AppGlobals.getContext().getResources().getText(R.string.permission_storage_fail))
                    .show();
            // Returns the state so the caller can revert, even though the image id has already
            // been switched.
            return Single.just(Optional.of(makeupState));
        } else {
            // The makeup state is put back into the current session once initialization completes.
            return editActivity.buildInitCompletable()
                    .andThen(Completable.fromAction(() -> {
                        StatusManager.getSharedInstance().getCurrentSession().getSessionState().getImageStateInfo().getEditState().setMakeupState(makeupState);
                    }))
                    .andThen(new FaceDetectTask(editActivity, makeupState)
                            .applyOnPhoto(imageId));
        }
    }

    /**
     * Clear and addAll happen under the list's own lock, so readers that take the same lock never
     * see the list half-replaced.
     */
    public static void replaceItems(List<PhotoItem> newItems) {
        List currentList = getPhotoItems();
        synchronized (currentList) {
            currentList.clear();
            currentList.addAll(newItems);
        }
    }

    /**
     * Selecting a thumbnail switches to its photo unless it has no position or is already
     * selected. If the file is gone, the selection stays where it was. It always reports a match.
     */
    public static boolean onItemSelected(PhotoAdapter adapter, Activity activity, SelectableViewHolder holder) {
        final int index = holder.getAdapterPosition();
        if (index < 0 || index == adapter.getFirstSelected()) {
            // Do nothing.
        } else {
            final PhotoItem photoItem = adapter.getItem(index);
            if (new File(photoItem.imageFile.getPath()).exists()) {
                adapter.setSelectedPosition(index);
                applyToNewPhoto(activity, adapter, photoItem.photoData.getImageId());
            }
        }
        return true;
    }

    /**
     * Copies the shared list under its lock and finds where the id sits; if the id appears more
     * than once, the last match wins, and -1 means not found.
     */
    public static Pair<List<PhotoItem>, Integer> findItemsAndIndex(long imageId) {
        List<PhotoItem> recorderList = new ArrayList<>();
        int indexInRecorder = -1;
        List allImages = getPhotoItems();
        synchronized (allImages) {
            int index = 0;
            for (PhotoItem item : ((List<PhotoItem>) allImages)) {
                recorderList.add(item);
                if (item.photoData.getImageId() == imageId) {
                    indexInRecorder = index;
                }
                index++;
            }
        }
        return Pair.create(recorderList, indexInRecorder);
    }

    public static void setupRecyclerView(Activity activity, RecyclerView recyclerView, long imageId) {
        final PhotoAdapter adapter = new PhotoAdapter(activity);
        Pair<List<PhotoItem>, Integer> photoItemsAndIndex = findItemsAndIndex(imageId);
        // The adapter gets a snapshot of the shared list, so later changes to that list reach the
        // strip only through explicit adapter calls or a rebuild.
        adapter.replaceItems(photoItemsAndIndex.first);
        adapter.setSelectedPosition(photoItemsAndIndex.second);
        // Selection taps on thumbnails run onItemSelected, which switches the photo.
        adapter.setSelectFilter(PhotoAdapter.ViewType.THUMBNAIL.ordinal(),
                holder -> onItemSelected(adapter, activity, holder));

        // Select mode, the barrier and deletion are wired only for EditViewActivity; other
        // activities get a strip that only selects.
        if (activity instanceof EditViewActivity) {
            EditViewBarrier selectionHelper = new EditViewBarrier((EditViewActivity) activity, recyclerView);
            setupAdapterListeners(adapter, selectionHelper, new ItemDeleteListener(adapter, selectionHelper) {
                @Override
                public void onSelectionChanged(boolean wasSelected) {
                    // The effect is reapplied only when the deleted item was the selected one and
                    // some item is still selected, and only if that photo's file exists.
                    if (wasSelected && adapter.isSelectionValid()) {
                        PhotoItem photoItem = adapter.getCurrentItem();
                        if (new File(photoItem.imageFile.getPath()).exists()) {
                            applyEffectOnPhoto(activity, adapter, photoItem.photoData.getImageId());
                        }
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
        // Scrolls to the selected index, which is -1 when the id was not found.
        ScrollUtils.scrollIntoView(recyclerView, photoItemsAndIndex.second);
    }

    /**
     * The argument is passed on as the image id to select.
     */
    public static void setupPhotoList(Activity activity, RecyclerView recyclerView, long itemIndex) {
        setupRecyclerView(activity, recyclerView, itemIndex);
    }

    public static void setupPhotoChooser(Activity activity, View parent) {
        // Nothing is set up for an activity that fails the condition; the container stays as it
        // was.
        if (!ConditionalGuards.activityCondition(activity).check()) {
            return;
        }
        View container = parent.findViewById(R.id.photoChooserContainer);
        container.setVisibility(View.VISIBLE);
        initPhotoList(activity, container);
        setupAddPhotoButton(activity, container);
    }

    public static RecyclerView findRecyclerView(View parent) {
        return parent.findViewById(R.id.photoRecyclerView);
    }

    public static void initPhotoList(Activity activity, View container) {
        RecyclerView recyclerView = findRecyclerView(container);
        // The decoration is added only here, not in setupRecyclerView, so rebuilding the strip
        // after a pick does not add spacing twice.
        recyclerView.addItemDecoration(new SpacingDecoration());
        setupRecyclerView(activity, recyclerView, StatusManager.getSharedInstance().getImageId());
    }

    public static void setupAddPhotoButton(Activity activity, View container) {
        View view = container.findViewById(R.id.addPhotoButton);

        // Clicks are throttled only when the activity provides a throttler.
        @Nullable
        ViewThrottler2 throttler = activity instanceof ViewThrottler2.ThrottlerHolder
                ? ((ViewThrottler2.ThrottlerHolder) activity).getThrottler()
                : null;
        RecyclerView recyclerView = findRecyclerView(container);

        View.OnClickListener listener = new AddPhotoClickListener(activity, recyclerView);
        listener = throttler != null ? throttler.throttleClickListener(listener) : listener;
        // The activity condition guard is the outermost wrapper, so clicks after the activity
        // fails the condition do not reach the throttler or the picker.
        view.setOnClickListener(ConditionalGuards.guardViewClickListener(ConditionalGuards.activityCondition(activity), listener));
    }
}
