/*
 * Keeps one saved edit step of an image: its ImageStateInfo, display tags, label, colour group,
 * the set of image ids edited so far, and the step's image buffer. A SessionStateBuilder gathers
 * the inputs, and the constructor derives the step's dump file path from the SessionManager's dump
 * folder, the image id and the step index. SessionStateImpl owns the buffer and moves it between
 * memory and that dump file, tracking where it lives in a SwapState. Each state inherits the id
 * set of the state passed as previous, so ids build up along a chain of steps.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.multilayer.ImageBufferCallback;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.ColorDistanceUnit.ColorGroup;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds an ImageStateInfo together with its image buffer, which can be swapped out to a dump file.
 */
public final class SessionState {
    /**
     * Step index from the builder; any negative value names the dump file with an "_init" suffix
     * instead of the number.
     */
    public final int count;
    public final ImageStateInfo imageStateInfo;
    public final ColorGroup colorGroup;
    /**
     * Image ids of this step and all earlier steps in the chain, filled only by mergeState during
     * construction.
     */
    public final Collection<Integer> ids = new HashSet<>();

    public final FineTuneTabType tabType;
    public final List<String> tags;
    public final String label;

    /**
     * Owns this step's buffer and dump file; every buffer access below goes through its lock.
     */
    public final SessionStateImpl sessionStateImpl;

    /**
     * Assumes the builder's sessionManager and imageStateInfo are set, since both are dereferenced
     * to build the dump path.
     */
    public SessionState(SessionStateBuilder builder) {
        SessionManager sessionManager = SessionStateBuilder.getSessionManager(builder);
        count = SessionStateBuilder.getIndex(builder);
        imageStateInfo = SessionStateBuilder.getImageStateInfo(builder);
        ImageBufferWrapper imageBufferWrapper = SessionStateBuilder.getImageBufferWrapper(builder);
        SessionState previousState = SessionStateBuilder.getPreviousState(builder);

        // Example: dump folder "/d", image id 7 and count 3 give "/d/7_3"; count -1 gives
        // "/d/7_init". The builder's default index is 0, which gives "_0".
        String prefix = sessionManager.getDumpFolderPath() + "/" + String.valueOf(imageStateInfo.imageId);
        String fullPathName = ((count >= 0) ? (prefix + "_" + count) : (prefix + "_init"));
        sessionStateImpl = new SessionStateImpl(fullPathName, imageBufferWrapper);

        tabType = SessionStateBuilder.getTabType(builder);
        colorGroup = SessionStateBuilder.getColorGroup(builder);
        tags = SessionStateBuilder.getTags(builder);
        label = SessionStateBuilder.getLabel(builder);
        // Runs last, after every other field is set; ids is already an empty set because field
        // initializers run before the constructor body.
        mergeState(imageStateInfo, previousState);
    }

    /** True when the current image's session holds a saved edit state (StatusManager's current session). */
    public static boolean hasState() {
        SessionManager session = StatusManager.getInstance().getCurrentSession();
        return session != null && session.hasState();
    }

    /** Drops the saved edit sessions of the images. */
    public static void clear() {
        StatusManager.getInstance().releaseAllSessions();
    }

    public static SessionStateBuilder newBuilder() {
        return new SessionStateBuilder();
    }

    /**
     * Only checks for null, so any non-null makeup state counts as an edit session.
     */
    public static boolean hasEditSession(MakeupState makeupState) {
        boolean hasEditSession = false;
        // The makeup state of the state's edit session holder is the edit session itself.
        if (makeupState != null) {
            hasEditSession = true;
        }
        return hasEditSession;
    }

    /**
     * Fields not set stay null, except tabType (NONE), tags (an empty list) and index (0). The
     * static getters below are how the constructor reads these fields.
     */
    public static final class SessionStateBuilder {
        public SessionManager sessionManager;
        public int index;
        public ImageStateInfo imageStateInfo;
        public ImageBufferWrapper imageBufferWrapper;
        public SessionState previousState;
        public FineTuneTabType tabType = FineTuneTabType.NONE;
        public ColorGroup colorGroup;
        public List<String> tags = Collections.emptyList();
        public String label;

        public static SessionManager getSessionManager(SessionStateBuilder obj) {
            return obj.sessionManager;
        }

        public static int getIndex(SessionStateBuilder obj) {
            return obj.index;
        }

        public static ImageStateInfo getImageStateInfo(SessionStateBuilder obj) {
            return obj.imageStateInfo;
        }

        public static ImageBufferWrapper getImageBufferWrapper(SessionStateBuilder obj) {
            return obj.imageBufferWrapper;
        }

        public static SessionState getPreviousState(SessionStateBuilder obj) {
            return obj.previousState;
        }

        public static FineTuneTabType getTabType(SessionStateBuilder obj) {
            return obj.tabType;
        }

        public static ColorGroup getColorGroup(SessionStateBuilder obj) {
            return obj.colorGroup;
        }

        public static List getTags(SessionStateBuilder obj) {
            return obj.tags;
        }

        public static String getLabel(SessionStateBuilder obj) {
            return obj.label;
        }

        /**
         * Set sessionManager and imageStateInfo before calling this; the constructor dereferences
         * both.
         */
        public SessionState build() {
            return new SessionState(this);
        }

        public SessionStateBuilder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public SessionStateBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public SessionStateBuilder setColorGroup(ColorGroup colorGroup) {
            this.colorGroup = colorGroup;
            return this;
        }

        public SessionStateBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public SessionStateBuilder setTabType(FineTuneTabType tabType) {
            this.tabType = tabType;
            return this;
        }

        public SessionStateBuilder setImageBufferWrapper(ImageBufferWrapper imageBufferWrapper) {
            this.imageBufferWrapper = imageBufferWrapper;
            return this;
        }

        public SessionStateBuilder setImageStateInfo(ImageStateInfo imageStateInfo) {
            this.imageStateInfo = imageStateInfo;
            return this;
        }

        public SessionStateBuilder setPreviousState(SessionState previousState) {
            this.previousState = previousState;
            return this;
        }

        public SessionStateBuilder setSessionManager(SessionManager sessionManager) {
            this.sessionManager = sessionManager;
            return this;
        }
    }

    @NonNull
    public List<String> getTags() {
        // Guarantees a non-null list for callers even when the builder was given null tags.
        return CollectionUtils.isCollectionEmpty(tags) ? Collections.emptyList() : tags;
    }

    public String getLabel() {
        return label;
    }

    public ColorGroup getColorGroup() {
        return colorGroup;
    }

    public Set<Integer> getIds() {
        // Returns a Guava immutable copy, so callers cannot change this state's id set through it.
        return ImmutableSet.copyOf(ids);
    }

    public FineTuneTabType getTabType() {
        return tabType;
    }

    /**
     * The listener runs on the calling thread, and only after the lock is released (see
     * SessionStateImpl.requestBuffer).
     */
    public void requestImageBuffer(ImageBufferCallback<ImageBufferWrapper, Void, Void> listener) {
        sessionStateImpl.requestBuffer(listener);
    }

    public ImageBufferWrapper getImageBuffer() {
        ImageBufferWrapper imageBufferWrapper = sessionStateImpl.getBuffer();
        // check if buffer is valid
        if (imageBufferWrapper == null || imageBufferWrapper.getWidth() <= 0 || imageBufferWrapper.getHeight() <= 0) {
            // Only logs, with a Throwable built so the log carries a stack trace. The possibly
            // invalid buffer is still returned, so callers must handle null themselves.
            Log.wtfFromThrowable(
                    "SessionState",
                    new Throwable("getImageBufferWrapperSync buffer is not valid, please check whether the buffer is released or not."));
        }
        return imageBufferWrapper;
    }

    /** The name of the file the state's image is dumped to; null when it has none. */
    @Nullable
    public String getFileName() {
        ImageStateInfo info = getImageStateInfo();
        return info == null ? null : info.getBufferFileName();
    }

    public ImageStateInfo getImageStateInfo() {
        return imageStateInfo;
    }

    public MakeupState getDataEditCenter() {
        // With no edit state holder, a new empty MakeupState is returned rather than null. Changes
        // made to it are not kept.
        return imageStateInfo.getEditStateHolder() != null ? imageStateInfo.getEditStateHolder().getMakeupState() : new MakeupState();
    }

    public MakeupState getMakeupState() {
        return getDataEditCenter();
    }

    /** The edit settings of the state's edit session (the settings its makeup state was rendered with); null when it holds none. */
    @Nullable
    public BeautifySetting getBeautifySetting() {
        return imageStateInfo.getEditStateHolder() != null ? imageStateInfo.getEditStateHolder().getBeautifySetting() : null;
    }

    /** The name of the cut-out mask the state's background uses (its background state's key); null when it has no background. */
    @Nullable
    public String getMaskCacheName() {
        MakeupState makeupState = getMakeupState();
        // getMakeupState can still return null when the holder exists but has no makeup state,
        // hence this check.
        AbstractMakeupState.BackgroundState background = makeupState != null ? makeupState.getBackgroundState() : null;
        return background != null ? background.getKey() : null;
    }

    public MakeupState getEditState() {
        return getDataEditCenter();
    }

    /** What the state did to the source image (the background panel rebuilds its mask when it changed). */
    public SourceInfo getSourceInfo() {
        return SourceInfo.UNCHANGED;
    }

    /** Whether a state replaced the source image; no state marks it. */
    public static final class SourceInfo {
        static final SourceInfo UNCHANGED = new SourceInfo();

        public boolean isSourceChanged() {
            return false;
        }
    }

    // The state's image state and buffer under the names other callers use.
    public ImageBufferWrapper getBuffer() {
        return getImageBuffer();
    }

    /**
     * Not a pure check: if the buffer lives only in the dump file, this loads it back into memory.
     */
    public boolean hasImageBuffer() {
        return sessionStateImpl.getBuffer() != null;
    }

    /** The free-trial features used in this state are saved as its tags. */
    public List<String> getFreeTrialFeatures() {
        return tags;
    }

    /**
     * Uses the raw tags field rather than getTags, so it depends on the builder having been given
     * a non-null list.
     */
    public boolean containsTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * Drops the in-memory buffer and sets the state to NONE, so later buffer requests on this
     * state fail. Callers are left with only the returned path.
     */
    public String getDumpPath() {
        return sessionStateImpl.releaseAndGetPath();
    }

    /**
     * Returns false when the state holds neither memory nor file, or when the dump fails.
     */
    public boolean swapOut() {
        return sessionStateImpl.swapOut();
    }

    public final void mergeState(ImageStateInfo imageStateInfo, @Nullable SessionState previousState) {
        if (previousState != null) {
            // Copying the previous step's ids first makes the set a running union. Example:
            // previous ids {5} and image id 9 with an edit holder give {5, 9}.
            ids.addAll(previousState.ids);
        }

        // Insert the specified id.
        if (imageStateInfo.getEditStateHolder() != null && hasEditSession(imageStateInfo.getEditStateHolder().getMakeupState())) {
            // A state is known by its image id (EditViewActivity looks the image id up in these ids).
            ids.add((int) imageStateInfo.imageId);
        }
    }

    @Override
    public String toString() {
        return
                "count=" + count +
                ", imageStateInfo={ " + imageStateInfo + " }" +
                ", sessionStateImpl={ " + sessionStateImpl + " }";
    }

    /**
     * Internal implementation of swap in/out. The session's executor swaps a state out while the main thread reads its
     * buffer (an undo's handler), so each step holds the state's lock: a reader gets the buffer or its file's copy.
     */
    public static final class SessionStateImpl {
        /**
         * Where the buffer currently lives. Every method that reads or changes it holds this
         * object's lock.
         */
        public SwapState swapState;
        public final String dumpFilePath;
        public ImageBufferWrapper imageBufferWrapper;

        public SessionStateImpl(String dumpFilePath, ImageBufferWrapper imageBufferWrapper) {
            this.dumpFilePath = dumpFilePath;
            this.imageBufferWrapper = imageBufferWrapper;
            this.swapState = SwapState.MEMORY;
        }

        public void requestBuffer(ImageBufferCallback<ImageBufferWrapper, Void, Void> listener) {
            boolean swappedIn;
            ImageBufferWrapper buffer;
            // Swapping in and taking the buffer under one lock means a concurrent swapOut cannot
            // null the buffer between the two steps.
            synchronized (this) {
                swappedIn = swapIn();
                buffer = imageBufferWrapper;
            }
            // The callback runs outside the lock, so listener code never holds it.
            if (swappedIn) {
                listener.onComplete(buffer);
            } else {
                listener.onError(null);
            }
        }

        public synchronized ImageBufferWrapper getBuffer() {
            // A successful swapIn from MEMORY or BOTH can still leave a null buffer, so both
            // conditions are checked.
            if (swapIn() && imageBufferWrapper != null) {
                return imageBufferWrapper;
            }
            return null;
        }

        public synchronized String releaseAndGetPath() {
            // From FILE or NONE there is no memory to drop. The state still ends as NONE in every
            // case.
            if (swapState == SwapState.BOTH || swapState == SwapState.MEMORY) {
                releaseMemory();
            }
            swapState = SwapState.NONE;
            return dumpFilePath;
        }

        /**
         * Not synchronized itself; its callers in this class (releaseAndGetPath, swapOut) already
         * hold the lock.
         */
        public final void releaseMemory() {
            if (imageBufferWrapper != null) {
                imageBufferWrapper = null;
            }

            // MEMORY becomes NONE because no file copy exists; BOTH becomes FILE because the dump
            // is still on disk. FILE and NONE are left unchanged.
            if (swapState == SwapState.MEMORY) {
                swapState = SwapState.NONE;
            } else if (swapState == SwapState.BOTH) {
                swapState = SwapState.FILE;
            }
        }

        /**
         * Only FILE reaches the load below; the other three states return at once.
         */
        public final synchronized boolean swapIn() {
            if (swapState == SwapState.MEMORY) {
                Log.debug("SessionStateImpl", "swapIn flag 1 MEMORY");
                return true;
            } else if (swapState == SwapState.BOTH) {
                Log.debug("SessionStateImpl", "swapIn flag 2 BOTH");
                return true;
            } else if (swapState == SwapState.NONE) {
                Log.debug("SessionStateImpl", "swapIn flag 3 NONE");
                return false;
            }

            // Load dump file to memory buffer.
            Log.debug("SessionStateImpl", "swapIn: Attempting to load from file: " + dumpFilePath);
            java.io.File dumpFile = new java.io.File(dumpFilePath);
            Log.debug("SessionStateImpl", "swapIn: File exists? " + dumpFile.exists());
            if (dumpFile.exists()) {
                Log.debug("SessionStateImpl", "swapIn: File size: " + dumpFile.length() + " bytes");
            }
            // Reads the dump into a new buffer; a null result means the file could not be loaded.
            this.imageBufferWrapper = ImageBufferHelper.loadImageBuffer(dumpFilePath, true);
            // On failure swapState stays FILE, so a later call retries the load.
            if (this.imageBufferWrapper == null) {
                Log.error("SessionStateImpl", "swapIn flag 4: ImageBufferWrapperHelper.loadImageFromFile failed for: " + dumpFilePath);
                return false;
            }

            // Marked MEMORY, not BOTH, even though the dump file is left on disk. A later swapOut
            // therefore dumps the buffer again.
            swapState = SwapState.MEMORY;
            Log.debug("SessionStateImpl", "swapIn flag 5 MEMORY");
            return true;
        }

        /**
         * Only MEMORY gets past these checks and dumps the buffer. BOTH just drops the memory
         * copy, and FILE already has only a file.
         */
        public synchronized boolean swapOut() {
            if (swapState == SwapState.FILE) {
                return true;
            } else if (swapState == SwapState.BOTH) {
                releaseMemory();
                return true;
            } else if (swapState == SwapState.NONE) {
                return false;
            }

            // MEMORY with no buffer or no native image means there is nothing to dump, so the
            // state is left unchanged.
            if (imageBufferWrapper == null) {
                return false;
            }

            CImageBuffer imageBuffer = imageBufferWrapper.getImageBuffer();
            if (imageBuffer == null) {
                return false;
            }

            imageBuffer.dumpToFile(dumpFilePath);

            // Verify file exists and has non-zero size
            java.io.File file = new java.io.File(dumpFilePath);
            // The dump result is checked on disk: a missing or zero-length file fails the swap.
            // The empty file is deleted and the buffer stays in memory.
            if (!file.exists() || file.length() == 0) {
                Log.error("SessionStateImpl", "swapOut: CRITICAL - Dumped file " + dumpFilePath + " is NOT valid after dump call!");
                if (file.exists()) file.delete();
                return false;
            }
            Log.debug("SessionStateImpl", "swapOut: File " + dumpFilePath + " exists after dump. Size: " + file.length() + " bytes.");

            // Setting BOTH first makes releaseMemory end in FILE. The net move is MEMORY to FILE,
            // with the buffer field cleared.
            swapState = SwapState.BOTH;
            releaseMemory();
            return true;
        }

        @Override
        public String toString() {
            return
                    "swapState=" + swapState +
                    ", dumpFilePath=" + dumpFilePath;
        }

    }

    public enum SwapState {
        /**
         * MEMORY: buffer in memory only. FILE: buffer in the dump file only. BOTH: in both places.
         * NONE: in neither, so nothing can be swapped in.
         */
        FILE, MEMORY, BOTH, NONE;

        /**
         * Returns a new array on every call, in declaration order.
         */
        public static SwapState[] getAll() {
            return new SwapState[] {FILE, MEMORY, BOTH, NONE};
        }
    }
}
