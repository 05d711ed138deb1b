/*
 * Keeps one on/off state per face slot for face distortion and mirrors those states into a shared
 * boolean array that the live filter receives. setupModel turns a template's distortion stickers
 * into ModelSource entries, memory-maps each model file, loads it through the native core under
 * its lock and hands the result to the filter, then enables the feature. enableAt, disableAt and
 * refreshFlags read the states array, so setupModel must have run first. A failure anywhere in
 * setupModel leaves every slot in a fixed, disabled state.
 */
package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.google.common.io.Files;
import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;

import face.data.IntHolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Face-distortion (AR sticker) state machine.
 */
public final class QueryConstants {
    public final VisibilityListener funStickerHelper;
    public final int faceCount;
    /**
     * One state per face slot, sized from the helper's maxFaces.
     */
    public final DistortionState[] states;
    /**
     * Reused across refreshFlags calls; the filter gets this same array each time.
     */
    public final boolean[] stateFlags;

    public QueryConstants(@NonNull VisibilityListener helper) {
        funStickerHelper = helper;
        faceCount = funStickerHelper.maxFaces;
        states = new DistortionState[faceCount];
        stateFlags = new boolean[faceCount];
    }

    /**
     * Memory-maps the model file read-only; an empty path, as in the no-arg ModelSource, or any
     * mapping failure returns null, which applyModels treats as an unused slot.
     */
    @Nullable
    public static ByteBuffer loadModelBuffer(ModelSource input) {
        String filePath = input.path;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            return Files.map(new File(filePath));
        } catch (Throwable th) {
            Log.errorWithThrowable("FaceDistortionHelper", "Files.map() failed.", th);
            return null;
        }
    }

    /**
     * One ModelSource per distortion sticker in template order, so list position matches face
     * slot; EMPTY stickers or blank file names become empty sources that load nothing.
     */
    public static List<ModelSource> buildInputs(FunStickerTemplate template) {
        List<ModelSource> result = new ArrayList<>();
        for (FunStickerTemplate.FaceDistortionSticker sticker : template.getFaceDistortions()) {
            if (sticker == FunStickerTemplate.FaceDistortionSticker.EMPTY || TextUtils.isEmpty(sticker.getFileName())) {
                result.add(new ModelSource());
            } else {
                String filePath = sticker.prefixFileName(template.getFolderPath());
                result.add(new ModelSource(filePath, sticker.isUsed()));
            }
        }
        return result;
    }

    /** disable AR sticker at the given face position. */
    public void disableAt(int idx) {
        // A FixedState ignores this, so a slot whose source was flipped keeps its loaded state.
        states[idx].setEnabled(false);
        refreshFlags();
    }

    /**
     * Pushes the per-face flags before turning the whole feature off; the per-face states
     * themselves are left unchanged.
     */
    public final void disableFaceDistortion() {
        refreshFlags();
        funStickerHelper.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, false);
    }

    /** enable AR sticker at the given face position. */
    public void enableAt(int idx) {
        states[idx].setEnabled(true);
        refreshFlags();
    }

    public final void enableFaceDistortion() {
        refreshFlags();
        funStickerHelper.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, true);
    }

    /**
     * Asks the native core, under its lock, how many bytes each model's intermediate buffer needs;
     * a false return becomes a RuntimeException.
     */
    public final int getIntermediateSize() {
        final IntHolder out = new IntHolder();
        funStickerHelper.venusLock.lock();
        try {
            if (!funStickerHelper.venusCore.getFaceDistortionIntermediateSize(out)) {
                throw new RuntimeException("get intermediate size failed");
            }
        } finally {
            funStickerHelper.venusLock.unlock();
        }
        return out.value;
    }

    /**
     * Shares the flags array itself rather than a copy.
     */
    public boolean[] getStateFlags() {
        return stateFlags;
    }

    public void setupModel(FunStickerTemplate template) {
        try {
            applyModels(buildInputs(template));
            enableFaceDistortion();
        } catch (Throwable th) {
            Log.debugWithThrowable("FaceDistortionHelper", "setupModel failed", th);
            // Any failure, including from getIntermediateSize or a source list shorter than
            // faceCount, resets every slot so refreshFlags in disableFaceDistortion finds a state
            // in each.
            for (int idx = 0; idx < faceCount; ++idx) {
                // fall back to a fixed, disabled state
                states[idx] = DistortionState.create(false, false);
            }
            disableFaceDistortion();
        }
    }

    /**
     * sources needs at least faceCount entries, since slot idx reads sources.get(idx). Each loaded
     * slot gets a state that starts on and can be toggled unless its source is flipped; unloaded
     * slots get a fixed off state. Example: a flipped source with a valid file gives
     * FixedState(true).
     */
    public final void applyModels(List<ModelSource> sources) {
        if (sources.isEmpty()) {
            throw new IllegalArgumentException("empty list");
        }
        boolean isEmpty = true;
        final int intermediate_size = getIntermediateSize();

        for (int idx = 0; idx < faceCount; ++idx) {
            ByteBuffer buffer = loadModelBuffer(sources.get(idx));
            if (buffer != null) {
                isEmpty = false;
                states[idx] = DistortionState.create(!sources.get(idx).flipped, true);
                // A fresh buffer per slot, filled by the native load and then passed to the filter
                // for that slot.
                final byte[] intermediate = new byte[intermediate_size];
                funStickerHelper.venusLock.lock();
                try {
                    funStickerHelper.venusCore.loadFaceDistortionModel(buffer, intermediate, idx);
                } finally {
                    funStickerHelper.venusLock.unlock();
                }
                funStickerHelper.filter.setFaceDistortionModel(intermediate, idx);
            } else {
                states[idx] = DistortionState.create(false, false);
            }
        }
        // At least one slot must load; otherwise setupModel's catch falls back to all disabled.
        if (isEmpty) {
            throw new IllegalStateException("no valid buffer been set");
        }
    }

    /**
     * Copies every slot's state into the shared array, then hands it to the filter under syncLock;
     * each slot must already hold a state.
     */
    public final void refreshFlags() {
        for (int idx = 0; idx < faceCount; ++idx) {
            stateFlags[idx] = states[idx].isEnabled();
        }
        synchronized (funStickerHelper.syncLock) {
            funStickerHelper.filter.setFaceDistortionFlags(stateFlags);
        }
    }

    public static final class ModelSource {
        public final String path;
        public final boolean flipped;

        public ModelSource(String s, boolean f) {
            path = s;
            flipped = f;
        }

        public ModelSource() {
            this("", true); //empty input
        }
    }

    public abstract static class DistortionState {
        /**
         * dynamic picks a mutable EnabledState, otherwise a FixedState; def is the starting value
         * either way.
         */
        public static DistortionState create(boolean dynamic, boolean def) {
            return dynamic ? new EnabledState(def) : new FixedState(def);
        }

        public abstract void setEnabled(boolean on);

        public abstract boolean isEnabled();

        public static final class EnabledState extends DistortionState {
            public boolean enabled;
            public EnabledState(boolean on) {
                super();
                enabled = on;
            }

            @Override
            public void setEnabled(boolean on) {
                enabled = on;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }
        }

        public static final class FixedState extends DistortionState {
            public final boolean enabled;
            public FixedState(boolean on) {
                super();
                enabled = on;
            }

            @Override
            public void setEnabled(boolean on) {
                //cannot modify a fixed state
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }
        }
    }
}
