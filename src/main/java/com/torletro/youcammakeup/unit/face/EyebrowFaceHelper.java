/*
 * Records eyebrow brow shapes, 3D edit points and an enabled flag per id in two stores reached
 * through Stylist: one keyed by look guid and one keyed by eyebrow pattern guid. The current
 * beauty mode decides which store is written. Outside EYE_BROW mode, data goes under the look
 * guid. In EYE_BROW mode, data goes under the pattern guid and is mirrored into the look store
 * under the look guid when one exists. saveEyebrowData takes its values from a task, while the
 * updater classes read them from the current face of an image state. The default look id and
 * ORIGINAL-mode patterns share one active brow pair in FaceDataUnit.BrowPairCache instead of
 * keeping a per-id entry.
 */
package com.torletro.youcammakeup.unit.face;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import face.data.FaceData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps eyebrow shapes and 3D edit points per look and per eyebrow pattern.
 */
public class EyebrowFaceHelper {
    /**
     * Stores brow shapes and edit points from a task. Nothing is written when the task or either
     * brow is null, or when no id can be found. The edit points may be null; putPoints then
     * removes the id's points instead of storing a pair with a missing side.
     */
    public static void saveEyebrowData(BeautifierTaskInfo info,
                                       UIFaceBrow left,
                                       UIFaceBrow right,
                                       @Nullable UIEyebrow3dEditPoints leftPoint,
                                       @Nullable UIEyebrow3dEditPoints rightPoint) {
        if (info == null || left == null || right == null) {
            return;
        }
        // Enabled is only ever switched on here. A disabled task leaves any earlier enabled flag
        // in place.
        final boolean enabled = info.isEyebrowEnabled();

        boolean isOriginalLookMode = isNotEyebrowMode();
        // Outside eyebrow mode, the key is the task's look guid. In eyebrow mode, it is the
        // session name, or the current pattern guid taken from getCurrentLookId.
        String lookId = isOriginalLookMode ? info.getLookGuid() : getCurrentLookId();

        if (TextUtils.isEmpty(lookId)) {
            return;
        }

        if (isOriginalLookMode) {
            Stylist.getInstance().getOriginalLookMap().saveBrows(lookId, new FaceDataUnit.BrowPair(left, right));
            Stylist.getInstance().getOriginalLookMap().savePoints(lookId, new FaceDataUnit.EyebrowPair(leftPoint,rightPoint));
            if (enabled) {
                Stylist.getInstance().getOriginalLookMap().setEnabled(lookId, true);
            }
        } else {
            // In eyebrow mode the pattern store is written first. savePatternBrows only logs and
            // stores no brows when the pattern id is unknown to PanelDataCenter.
            Stylist.getInstance().getEyebrowPatternMap().savePatternBrows(lookId, new FaceDataUnit.BrowPair(left, right));
            Stylist.getInstance().getEyebrowPatternMap().savePoints(lookId, new FaceDataUnit.EyebrowPair(leftPoint, rightPoint));
            if (enabled) {
                Stylist.getInstance().getEyebrowPatternMap().setEnabled(lookId, true);
                // The look store also receives the brows and the enabled flag only when the task
                // is enabled and has a look guid, so that look shows the same eyebrow.
                if (!TextUtils.isEmpty(info.getLookGuid())) {
                    lookId = info.getLookGuid();
                    Stylist.getInstance().getOriginalLookMap().saveBrows(lookId, new FaceDataUnit.BrowPair(left, right));
                    Stylist.getInstance().getOriginalLookMap().setEnabled(lookId, true);
                }
            }
            // Unlike the brows above, points are mirrored into the look store whenever a look guid
            // exists, whether or not the task is enabled.
            if (!TextUtils.isEmpty(info.getLookGuid())) {
                lookId = info.getLookGuid();
                Stylist.getInstance().getOriginalLookMap().savePoints(lookId, new FaceDataUnit.EyebrowPair(leftPoint, rightPoint));
            }
        }

    }

    /**
     * True for every beauty mode except EYE_BROW, and also when no mode is set. Each method here
     * uses it to choose between the look store and the pattern store.
     */
    public static boolean isNotEyebrowMode() {
        return StatusManager.getSharedInstance().getBeautyMode() != BeautyMode.EYE_BROW;
    }

    /**
     * Prefers the session name. When that is empty, it reads the eyebrow pattern guid from the
     * current image's session state. When that state is incomplete, it returns the empty or null
     * session name unchanged.
     */
    @Nullable
    public static String getCurrentLookId() {
        String lookId = BeautifierCommitHelper.statusManager.getSessionName();
        if (!TextUtils.isEmpty(lookId)) {
            return lookId;
        } else {
            long imageId = StatusManager.getSharedInstance().getImageId();
            ImageStateInfo lastImageState = BeautifierCommitHelper.statusManager.getOrCreateSession(imageId).getImageStateInfo();
            if (hasMakeupState(lastImageState)) {
                return lastImageState.getMakeupStateInfo().getMakeupState().getEyebrowState().getPatternGuid();
            }
        }
        return lookId;
    }

    /** The redo path's name of applyEyebrowUpdate. */
    public static void updateFromImageState(ImageStateInfo imageState) {
        applyEyebrowUpdate(imageState);
    }

    /**
     * Chooses the updater by mode. The main updater runs without a state check, because run
     * catches and logs any failure from an incomplete state. The pattern updater runs only when an
     * eyebrow state is present.
     */
    public static void applyEyebrowUpdate(ImageStateInfo lastImageState) {
        if (isNotEyebrowMode()) {
            new MainEyebrowUpdater(lastImageState).run();
        } else {
            if (hasMakeupState(lastImageState)) {
                new PatternEyebrowUpdater(lastImageState).run();
            }
        }
    }

    /**
     * Walks image state, then makeup state info, then makeup state, then eyebrow state. It is true
     * only when every link is non-null.
     */
    public static boolean hasMakeupState(@Nullable ImageStateInfo lastImageState) {
        return lastImageState != null && lastImageState.getMakeupStateInfo() != null
                && lastImageState.getMakeupStateInfo().getMakeupState() != null
                && lastImageState.getMakeupStateInfo().getMakeupState().getEyebrowState() != null;

    }

    /**
     * Copies the initialized mark, brows, points and enabled flag from oldId to newId in the look
     * store. An empty id on either side aborts before anything is written. Brows are read through
     * getBrows, so an oldId with no entry of its own copies the shared active pair. Missing points
     * clear any points newId had.
     */
    public static void copyEyebrowData(String oldId, String newId) {
        if (TextUtils.isEmpty(oldId) || TextUtils.isEmpty(newId)) {
            return;
        }
        OriginalLookMap map = Stylist.getInstance().getOriginalLookMap();
        // The mark is only ever added. A newId that was already initialized keeps its mark even
        // when oldId has none.
        if (!map.isNotInitialized(oldId)) {
            map.markInitialized(newId);
        }
        FaceDataUnit.BrowPair stored = map.getBrows(oldId);
        if (stored != null) {
            map.saveBrows(newId, new FaceDataUnit.BrowPair(stored.getLeftBrow(), stored.getRightBrow()));
        } else {
            map.saveBrows(newId, null);
        }
        FaceDataUnit.EyebrowPair storedPair = map.getPoints(oldId);
        if (storedPair != null) {
            map.savePoints(newId, new FaceDataUnit.EyebrowPair(storedPair.getLeftEyebrow(), storedPair.getRightEyebrow()));
        } else {
            map.savePoints(newId, null);
        }
        map.setEnabled(newId, map.isEnabled(oldId));
    }

    /**
     * Only the enabled flag is cleared. The stored shapes and points stay for a later enable.
     */
    public static void clearEnabledFlag(String id) {
        OriginalLookMap map = Stylist.getInstance().getOriginalLookMap();
        map.setEnabled(id, false);
    }

    /**
     * Reports whether the id that fits the current mode is enabled. A null makeupState, or a
     * missing eyebrow state in eyebrow mode, throws inside the try and yields false.
     */
    public static boolean hasEyebrowData(MakeupState makeupState) {
        try {
            boolean isOriginalLookMode = isNotEyebrowMode();
            String lookId = isOriginalLookMode ? makeupState.getLookGuid() : makeupState.getEyebrowState().getPatternGuid();
            if (TextUtils.isEmpty(lookId)) {
                return false;
            }
            return isOriginalLookMode
                    ? Stylist.getInstance().getOriginalLookMap().isEnabled(lookId)
                    : Stylist.getInstance().getEyebrowPatternMap().isEnabled(lookId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Eyebrow-mode updater. It writes brows, points and the flag under the pattern guid in the
     * pattern store, and repeats each write under the look guid in the look store when that guid
     * is non-empty.
     */
    public static final class PatternEyebrowUpdater extends BaseEyebrowUpdater {

        public PatternEyebrowUpdater(ImageStateInfo info) {
            super(info);
        }

        @Override
        public String getLookId() {
            return super.info.getMakeupStateInfo().getMakeupState().getEyebrowState().getPatternGuid();
        }

        @Override
        public void updateBrows(String lookId, UIFaceBrow left, UIFaceBrow right) {
            EyebrowPatternMap map = Stylist.getInstance().getEyebrowPatternMap();
            map.savePatternBrows(lookId, new FaceDataUnit.BrowPair(left, right));

            String mainLookId = getMainLookId();
            if (!TextUtils.isEmpty(mainLookId)) {
                Stylist.getInstance().getOriginalLookMap().saveBrows(mainLookId, new FaceDataUnit.BrowPair(left, right));
            }
        }

        @Override
        public void updatePoints(String lookId, UIEyebrow3dEditPoints left, UIEyebrow3dEditPoints right) {
            EyebrowPatternMap map = Stylist.getInstance().getEyebrowPatternMap();
            map.savePoints(lookId, new FaceDataUnit.EyebrowPair(left, right));

            String mainLookId = getMainLookId();
            if (!TextUtils.isEmpty(mainLookId)) {
                Stylist.getInstance().getOriginalLookMap().savePoints(mainLookId, new FaceDataUnit.EyebrowPair(left, right));
            }
        }

        @Override
        public void updateEnabled(String lookId, boolean enabled) {
            EyebrowPatternMap map = Stylist.getInstance().getEyebrowPatternMap();
            map.setEnabled(lookId, enabled);

            String mainLookId = getMainLookId();
            if (!TextUtils.isEmpty(mainLookId)) {
                Stylist.getInstance().getOriginalLookMap().setEnabled(mainLookId, enabled);
            }
        }

        /**
         * Reads the same makeup state as getLookId, so it relies on that state being present, as
         * applyEyebrowUpdate checks.
         */
        public final String getMainLookId() {
            return info.getMakeupStateInfo().getMakeupState().getLookGuid();
        }
    }

    /**
     * Main-mode updater. It writes only to the look store, keyed by the state's look guid.
     */
    public static final class MainEyebrowUpdater extends BaseEyebrowUpdater {

        public MainEyebrowUpdater(ImageStateInfo info) {
            super(info);
        }

        @Override
        public String getLookId() {
            return super.info.getMakeupStateInfo().getMakeupState().getLookGuid();
        }

        @Override
        public void updateBrows(String lookId, UIFaceBrow left, UIFaceBrow right) {
            Stylist.getInstance().getOriginalLookMap().saveBrows(lookId, new FaceDataUnit.BrowPair(left, right));
        }

        @Override
        public void updatePoints(String lookId, UIEyebrow3dEditPoints left, UIEyebrow3dEditPoints right) {
            Stylist.getInstance().getOriginalLookMap().savePoints(lookId, new FaceDataUnit.EyebrowPair(left, right));
        }

        @Override
        public void updateEnabled(String lookId, boolean enabled) {
            Stylist.getInstance().getOriginalLookMap().setEnabled(lookId, enabled);
        }
    }

    /**
     * Copies the current face of one image state into a store. run gets the id, then calls
     * updateBrows, updatePoints and updateEnabled in that order.
     */
    public abstract static class BaseEyebrowUpdater implements Runnable {
        public final ImageStateInfo info;

        public BaseEyebrowUpdater(ImageStateInfo info) {
            this.info = info;
        }

        public abstract String getLookId();

        @Override
        public void run() {
            // Any throw, such as a faceIndex outside the face list or a missing alignment, is
            // logged and skips the remaining steps. A failure in updatePoints therefore leaves the
            // new brows written but the old enabled flag in place.
            try {
                String lookId = getLookId();
                FaceData currentFace = info.getFaces().get(info.faceIndex);
                updateBrows(lookId, currentFace.getAlignmentData().getLeftBrow(), currentFace.getAlignmentData().getRightBrow());
                updatePoints(lookId, currentFace.getLeftEyebrowPoints(), currentFace.getRightEyebrowPoints());
                updateEnabled(lookId, info.isEyebrowEnabled());
            } catch (Throwable t) {
                Log.errorWithThrowable("EyebrowUpdater", "update fail: ", t);
            }
        }

        public abstract void updateBrows(String lookId, UIFaceBrow left, UIFaceBrow right);

        public abstract void updatePoints(String lookId, UIEyebrow3dEditPoints left, UIEyebrow3dEditPoints right);

        public abstract void updateEnabled(String lookId, boolean enabled);
    }

    /**
     * Per-id eyebrow data held in plain hash maps and sets: initialized ids, brow pairs, point
     * pairs and enabled ids. The two singleton subclasses each own one such set of maps.
     */
    public abstract static class FaceDataStore {
        public final Set<String> confirmedIds = new HashSet<>();
        public final Map<String, FaceDataUnit.BrowPair> browPairs = new HashMap<>();
        public final Map<String, FaceDataUnit.EyebrowPair> pointPairs = new HashMap<>();
        public final Set<String> enabledIds = new HashSet<>();

        @Nullable
        public FaceDataUnit.EyebrowPair getPoints(String id) {
            // Returns null when the id has no entry. Pairs written through putPoints always have
            // both sides.
            return pointPairs.containsKey(id) ? pointPairs.get(id) : null;
        }

        public FaceDataUnit.BrowPair getBrows(String id) {
            // An id with no entry falls back to the shared active pair rather than null. An id
            // stored with null still returns null, because containsKey is true for it.
            return browPairs.containsKey(id) ? browPairs.get(id) : FaceDataUnit.BrowPairCache.getActivePair();
        }

        /**
         * Inverted test: true until markInitialized has been called for the id.
         */
        public boolean isNotInitialized(String id) {
            return !confirmedIds.contains(id);
        }

        public boolean isEnabled(String id) {
            return enabledIds.contains(id);
        }

        public void putPoints(String id, FaceDataUnit.EyebrowPair pair) {
            // A null pair, or a pair missing either side, removes the id, so a half-filled pair is
            // never stored here.
            if (pair == null || pair.getLeftEyebrow() == null || pair.getRightEyebrow() == null) {
                pointPairs.remove(id);
            } else {
                pointPairs.put(id, pair);
            }
        }

        public void putBrows(String id, FaceDataUnit.BrowPair pair) {
            // Stores any value, null included. A stored null then hides the active-pair fallback
            // in getBrows.
            browPairs.put(id, pair);
        }

        public void markInitialized(String id) {
            confirmedIds.add(id);
        }

        public void setEnabled(String id, boolean enabled) {
            if (enabled) {
                enabledIds.add(id);
            } else {
                enabledIds.remove(id);
            }
        }
    }

    /**
     * Look-keyed store. The id default_original_looks never gets its own brow entry. Reads of that
     * id and writes to it, or to an empty id, go to the shared active pair.
     */
    public static class OriginalLookMap extends FaceDataStore {
        public static final OriginalLookMap INSTANCE = new OriginalLookMap();

        @Override
        public final FaceDataUnit.BrowPair getBrows(String id) {
            if ("default_original_looks".equals(id)) {
                return FaceDataUnit.BrowPairCache.getActivePair();
            }
            return super.getBrows(id);
        }

        public final void savePoints(String id, @Nullable FaceDataUnit.EyebrowPair pair) {
            putPoints(id, pair);
        }

        public final void saveBrows(String id, FaceDataUnit.BrowPair pair) {
            if(TextUtils.isEmpty(id) || "default_original_looks".equals(id)) {
                // the default look shares the cached pair
                FaceDataUnit.BrowPairCache.setActivePair(pair);
            } else {
                putBrows(id, pair);
            }
        }
    }

    /**
     * Pattern-keyed store. It is seeded once from the last committed makeup state when INSTANCE is
     * created.
     */
    public static class EyebrowPatternMap extends FaceDataStore {
        public static final EyebrowPatternMap INSTANCE = new EyebrowPatternMap();

        public EyebrowPatternMap() {
            // The last makeup state is read without a null check while the class initializes
            // INSTANCE, so it must exist by then. A state with no pattern guid leaves the store
            // empty.
            final AbstractMakeupState.EyebrowState data = BeautifierCommitHelper.getLastMakeupState().getEyebrowState();
            if (data == null || TextUtils.isEmpty(data.getPatternGuid())) {
                return;
            }

            markInitialized(data.getPatternGuid());
            FaceData d = FaceDataUnit.getCurrentUiFace();
            UIFaceAlignmentData alignmentData = d.getAlignmentData();
            // Brows go through saveBrowsForMode, so an ORIGINAL-mode pattern seeds the shared
            // active pair instead of its own entry.
            saveBrowsForMode(data.getEyebrowMode(), data.getPatternGuid(), new FaceDataUnit.BrowPair(alignmentData.getLeftBrow(), alignmentData.getRightBrow()));
            savePoints(data.getPatternGuid(), new FaceDataUnit.EyebrowPair(d.getLeftEyebrowPoints(), d.getRightEyebrowPoints()));
            ImageStateInfo lastImageState = BeautifierCommitHelper.getLastImageState();
            // A missing last image state counts as disabled.
            saveEnabled(data.getPatternGuid(), lastImageState != null && lastImageState.isEyebrowEnabled());
        }


        public final void savePoints(String id, FaceDataUnit.EyebrowPair pair) {
            putPoints(id, pair);
        }

        public final void saveEnabled(String id, boolean enabled) {
            setEnabled(id, enabled);
        }

        /**
         * The pattern's eyebrow mode decides where the brows go, so the id must be known to
         * PanelDataCenter. For an unknown id, it logs the current makeup and beauty modes and
         * stores nothing.
         */
        public final void savePatternBrows(String id, FaceDataUnit.BrowPair pair) {
            YMKPrimitiveData.PeltaRelPattern pattern = PanelDataCenter.findPattern(id);
            if (pattern == null) {
                Log.wtfWithThrowable(
                        "EyebrowMap",
                        "updatePair, pattern is null, id: " + id +
                        ", makeupMode: " + BeautifierCommitHelper.statusManager.getMakeupMode() +
                        ", beautyMode: " + BeautifierCommitHelper.statusManager.getBeautyMode(),
                        new Throwable("Eyebrow updatePair, pattern is null! pattern id: " + id)
                );
                return;
            }

            saveBrowsForMode(pattern.getEyebrowMode(), id, pair);
        }

        public final void saveBrowsForMode(YMKPrimitiveData.EyebrowMode eyebrowMode, String id, FaceDataUnit.BrowPair pair) {
            // ORIGINAL-mode patterns write the single shared active pair. getBrows then returns
            // that pair for them through its fallback, as long as they have no entry of their own.
            if (eyebrowMode == YMKPrimitiveData.EyebrowMode.ORIGINAL) {
                FaceDataUnit.BrowPairCache.setActivePair(pair);
            } else {
                putBrows(id, pair);
            }
        }
    }
}
