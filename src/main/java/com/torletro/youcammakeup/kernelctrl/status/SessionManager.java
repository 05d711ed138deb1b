package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.ColorDistanceUnit.ColorGroup;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.channel.Function2;

/**
 * The undo history of one image: a list of session states with a current position. States below
 * the current one can be undone, states above it redone. Every state keeps its buffer in memory
 * until it is swapped out to a dump file in the session's folder.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /** The kind of removal a saved state applied. */
    public enum RemoveType {
        NONE,
        EYE_BROW
    }

    public final long imageId;
    private final String dumpFolderPath;
    private final List<SessionState> states = new ArrayList<>();
    /** Index of the current state in states, -1 while the history is empty. */
    private int current = -1;
    /** Serial executor, so the tasks that move through the history run in submit order. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger pendingTasks = new AtomicInteger();

    public SessionManager(long imageId, String suffix) {
        this.imageId = imageId;
        this.dumpFolderPath = StatusManager.getGlobalSessionPath() + (suffix == null ? "" : suffix);
        new File(dumpFolderPath).mkdirs();
    }

    public String getDumpFolderPath() {
        return dumpFolderPath;
    }

    /** The session's serial executor; the session counts as busy while a task given to it is queued or runs. */
    public Executor getExecutor() {
        return command -> {
            pendingTasks.incrementAndGet();
            try {
                executor.execute(() -> {
                    try {
                        command.run();
                    } finally {
                        pendingTasks.decrementAndGet();
                    }
                });
            } catch (RuntimeException e) {
                pendingTasks.decrementAndGet();
                throw e;
            }
        };
    }

    public boolean isBusy() {
        return pendingTasks.get() > 0;
    }

    /**
     * Adds a state after the current one. The redo states are dropped first. When the comparator
     * says the new state merges with the current one (and the history must not be cleared), the new
     * state replaces the current one instead of adding a step.
     */
    public synchronized boolean saveImageState(ImageStateInfo imageStateInfo, ImageBufferWrapper imageBuffer,
                                               FineTuneTabType tabType,
                                               @Nullable Function2<ImageStateInfo, ImageStateInfo, Boolean> comparator,
                                               @Nullable ColorGroup colorGroup, @Nullable List<String> tags,
                                               boolean isClearRedoStack, @Nullable String label, RemoveType removeType) {
        if (imageStateInfo == null || imageBuffer == null) {
            return false;
        }
        dropRedoStates();
        SessionState currentState = getCurrentState();
        boolean merge = currentState != null && current > 0 && !isClearRedoStack && comparator != null
                && Boolean.TRUE.equals(comparator.invoke(currentState.getImageStateInfo(), imageStateInfo));
        if (merge) {
            removeState(current);
        }
        SessionState previous = getCurrentState();
        SessionState state = SessionState.newBuilder()
                .setSessionManager(this)
                .setIndex(states.size())
                .setImageStateInfo(imageStateInfo)
                .setImageBufferWrapper(imageBuffer)
                .setPreviousState(previous)
                .setTabType(tabType == null ? FineTuneTabType.NONE : tabType)
                .setColorGroup(colorGroup)
                .setTags(tags == null ? Collections.<String>emptyList() : new ArrayList<>(tags))
                .setLabel(label)
                .build();
        states.add(state);
        current = states.size() - 1;
        // Only the current state needs its buffer in memory; the one before goes to its dump file.
        if (previous != null && !previous.swapOut()) {
            Log.debug(TAG, "swapOut failed for " + previous);
        }
        return true;
    }

    /** Adds a step with the tags the state keeps (its free-trial features); nothing is merged. */
    public boolean applyImageState(ImageStateInfo imageStateInfo, ImageBufferWrapper imageBuffer, FineTuneTabType tabType,
                                   @Nullable List<String> keepExtras) {
        return saveImageState(imageStateInfo, imageBuffer, tabType, null, null, keepExtras, false, null, RemoveType.NONE);
    }

    /** The cut-out mask names the session's states use (each once, in state order). */
    public synchronized List<String> getMaskCacheNames() {
        List<String> names = new ArrayList<>();
        for (SessionState state : states) {
            String name = state.getMaskCacheName();
            if (name != null && !name.isEmpty() && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    public synchronized boolean canUndo() {
        return current > 0;
    }

    public synchronized boolean canRedo() {
        return current >= 0 && current < states.size() - 1;
    }

    /** Steps back one state; the event holds the new current state and the one left. */
    public synchronized ImageStateChangedEvent undo() {
        if (!canUndo()) {
            return null;
        }
        SessionState left = states.get(current);
        current--;
        return new ImageStateChangedEvent(imageId, states.get(current), left, ImageStateChangedEvent.ActionDirection.UNDO);
    }

    /** Steps forward one state; the event holds the new current state and the one left. */
    public synchronized ImageStateChangedEvent redo() {
        if (!canRedo()) {
            return null;
        }
        SessionState left = states.get(current);
        current++;
        return new ImageStateChangedEvent(imageId, states.get(current), left, ImageStateChangedEvent.ActionDirection.REDO);
    }

    /** The current state (its image), null before the first one. */
    @Nullable
    public SessionState getCurrentImage() {
        return getCurrentState();
    }

    @Nullable
    public synchronized SessionState getCurrentState() {
        return current >= 0 ? states.get(current) : null;
    }

    public SessionState currentState() {
        return getCurrentState();
    }

    @Nullable
    public SessionState getSessionState() {
        return getCurrentState();
    }

    /** The state before the current one, or null at the start of the history. */
    @Nullable
    public synchronized SessionState getPreviousState() {
        return current > 0 ? states.get(current - 1) : null;
    }

    /** The first state of the history: the image as the session started. */
    @Nullable
    public synchronized SessionState getInitialState() {
        return states.isEmpty() ? null : states.get(0);
    }

    @Nullable
    public SessionState getSourceState() {
        return getInitialState();
    }

    @Nullable
    public ImageStateInfo getCurrentImageState() {
        SessionState state = getCurrentState();
        return state == null ? null : state.getImageStateInfo();
    }

    @Nullable
    public ImageStateInfo getImageInfo() {
        return getImageStateInfo();
    }

    @Nullable
    public ImageStateInfo getImageStateInfo() {
        return getCurrentImageState();
    }

    /** True once the session holds a state. */
    public boolean hasState() {
        return getCurrentState() != null;
    }

    /** The session is ready (active) once it holds a state. */
    public boolean isReady() {
        return hasState();
    }

    public boolean isActive() {
        return hasState();
    }

    /** True once the session holds an image state, which carries the image's face info. */
    public boolean isFaceInfoInitialized() {
        return getCurrentImageState() != null;
    }

    @Nullable
    public ImageBufferWrapper getImageBuffer() {
        SessionState state = getCurrentState();
        return state == null ? null : state.getImageBuffer();
    }

    public boolean isEdited() {
        return canUndo();
    }

    public boolean canCompare() {
        return canUndo();
    }

    /** Drops every state, with their buffers and dump files. */
    public synchronized void release() {
        while (!states.isEmpty()) {
            removeState(states.size() - 1);
        }
        current = -1;
    }

    public void close() {
        release();
        executor.shutdown();
    }

    private void dropRedoStates() {
        while (states.size() - 1 > current) {
            removeState(states.size() - 1);
        }
    }

    private void removeState(int index) {
        SessionState state = states.remove(index);
        String path = state.getDumpPath();
        if (path != null) {
            new File(path).delete();
        }
        if (current >= states.size()) {
            current = states.size() - 1;
        }
    }
}
