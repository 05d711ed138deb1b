package app.state;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.MakeupMode;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

public final class BeautifierCommitHelper {
    public static volatile StatusManager statusManager = StatusManager.getInstance();
    /** The status manager under the name some callers use. */
    public static final StatusManager INSTANCE = StatusManager.getInstance();
    public static final BeautifierManager taskManager = BeautifierManager.getInstance();
    public static final BeautifierEditCenter beautifierEditCenter = BeautifierEditCenter.getInstance();
    public static final Stylist stylist = Stylist.getInstance();
    public static final SkuManager skuManager = SkuManager.getInstance();

    public static ListenableFuture<BeautifierTaskInfo> submitTask(
            ImageStateInfo oldStateInfo, BeautifierTaskInfo taskInfo) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        taskManager.addTaskInfoListener(
                new BeautifierManager.TaskInfoListener() {
                    @Override
                    public void onTaskCompleted(BeautifierTaskInfo info) {
                        if (info != taskInfo) {
                            return;
                        }
                        taskManager.removeTaskInfoListener(this);
                        future.set(info);
                    }
                });
        beautifierEditCenter.setBeautifySetting(oldStateInfo.getEditState().getBeautifySetting());
        taskManager.runBeautifierTask(beautifierEditCenter.getBeautifySetting(), taskInfo);
        return future;
    }

    // The current image's last committed state: the fine-tune session's while one stands, else the
    // image's own session's (null when it holds none).
    public static ImageStateInfo getLastImageState() {
        final SessionState fineTuneState = statusManager.getSessionState(statusManager.getImageId());
        return fineTuneState != null
                ? fineTuneState.getImageStateInfo()
                : statusManager.getImageStateOrNull(statusManager.getImageId());
    }

    @NonNull
    public static MakeupState getLastMakeupState() {
        try {
            ImageStateInfo lastCommit = getLastImageState();
            if (lastCommit != null) {
                return lastCommit.getEditState().getMakeupState();
            } else {
                Log.debug("Cake", "ImageStateInfo from getLastCommit is null, return new MakeupState");
                return new MakeupState();
            }
        } catch (Throwable e) {
            Log.wtfFromThrowable("Cake", e);
            return new MakeupState();
        }
    }

    // The names callers use for the two getters above.
    @NonNull
    public static MakeupState getLatestMakeupState() {
        return getLastMakeupState();
    }

    public static ImageStateInfo getImageStateInfo() {
        return getLastImageState();
    }

    // Commits the makeup state as a new history step of the current image: the last state's image
    // and faces with the new state, over a copy of the global session's current buffer. Nothing is
    // committed while the image holds no state or buffer.
    public static void saveCommit(MakeupState state) {
        final ImageStateInfo last = getLastImageState();
        final com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper buffer =
                last == null ? null : getSessionManager(last.imageId).getImageBuffer();
        if (buffer == null) {
            return;
        }
        final com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper copy =
                new com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper();
        copy.copyFrom(buffer);
        final app.makeup.edit.EditSessionHolder holder = new app.makeup.edit.EditSessionHolder();
        holder.setEditSettings(last.getEditStateHolder() == null ? null : last.getEditStateHolder().getEditSettings());
        holder.setMakeupState(state);
        statusManager.applyTabState(ImageStateInfo.builder()
                .setImageId(last.imageId).setWidth(copy.getWidth()).setHeight(copy.getHeight())
                .setOrientation(last.orientation).setFaces(last.getFaces()).setOtherFaces(last.getEngineFaces())
                .setFaceIndex(last.faceIndex).setLeftEye(last.getLeftEye()).setRightEye(last.getRightEye())
                .setLeftBrow(last.getLeftBrow()).setRightBrow(last.getRightBrow())
                .setEditSession(holder).setType(ImageStateInfo.Type.GLOBAL).markEdited().setExtraInfo(last.extraInfo)
                .build(), copy, null);
    }

    /** The edit mode a new image starts in: no makeup mode chosen yet. */
    public static MakeupMode getDefaultMode() {
        return MakeupMode.UNDEFINED;
    }

    /** Sets the editor's current makeup mode (without telling its listeners). */
    public static void setMode(MakeupMode mode) {
        statusManager.setMakeupModeAndNotify(mode, false);
    }

    public static boolean hasLastCommitEdits() {
        // True once the current image holds a committed state (the editor restarts otherwise).
        return getLastImageState() != null;
    }

    // The session names the reshape panels read for their compare button: the image's global
    // session, and the local (fine-tune) one while the room keeps it, as EditingSessionPanel picks them.
    public static long getActiveSessionId() {
        return statusManager.getImageId();
    }

    public static com.torletro.youcammakeup.kernelctrl.status.SessionManager getSessionManager(long imageId) {
        return statusManager.getOrCreateSession(imageId);
    }

    public static boolean hasAlternateSession() {
        return statusManager.needsFineTuneSession();
    }

    public static com.torletro.youcammakeup.kernelctrl.status.SessionManager getAlternateSessionManager(long imageId) {
        return statusManager.getLocalSession(imageId);
    }
}
