/*
 * Keeps the editor's shared mutable state (image and active ids, beauty and makeup modes, detected
 * faces, screen flags) and tells typed listener lists about changes. Instances live in a Guava
 * LoadingCache keyed by currentKey, and the default key yields the holder singleton. Most
 * dispatchers post to a main-looper Handler, copy their list under the instance monitor and call
 * listeners outside it; the flush, clear and buffer-request notifiers call listeners while holding
 * it. Image states are saved through per-image SessionManager objects created on demand, plus
 * fine-tune and local SessionManagerLocal sets. Face-detection entry points check the image,
 * honour a forced face index, pick the largest face and write faces into the state and Stylist.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.AbTestManager;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.utility.ToolbarConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.common.utility.FileUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.multilayer.ProgressCallback;

import app.channel.Function2;

import app.launcher3.HandleInfo;
import app.launcher3.ImageIdValidator;


import face.data.FaceData;

import app.state.BeautifierCommitHelper;

import validation.Preconditions2;

import app.colorpicker.EditingSessionPanel;

/**
 * Holds the shared edit state and dispatches state changes to registered listeners on the main thread.
 */
public final class StatusManager {

    /**
     * Generated once when the class is loaded, so it stays the same for the life of the process
     * and differs after each process start.
     */
    public static final UUID INSTANCE_UUID = UUID.randomUUID();

    /**
     * Read by isBackgroundMode, needsFineTuneSession and isFaceShapeMode callers; it stays
     * UNDEFINED until setBeautyMode or setCurrentBeautyMode stores another value, and changing it
     * notifies no listener.
     */
    public BeautyMode beautyMode = BeautyMode.UNDEFINED;

    /**
     * -1 stands for no timestamp stored; the deprecated getter and setter are its only accessors
     * here.
     */
    public long timestamp = -1;

    /**
     * Final list whose contents setSessionNames replaces in place; getSessionName returns its
     * first element, or "" while it is empty.
     */
    public final List<String> sessionNames = new ArrayList<>();

    @Deprecated
    public boolean legacyEnabled = true;

    /**
     * Written by setImagePath, which skips equal values, and read by updateImageId so that each
     * image-change event carries the path current at the moment of the id change.
     */
    public String imagePath;
    public String defaultPath;
    /**
     * The selected face index of this manager; setActiveSession resets it to 0 on a real id
     * change, while getFaceIndexOrDefault reads the image state's own faceIndex instead of this
     * field.
     */
    public int faceIndex;

    /**
     * Each listener list is changed only through its add/remove pair under this instance's monitor
     * and is copied under the same monitor before dispatch, so a listener may register or
     * unregister listeners while it is being called without disturbing the loop in progress.
     */
    public final List<InfoListener> infoListeners = new ArrayList<>();
    public final List<ImageChangeListener> imageChangeListeners = new ArrayList<>();
    public final List<ResetListener> resetListeners = new ArrayList<>();
    public final List<LoadListener> loadListeners = new ArrayList<>();
    public final List<FaceDetectListener> faceDetectListeners = new ArrayList<>();
    public final List<PathListener> pathListeners = new ArrayList<>();
    public final List<BufferListener> bufferListeners = new ArrayList<>();
    public final List<FaceVisibleListener> showListeners = new ArrayList<>();
    public final List<HandleListener> handleListeners = new ArrayList<>();
    public final List<IdListener> idListeners = new ArrayList<>();
    public final List<StateChangedListener> stateChangedListeners = new ArrayList<>();
    public final List<ViewInfoListener> viewInfoListeners = new ArrayList<>();
    public final List<NullPathListener> nullPathListeners = new ArrayList<>();
    public final List<ContentListener> contentListeners = new ArrayList<>();
    public final List<MakeupModeListener> makeupModeListeners = new ArrayList<>();
    public final List<SaveStateListener> saveListeners = new ArrayList<>();
    public final List<MotionListener> motionListeners = new ArrayList<>();
    public final List<WigWarpListener> wigWarpListeners = new ArrayList<>();
    public final List<SessionListener> sessionListeners = new ArrayList<>();

    /**
     * Written by setFaceVisible, which also posts the value to the FaceVisibleListeners;
     * isFaceVisible returns the value at once, before the posted event has run.
     */
    public boolean faceVisible;
    public boolean faceDetectionEnabled;
    /**
     * -1 means no image; updateImageId logs a stack trace whenever -1 is stored, and the session
     * lookups keyed by getImageId then use -1 as their key.
     */
    public long imageId = -1L;

    /**
     * The active try-on id, -1 until setActiveSession stores another; getReverseImageId and
     * getCurrentAlbumId both return this same value.
     */
    public long activeId = -1L;

    /**
     * Plain stored value with -1 meaning unset; nothing in this class compares it.
     */
    public long lastUpdateTime = -1;

    public MakeupMode makeupMode = MakeupMode.UNDEFINED;

    public ItemSubType itemSubType = ItemSubType.NONE;

    /**
     * Final list replaced in place by setDetectedFaces; getDetectedFaces and getFaceCount work on
     * copies of it.
     */
    public final List<FaceData> detectedFaces = new ArrayList<>();

    /**
     * Stored by setAlignment, which also posts it to the InfoListeners; getAlignment reads it
     * directly.
     */
    public UIFaceAlignmentData alignmentData;
    /**
     * Written only by the deprecated setAlignmentList, which notifies no one.
     */
    public List<UIFaceAlignmentData> alignmentList;

    public boolean backgroundSet;

    /**
     * Starts as PANEL_NONE; setPanel replaces it with no notification.
     */
    public Panel panel = Panel.PANEL_NONE;

    /**
     * These three lists are created in the constructor; unlike the other lists, their notify
     * methods call the listeners while holding this instance's monitor.
     */
    public final ArrayList<FlushListener> flushListeners;
    public boolean saveEnabled;
    public final ArrayList<BufferRequestListener> bufferRequestListeners;
    public final ArrayList<ClearListener> clearListeners;

    /**
     * No size or expiry limit is configured, so every loaded key keeps its StatusManager for the
     * life of the process.
     */
    public static final LoadingCache<Object, StatusManager> s_Instances = CacheBuilder.newBuilder()
            .build(
                    new CacheLoader<Object, StatusManager>() {
                        @Override
                        public StatusManager load(@NonNull Object id) {
                            // The loader compares the key by identity with the lock object, so the
                            // default key maps to the holder singleton and getDefaultInstance and
                            // getSharedInstance return the same object while currentKey is
                            // unchanged.
                            if (id == StatusManager.getDefaultKey()) {
                                return StatusManager.InstanceHolder.getInstance();
                            }
                            // Any other key gets a fresh manager, created once and then kept by
                            // the cache for later lookups with an equal key.
                            return new StatusManager();
                        }
                    }
            );

    /**
     * Serves as the default cache key; getDefaultKey returns it and currentKey starts with it.
     */
    public static final Object lock = new Object();

    /**
     * Volatile, so a key switch made on one thread is seen by getSharedInstance on every other
     * thread without extra locking.
     */
    public static volatile Object currentKey = lock;

    /**
     * getUnchecked runs the loader on first use of a key and otherwise returns the cached manager;
     * the loader throws no checked exception, so nothing needs wrapping.
     */
    public static StatusManager getSharedInstance() {
        return s_Instances.getUnchecked(currentKey);
    }

    /**
     * Same result as getSharedInstance: the manager for the current key, not necessarily the
     * default one.
     */
    public static StatusManager getInstance() {
        return getSharedInstance();
    }

    /**
     * Skips the cache and returns the holder singleton, which is the object the cache returns for
     * the default key.
     */
    public static StatusManager getDefaultInstance() {
        return InstanceHolder.getInstance();
    }

    public static Object getDefaultKey() {
        return lock;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when this class is first used, and
     * class initialization makes that creation happen once across threads.
     */
    public static class InstanceHolder {
        public static final StatusManager INSTANCE =
                new StatusManager();

        public static StatusManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Global sessions keyed by try-on id, created lazily by getOrCreateSession and removed by
     * releaseSession; releaseAllSessions swaps in a new map, so the field is not final.
     */
    public Map<Long, SessionManager> sessionManagers = new ConcurrentHashMap<>();
    /**
     * The fine-tune and local sets differ only by the type passed to SessionManagerLocal;
     * fineTuneSessions backs applyFineTune, getImageState and getSessionState, localSessions backs
     * the local edits.
     */
    public final SessionManagerLocal fineTuneSessions = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.FINE_TUNE);
    public final SessionManagerLocal localSessions = new SessionManagerLocal(SessionManagerLocal.LocalSessionType.LOCAL);

    /**
     * Creates the three lists that are declared final without an initializer; every other field is
     * set by its initializer before this body runs.
     */
    public StatusManager() {
        flushListeners = new ArrayList<>();
        bufferRequestListeners = new ArrayList<>();
        clearListeners = new ArrayList<>();
    }

    /**
     * Static accessors read the lists of the manager passed in; the dispatch Runnables call them
     * with StatusManager.this while holding its monitor.
     */
    public static List<StateChangedListener> getStateChangedListeners(StatusManager manager) {
        return manager.stateChangedListeners;
    }

    public static List<FaceDetectListener> getFaceDetectListeners(StatusManager manager) {
        return manager.faceDetectListeners;
    }

    public static List<BufferListener> getBufferListeners(StatusManager manager) {
        return manager.bufferListeners;
    }

    public static List<SessionListener> getSessionListeners(StatusManager manager) {
        return manager.sessionListeners;
    }

    public static List<ViewInfoListener> getViewInfoListeners(StatusManager manager) {
        return manager.viewInfoListeners;
    }

    public static List<NullPathListener> getNullPathListeners(StatusManager manager) {
        return manager.nullPathListeners;
    }

    public static List<ContentListener> getContentListeners(StatusManager manager) {
        return manager.contentListeners;
    }

    public static List<FaceVisibleListener> getShowListeners(StatusManager manager) {
        return manager.showListeners;
    }

    public static List<MakeupModeListener> getMakeupModeListeners(StatusManager manager) {
        return manager.makeupModeListeners;
    }

    public static List<SaveStateListener> getSaveListeners(StatusManager manager) {
        return manager.saveListeners;
    }

    /**
     * paramListeners is declared further down, but field initializers all finish during
     * construction, so this returns the list rather than null for any constructed manager.
     */
    public static List<ParamListener> getParamListeners(StatusManager manager) {
        return manager.paramListeners;
    }

    public static List<MotionListener> getMotionListeners(StatusManager manager) {
        return manager.motionListeners;
    }

    public static List<WigWarpListener> getWigWarpListeners(StatusManager manager) {
        return manager.wigWarpListeners;
    }

    public static List<InfoListener> getInfoListeners(StatusManager manager) {
        return manager.infoListeners;
    }

    public static UIFaceAlignmentData getAlignment(StatusManager manager) {
        return manager.alignmentData;
    }

    public static List<ImageChangeListener> getImageChangeListeners(StatusManager manager) {
        return manager.imageChangeListeners;
    }

    public static List<PathListener> getPathListeners(StatusManager manager) {
        return manager.pathListeners;
    }

    public static List<IdListener> getIdListeners(StatusManager manager) {
        return manager.idListeners;
    }

    public static List<HandleListener> getHandleListeners(StatusManager manager) {
        return manager.handleListeners;
    }

    @Deprecated
    public long getTimestamp() {
        return timestamp;
    }

    @Deprecated
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String sessionName;

    /**
     * Reads the list, not the sessionName field; after setSessionName both hold the same name.
     */
    @Deprecated
    public String getSessionName() {
        if (sessionNames.isEmpty()) {
            return "";
        } else {
            return sessionNames.get(0);
        }
    }

    /**
     * A null name is stored as a one-element list holding null, so getSessionName then returns
     * null rather than "".
     */
    @Deprecated
    public void setSessionName(String sessionName) {
      this.sessionName = sessionName;
      setSessionNameSingle(sessionName);
    }

    @Deprecated
    public void setSessionNameSingle(String sessionName) {
        setSessionNames(Collections.singletonList(sessionName));
    }

    /**
     * Copies the elements into this manager's own list, so later changes to the argument are not
     * seen; null leaves the list empty.
     */
    @Deprecated
    public final void setSessionNames(List<String> sessionNames) {
        this.sessionNames.clear();
        if(sessionNames != null) {
            this.sessionNames.addAll(sessionNames);
        }
    }

    /**
     * Returns without notifying when Preconditions2.equal reports the new path equal to the stored
     * one; otherwise it stores the path at once and posts it, so listeners run later on the main
     * thread with the value passed here even if another call changes the field first.
     */
    public void setImagePath(@Nullable final String imagePath) {
        if (Preconditions2.equal(this.imagePath, imagePath)) {
            return ;
        }
        this.imagePath = imagePath;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<PathListener> listeners;
                // The copy is taken under the monitor that the add/remove methods hold, and the
                // listeners run after the monitor is released, so a listener that unregisters
                // itself changes only the live list and not the loop.
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getPathListeners(StatusManager.this));
                }
                for (final PathListener listener : listeners) {
                    listener.onPathChanged(imagePath);
                }
            }
        });
    }

    public String getImagePath() {
        return imagePath;
    }

    @Deprecated
    public boolean isLegacyEnabled() {
        return legacyEnabled;
    }

    @Deprecated
    public void setLegacyEnabled(boolean legacyEnable) {
        this.legacyEnabled = legacyEnable;
    }

    /**
     * The id the current image goes back to: the active album, photo or camera session it was
     * picked under (-1: none), which the removal apply needs.
     */
    public long getReverseImageId() {
        return getActiveId();
    }

    /** The library picker's album: the active id (setActiveSession tells the id listeners). */
    public long getCurrentAlbumId() {
        return getActiveId();
    }

    public long getActiveId() {
        return this.activeId;
    }

    /**
     * Switches the active try-on id, resets the face index and notifies the id listeners.
     *
     * @param tryOnID
     */
    public void setActiveSession(final long tryOnID) {
        // An unchanged id returns at once, leaving faceIndex as it was and posting nothing.
        if (activeId == tryOnID) {
            return;
        }
        this.activeId = tryOnID;
        // The face index is reset before the event is posted, so an IdListener that reads
        // getFaceIndex sees 0 for the new id.
        this.faceIndex = 0;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<IdListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getIdListeners(StatusManager.this));
                }
                for (final IdListener listener : listeners) {
                    listener.onIdChanged(tryOnID);
                }
            }
        });
    }

    /**
     * Passes isRefresh as false, so repeating the current id posts nothing.
     */
    public void setImageIdWithOwner(long imageID, UUID uuid) {
        updateImageId(imageID, uuid, false);
    }

    /**
     * Sets the current image id and notifies the image change listeners.
     *
     * @param imageID
     * @param uuid
     * @param isRefresh notify even if the id did not change
     */
    public void updateImageId(final long imageID, final UUID uuid, boolean isRefresh) {
        // Example: with imageId 5, updateImageId(5, u, false) returns at once, while
        // updateImageId(5, u, true) posts the event again.
        if (imageId == imageID && !isRefresh) {
            return;
        }
        if(imageID == -1) {
            // The Throwable is logged only to record the caller's stack; storing -1 still goes
            // ahead.
            Log.debugWithThrowable("StatusManager", "#setImageID", new Throwable("#setImageID -1"));
        }
        imageId = imageID;

        // The path is read before posting, so the event carries the path that belonged to this id
        // change, not whatever setImagePath stores before the Runnable runs.
        final Object currentImagePath = imagePath;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<ImageChangeListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getImageChangeListeners(StatusManager.this));
                }
                for (final ImageChangeListener listener : listeners) {
                    listener.onImageChanged(imageID, currentImagePath, uuid);
                }
            }
        });
    }

    public long getCurrentImageId() {
        return getImageId();
    }

    /**
     * Passes a null owner UUID, which reaches the ImageChangeListeners as the uuid argument.
     */
    public void setCurrentImageId(long imageID) {
        setImageId(imageID, null);
    }

    public long getImageId() {
        return this.imageId;
    }

    public List<Long> imageIds;

    @Nullable
    public List<Long> getImageIds() {
        // The wrapper is a read-only view of the stored list, so changes made through the caller's
        // original list show through it; null is returned while no list was set.
        return imageIds == null ? null : Collections.unmodifiableList(imageIds);
    }

    public void setImageIds(@NonNull final List<Long> imageIds) {
        // Only the identical list object is skipped; a different list with equal contents replaces
        // the stored one, and the reference is kept rather than copied.
        if (this.imageIds == imageIds) {
            return;
        }
        this.imageIds = imageIds;
    }

    /** The image ids a screen works on, registered under its instance id; null clears them. */
    public void register(@Nullable List<Long> imageIds, UUID owner) {
        // Hands the list to setImageIds, which keeps that list object itself.
        setImageIds(imageIds);
    }

    /**
     * Applies the bars' visibilities of the config to the open editor; UNCHANGED keeps a bar as it
     * is. The editor holds no slider or undo/redo bar of its own, so those entries are not applied.
     */
    public static void applyToolbarConfig(ToolbarConfig config) {
        // Without an open edit activity the config is dropped, not kept for later.
        EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity == null) {
            return;
        }
        // Each bar is checked on its own, so a config may change one bar and leave the others as
        // they are.
        if (config.topToolbar != ToolbarConfig.UNCHANGED) {
            activity.setToolbarVisibility(config.topToolbar);
        }
        if (config.bottomToolbar != ToolbarConfig.UNCHANGED) {
            activity.setBottomBarVisibility(config.bottomToolbar);
        }
        if (config.compareButton != ToolbarConfig.UNCHANGED) {
            // The stored visibility is updated even when compareImageView is null; the view itself
            // is touched only when it exists.
            activity.compareButtonVisibility = config.compareButton;
            if (activity.compareImageView != null) {
                activity.compareImageView.setVisibility(config.compareButton);
            }
        }
    }

    /** The face edit mode (0: the selected face alone); nothing sets another mode yet. */
    private int faceEditMode;

    public int getFaceEditMode() {
        return faceEditMode;
    }

    /**
     * One cache per manager, created with it and cleared only through PanelCache.clear.
     */
    private final PanelCache panelCache = new PanelCache();

    /** What the panels keep across their sessions. */
    public PanelCache getPanelCache() {
        return panelCache;
    }

    /**
     * Every method synchronizes on the cache object, so init, get and clear from different threads
     * do not interleave, and getFaceContourCache recreates the palette cache after a clear.
     */
    public static final class PanelCache {
        private FaceContourPanel.PaletteCache faceContourCache;

        /** Makes the caches that do not stand yet; the ones that stand are kept. */
        public synchronized void init() {
            if (faceContourCache == null) {
                faceContourCache = new FaceContourPanel.PaletteCache();
            }
        }

        public synchronized FaceContourPanel.PaletteCache getFaceContourCache() {
            init();
            return faceContourCache;
        }

        /** Drops the caches; the next init() makes fresh ones. */
        public synchronized void clear() {
            faceContourCache = null;
        }
    }

    @Deprecated
    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    /**
     * Posts the given mode without storing it; setMakeupModeAndNotify stores first and then calls
     * this.
     */
    public final void dispatchMakeupMode(final MakeupMode mode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<MakeupModeListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getMakeupModeListeners(StatusManager.this));
                }
                for (final MakeupModeListener listener : listeners) {
                    listener.onMakeupModeChanged(mode);
                }
            }
        });
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    /**
     * With notify false the mode is stored silently, and listeners learn of it only through a
     * later dispatch.
     */
    public void setMakeupModeAndNotify(final MakeupMode makeupMode, boolean notify) {
        this.makeupMode = makeupMode;
        if (notify) {
            dispatchMakeupMode(makeupMode);
        }
    }

    public void setItemSubType(ItemSubType subType) {
        this.itemSubType = subType;
    }

    public ItemSubType getItemSubType() {
        return itemSubType;
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public void setBeautyMode(BeautyMode beautyMode) {
        this.beautyMode = beautyMode;
    }

    /**
     * Delegates the decision to PhotoQuality; this manager's own state plays no part.
     */
    public boolean isPhotoQualityAllowed(final long imageId) {
        return PhotoQuality.isAllowed(imageId);
    }

    public void setAlignment(UIFaceAlignmentData alignment) {
        // The field is written before posting, so getAlignment returns the new value before any
        // listener has run.
        alignmentData = alignment;
        // As in the other dispatchers, the list is copied under the monitor, and each posted event
        // carries the alignment passed to its own call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<InfoListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getInfoListeners(StatusManager.this));
                }
                for (final InfoListener listener : listeners) {
                    listener.onInfo(alignment);
                }
            }
        });
    }

    /**
     * Stores the list reference as given and notifies no one.
     */
    @Deprecated
    public void setAlignmentList(List<UIFaceAlignmentData> alignment) {
        alignmentList = alignment;
    }

    /**
     * Saves into the image's global session, creating that session if it does not exist yet, with
     * tab type NONE.
     */
    public void applyTabState(ImageStateInfo imageState, ImageBufferWrapper bufferWrapper, @Nullable List<String> keepExtras) {
        getOrCreateSession(imageState.imageId).applyImageState(imageState, bufferWrapper, FineTuneToolBar.FineTuneTabType.NONE, keepExtras);
    }

    public void applyFineTune(ImageStateInfo imageState, ImageBufferWrapper bufferWrapper,
                              FineTuneToolBar.FineTuneTabType touchUpType) {
        // The fine-tune set chooses its session from the state; the tab type is passed through
        // unchanged.
        fineTuneSessions.apply(imageState, bufferWrapper, touchUpType);
    }

    public void applyLocalEdit(ImageStateInfo imageState, ImageBufferWrapper bufferWrapper) {
        // Local edits carry no tab type, so null is passed.
        localSessions.apply(imageState, bufferWrapper, null);
    }

    public void applyFineTuneWithCallback(@NonNull ImageStateInfo imageState,
                                          @NonNull ImageBufferWrapper bufferWrapper,
                                          @NonNull FineTuneToolBar.FineTuneTabType touchUpType, ProgressCallback callback) {
        // Passes a null comparator, unlike saveLocalImageState, which passes stateComparator.
        fineTuneSessions.applyWithCallback(imageState, bufferWrapper, touchUpType, null, callback);
    }

    public void saveLocalImageState(@NonNull ImageStateInfo imageState,
                                          @NonNull ImageBufferWrapper bufferWrapper,
                                          ProgressCallback callback) {
        // stateComparator here means shouldMergeState decides how the new state relates to the one
        // before it.
        localSessions.applyWithCallback(imageState, bufferWrapper, null, stateComparator, callback);
    }

    /**
     * Used as the body of an already-run task, so the returned future completes with null.
     */
    public static ImageStateInfo nullImageState() {
        return null;
    }

    /**
     * A false result from saveImageState becomes an IOException, so a future built on this call
     * fails with it as the cause instead of completing; the options are fixed to tab NONE,
     * stateComparator, no palette, no redo clear, no picked color and RemoveType NONE.
     */
    public static ImageStateInfo saveImageState(SessionManager fsm, ImageStateInfo imageState,
                                                ImageBufferWrapper bufferWrapper, List keepExtras) throws IOException {
        if (!fsm.saveImageState(imageState, bufferWrapper, FineTuneToolBar.FineTuneTabType.NONE, stateComparator, null, keepExtras, false, null, SessionManager.RemoveType.NONE)) {
            throw new IOException("save image state failed...");
        }
        return imageState;
    }

    /**
     * Same conversion of false into IOException as saveImageState, with every option taken from
     * the caller.
     */
    public static ImageStateInfo saveImageStateOrThrow(SessionManager fsm, ImageStateInfo imageState, ImageBufferWrapper bufferWrapper, ColorDistanceUnit.ColorGroup currentPaletteGroup, List keepExtras, boolean isClearRedoStack, String pickedColor, SessionManager.RemoveType removeType) throws IOException {
        if (!fsm.saveImageState(imageState, bufferWrapper, FineTuneToolBar.FineTuneTabType.NONE, stateComparator, currentPaletteGroup, keepExtras, isClearRedoStack, pickedColor, removeType)) {
            throw new IOException("save image state failed...");
        }
        return imageState;
    }

    /**
     * Adapts shouldMergeState to the Function2 form that SessionManager.saveImageState takes; what
     * it does with the answer is decided there.
     */
    public static final Function2<ImageStateInfo, ImageStateInfo, Boolean> stateComparator = (o, n) -> shouldMergeState(o, n);

    /**
     * Checks run in order and the first match decides: the feature flag forces false, a missing
     * state gives true, matching override types or a LOOKS state needing promotion give true,
     * background or eyebrow-shape targets defer to the new state, and otherwise all listed fields
     * must match.
     */
    public static Boolean shouldMergeState(ImageStateInfo oldState, ImageStateInfo newState) {
        // While the flag is on, no pair of states is reported as mergeable, whatever their
        // contents.
        if (AppSettings.FeatureFlags.isEnabled()) {
            return false;
        }
        // Either state being null counts as mergeable, for example when there is no previous state
        // yet.
        if (oldState == null || newState == null) {
            return true;
        }
        if (oldState.type == newState.type && oldState.type.shouldOverrideSession) {
            return true;
        }
        if (oldState.makeupMode == MakeupMode.LOOKS && oldState.getMakeupState() != null && EditViewActivity.needsPromotion(oldState.getMakeupState())) {
            return true;
        }
        // Only the new state's modes are tested here, so the old state's modes do not matter for a
        // background or eyebrow-shape target.
        if (newState.makeupMode == MakeupMode.BACKGROUND || newState.beautyMode == BeautyMode.EYE_BROW_SHAPE) {
            return newState.isOverrideSession();
        }

        // Face-shape modes only match when their sub-type matches too.
        boolean isModeEquals = true;
        if (oldState.beautyMode == newState.beautyMode) {
            // Needs a non-null beautyMode, because switching on a null enum throws
            // NullPointerException.
            switch (oldState.beautyMode) {
                case LIP_SIZE:
                case EYE_SIZE:
                case FACE_RESHAPE:
                case VALSAVEL:
                case CONTOUR_NOSE:
                case NOSE_SIZE:
                case FACE_CONTOUR:
                    // Example: two EYE_SIZE states on face 0 with equal make-up mode and type but
                    // different item sub-types give false; with equal sub-types they give true.
                    if (oldState.itemSubType != newState.itemSubType) {
                        isModeEquals = false;
                    }
                    break;
            }
        }

        // Modes outside the switch ignore itemSubType, so they match on face index, both modes and
        // type alone.
        return oldState.faceIndex == newState.faceIndex &&
                oldState.makeupMode == newState.makeupMode &&
                oldState.beautyMode == newState.beautyMode &&
                isModeEquals &&
                oldState.type == newState.type;
    }

    public ListenableFuture<ImageStateInfo> saveImageStateWithOptions(@NonNull ImageStateInfo imageState,
                                                              @NonNull ImageBufferWrapper bufferWrapper,
                                                              @NonNull Executor executor,
                                                              @Nullable ColorDistanceUnit.ColorGroup currentPaletteGroup, List<String> keepExtras, boolean isClearRedoStack, String pickedColor, SessionManager.RemoveType removeExtra) {
        // The session is looked up, and created if missing, on the calling thread before the task
        // is queued.
        SessionManager fsm = getOrCreateSession(imageState.imageId);
        // The task wraps saveImageStateOrThrow, so a failed save makes get() throw an
        // ExecutionException whose cause is the IOException.
        ListenableFutureTask<ImageStateInfo> task = ListenableFutureTask.create(() -> saveImageStateOrThrow(fsm, imageState, bufferWrapper, currentPaletteGroup, keepExtras, isClearRedoStack, pickedColor, removeExtra));
        // The task runs wherever the executor puts it; the future is returned at once and is
        // usually not done yet.
        executor.execute(task);
        return task;
    }

    public ListenableFuture<ImageStateInfo> saveImageStateAsync(@NonNull ImageStateInfo imageState,
                                                              @NonNull ImageBufferWrapper bufferWrapper) {
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in submission order, so saves queued
        // here finish in the order they were made.
        return saveImageStateWithList(imageState, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, Collections.emptyList());
    }


    public ListenableFuture<ImageStateInfo> saveImageStateWithList(@NonNull ImageStateInfo imageState,
                                                              @NonNull ImageBufferWrapper bufferWrapper,
                                                              @NonNull Executor executor,
                                                              List<String> keepExtras) {
        // Fills the remaining options with their neutral values: no palette group, no redo clear,
        // no picked color and RemoveType NONE.
        return saveImageStateWithOptions(imageState, bufferWrapper, executor, null, keepExtras, false, null, SessionManager.RemoveType.NONE);
    }

    public ListenableFuture<ImageStateInfo> saveImageStateFromSession(@NonNull ImageStateInfo imageState,
                                                                      @NonNull ImageBufferWrapper bufferWrapper,
                                                                      @NonNull Executor executor,
                                                                      List<String> keepExtras) {
        // getLocalSession is asked only when needsFineTuneSession holds; otherwise no session is
        // used and the null branch below runs.
        SessionManager fineTuneSession = needsFineTuneSession() ? getLocalSession(imageState.imageId) : null;
        if (fineTuneSession == null) {
            // Run at once, so the caller gets a task that completes with a null state.
            ListenableFutureTask<ImageStateInfo> nullTask = ListenableFutureTask.create(() -> nullImageState());
            nullTask.run();
            return nullTask;
        } else {
            // The save goes into the session obtained above through saveImageState, with the fixed
            // options listed there.
            SessionManager fsm = fineTuneSession;
            ListenableFutureTask<ImageStateInfo> task = ListenableFutureTask.create(() -> saveImageState(fsm, imageState, bufferWrapper, keepExtras));
            executor.execute(task);
            return task;
        }
    }

    @Nullable
    public ImageStateInfo getImageStateOrNull(long tryOnId) {
        // Creates an empty global session for an unknown id as a side effect, then returns its
        // current state, which may be null.
        return getOrCreateSession(tryOnId).getCurrentImageState();
    }

    public boolean hasGlobalImageState(long tryOnId) {
        // containsKey runs first, so asking about an unknown id does not create a session.
        return sessionManagers.containsKey(tryOnId) && getOrCreateSession(tryOnId).getCurrentImageState() != null;
    }

    public ImageStateInfo getImageState(long tryOnId) {
        // Reads the fine-tune set, not the global session that getImageStateOrNull uses.
        return fineTuneSessions.getImageState(tryOnId);
    }

    public ImageStateInfo getLocalImageState(long tryOnId) {
        return localSessions.getImageState(tryOnId);
    }

    @Nullable
    public SessionManager getFineTuneSession(long tryOnId) {
        return fineTuneSessions.getSession(tryOnId);
    }

    public boolean hasFineTuneSession(long tryOnId) {
        return fineTuneSessions.hasSession(tryOnId);
    }

    @Deprecated
    public SessionManager getOrCreateSession(long tryOnId) {
        // The first request for an id creates a SessionManager tagged "_global"; it is kept until
        // releaseSession or releaseAllSessions.
        if (!sessionManagers.containsKey(tryOnId)) {
            sessionManagers.put(tryOnId, new SessionManager(tryOnId, "_global"));
        }
        return sessionManagers.get(tryOnId);
    }

    public SessionState getSessionState(long tryOnId) {
        return fineTuneSessions.getSessionState(tryOnId);
    }

    public static void clearFineTuneSession() {
        // Deletes the fine-tune folder on disk only; the in-memory fine-tune sessions stay until
        // clearFineTuneSessions runs.
        String fineTuneSessionPath = Globals.getStoragePath() + "/session_fine_tune";
        FileUtils.deleteRecursively(new File(fineTuneSessionPath));
    }

    public void clearFineTuneSessions() {
        // Clears the in-memory fine-tune set; files on disk stay until clearFineTuneSession
        // deletes them.
        fineTuneSessions.clear();
    }

    public void clearLocalSessions() {
        localSessions.clear();
    }

    public static String getGlobalSessionPath() {
        return Globals.getStoragePath() + "/session_global";
    }

    public static String getLargePhotoPath() {
        return Globals.getStoragePath() + "/largephoto";
    }

    /**
     * Deletes the local, global, saved-buffer and large-photo folders under the storage path;
     * sessions held in memory are not released.
     */
    public static void clearSessionFiles() {
        String imageFilePath = Globals.getStoragePath() + "/session_local";
        String imageSessionGlobalPath = Globals.getStoragePath() + "/session_global";
        String bufferPath = Globals.getStoragePath() + "/_imagebuffer_saved";
        String largePhotoPath = getLargePhotoPath();

        FileUtils.deleteRecursively(new File(imageFilePath));
        FileUtils.deleteRecursively(new File(imageSessionGlobalPath));
        FileUtils.deleteRecursively(new File(bufferPath));
        FileUtils.deleteRecursively(new File(largePhotoPath));
    }

    public void addLoadListener(LoadListener listener) {
        synchronized (this) {
            // contains uses equals, so registering a listener that equals one already present adds
            // nothing; the other add methods follow the same rule.
            if (!loadListeners.contains(listener)) {
                loadListeners.add(listener);
            }
        }
    }

    /**
     * The contains check keeps removal of an absent listener a no-op, which List.remove would be
     * anyway.
     */
    public void removeNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (nullPathListeners.contains(listener)) {
                nullPathListeners.remove(listener);
            }
        }
    }

    public void addBufferListener(BufferListener listener) {
        synchronized (this) {
            if (!bufferListeners.contains(listener)) {
                bufferListeners.add(listener);
            }
        }
    }

    public void removeBufferListener(BufferListener listener) {
        synchronized (this) {
            if (bufferListeners.contains(listener)) {
                bufferListeners.remove(listener);
            }
        }
    }

    /**
     * Every call posts one event, even for a buffer name already reported.
     */
    public void dispatchBufferLoaded(final ImageLoader.BufferName bufferName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<BufferListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getBufferListeners(StatusManager.this));
                }
                for (final BufferListener listener : listeners) {
                    listener.onBufferLoaded(bufferName);
                }
            }
        });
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

    public void addImageChangeListener(ImageChangeListener listener) {
        synchronized (this) {
            if (!imageChangeListeners.contains(listener)) {
                imageChangeListeners.add(listener);
            }
        }
    }

    public void removeImageChangeListener(ImageChangeListener listener) {
        synchronized (this) {
            if (imageChangeListeners.contains(listener)) {
                imageChangeListeners.remove(listener);
            }
        }
    }

    public void addFaceVisibleListener(FaceVisibleListener listener) {
        synchronized (this) {
            if (!showListeners.contains(listener)) {
                showListeners.add(listener);
            }
        }
    }

    public void removeFaceVisibleListener(FaceVisibleListener listener) {
        synchronized (this) {
            if (showListeners.contains(listener)) {
                showListeners.remove(listener);
            }
        }
    }

    /**
     * Stores the flag before posting and posts on every call, even when the value did not change.
     */
    public void setFaceVisible(final boolean visible) {
        this.faceVisible = visible;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<FaceVisibleListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getShowListeners(StatusManager.this));
                }
                for (final FaceVisibleListener listener : listeners) {
                    listener.onFaceVisible(visible);
                }
            }
        });
    }

    public boolean isFaceVisible() {
        return faceVisible;
    }

    /**
     * Stores the flag only; no listener is told.
     */
    public void setFaceDetectionEnabled(boolean enabled) {
        this.faceDetectionEnabled = enabled;
    }

    public boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    /**
     * Forwards both arguments unchanged; nothing is stored on the manager.
     */
    public void dispatchHandle(final long tryOnId, final HandleInfo handleInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<HandleListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getHandleListeners(StatusManager.this));
                }
                for (final HandleListener listener : listeners) {
                    listener.onHandle(tryOnId, handleInfo);
                }
            }
        });
    }

    public void addIdListener(IdListener listener) {
        synchronized (this) {
            if (!idListeners.contains(listener)) {
                idListeners.add(listener);
            }
        }
    }

    public void removeIdListener(IdListener listener) {
        synchronized (this) {
            if (idListeners.contains(listener)) {
                idListeners.remove(listener);
            }
        }
    }

    public void addFaceDetectListener(FaceDetectListener listener) {
        synchronized (this) {
            if (!faceDetectListeners.contains(listener)) {
                faceDetectListeners.add(listener);
            }
        }
    }

    public void removeFaceDetectListener(FaceDetectListener listener) {
        synchronized (this) {
            if (faceDetectListeners.contains(listener)) {
                faceDetectListeners.remove(listener);
            }
        }
    }

    /**
     * Passes the detection data through to the listeners without storing it; setDetectedFaces and
     * setAlignment are separate calls.
     */
    public void dispatchFaceDetected(final UIFaceAlignmentData info, final FaceDataUnit.EyebrowPair eyebrowPair,
                                     final BeautifierTaskInfo taskInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<FaceDetectListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getFaceDetectListeners(StatusManager.this));
                }
                for (final FaceDetectListener listener : listeners) {
                    listener.onFaceDetected(info, eyebrowPair, taskInfo);
                }
            }
        });
    }

    public void addStateChangedListener(StateChangedListener listener) {
        synchronized (this) {
            if (!stateChangedListeners.contains(listener)) {
                stateChangedListeners.add(listener);
            }
        }
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        synchronized (this) {
            if (stateChangedListeners.contains(listener)) {
                stateChangedListeners.remove(listener);
            }
        }
    }

    public void addViewInfoListener(ViewInfoListener listener) {
        synchronized (this) {
            if (!viewInfoListeners.contains(listener)) {
                viewInfoListeners.add(listener);
            }
        }
    }

    public void removeViewInfoListener(ViewInfoListener listener) {
        synchronized (this) {
            if (viewInfoListeners.contains(listener)) {
                viewInfoListeners.remove(listener);
            }
        }
    }

    /**
     * The faceIndex argument is passed through as given; the manager's own faceIndex field is
     * neither read nor changed.
     */
    public void dispatchViewInfo(final GLImageView.ViewInfo info, final int faceIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<ViewInfoListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getViewInfoListeners(StatusManager.this));
                }
                for (final ViewInfoListener listener : listeners) {
                    listener.onViewInfo(info, faceIndex);
                }
            }
        });
    }

    public void addNullPathListener(NullPathListener listener) {
        synchronized (this) {
            if (!nullPathListeners.contains(listener)) {
                nullPathListeners.add(listener);
            }
        }
    }

    public void dispatchNullImagePath() {
        // NotAnError only records the calling stack in the debug log.
        Log.debugWithThrowable("StatusManager", "dispatchNullImagePathObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<NullPathListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getNullPathListeners(StatusManager.this));
                }
                for (final NullPathListener listener : listeners) {
                    listener.onNullImagePath();
                }
            }
        });
    }

    public void addContentListener(ContentListener listener) {
        synchronized (this) {
            if (!contentListeners.contains(listener)) {
                contentListeners.add(listener);
            }
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (this) {
            if (contentListeners.contains(listener)) {
                contentListeners.remove(listener);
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

    public void addMakeupModeListener(MakeupModeListener listener) {
        synchronized (this) {
            if (!makeupModeListeners.contains(listener)) {
                makeupModeListeners.add(listener);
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

    public void addSessionListener(SessionListener listener) {
        synchronized (this) {
            if (!sessionListeners.contains(listener)) {
                sessionListeners.add(listener);
            }
        }
    }

    public void removeSessionListener(SessionListener listener) {
        synchronized (this) {
            if (sessionListeners.contains(listener)) {
                sessionListeners.remove(listener);
            }
        }
    }

    /**
     * Posts the reset signal only; no session is released here.
     */
    public void dispatchSessionReset() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<SessionListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getSessionListeners(StatusManager.this));
                }
                for (final SessionListener listener : listeners) {
                    listener.onSessionReset();
                }
            }
        });
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Deprecated
    public MakeupState dataEditCenter;

    @Deprecated
    public void setDataEditCenter(MakeupState dataEditCenter) {
        this.dataEditCenter = dataEditCenter;
    }

    @Deprecated
    public MakeupState getDataEditCenter() {
        return dataEditCenter;
    }

    public void setBackgroundSet(boolean set) {
        backgroundSet = set;
    }

    public boolean isBackgroundSet() {
        return backgroundSet;
    }

    public void setPanel(Panel panel) {
        this.panel = panel;
    }

    /**
     * Duplicates are refused here, while removeFlushListener relies on List.remove, which removes
     * one match and ignores absent listeners.
     */
    public void addFlushListener(FlushListener listener) {
        synchronized (this) {
            if (!flushListeners.contains(listener)) {
                flushListeners.add(listener);
            }
        }
    }

    public void removeFlushListener(FlushListener listener) {
        synchronized (this) {
            flushListeners.remove(listener);
        }
    }

    public void scheduleFlush() {
        // Defers notifyFlush to the main thread; calling notifyFlush directly runs it on the
        // current thread.
        mainHandler.post(this::notifyFlush);
    }

    /**
     * The listeners run on the calling thread while the monitor is held, so add/remove calls from
     * other threads wait until every listener returns; the array copy lets a listener on this
     * thread unregister itself without breaking the loop.
     */
    public final void notifyFlush() {
        synchronized (this) {
            final FlushListener[] array = flushListeners.toArray(new FlushListener[0]);
            for (final FlushListener listener : array) {
                listener.onFlush();
            }
        }
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    /**
     * Stores the flag only; dispatchBooleanChange is the separate call that tells the
     * SaveStateListeners.
     */
    public void setSaveEnabled(boolean toSave) {
        this.saveEnabled = toSave;
    }

    /**
     * Posts the given value without writing saveEnabled.
     */
    public void dispatchBooleanChange(final boolean isSearchEdited) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<SaveStateListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getSaveListeners(StatusManager.this));
                }
                for (SaveStateListener listener : listeners) {
                    listener.onBooleanChanged(isSearchEdited);
                }
            }
        });
    }

    @Deprecated
    public enum WigWarpState {
        START,
        CONTINUE,
        END
    }

    /**
     * Each WigWarpState is delivered as posted, in posting order on the main thread.
     */
    public void dispatchWigWarp(final WigWarpState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<WigWarpListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getWigWarpListeners(StatusManager.this));
                }
                for (final WigWarpListener listener : listeners) {
                    listener.onWigWarp(state);
                }
            }
        });
    }

    /**
     * Declared after the methods that read it; it is still created during construction, like every
     * other field initializer.
     */
    public final List<ParamListener> paramListeners = new ArrayList<>();

    /**
     * The varargs array is captured as passed, so every listener receives the same array instance.
     */
    @Deprecated
    public void dispatchParams(final String key, final boolean updatable, final Float... params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<ParamListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getParamListeners(StatusManager.this));
                }
                for (final ParamListener listener : listeners) {
                    listener.onParams(key, updatable, params);
                }
            }
        });
    }

    /**
     * Logs the calling stack before posting, on every call.
     */
    public void dispatchMotion(final Stylist.MotionName name, final boolean isNew) {
        Log.debugWithThrowable("StatusManager", "dispatchMotionChangObserver", new NotAnError());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<MotionListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getMotionListeners(StatusManager.this));
                }
                for (final MotionListener listener : listeners) {
                    listener.onMotion(name, isNew);
                }
            }
        });
    }

    public void dispatchContentChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<ContentListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getContentListeners(StatusManager.this));
                }
                for (ContentListener listener : listeners) {
                    listener.onContentChanged();
                }
            }
        });
    }

    /**
     * Replaces the stored detected faces.
     */
    public void setDetectedFaces(@NonNull Collection<FaceData> detectedFaces) {
        // Clears and then copies, so the stored list ends up with exactly the given faces; an
        // empty collection leaves no faces stored.
        this.detectedFaces.clear();
        this.detectedFaces.addAll(detectedFaces);
    }

    /**
     * Returns a copy of the stored detected faces.
     */
    public List<FaceData> getDetectedFaces() {
        // Returns a fresh list each time, so callers may change it without touching the stored
        // faces.
        List<FaceData> detectedFaces = new ArrayList<>();
        detectedFaces.addAll(this.detectedFaces);
        return detectedFaces;
    }

    /**
     * Get the count of all faces.
     */
    public int getFaceCount() {
        // Counts a copy of the stored faces, so the result is the size at the moment of the copy.
        List<FaceData> detectedFaces = getDetectedFaces();
        return detectedFaces.size();
    }

    /**
     * Set and store current selected face index.
     */
    public void setFaceIndex(int index) {
        // No range check: any int, including negatives, is stored as given.
        this.faceIndex = index;
    }

    /**
     * Get current selected face index.
     */
    public int getFaceIndex() {
        return this.faceIndex;
    }

    /**
     * Get the face index of current ImageState. Return -1 if there is no ImageState.
     */
    public int getFaceIndexOrDefault() {
        // Uses the global session of the current image id, creating it if missing.
        final ImageStateInfo imageState = getImageStateOrNull(getImageId());
        // A stored index of -2 is reported as -1 too; for example, an index of 3 is returned as 3,
        // while -2 or a missing state gives -1.
        if (imageState == null || imageState.faceIndex == -2) {
            return -1;
        }
        return imageState.faceIndex;
    }

    /**
     * Declares no callbacks; addLoadListener only keeps a list of such objects.
     */
    public interface LoadListener {
    }

    /**
     * Receives the path passed to setImagePath, which may be null.
     */
    public interface PathListener {
        void onPathChanged(Object value);
    }

    public interface NullPathListener {
        void onNullImagePath();
    }

    public interface BufferListener {
        void onBufferLoaded(ImageLoader.BufferName bufferName);
    }

    public interface FaceVisibleListener {
        void onFaceVisible(boolean visible);
    }

    public interface StateChangedListener {
        void onStateChanged(ImageStateChangedEvent event);
    }

    public interface IdListener {
        void onIdChanged(long tryOnId);
    }

    /**
     * Declares no callbacks; the reset list holds such objects through its add/remove pair.
     */
    public interface ResetListener {
    }

    public interface WigWarpListener {
        void onWigWarp(WigWarpState state);
    }

    public interface HandleListener {
        void onHandle(long tryOnId, HandleInfo handleInfo);
    }

    /**
     * value is the image path captured when the id changed, and uuid is the owner passed to
     * updateImageId, possibly null.
     */
    public interface ImageChangeListener {
        void onImageChanged(long imageId, Object value, UUID uuid);
    }

    /**
     * Receives the boolean given to dispatchBooleanChange, not the stored saveEnabled flag.
     */
    public interface SaveStateListener {
        void onBooleanChanged(boolean isSaveEnabled);
    }

    public interface SessionListener {
        void onSessionReset();
    }

    public interface InfoListener {
        void onInfo(UIFaceAlignmentData info);
    }

    public interface ContentListener {
        void onContentChanged();
    }

    public interface MakeupModeListener {
        void onMakeupModeChanged(MakeupMode mode);
    }

    public interface ViewInfoListener {
        void onViewInfo(GLImageView.ViewInfo info, int faceIndex);
    }

    public interface FaceDetectListener {
        void onFaceDetected(UIFaceAlignmentData info, FaceDataUnit.EyebrowPair eyebrowPair, BeautifierTaskInfo taskInfo);
    }

    @Deprecated
    public interface ParamListener {
        void onParams(String key, boolean updatable, Float... params);
    }

    /**
     * Starts as PANEL_NONE in each manager; setPanel swaps it without notification.
     */
    public enum Panel {
        PANEL_NONE,
        PANEL_SPRING
    }

    public interface ClearListener {
        void onClear();
    }

    public interface FlushListener {
        void onFlush();
    }

    /**
     * tryOnId is a boxed Long passed through from notifyBufferRequest as given.
     */
    public interface BufferRequestListener {
        void onBufferRequest(ImageLoader.BufferName bufferName, Long tryOnId);
    }

    /**
     * Same pattern as notifyFlush: the listeners run on the calling thread while the monitor is
     * held, over an array copy of the list.
     */
    public final void notifyClear() {
        synchronized (this) {
            ClearListener[] clearListeners = this.clearListeners.toArray(new ClearListener[0]);
            for (ClearListener clearListener : clearListeners) {
                clearListener.onClear();
            }
        }
    }

    /**
     * Refuses duplicates by equals; removeBufferRequestListener removes one matching entry and
     * ignores absent ones.
     */
    public void addBufferRequestListener(BufferRequestListener listener) {
        synchronized (this) {
            if (!bufferRequestListeners.contains(listener)) {
                bufferRequestListeners.add(listener);
            }
        }
    }

    public void removeBufferRequestListener(BufferRequestListener listener) {
        synchronized (this) {
            bufferRequestListeners.remove(listener);
        }
    }

    /**
     * Runs the listeners synchronously on the calling thread under the monitor; postBufferRequest
     * is the deferred form.
     */
    public final void notifyBufferRequest(final ImageLoader.BufferName name, final Long id) {
        synchronized (this) {
            BufferRequestListener[] bufferRequestListeners = this.bufferRequestListeners.toArray(new BufferRequestListener[0]);
            for (BufferRequestListener bufferRequestListener : bufferRequestListeners) {
                bufferRequestListener.onBufferRequest(name, id);
            }
        }
    }

    /**
     * Defers the notification to the main thread, where it then runs under the monitor as in
     * notifyBufferRequest.
     */
    public void postBufferRequest(final ImageLoader.BufferName name, final Long id) {
        mainHandler.post(() -> {
            notifyBufferRequest(name, id);
        });
    }

    /**
     * Posts notifyClear to the main thread instead of running it on the caller's thread.
     */
    public void scheduleNotifyClear() {
        mainHandler.post(this::notifyClear);
    }

    /**
     * Dispatches with no completion callback.
     */
    public void onImageStateChanged(ImageStateChangedEvent event) {
        dispatchStateChanged(event, null);
    }

    /**
     * Dispatch StateChangeEvent and post to main-thread.
     */
    public void dispatchStateChanged(final ImageStateChangedEvent event, @Nullable Runnable done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Collection<StateChangedListener> listeners;
                synchronized (StatusManager.this) {
                    listeners = new ArrayList<>(getStateChangedListeners(StatusManager.this));
                }
                for (final StateChangedListener listener : listeners) {
                    listener.onStateChanged(event);
                }
                // done runs in the same main-thread Runnable after every StateChangedListener has
                // returned, so the caller can rely on all listeners having seen the event.
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /**
     * Created during construction with the main looper, so every dispatcher of a manager posts to
     * the same queue and its events run on the main thread in posting order, even when posted from
     * the main thread itself.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads the shared instance chosen by currentKey, not the manager a caller holds, so another
     * key gives another manager's mode.
     */
    public static boolean isBackgroundMode() {
        return StatusManager.getSharedInstance().getBeautyMode() == BeautyMode.BACKGROUND;
    }

    public boolean needsFineTuneSession() {
        // The local session is looked up only when background mode holds; example: BEAUTY mode
        // EYE_SIZE outside group B with no background mode gives false.
        final long tryOnId = getImageId();
        // Background mode needs a fine-tune session only once its local session already holds a
        // state. Face-shape modes need one only in AB group B, while VALSAVEL always needs one.
        return (isBackgroundMode() && getLocalSession(tryOnId).hasState()) || isFaceShapeMode(getBeautyMode()) || getBeautyMode() == BeautyMode.VALSAVEL;
    }

    /**
     * FACE_CONTOUR is not in this list although shouldMergeState treats it as a sub-type mode,
     * while EYE_BROW_SHAPE is; example: EYE_SIZE gives true in group B and false in any other
     * group.
     */
    public boolean isFaceShapeMode(BeautyMode beautyMode) {
        boolean isFaceShapeMode;
        switch (beautyMode) {
            case NOSE_SIZE:
            case LIP_SIZE:
            case EYE_SIZE:
            case EYE_BROW_SHAPE:
            case FACE_RESHAPE:
            case CONTOUR_NOSE:
            case VALSAVEL:
                isFaceShapeMode = true;
                break;
            default:
                isFaceShapeMode = false;
                break;
        }
        return AbTestManager.isGroupB() && isFaceShapeMode;
    }

    /** The current image's history, which holds its current image state. */
    public SessionManager getImageStateHolder() {
        return getCurrentSession();
    }

    /**
     * Creates a session for the current id when none exists, including for id -1.
     */
    public SessionManager getCurrentSession() {
        return getOrCreateSession(getImageId());
    }

    /** The current session state's beautify setting, or null without a session state. */
    public com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting getCurrentSetting() {
        // getSessionManager resolves to the current session, so this also creates one when
        // missing.
        SessionState state = getSessionManager().getCurrentState();
        return state != null ? state.getBeautifySetting() : null;
    }

    // The session managers and modes under the names other screens call.
    public SessionManager getSessionManager() {
        return getCurrentSession();
    }

    public SessionManager getSessionManager(long tryOnId) {
        return getOrCreateSession(tryOnId);
    }

    /** The image state the image's global session started with; null when it holds none. */
    @Nullable
    public ImageStateInfo getOriginalImageInfo(long tryOnId) {
        // Creates the global session for an unknown id first, so the result is null for it rather
        // than an error.
        SessionState initial = getOrCreateSession(tryOnId).getInitialState();
        return initial == null ? null : initial.getImageStateInfo();
    }

    public SessionManager getLocalSessionManager(long tryOnId) {
        return getLocalSession(tryOnId);
    }

    public BeautyMode getCurrentBeautyMode() {
        return getBeautyMode();
    }

    /**
     * Delegates to the local set; needsFineTuneSession calls hasState on its result without a null
     * check.
     */
    public SessionManager getLocalSession(long tryOnId) {
        return localSessions.getSession(tryOnId);
    }

    public boolean hasLocalSession(long tryOnId) {
        return localSessions.hasSession(tryOnId);
    }

    // Under the names other screens call.
    public void setImageId(long imageID, UUID uuid) {
        setImageIdWithOwner(imageID, uuid);
    }

    public boolean hasImageState(long tryOnId) {
        return hasGlobalImageState(tryOnId);
    }

    /**
     * Releases the global session only; fine-tune and local sessions of that id stay.
     */
    public void removeImage(long tryOnId) {
        releaseSession(tryOnId);
    }

    /**
     * Releases every global session and replaces the map.
     */
    public void clearImages() {
        releaseAllSessions();
    }

    // Whether the edit screen was opened from the camera, and whether it shows a way back to it.
    public boolean intentFromCamera;
    public boolean showBackToCamera;

    /**
     * Stores the flag only; no listener is told.
     */
    public void setIntentFromCamera(boolean fromCamera) {
        this.intentFromCamera = fromCamera;
    }

    public boolean isIntentFromCamera() {
        return intentFromCamera;
    }

    public void setShowBackToCamera(boolean show) {
        this.showBackToCamera = show;
    }

    public boolean isShowBackToCamera() {
        return showBackToCamera;
    }

    // Whether the session was started from the live camera, and the SKU guids applied there; the
    // camera controllers reset both when they are created.
    public boolean fromLiveCam;
    /**
     * Starts as an immutable empty list; setAppliedSkus keeps the caller's list object itself.
     */
    public List<String> appliedSkus = Collections.emptyList();

    public void setFromLiveCam(boolean fromLiveCam) {
        this.fromLiveCam = fromLiveCam;
    }

    public void setAppliedSkus(@NonNull List<String> skuGuids) {
        this.appliedSkus = skuGuids;
    }

    public void detectFaces(@Nullable final VenusHelper.FaceDetectionListener callback, @Nullable GLImageView imageView) {
        // The id is read once, so the checks below and the buffer request use the same id even if
        // it changes meanwhile.
        final long tryOnId = getImageId();
        // The id is accepted when either validator accepts it; it is refused only when both reject
        // it.
        if (!ImageIdValidator.isValid(tryOnId) && !ViewEngine.ImageIdCheck.isValid(tryOnId)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // A busy session cancels instead of queuing the detection for later.
        if (getCurrentSession().isBusy()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // -2 means no face index is forced.
        final int forcedFaceIndex = FaceDataUnit.getForcedFaceIndex();
        if (forcedFaceIndex != -2) {
            if (imageView != null) {
                imageView.getInfo().setFaces(FaceDataUnit.getFaces(), forcedFaceIndex);
            }
            if (callback != null) {
                callback.onFacesDetected(FaceDataUnit.getFaces());
            }
            return;
        }
        // As in the other entry points, an image with no state yet cancels; it is checked before
        // the buffer is taken.
        final ImageStateInfo imageState = getCurrentSession().getCurrentImageState();
        if (imageState == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // Requests the original buffer at scale 1.0; a null buffer cancels.
        final ImageBufferWrapper sourceWrapper = ViewEngine.getInstance().getOriginalBuffer(tryOnId, 1.0, null);
        if (sourceWrapper == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // The detection uses the state's orientation, and the listener stores the faces, picks the
        // largest, updates the view and state, and only then calls back the caller.
        VenusHelper.getInstance().detectFaces(sourceWrapper, imageState.orientation, new VenusHelper.FaceDetectionListener() {
            @Override
            public void onFacesDetected(List<FaceData> result) {
                Log.debug("StatusManager", "detectFaces onComplete start");
                // The stored faces are replaced even when detection found none, leaving an empty
                // list.
                StatusManager.this.setDetectedFaces(result);
                // -1 stands for no face; with that index applyFaceAlignment skips every Stylist
                // update.
                int faceIndex = -1;
                if (!result.isEmpty()) {
                    // Get resultIndex of primary face.
                    faceIndex = VenusHelper.getLargestFaceIndex(result);
                }
                if (imageView != null) {
                    imageView.getInfo().setFaces(result, faceIndex);
                }
                // Writes into the state captured before detection started, even if the current
                // state has changed since.
                applyFaces(imageState, result, faceIndex);
                Log.debug("StatusManager", "detectFaces onComplete end");
                if (callback != null) {
                    callback.onFacesDetected(result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Unlike detectFaces, it checks the state before the forced index, does not check whether the
     * session is busy, needs no buffer, and leaves the stored detected faces unchanged.
     */
    public void applyFaceDetectionResult(@Nullable final VenusHelper.FaceDetectionListener callback,
                                         @NonNull final List<FaceData> result,
                                         @Nullable GLImageView imageView) {
        final long tryOnId = getImageId();
        if (!ImageIdValidator.isValid(tryOnId) && !ViewEngine.ImageIdCheck.isValid(tryOnId)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        final ImageStateInfo imageState = getCurrentSession().getCurrentImageState();
        if (imageState == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        final int forcedFaceIndex = FaceDataUnit.getForcedFaceIndex();
        if (forcedFaceIndex != -2) {
            if (imageView != null) {
                imageView.getInfo().setFaces(FaceDataUnit.getFaces(), forcedFaceIndex);
            }
            if (callback != null) {
                callback.onFacesDetected(FaceDataUnit.getFaces());
            }
            return;
        }
        int faceIndex = -1;
        if (!result.isEmpty()) {
            // Get resultIndex of primary face.
            faceIndex = VenusHelper.getLargestFaceIndex(result);
        }
        if (imageView != null) {
            imageView.getInfo().setFaces(result, faceIndex);
        }
        // Calls applyFaceAlignment directly, which is also what applyFaces does.
        applyFaceAlignment(imageState, result, faceIndex);
        if (callback != null) {
            callback.onFacesDetected(result);
        }
    }

    /**
     * Puts one given face in as face 0; the state is changed only when imageView is non-null, and
     * Stylist is not touched.
     */
    public void applySingleFace(@Nullable final FaceData result,
                                @Nullable GLImageView imageView) {
        if (result == null) {
            return;
        }
        final long tryOnId = getImageId();
        if (!ImageIdValidator.isValid(tryOnId) && !ViewEngine.ImageIdCheck.isValid(tryOnId)) {
            return;
        }
        // The state is read through BeautifierCommitHelper.statusManager rather than through this
        // manager.
        final ImageStateInfo imageState = BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentImageState();
        if (imageState == null) {
            return;
        }
        if (imageView != null) {
            List<FaceData> apiResults = new ArrayList<>();
            apiResults.add(result);
            // The single face becomes index 0 in the view, in the state's selection, in its face
            // list and in its alignment.
            imageView.getInfo().setFaces(apiResults, 0);
            imageState.selectFace(apiResults, 0);
            imageState.setFaces(apiResults);
            imageState.setFaceAlignment(apiResults.get(0).getAlignmentData());
        }
    }

    /**
     * Apply faces to state properly.
     */
    public static void applyFaces(ImageStateInfo state, final List<FaceData> apiResult, int resultIndex) {
        // Pure delegation kept under this name for callers.
        applyFaceAlignment(state, apiResult, resultIndex);
    }

    /**
     * Like applyFaceDetectionResult without a view: a forced index only calls back with
     * FaceDataUnit's faces.
     */
    public void applyFaceDetectionLite(@Nullable final VenusHelper.FaceDetectionListener callback,
                                         @NonNull final List<FaceData> result) {
        final long tryOnId = getImageId();
        if (!ImageIdValidator.isValid(tryOnId) && !ViewEngine.ImageIdCheck.isValid(tryOnId)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        final ImageStateInfo imageState = getCurrentSession().getCurrentImageState();
        if (imageState == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        final int forcedFaceIndex = FaceDataUnit.getForcedFaceIndex();
        if (forcedFaceIndex != -2) {
            if (callback != null) {
                callback.onFacesDetected(FaceDataUnit.getFaces());
            }
            return;
        }
        int faceIndex = -1;
        if (!result.isEmpty()) {
            // Get resultIndex of primary face.
            faceIndex = VenusHelper.getLargestFaceIndex(result);
        }
        applyFaceAlignment(imageState, result, faceIndex);
        if (callback != null) {
            callback.onFacesDetected(result);
        }
    }

    /**
     * Applies the detected faces to the image state and the Stylist.
     */
    public static void applyFaceAlignment(ImageStateInfo state, final List<FaceData> apiResult, int faceIndex) {
        // The face is selected before the list is stored; the setFaces order is preserved. The
        // detected faces are the engine's faces too (createGlobalStateInfo reads both lists).
        state.selectFace(apiResult, faceIndex);
        // Both lists receive the same list object, not copies.
        state.setFaces(apiResult);
        state.setOtherFaces(apiResult);

        if (faceIndex >= 0 && apiResult.get(faceIndex) != null && apiResult.get(faceIndex).getAlignmentData() != null) {
            // The face's feature points are its alignment data.
            Stylist.getInstance().setFaceAlignment(apiResult.get(faceIndex).getAlignmentData(), false);
        }
        // Needs faceIndex below the list size, since List.get throws for an index past its end.
        if (faceIndex >= 0 && apiResult.get(faceIndex) != null) {
            Stylist.getInstance().setFaceAlignment(apiResult.get(faceIndex).getAlignmentData(), false);
            // Face size is width then height of the face rectangle; example: left 100, right 300,
            // top 50, bottom 330 gives 200 by 280.
            Stylist.getInstance().setFaceSize(apiResult.get(faceIndex).getFaceRect().getRight() - apiResult.get(faceIndex).getFaceRect().getLeft(), apiResult.get(faceIndex).getFaceRect().getBottom() - apiResult.get(faceIndex).getFaceRect().getTop());
            // The state gets the alignment read back from Stylist after it was set, not the face's
            // own object.
            state.setFaceAlignment(Stylist.getInstance().getFaceAlignment());
        }
    }

    public void releaseSession(long tryOnID) {
        // An unknown id returns at once; a known one is released before it is removed from the
        // map.
        SessionManager session = sessionManagers.get(tryOnID);
        if (session == null) {
            return;
        }
        session.release();
        sessionManagers.remove(tryOnID);
    }

    public void releaseAllSessions() {
        // An empty map returns without replacing it.
        if (sessionManagers.size() == 0) {
            return;
        }

        Iterable<SessionManager> values = sessionManagers.values();
        for (SessionManager session : values) {
            session.release();
        }
        // Replaces the map after releasing each session rather than clearing it.
        sessionManagers = new ConcurrentHashMap<>();
    }

    // ---- members the callers name in other forms ----------------------------------------------

    // The edit screen's state flags: set by the screens, read by the ones named below.
    private volatile boolean editLocked;
    /**
     * Volatile so a flag written by one screen's thread is seen by any other thread reading it.
     */
    private volatile boolean undoRedoEnabled = true;
    private volatile boolean featureRoomReady = true;
    private volatile String currentPageName = "";

    /** The image's global state (the fine-tune one is getImageState); creates its session if missing. */
    public ImageStateInfo getImageStateInfo(long tryOnId) {
        // Same as getImageStateOrNull, including creating the global session when it is missing.
        return getImageStateOrNull(tryOnId);
    }

    public SessionManager getSession(long tryOnId) {
        return getOrCreateSession(tryOnId);
    }

    /**
     * Asks about the current image id without creating a session, since hasGlobalImageState checks
     * the map first.
     */
    public boolean hasSessionState() {
        return hasImageState(getImageId());
    }

    // The current state was saved (a style apply marks it so).
    private volatile boolean stateSaved;

    /**
     * Plain volatile flag; setting it notifies no listener.
     */
    public void setStateSaved(boolean stateSaved) {
        this.stateSaved = stateSaved;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    /** Drops every session of the images (resetSessions), as before leaving the editor. */
    public void resetStatus() {
        // Same effect as clearImages: every global session is released.
        releaseAllSessions();
    }

    /** Drops the current image's edit session (before another image is taken up). */
    public void clearState() {
        // Only the current image's global session is released; other images keep theirs.
        releaseSession(getImageId());
    }

    // The look the current edit applies; null when none.
    @Nullable
    private volatile String currentLook;

    public void setCurrentLook(@Nullable String lookGuid) {
        this.currentLook = lookGuid;
    }

    @Nullable
    public String getCurrentLook() {
        return currentLook;
    }

    /** The type of the current look as stored; null when no look is set. */
    @Nullable
    public com.torletro.youcammakeup.template.PanelDataCenter.LookType getLookType() {
        // The volatile field is read once, so the null check and the lookup use the same value.
        String lookGuid = currentLook;
        // Null and empty guids both give null without calling getLookTypeLegacy.
        return lookGuid == null || lookGuid.isEmpty() ? null : com.torletro.youcammakeup.template.PanelDataCenter.getLookTypeLegacy(lookGuid);
    }

    // The session state a screen handed over as current; null once it is dropped.
    @Nullable
    private SessionState handedSessionState;

    /**
     * Stores the reference only, with no copy and no notification.
     */
    public void setSessionState(@Nullable SessionState sessionState) {
        handedSessionState = sessionState;
    }

    @Nullable
    public SessionState getHandedSessionState() {
        return handedSessionState;
    }

    /**
     * Reads the deprecated dataEditCenter field.
     */
    public MakeupState getMakeupState() {
        return getDataEditCenter();
    }

    public void setMakeupState(MakeupState makeupState) {
        setDataEditCenter(makeupState);
    }

    public void setCurrentBeautyMode(BeautyMode beautyMode) {
        setBeautyMode(beautyMode);
    }

    public void setMakeupMode(MakeupMode makeupMode, boolean notify) {
        setMakeupModeAndNotify(makeupMode, notify);
    }

    /** The folder the session states' image files are dumped to (the global session folder). */
    public static String getCacheFolder() {
        // The same folder that clearSessionFiles deletes.
        return getGlobalSessionPath();
    }

    /** True while a step runs that must not be interrupted by another edit. */
    public boolean isEditLocked() {
        return editLocked;
    }

    public void setEditLocked(boolean locked) {
        editLocked = locked;
    }

    public void setUndoRedoEnabled(boolean enabled) {
        undoRedoEnabled = enabled;
    }

    /**
     * An alias that sets the same undoRedoEnabled flag.
     */
    public void setUndoRedoReady(boolean ready) {
        setUndoRedoEnabled(ready);
    }

    /**
     * Starts as true, so the room counts as ready until setFeatureRoomReady(false) is called.
     */
    public boolean isFeatureRoomReady() {
        return featureRoomReady;
    }

    public void setFeatureRoomReady(boolean ready) {
        featureRoomReady = ready;
    }

    /** True when the current image's session holds an edit that is not undone. */
    public boolean isEdited() {
        SessionManager session = getCurrentSession();
        // getCurrentSession creates the session when missing, so an untouched image is asked
        // through a fresh session.
        return session != null && session.isEdited();
    }

    /** Whether the image and its faces are ready; cleared while a camera or live result is awaited. */
    public boolean imageReady;
    /**
     * Plain fields with no notification; the setters below store the given values as they are.
     */
    public boolean faceReady;

    public void setImageReady(boolean ready) {
        imageReady = ready;
    }

    public void setFaceReady(boolean ready) {
        faceReady = ready;
    }

    /** The name of the page the user is on (analytics page names). */
    public void setCurrentPageName(String pageName) {
        // Null becomes "", so the stored name is never null.
        currentPageName = pageName == null ? "" : pageName;
    }

    public void setActiveViewName(String pageName) {
        setCurrentPageName(pageName);
    }

    // The pattern and palette the open panel applies (the panels write them; nothing reads them).
    private volatile String currentPatternId = "";
    private volatile String currentPaletteId = "";

    public void setPatternId(String patternId) {
        // Null becomes "", matching setPaletteId.
        currentPatternId = patternId == null ? "" : patternId;
    }

    public void setPatternGuid(String patternGuid) {
        setPatternId(patternGuid);
    }

    public void setPaletteId(String paletteId) {
        currentPaletteId = paletteId == null ? "" : paletteId;
    }

    public void setPaletteGuid(String paletteGuid) {
        setPaletteId(paletteGuid);
    }

    /**
     * Registered in the id list, so it is called from setActiveSession's posted event and refused
     * as a duplicate by equals like any IdListener.
     */
    public void addAlbumIdChangeListener(OnAlbumIdChangeListener listener) {
        addIdListener(listener);
    }

    public void removeAlbumIdChangeListener(OnAlbumIdChangeListener listener) {
        removeIdListener(listener);
    }

    /**
     * The default onIdChanged forwards every id change to onAlbumIdChange, so implementers supply
     * only that method.
     */
    public interface OnAlbumIdChangeListener extends IdListener {
        void onAlbumIdChange(long albumId);

        @Override
        default void onIdChanged(long tryOnId) {
            onAlbumIdChange(tryOnId);
        }
    }

    // The listeners above under the names EditViewActivity implements them by.
    public interface OnFaceVisibleListener extends FaceVisibleListener {
    }

    public interface OnPathNullListener extends NullPathListener {
    }

    public interface OnModeChangedListener extends MakeupModeListener {
    }

    public interface ModeChangeListener extends MakeupModeListener {
    }

    public interface OnContentChangedListener extends ContentListener {
    }

    /**
     * Registered through addSessionListener, it receives onSessionReset from dispatchSessionReset;
     * onSessionReady is not called anywhere in this class.
     */
    public interface SessionChangeListener extends SessionListener {
        void onSessionReady();
    }

    /**
     * The close listener is passed in by whoever reports a panel state change; this class keeps no
     * list of these listeners.
     */
    public interface PanelChangeListener {
        void onPanelStateChanged(EditingSessionPanel.CloseListener closeListener);
    }

    public interface FaceChangeListener {
    }

    public interface Observer {
    }

    /** Told of each motion the stylist dispatches (dispatchMotion): its name and whether it is new. */
    public interface MotionListener {
        void onMotion(Stylist.MotionName name, boolean isNew);
    }
}
