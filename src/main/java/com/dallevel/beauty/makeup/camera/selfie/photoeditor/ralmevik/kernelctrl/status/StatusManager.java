/*
 * Keeps the photo editor's shared editing status: the current image id, path, record, face, makeup
 * and beauty modes and assorted flags, a per-image map of ImageStateEntry undo/redo state, and a
 * separate fine-tune session. Instances live in a Guava LoadingCache keyed by a volatile current
 * key; getInstance resolves whichever key is current, and the sentinel key maps to a lazily
 * created holder singleton. Setters for observed values write the field on the caller's thread and
 * post listener callbacks to a main-looper Handler, copying each listener list under the instance
 * monitor first. The face methods check the image id, the current state info and the edit activity
 * before they push faces into the viewer, the current ImageStateInfo and Stylist. Saves go through
 * ImageStateEntry, and the asynchronous variant runs on AsyncTask.SERIAL_EXECUTOR by default, so
 * queued saves run one at a time in submission order.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.status;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.FineTuneCallback;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.state.ImageStateCenter;
import com.torletro.youcammakeup.database.DatabaseHandle;
import com.torletro.youcammakeup.database.guard.ImageIdGuard;
import tf.ImageRecord;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.PanZoomViewer;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.kernelctrl.viewengine.VenusImageInput;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.ErrorMessageHelper;
import com.torletro.youcammakeup.utility.ToolbarConfig;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.jniproxy.FaceDetectResult;
import com.torletro.youperfect.utility.CommonUtils.NonNullChecks;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.engine.DetectedFace;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.functions.BiFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;

public class StatusManager {

    /**
     * Sentinel meaning "no caller-supplied key". The cache loader compares against it by identity,
     * so only this exact object resolves to the holder singleton.
     */
    private static final Object NULL_KEY = new Object();
    /**
     * Volatile so that a key written by setKey on one thread is seen by getInstance on any other
     * thread without locking.
     */
    private static volatile Object currentKey = NULL_KEY;

    /**
     * No maximum size or expiry is configured, so an instance created for a key stays cached after
     * the key stops being current. Keys are matched with equals, so two equal key objects share
     * one StatusManager.
     */
    private final static LoadingCache<Object, StatusManager> INSTANCE_CACHE = CacheBuilder.newBuilder()
            .build(new CacheLoader<Object, StatusManager>() {
                public StatusManager load(Object key) throws Exception {
                    // Identity check: the sentinel returns the shared holder instance, while every
                    // other key gets a fresh StatusManager the first time it is loaded.
                    if (key == NULL_KEY) {
                        return InstanceHolder.INSTANCE;
                    } else {
                        return new StatusManager();
                    }
                }
            });

    /**
     * Checker passed to ImageStateEntry.save by saveImageStateAsync. It delegates to
     * isSameSession, whose checked exception is allowed because the RxJava BiFunction.apply
     * declares throws Exception.
     */
    public static final BiFunction<ImageStateInfo, ImageStateInfo, Boolean> SAME_STATE_CHECKER = (currState, targetState) -> isSameSession(currState, targetState);

    // singleton

    private static class InstanceHolder {
        /**
         * Lazy holder: the JVM creates this instance once, on first access to InstanceHolder,
         * which happens on the first cache load of NULL_KEY.
         */
        private static final StatusManager INSTANCE = new StatusManager();
    }

    /**
     * Private, so instances come only from the cache loader and the holder.
     */
    private StatusManager() {
    }

    private List<ImageRecord> legacyRecords;

    @Deprecated
    public void setLegacyRecords(List<ImageRecord> legacyRecords) {
        this.legacyRecords = legacyRecords;
    }

    @Deprecated
    public List<ImageRecord> getLegacyRecords() {
        return legacyRecords;
    }

    /**
     * -1 marks that no legacy id has been set.
     */
    private long legacyId = -1;

    @Deprecated
    public long getLegacyId() {
        return legacyId;
    }

    @Deprecated
    public void setLegacyId(long legacyId) {
        this.legacyId = legacyId;
    }

    private String legacyName;

    @Deprecated
    public String getLegacyName() {
        return legacyName;
    }

    @Deprecated
    public void setLegacyName(String legacyName) {
        this.legacyName = legacyName;
    }

    @Deprecated
    private EditState editState;

    @Deprecated
    public EditState getEditState() {
        return editState;
    }

    @Deprecated
    public void setEditState(EditState editState) {
        this.editState = editState;
    }

    private final List<String> legacyPaths = new ArrayList<>();
    private String legacyFile;

    @Deprecated
    public void setLegacyPath(String legacyPath) {
        // Wraps the single path in a list, which replaces every previously stored path rather than
        // appending to them.
        replaceLegacyPaths(Collections.singletonList(legacyPath));
    }

    @Deprecated
    public String getLegacyPath() {
        // Returns an empty string instead of null when no path has been stored.
        return !legacyPaths.isEmpty() ? legacyPaths.get(0) : "";
    }

    @Deprecated
    private void replaceLegacyPaths(List<String> newPaths) {
        // Clears first, so a null argument leaves the list empty rather than keeping the old
        // paths.
        legacyPaths.clear();
        if (newPaths != null) {
            legacyPaths.addAll(newPaths);
        }
    }

    @Deprecated
    public void setLegacyFile(String legacyFile) {
        this.legacyFile = legacyFile;
    }

    /**
     * Reads currentKey once, so the result belongs to the key current at call time. A reference
     * held by a caller keeps pointing at the old instance after setKey or clearKey switches the
     * key.
     */
    public static StatusManager getInstance() {
        return INSTANCE_CACHE.getUnchecked(currentKey);
    }

    /**
     * After the key switch, ImageStateCenter is notified so that it can pick up the instance that
     * getInstance now returns.
     */
    public static void setKey(Object key) {
        currentKey = NonNullChecks.checkNotNull(key, "key can't be null");
        ImageStateCenter.onStatusManagerChanged();
    }

    public static void clearKey() {
        // Returns to the sentinel, so getInstance yields the holder singleton again; instances
        // loaded for other keys remain in the cache.
        currentKey = NULL_KEY;
        ImageStateCenter.onStatusManagerChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Observer pattern
    public interface ImageStateListener {
        void onImageStateChanged(ImageRecord record);
    }

    public interface ImageIdListener {
        /**
         * Receives the id from setImageId, the image path as it stood when setImageId ran, and the
         * caller's UUID unchanged.
         */
        void onImageIdChanged(long imageId, Object path, UUID instanceID);
    }

    public interface TagListener {

    }

    public interface SweepListener {

    }

    public interface MarkListener {

    }

    public interface TaskListener {
        /**
         * Receives the three arguments passed to dispatchTask, on the main thread.
         */
        void onTaskChanged(FaceDetectResult faceDetectResult, FaceDataUnit.Source source, BeautifierTaskInfo taskInfo);
    }

    interface PathListener {
        void onPathChanged(Object imagePath);
    }

    public interface BufferListener {
        void onBufferChanged(ImageLoader.BufferName bufferName);
    }

    public interface ToggleListener {
        /**
         * Receives the value captured by setEnabled at call time, not the field read when the
         * callback runs.
         */
        void onToggleChanged(boolean isEnabled);
    }

    interface DatabaseListener {
        void onDatabaseChanged(long itemId, DatabaseHandle handle);
    }

    public interface FaceIdListener {
        /**
         * Called only when setFaceId actually changes the id.
         */
        void onFaceIdChanged(long faceId);
    }

    public interface StateChangedListener {
        void onStateChanged(ImageStateChangedEvent event);
    }

    public interface ViewerListener {
        /**
         * Receives the zoom state and face count passed to dispatchViewer.
         */
        void onViewerChanged(PanZoomViewer.ZoomState zoomState, int faceCount);
    }

    public interface NullPathListener {
        void onNullImagePath();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface ResetListener {

    }

    public interface MakeupModeListener {
        /**
         * Notified only when setMakeupMode is called with fireEvent set to true.
         */
        void onMakeupModeChange(MakeupMode mode);
    }

    @Deprecated
    interface ParamListener {
        /**
         * The varargs values array passed to dispatchParam is handed on as the same array, not
         * copied.
         */
        void onParamChanged(String actionName, boolean checked, Float... values);
    }

    interface BoolListener {
        void onBoolChanged(boolean bNotEmpty);
    }



    public interface ReleaseListener {
        void onRelease();
    }

    public interface MotionListener {
        void onMotionChanged(Stylist.MotionName name, boolean start);
    }

    public interface WigWarpListener {
        /**
         * Receives whatever state was passed to dispatchWigWarp.
         */
        void onWigWarpChanged(WigWarpState oldState);
    }

    @Deprecated
    public enum WigWarpState {
        START,
        CONTINUE,
        END
    }

    /**
     * Each listener list is a plain ArrayList guarded by this instance's monitor. The add and
     * remove methods and the snapshot copy in every dispatcher synchronize on it, so a listener
     * registering or unregistering during a dispatch cannot disturb an iteration that is already
     * running.
     */
    private final List<ImageStateListener> imageStateListeners = new ArrayList<>();
    private final List<ImageIdListener> imageIdListeners = new ArrayList<>();
    private final List<TagListener> tagListeners = new ArrayList<>();
    private final List<SweepListener> sweepListeners = new ArrayList<>();
    private final List<MarkListener> markListeners = new ArrayList<>();
    private final List<TaskListener> taskListeners = new ArrayList<>();
    private final List<PathListener> pathListeners = new ArrayList<>();
    private final List<BufferListener> bufferListeners = new ArrayList<>();
    private final List<ToggleListener> toggleListeners = new ArrayList<>();
    private final List<DatabaseListener> databaseListeners = new ArrayList<>();
    private final List<FaceIdListener> faceIdListeners = new ArrayList<>();
    private final List<StateChangedListener> stateChangedListeners = new ArrayList<>();
    private final List<ViewerListener> viewerListeners = new ArrayList<>();
    private final List<NullPathListener> nullPathListeners = new ArrayList<>();
    private final List<RefreshListener> refreshListeners = new ArrayList<>();
    private final List<MakeupModeListener> makeupModeListeners = new ArrayList<>();
    private final List<BoolListener> boolListeners = new ArrayList<>();
    @Deprecated
    private final List<ParamListener> paramListeners = new ArrayList<>();
    private final List<ResetListener> resetListeners = new ArrayList<>();
    private final List<MotionListener> motionListeners = new ArrayList<>();
    private final List<WigWarpListener> wigWarpListeners = new ArrayList<>();
    private final List<ReleaseListener> releaseListeners = new ArrayList<>();

    /**
     * Bound to the main looper, so posted notifications run on the UI thread whatever thread calls
     * a setter or dispatcher, and they run in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The contains check and the add happen under one lock, so registering the same listener twice
     * (by equals) keeps a single entry and it is notified once per event.
     */
    public void addImageStateListener(ImageStateListener imageStateListener) {
        synchronized (this) {
            if (!imageStateListeners.contains(imageStateListener)) {
                imageStateListeners.add(imageStateListener);
            }
        }
    }

    /**
     * Removing an absent listener does nothing. A dispatch that has already copied the list still
     * calls a listener that is removed afterwards.
     */
    public void removeImageStateListener(ImageStateListener imageStateListener) {
        synchronized (this) {
            if (imageStateListeners.contains(imageStateListener)) {
                imageStateListeners.remove(imageStateListener);
            }
        }
    }

    public void addImageIdListener(ImageIdListener imageIdListener) {
        synchronized (this) {
            if (!imageIdListeners.contains(imageIdListener)) {
                imageIdListeners.add(imageIdListener);
            }
        }
    }

    public void removeImageIdListener(ImageIdListener imageIdListener) {
        synchronized (this) {
            if (imageIdListeners.contains(imageIdListener)) {
                imageIdListeners.remove(imageIdListener);
            }
        }
    }

    public void addTagListener(TagListener tagListener) {
        synchronized (this) {
            if (!tagListeners.contains(tagListener)) {
                tagListeners.add(tagListener);
            }
        }
    }

    public void removeTagListener(TagListener tagListener) {
        synchronized (this) {
            if (tagListeners.contains(tagListener)) {
                tagListeners.remove(tagListener);
            }
        }
    }

    public void addSweepListener(SweepListener sweepListener) {
        synchronized (this) {
            if (!sweepListeners.contains(sweepListener)) {
                sweepListeners.add(sweepListener);
            }
        }
    }

    public void removeSweepListener(SweepListener sweepListener) {
        synchronized (this) {
            if (sweepListeners.contains(sweepListener)) {
                sweepListeners.remove(sweepListener);
            }
        }
    }

    public void addMarkListener(MarkListener markListener) {
        synchronized (this) {
            if (!markListeners.contains(markListener)) {
                markListeners.add(markListener);
            }
        }
    }

    public void addTaskListener(TaskListener taskListener) {
        synchronized (this) {
            if (!taskListeners.contains(taskListener)) {
                taskListeners.add(taskListener);
            }
        }
    }

    public void removeTaskListener(TaskListener taskListener) {
        synchronized (this) {
            if (taskListeners.contains(taskListener)) {
                taskListeners.remove(taskListener);
            }
        }
    }

    public void addBufferListener(BufferListener bufferListener) {
        synchronized (this) {
            if (!bufferListeners.contains(bufferListener)) {
                bufferListeners.add(bufferListener);
            }
        }
    }

    public void removeBufferListener(BufferListener bufferListener) {
        synchronized (this) {
            if (bufferListeners.contains(bufferListener)) {
                bufferListeners.remove(bufferListener);
            }
        }
    }

    public void addToggleListener(ToggleListener toggleListener) {
        synchronized (this) {
            if (!toggleListeners.contains(toggleListener)) {
                toggleListeners.add(toggleListener);
            }
        }
    }

    public void removeToggleListener(ToggleListener toggleListener) {
        synchronized (this) {
            if (toggleListeners.contains(toggleListener)) {
                toggleListeners.remove(toggleListener);
            }
        }
    }

    public void addStateChangedListener(StateChangedListener stateChangedListener) {
        synchronized (this) {
            if (!stateChangedListeners.contains(stateChangedListener)) {
                stateChangedListeners.add(stateChangedListener);
            }
        }
    }

    public void removeStateChangedListener(StateChangedListener stateChangedListener) {
        synchronized (this) {
            if (stateChangedListeners.contains(stateChangedListener)) {
                stateChangedListeners.remove(stateChangedListener);
            }
        }
    }

    public void addFaceIdListener(FaceIdListener faceIdListener) {
        synchronized (this) {
            if (!faceIdListeners.contains(faceIdListener)) {
                faceIdListeners.add(faceIdListener);
            }
        }
    }

    public void removeFaceIdListener(FaceIdListener faceIdListener) {
        synchronized (this) {
            if (faceIdListeners.contains(faceIdListener)) {
                faceIdListeners.remove(faceIdListener);
            }
        }
    }

    public void addViewerListener(ViewerListener viewerListener) {
        synchronized (this) {
            if (!viewerListeners.contains(viewerListener)) {
                viewerListeners.add(viewerListener);
            }
        }
    }

    public void removeViewerListener(ViewerListener viewerListener) {
        synchronized (this) {
            if (viewerListeners.contains(viewerListener)) {
                viewerListeners.remove(viewerListener);
            }
        }
    }

    public void addNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (!nullPathListeners.contains(listener)) {
                nullPathListeners.add(listener);
            }
        }
    }

    public void removeNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (nullPathListeners.contains(listener)) {
                nullPathListeners.remove(listener);
            }
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        synchronized (this) {
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        synchronized (this) {
            if (refreshListeners.contains(listener)) {
                refreshListeners.remove(listener);
            }
        }
    }

    public void addResetListener(ResetListener listener) {
        synchronized (this) {
            if (!resetListeners.contains(listener)) {
                resetListeners.add(listener);
            }
        }
    }

    public void removeResetListener(ResetListener listener) {
        synchronized (this) {
            if (resetListeners.contains(listener)) {
                resetListeners.remove(listener);
            }
        }
    }

    public void addReleaseListener(ReleaseListener listener) {
        synchronized (this) {
            if (!releaseListeners.contains(listener)) {
                releaseListeners.add(listener);
            }
        }
    }

    public void removeReleaseListener(ReleaseListener listener) {
        synchronized (this) {
            if (releaseListeners.contains(listener)) {
                releaseListeners.remove(listener);
            }
        }
    }

    public void addMotionListener(MotionListener listener) {
        synchronized (this) {
            if (!motionListeners.contains(listener)) {
                motionListeners.add(listener);
            }
        }
    }

    public void removeMotionListener(MotionListener listener) {
        synchronized (this) {
            if (motionListeners.contains(listener)) {
                motionListeners.remove(listener);
            }
        }
    }

    public void addWigWarpListener(WigWarpListener listener) {
        synchronized (this) {
            if (!wigWarpListeners.contains(listener)) {
                wigWarpListeners.add(listener);
            }
        }
    }

    public void removeWigWarpListener(WigWarpListener listener) {
        synchronized (this) {
            if (wigWarpListeners.contains(listener)) {
                wigWarpListeners.remove(listener);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // important data

    private ImageRecord currentRecord;
    /**
     * Static, so every cached StatusManager shares this id; it is random and set once when the
     * class is initialized.
     */
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    /**
     * -1 means no image; setImageId logs a stack trace whenever it is set back to -1.
     */
    private long imageId = -1;
    private List<Long> imageIds;
    private String imagePath;
    private long faceId = -1;
    /**
     * Reset to 0 by setFaceId whenever the face id changes.
     */
    private int faceIndex;
    private MakeupMode makeupMode = MakeupMode.UNDEFINED;
    private BeautyMode beautyMode = BeautyMode.UNDEFINED;
    private ItemSubType subType = ItemSubType.NONE;
    private boolean enabled;

    public ImageRecord getCurrentRecord() {
        return currentRecord;
    }

    /**
     * The field is written immediately, but listeners run later on the main thread. Each posted
     * event carries the record passed to its own call. As in the other dispatchers, the listener
     * list is copied under the lock and iterated without it.
     */
    public void setCurrentRecord(final ImageRecord currentRecord) {
        this.currentRecord = currentRecord;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageStateListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(imageStateListeners);
                }

                for (ImageStateListener listener : tempList) {
                    listener.onImageStateChanged(currentRecord);
                }
            }
        });
    }

    public long getImageId() {
        return imageId;
    }

    /**
     * Returns early when the id is unchanged, so listeners hear only real changes. The UUID is
     * forwarded untouched to each listener.
     */
    public void setImageId(final long imageId, final UUID uuid) {
        if (this.imageId == imageId) {
            return;
        }

        // The Throwable is only logged, to record who cleared the id; the update still proceeds.
        if (imageId == -1) {
            Log.d("StatusManager", "#setImageID", new Throwable("#setImageID -1"));
        }

        this.imageId = imageId;
        // Both values are captured before posting, so listeners get this call's id together with
        // the path that was current at this moment. To deliver a new path with a new id, call
        // setImagePath first: for example, setImagePath("a.jpg") then setImageId(5, u) posts (5,
        // "a.jpg", u).
        final long snapshotId = this.imageId;
        final Object snapshotPath = imagePath;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ImageIdListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(imageIdListeners);
                }

                for (ImageIdListener listener : tempList) {
                    listener.onImageIdChanged(snapshotId, snapshotPath, uuid);
                }
            }
        });
    }

    public List<Long> getImageIds() {
        // Returns a read-only view, not a copy, so later changes to the list given to setImageIds
        // show through it; null stays null.
        return imageIds == null ? null : Collections.unmodifiableList(imageIds);
    }

    public void setImageIds(List<Long> imageIds, UUID uuid) {
        // Reference comparison, so a distinct list with equal contents still replaces the field.
        // No listeners are notified either way.
        if (this.imageIds == imageIds) {
            return;
        }

        this.imageIds = imageIds;
    }

    public void setImagePath(String objectPath) {
        // Skips storing and notifying when the helper reports the new path equal to the current
        // one, so path listeners hear only of changes.
        if (NonNullChecks.isEqual(imagePath, objectPath)) {
            return;
        }

        this.imagePath = objectPath;
        // Captured before posting, so each callback gets the path from its own call even if the
        // field changes again before the runnable runs.
        final String snapshotPath = this.imagePath;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PathListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(pathListeners);
                }

                for (PathListener listener : tempList) {
                    listener.onPathChanged(snapshotPath);
                }
            }
        });
    }

    public long getFaceId() {
        return faceId;
    }

    /**
     * Changes the id and resets faceIndex to 0 on the caller's thread. For example, with faceId 5
     * and faceIndex 2, setFaceId(7) leaves index 0 and posts 7, while a second setFaceId(7)
     * returns early and leaves the index as it is.
     */
    public void setFaceId(final long newFaceId) {
        if (this.faceId == newFaceId) {
            return;
        }

        this.faceId = newFaceId;
        this.faceIndex = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<FaceIdListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(faceIdListeners);
                }

                for (FaceIdListener listener : tempList) {
                    listener.onFaceIdChanged(newFaceId);
                }
            }
        });
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    /**
     * No range check and no notification.
     */
    public void setFaceIndex(final int value) {
        this.faceIndex = value;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    /**
     * The field is always updated; fireEvent only decides whether makeup-mode listeners are told,
     * and they receive the value just stored.
     */
    public void setMakeupMode(final MakeupMode makeupMode, boolean fireEvent) {
        this.makeupMode = makeupMode;
        if (fireEvent) {
            dispatchMakeupMode(this.makeupMode);
        }
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getSubType() {
        return subType;
    }

    /**
     * Plain store with no notification.
     */
    public void setSubType(ItemSubType type) {
        this.subType = type;
    }

    /**
     * Plain store with no notification; updateEditButtons reads this mode to decide whether the
     * wig clear state counts toward saving.
     */
    public void setBeautyMode(final BeautyMode beautyMode) {
        this.beautyMode = beautyMode;
    }

    /**
     * Posts the id and handle to every registered database listener on the main thread.
     */
    public void notifyDatabaseChanged(final long uid, final DatabaseHandle handle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DatabaseListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(databaseListeners);
                }

                for (DatabaseListener listener : tempList) {
                    listener.onDatabaseChanged(uid, handle);
                }
            }
        });
    }

    /**
     * Package-private, so status-package classes can post state-change events through the same
     * main-thread queue as the other events.
     */
    void dispatchStateChanged(final ImageStateChangedEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<StateChangedListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(stateChangedListeners);
                }

                for (StateChangedListener listener : tempList) {
                    listener.onStateChanged(e);
                }
            }
        });
    }

    public void dispatchTask(final FaceDetectResult faceInfoList, final FaceDataUnit.Source source, final BeautifierTaskInfo taskInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TaskListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(taskListeners);
                }

                for (TaskListener listener : tempList) {
                    listener.onTaskChanged(faceInfoList, source, taskInfo);
                }
            }
        });
    }

    public void dispatchBuffer(final ImageLoader.BufferName bufferName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BufferListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(bufferListeners);
                }

                for (BufferListener listener : tempList) {
                    listener.onBufferChanged(bufferName);
                }
            }
        });
    }

    public void dispatchRelease() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReleaseListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(releaseListeners);
                }

                for (ReleaseListener listener : tempList) {
                    listener.onRelease();
                }
            }
        });
    }

    public void dispatchViewer(final PanZoomViewer.ZoomState zoomState, final int faceCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ViewerListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(viewerListeners);
                }

                for (ViewerListener listener : tempList) {
                    listener.onViewerChanged(zoomState, faceCount);
                }
            }
        });
    }

    /**
     * Logs a NotAnError throwable to capture the caller's stack before the notification is posted.
     */
    public void dispatchNullImagePath() {
        Log.d("StatusManager", "dispatchNullImagePathObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NullPathListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(nullPathListeners);
                }

                for (NullPathListener listener : tempList) {
                    listener.onNullImagePath();
                }
            }
        });
    }

    public void dispatchRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<RefreshListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(refreshListeners);
                }

                for (RefreshListener listener : tempList) {
                    listener.onRefresh();
                }
            }
        });
    }

    /**
     * Static and stateless: it forwards the config to the current edit activity held by Globals
     * and does nothing when there is none.
     */
    @Deprecated
    public static void setToolbarConfig(ToolbarConfig config) {
        EditViewActivity act = Globals.getInstance().getEditViewActivity();
        if (act != null) {
            act.applyToolbarConfig(config);
        }
    }

    /**
     * Works out undo/redo availability on the calling thread, then applies it to the toolbar on
     * the UI thread. The image id comes from the instance for the current key, while the entries
     * and beauty mode are read from this instance.
     */
    public void updateEditButtons() {
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }
        StatusManager smgr = StatusManager.getInstance();
        final long imageId = smgr.getImageId();
        // In fine tune the fine-tune session's entry is consulted, otherwise the main entry;
        // getEntry creates an entry when the id has none, so a fresh entry simply reports its own
        // undo/redo state.
        final ImageStateEntry entry = (isInFineTune()) ? getFineTuneEntry(imageId) : getEntry(imageId);

        final boolean undoable = entry.canUndo();
        final boolean redoable = entry.canRedo();
        // Save is offered whenever there is anything to undo or redo; for example, undoable false
        // and redoable true still gives saveable true.
        final boolean saveable = undoable || redoable;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In wig mode the save button is also enabled when the wig state can be cleared,
                // so with nothing to undo or redo but wigState.canClear() true, the full toolbar
                // still enables save.
                if (StatusManager.this.getBeautyMode() == BeautyMode.WIG) {
                    Stylist.WigState wigState = Stylist.getInstance().getWigState();
                    boolean isClearWigOPEnable = false;
                    if (wigState != null) {
                        isClearWigOPEnable = wigState.canClear();
                    }
                    // The compact toolbar only shows undo and redo, so the save flag is not passed
                    // there.
                    if (activity.isCompactToolbar()) {
                        activity.updateUndoRedo(undoable, redoable);
                    } else {
                        activity.updateTopToolbar(undoable, undoable, redoable, saveable || isClearWigOPEnable);
                    }

                } else {
                    if (activity.isCompactToolbar()) {
                        activity.updateUndoRedo(undoable, redoable);
                    } else {
                        activity.updateTopToolbar(undoable, undoable, redoable, saveable);
                    }
                }
            }
        });
    }

    /**
     * False when there is no edit activity.
     */
    private static boolean isInFineTune() {
        EditViewActivity act = Globals.getInstance().getEditViewActivity();
        return act != null && act.isInFineTune();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike setImageId and setFaceId, this posts a notification even when the value is unchanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        final boolean snapshot = this.enabled;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ToggleListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(toggleListeners);
                }

                for (ToggleListener listener : tempList) {
                    listener.onToggleChanged(snapshot);
                }
            }
        });
    }

    @Deprecated
    private boolean legacyFlag = true;

    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    @Deprecated
    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    ///////////////////////////////////////////////////////////////////////////
    // states

    private Map<Long, ImageStateEntry> stateEntries = new ConcurrentHashMap<>();

    @Deprecated
    public ImageStateEntry getEntry(final long imageId) {
        // Creates an entry tagged "_global" when the id has none, so any id, -1 included, gets an
        // entry on first lookup.
        if (!stateEntries.containsKey(imageId)) {
            stateEntries.put(imageId, new ImageStateEntry(imageId, "_global"));
        }
        return stateEntries.get(imageId);
    }

    public ImageStateEntry getCurrentEntry() {
        final long imageId = getImageId();
        return getEntry(imageId);
    }

    /**
     * Releases the entry before dropping it from the map; an unknown id is a no-op.
     */
    public void removeEntry(long imageId) {
        final ImageStateEntry entry = stateEntries.get(imageId);
        if (entry == null) {
            return;
        }

        entry.release();
        stateEntries.remove(imageId);
    }

    /**
     * Releases every entry and then swaps in a new map instead of clearing the old one.
     */
    public void clearEntries() {
        if (stateEntries.size() == 0) {
            return;
        }

        for (ImageStateEntry entry : stateEntries.values()) {
            entry.release();
        }
        stateEntries = new ConcurrentHashMap<>();
    }

    public boolean hasEntry(long imageId) {
        // containsKey is checked first so that this query does not create an entry; the result is
        // true only when an entry exists and holds current info.
        boolean hasEntry = stateEntries.containsKey(imageId) && getEntry(imageId).getCurrentInfo() != null;

        return hasEntry;
    }

    public ImageStateInfo getImageStateInfo(long imageId) {
        // Creates an entry when the id has none; the result is null when the entry has no current
        // info.
        return getEntry(imageId).getCurrentInfo();
    }

    public void saveEntry(ImageStateInfo stateInfo, VenusImageInput input) {
        // Saves synchronously on the caller's thread, with no fine-tune tab and without the
        // same-session checker used by saveImageStateAsync.
        getEntry(stateInfo.imageId).save(stateInfo, input, FineTuneToolBar.FineTuneTabType.NONE);
    }

    /**
     * Decides whether the target state belongs to the current session. Checks run in order: an
     * active error state gives false, a missing state gives true, matching session types that
     * override the session give true, and otherwise the keys, sub key, beauty mode, face id and
     * session type must all match.
     */
    private static Boolean isSameSession(ImageStateInfo currState, ImageStateInfo targetState) throws Exception {
        // Checked before the null test, so while the error state is active even two null states
        // count as different sessions.
        if (ErrorMessageHelper.state.isActive()) return false;

        if (currState == null || targetState == null) {
            return true;
        }

        // When the shared session type has shouldOverrideSession set, the keys, beauty mode and
        // face id are not compared at all.
        if (currState.sessionType == targetState.sessionType && currState.sessionType.shouldOverrideSession) {
            return true;
        }

        // the face id only counts when both states are face contour
        boolean isSameFaceId = (currState.beautyMode == BeautyMode.FACE_CONTOUR && targetState.beautyMode == BeautyMode.FACE_CONTOUR) ? (currState.faceId == targetState.faceId) : true;
        // For example, two FACE_CONTOUR states with equal keys but face ids 1 and 2 are different
        // sessions, while two WIG states with those face ids match because the face id is ignored.
        boolean isSameSession = (currState.sessionKey == targetState.sessionKey)
                && (currState.sessionSubKey == targetState.sessionSubKey)
                && (currState.beautyMode == targetState.beautyMode)
                && isSameFaceId
                && (currState.sessionType == targetState.sessionType);

        return isSameSession;
    }

    public ListenableFuture<ImageStateInfo> saveImageStateAsync(final ImageStateInfo stateInfo, final VenusImageInput input) {
        // The serial executor runs queued saves one at a time in submission order.
        return saveImageStateAsync(stateInfo, input, AsyncTask.SERIAL_EXECUTOR);
    }


    public ListenableFuture<ImageStateInfo> saveImageStateAsync(final ImageStateInfo stateInfo, final VenusImageInput input, Executor executor) {
        // The entry is looked up, and created if missing, on the calling thread before the task is
        // queued.
        final ImageStateEntry entry = getEntry(stateInfo.imageId);
        ListenableFutureTask<ImageStateInfo> task = ListenableFutureTask.create(new Callable<ImageStateInfo>() {
            @Override
            public ImageStateInfo call() throws Exception {
                // A false result from save is turned into an IOException, so the returned future
                // fails instead of completing; on success it yields the same stateInfo object.
                if (!entry.save(stateInfo, input, FineTuneToolBar.FineTuneTabType.NONE, SAME_STATE_CHECKER)) {
                    throw new IOException("save image state failed...");
                }
                return stateInfo;
            }
        });
        // The task is handed to the executor right away and also returned as the future, so
        // callers can attach listeners or wait on it.
        executor.execute(task);
        return task;
    }

    /**
     * Deletes the local and global session directories and the saved image buffers under the
     * working directory; the fine-tune directory is left for clearFineTuneDir.
     */
    public static void clearSessionFiles() {
        String dirPathLocal = Globals.getWorkingDirPath() + "/session_local";
        String dirPathGlobal = Globals.getWorkingDirPath() + "/session_global";
        String dirBufferSaved = Globals.getWorkingDirPath() + "/_imagebuffer_saved";
        FileUtils2.deleteRecursively(new File(dirPathLocal));
        FileUtils2.deleteRecursively(new File(dirPathGlobal));
        FileUtils2.deleteRecursively(new File(dirBufferSaved));
    }

    public static void clearFineTuneDir() {
        String dirPathFineTune = Globals.getWorkingDirPath() + "/session_fine_tune";
        FileUtils2.deleteRecursively(new File(dirPathFineTune));
    }

    /**
     * Only builds the path; the directory is not created here.
     */
    public static String getGlobalSessionPath() {
        return Globals.getWorkingDirPath() + "/session_global";
    }

    public static String getLargePhotoPath() {
        return Globals.getWorkingDirPath() + "/largephoto";
    }

    ///////////////////////////////////////////////////////////////////////////
    // detected faces

    // set detected face
    public void setDetectedFace(final DetectedFace face) {
        // Does nothing silently on a null face, on an image id that neither checker accepts, on
        // missing current state info or when there is no edit activity; there is no callback to
        // report these cases.
        if (face == null) {
            return;
        }

        Long imageId = getImageId();
        if (!ImageIdGuard.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            return;
        }

        // The entry is taken from ImageStateCenter.statusManager, which is not necessarily this
        // instance.
        ImageStateEntry stateEntry = ImageStateCenter.statusManager.getCurrentEntry();
        final ImageStateInfo imageState = stateEntry.getCurrentInfo();
        if (imageState == null) {
            return;
        }

        final BaseFragmentActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }


        ImageViewer imageView = (ImageViewer) activity.findViewById(R.id.panZoomViewer);

        // Nothing is written unless the viewer is found. The given face becomes the only face at
        // index 0 in both the viewer and the state, and, unlike applyFaces, Stylist is not
        // updated.
        if (imageView != null) {
            List<DetectedFace> faceList = new ArrayList<>();
            faceList.add(face);
            imageView.faceData.setFaces(faceList);
            imageView.faceData.setFaceIndex(0);
            imageState.setFaces(faceList, 0);
            imageState.updateFaces(faceList);
            imageState.getFaceState().setAttributes(faceList.get(0).getFaceInfo().getFaceAttributes());
        }
    }

    /**
     * Every early exit below calls onFailure when a callback is given. The image id passes when
     * either checker accepts it.
     */
    public void detectFaces(final VenusHelper.FaceDetectCallback callback) {
        Long imageId = getImageId();
        if (!ImageIdGuard.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (getCurrentEntry().shouldSkipDetection()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        final BaseFragmentActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }

        // Any result other than -2 is used as the selected index into FaceDataUnit's existing
        // faces, which are reported through onComplete without running detection.
        final int trimResult = FaceDataUnit.trimFaces();
        final ImageViewer imageView = (ImageViewer) activity.findViewById(R.id.panZoomViewer);
        // -2 asks for a new face detection
        if (trimResult != -2) {
            if (imageView != null) {
                imageView.faceData.setFaces(FaceDataUnit.getFaces());
                imageView.faceData.setFaceIndex(trimResult);
            }
            if (null != callback) {
                callback.onComplete(FaceDataUnit.getFaces());
            }
        } else {
            // From here on the input must be released on every path: the missing-state exit, and
            // both the success and failure callbacks below.
            final VenusImageInput input = ViewEngine.getInstance().getImageInput(imageId, 1., null);
            if (input == null) {
                if (null != callback) {
                    callback.onFailure();
                }
                return;
            }

            ImageStateEntry stateEntry = getCurrentEntry();
            final ImageStateInfo stateInfo = stateEntry.getCurrentInfo();
            if (stateInfo == null) {
                input.release();
                if (null != callback) {
                    callback.onFailure();
                }
                return;
            }
            VenusHelper.getInstance().detectFaces(input, stateInfo.faceDetectOption, new VenusHelper.FaceDetectCallback() {
                @Override
                public void onComplete(List<DetectedFace> faceList) {
                    Log.d("StatusManager", "detectFaces onComplete start");
                    // The detected list is stored before the index is picked, so getDetectedFaces
                    // reflects this run even when the list is empty.
                    setDetectedFaces(faceList);
                    // An empty result gives index -1, so applyFaces stores the empty list but
                    // skips every Stylist update.
                    Integer faceIndex = (!faceList.isEmpty()) ? VenusHelper.pickFaceIndex(faceList) : -1;
                    if (imageView != null) {
                        imageView.faceData.setFaces(faceList);
                        imageView.faceData.setFaceIndex(faceIndex);
                    }
                    applyFaces(stateInfo, faceList, faceIndex);
                    // Released after the faces are applied and before the caller's callback runs.
                    input.release();
                    Log.d("StatusManager", "detectFaces onComplete end");
                    if (null != callback) {
                        callback.onComplete(faceList);
                    }
                }

                @Override
                public void onFailure() {
                    input.release();
                    if (null != callback) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Goes through the same checks as detectFaces but uses the caller's list instead of running
     * detection. The list is used only when trimFaces returns -2; otherwise FaceDataUnit's faces
     * are reported and the list is ignored.
     */
    public void applyDetectedFaces(final VenusHelper.FaceDetectCallback callback, List<DetectedFace> list) {
        Long imageId = getImageId();
        if (!ImageIdGuard.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }

        final ImageStateInfo imageState = getCurrentEntry().getCurrentInfo();
        if (imageState == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        final BaseFragmentActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }


        final int trimResult = FaceDataUnit.trimFaces();
        ImageViewer imageView = (ImageViewer) activity.findViewById(R.id.panZoomViewer);
        if (trimResult != -2) {
            if (imageView != null) {
                imageView.faceData.setFaces(FaceDataUnit.getFaces());
                imageView.faceData.setFaceIndex(trimResult);
            }
            if (null != callback) {
                callback.onComplete(FaceDataUnit.getFaces());
            }
        } else {
            // The list must be non-null on this path, since isEmpty is called on it.
            Integer faceIndex = (!list.isEmpty()) ? VenusHelper.pickFaceIndex(list) : -1;
            if (imageView != null) {
                imageView.faceData.setFaces(list);
                imageView.faceData.setFaceIndex(faceIndex);
            }
            applyFaces(imageState, list, faceIndex);
            if (null != callback) {
                callback.onComplete(list);
            }
        }
    }

    /**
     * Like applyDetectedFaces, but it needs no edit activity and never touches the viewer; it only
     * updates the current state info and Stylist.
     */
    public void applyFaceList(final VenusHelper.FaceDetectCallback callback, List<DetectedFace> list) {
        Long imageId = getImageId();
        if (!ImageIdGuard.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }
        final ImageStateInfo imageState = getCurrentEntry().getCurrentInfo();
        if (imageState == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        final int trimResult = FaceDataUnit.trimFaces();
        if (trimResult != -2) {
            if (null != callback) {
                callback.onComplete(FaceDataUnit.getFaces());
            }
        } else {

            Integer faceIndex = (!list.isEmpty()) ? VenusHelper.pickFaceIndex(list) : -1;

            applyFaces(imageState, list, faceIndex);

            if (null != callback) {
                callback.onComplete(list);
            }
        }
    }

    /**
     * Stores the faces and index in the state, then, when the index is at least 0, pushes the
     * chosen face's eyes, attributes and geometry into Stylist. For example, with index -1 only
     * setFaces and updateFaces run.
     */
    private static void applyFaces(ImageStateInfo imageState, List<DetectedFace> list, int faceIndex) {
        imageState.setFaces(list, faceIndex);
        imageState.updateFaces(list);
        // Each eye is sent only when the face info has it, so a face with only a left eye updates
        // Stylist's left eye alone.
        if (faceIndex >= 0 && list.get(faceIndex) != null && list.get(faceIndex).getFaceInfo().getLeftEye() != null) {
            Stylist.getInstance().setLeftEye(list.get(faceIndex).getFaceInfo().getLeftEye().getValue());
        }
        if (faceIndex >= 0 && list.get(faceIndex) != null && list.get(faceIndex).getFaceInfo().getRightEye() != null) {
            Stylist.getInstance().setRightEye(list.get(faceIndex).getFaceInfo().getRightEye().getValue());
        }

        if (faceIndex >= 0 && list.get(faceIndex) != null) {
            Stylist.getInstance().setFaceAttributes(list.get(faceIndex).getFaceInfo().getFaceAttributes(), false);
            Stylist.getInstance().setFaceGeometry(list.get(faceIndex).getFaceInfo().getFaceRect(), list.get(faceIndex).getFaceInfo().getLandmarks());
            // Reads the attributes back from Stylist after setting them, so the face state holds
            // exactly what Stylist stored.
            imageState.getFaceState().setAttributes(Stylist.getInstance().getFaceAttributes());
        }


    }

    ///////////////////////////////////////////////////////////////////////////
    // fine tuner


    private final SessionManagerLocal fineTuneSession = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.FINE_TUNE);
    /**
     * busy, ready and locked are plain flags with no notification; they are not volatile and not
     * synchronized.
     */
    private boolean busy;
    private boolean ready;
    /**
     * Filled by setDetectedFaces and handed out only as copies by getDetectedFaces.
     */
    private final List<DetectedFace> detectedFaces = new ArrayList<>();
    private boolean locked;

    /**
     * Delegates to the fine-tune session, which keeps its entries apart from the main stateEntries
     * map.
     */
    public ImageStateEntry getFineTuneEntry(final long imageId) {
        return fineTuneSession.getEntry(imageId);
    }

    public void clearFineTuneSession() {
        fineTuneSession.clear();
    }

    /**
     * Answered by the fine-tune session only; main entries are not consulted.
     */
    public boolean hasFineTune(long imageId) {
        return fineTuneSession.hasInfo(imageId);
    }

    public ImageStateInfo getFineTuneInfo(long imageId) {
        return fineTuneSession.getInfo(imageId);
    }

    public void saveFineTune(ImageStateInfo imageStateInfo, VenusImageInput previewInput, FineTuneToolBar.FineTuneTabType tabType) {
        fineTuneSession.save(imageStateInfo, previewInput, tabType);
    }

    /**
     * Same as the save overload without a callback, but the callback is handed on to the fine-tune
     * session.
     */
    public void saveFineTune(ImageStateInfo imageStateInfo, VenusImageInput previewInput, FineTuneToolBar.FineTuneTabType tabType, FineTuneCallback callback) {
        fineTuneSession.save(imageStateInfo, previewInput, tabType, callback);
    }



    public void addMakeupModeListener(MakeupModeListener listener) {
        synchronized (this) {
            if (!makeupModeListeners.contains(listener)) {
                makeupModeListeners.add(listener);
            }
        }
    }

    public void removeMakeupModeListener(MakeupModeListener listener) {
        synchronized (this) {
            if (makeupModeListeners.contains(listener)) {
                makeupModeListeners.remove(listener);
            }
        }
    }

    /**
     * Private; its only caller is setMakeupMode with fireEvent true, and it receives the mode just
     * stored.
     */
    private void dispatchMakeupMode(final MakeupMode mode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MakeupModeListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(makeupModeListeners);
                }

                for (MakeupModeListener listener : tempList) {
                    listener.onMakeupModeChange(mode);
                }
            }
        });
    }

    /**
     * Posts the flag to every registered bool listener on the main thread.
     */
    public void dispatchBoolChanged(final boolean bNotEmpty) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BoolListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(boolListeners);
                }

                for (BoolListener listener : tempList) {
                    listener.onBoolChanged(bNotEmpty);
                }
            }
        });
    }

    @Deprecated
    public void dispatchParam(final String actionName, final boolean checked, final Float... values) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ParamListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(paramListeners);
                }

                for (ParamListener listener : tempList) {
                    listener.onParamChanged(actionName, checked, values);
                }
            }
        });
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Replaces the whole contents with the given faces; a null collection throws from addAll after
     * the old faces have already been cleared.
     */
    public void setDetectedFaces(Collection<DetectedFace> faceList) {
        detectedFaces.clear();
        detectedFaces.addAll(faceList);
    }

    /**
     * Returns a new list each time, so callers can change it without affecting the stored faces.
     */
    public List<DetectedFace> getDetectedFaces() {
        List<DetectedFace> detectedFaceList = new ArrayList<>();
        detectedFaceList.addAll(detectedFaces);
        return detectedFaceList;
    }


    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void dispatchMotion(final Stylist.MotionName name, final boolean isStart) {
        // Logs a NotAnError throwable to capture the caller's stack before posting the motion
        // event.
        Log.d("StatusManager", "dispatchMotionChangObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<MotionListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(motionListeners);
                }

                for (MotionListener listener : tempList) {
                    listener.onMotionChanged(name, isStart);
                }
            }
        });
    }

    /**
     * Posts the given state to every wig-warp listener on the main thread; no wig state is stored
     * here.
     */
    public void dispatchWigWarp(final WigWarpState oldState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<WigWarpListener> tempList;
                synchronized (StatusManager.this) {
                    tempList = new ArrayList(wigWarpListeners);
                }

                for (WigWarpListener listener : tempList) {
                    listener.onWigWarpChanged(oldState);
                }
            }
        });
    }
}
