package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.Function2;
import app.multilayer.ProgressCallback;

/**
 * The undo histories of one kind of local edit (fine tune, local edit), one per image, kept apart
 * from the images' global sessions in a folder of their own.
 */
public final class SessionManagerLocal {

    public enum LocalSessionType {
        FINE_TUNE("_fine_tune"),
        LOCAL("_local");

        /** Appended to the global session folder to name this kind's dump folder. */
        final String folderSuffix;

        LocalSessionType(String folderSuffix) {
            this.folderSuffix = folderSuffix;
        }
    }

    private final LocalSessionType type;
    private final Map<Long, SessionManager> sessions = new ConcurrentHashMap<>();

    public SessionManagerLocal(LocalSessionType type) {
        this.type = type;
    }

    private SessionManager getOrCreateSession(long tryOnId) {
        return sessions.computeIfAbsent(tryOnId, id -> new SessionManager(id, type.folderSuffix));
    }

    /** Adds imageState as a new step of its image's history. */
    public boolean apply(ImageStateInfo imageState, ImageBufferWrapper bufferWrapper, @Nullable FineTuneTabType tabType) {
        return getOrCreateSession(imageState.imageId).saveImageState(imageState, bufferWrapper, tabType, null, null, null,
                false, null, SessionManager.RemoveType.NONE);
    }

    /**
     * Adds the step on the history's own executor, merging it into the current step when the
     * comparator says so, and tells the callback whether it was saved.
     */
    public void applyWithCallback(ImageStateInfo imageState, ImageBufferWrapper bufferWrapper, @Nullable FineTuneTabType tabType,
                                  @Nullable Function2<ImageStateInfo, ImageStateInfo, Boolean> comparator,
                                  @Nullable ProgressCallback callback) {
        final SessionManager session = getOrCreateSession(imageState.imageId);
        session.getExecutor().execute(() -> {
            boolean saved = session.saveImageState(imageState, bufferWrapper, tabType, comparator, null, null, false, null,
                    SessionManager.RemoveType.NONE);
            if (callback != null) {
                if (saved) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /** The image's history of this kind, an empty one when it has none yet (callers use it unchecked). */
    public SessionManager getSession(long tryOnId) {
        return getOrCreateSession(tryOnId);
    }

    public boolean hasSession(long tryOnId) {
        return sessions.containsKey(tryOnId);
    }

    @Nullable
    public ImageStateInfo getImageState(long tryOnId) {
        SessionManager session = sessions.get(tryOnId);
        return session == null ? null : session.getCurrentImageState();
    }

    @Nullable
    public SessionState getSessionState(long tryOnId) {
        SessionManager session = sessions.get(tryOnId);
        return session == null ? null : session.getCurrentState();
    }

    /** Releases every history of this kind. */
    public void clear() {
        for (SessionManager session : sessions.values()) {
            session.release();
        }
        sessions.clear();
    }
}
