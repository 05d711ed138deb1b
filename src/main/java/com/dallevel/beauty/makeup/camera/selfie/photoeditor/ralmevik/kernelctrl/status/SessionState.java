/*
 * Records one step of an image-editing session: the step's image state, the set of face indexes
 * edited up to this step, the fine-tune tab, and the step's image. The Builder gathers the inputs,
 * and the constructor derives a dump-file path and the face-index set from them. SwapHandler owns
 * a retained reference to the image and moves it between memory and that dump file, so older steps
 * can give up their memory and reload it later. Each step's index set starts as a copy of the
 * previous step's set, so the set only grows along a chain.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.status;

import com.torletro.youcammakeup.jniproxy.NativeImage;
import com.google.common.collect.ImmutableSet;
import com.renvivel.utils.ResultCallback;
import com.torletro.youcammakeup.kernelctrl.VenusImageLoader;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.viewengine.VenusImageInput;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;

public final class SessionState {
    private final ImageStateInfo imageStateInfo;
    private final int count;
    /**
     * Face indexes that carry a face edit in this step or any step chained before it.
     */
    private final Collection<Integer> indexes = new HashSet<>();
    private final FineTuneToolBar.FineTuneTabType fineTuneTabType;
    private final SwapHandler swapHandler;

    public static Builder builder() {
        return new Builder();
    }

    private SessionState(Builder builder) {
        this.count = builder.count;
        this.imageStateInfo = builder.imageStateInfo;
        // A negative count marks the initial step. For example, imageId 7 with count 3 gives
        // "<dumpFolder>/7_3", and count -1 gives "<dumpFolder>/7_init". The entry and
        // imageStateInfo must be set on the builder, because both are dereferenced here.
        String key = this.count >= 0 ? builder.entry.getDumpFolder() + "/" + this.imageStateInfo.imageId + "_" + this.count : builder.entry.getDumpFolder() + "/" + this.imageStateInfo.imageId + "_init";
        this.swapHandler = new SwapHandler(key, builder.venusImage);
        this.fineTuneTabType = builder.fineTuneTabType;
        // This runs after imageStateInfo is assigned. It inherits the previous step's indexes and
        // then may add this step's face.
        this.updateIndexes(builder.imageStateInfo, builder.previous);
    }

    private void updateIndexes(ImageStateInfo imageStateInfo, SessionState previous) {
        if (previous != null) {
            this.indexes.addAll(previous.indexes);
        }

        // The current face index is only recorded when the edit state holds a face edit.
        if (hasEditState(imageStateInfo.getEditStateHolder().getEditState())) {
            this.indexes.add(imageStateInfo.faceIndex);
        }

    }

    private static boolean hasEditState(EditState editState) {
        return !(editState.getFaceEdit() == null);
    }

    public Set<Integer> getIndexes() {
        // Returns an immutable snapshot, so callers cannot change the step's set.
        return ImmutableSet.copyOf(this.indexes);
    }

    public FineTuneToolBar.FineTuneTabType getFineTuneTabType() {
        return this.fineTuneTabType;
    }

    public ImageStateInfo getImageStateInfo() {
        return this.imageStateInfo;
    }

    public EditState getEditState() {
        // Falls back to a fresh, empty EditState when there is no holder.
        return this.imageStateInfo.getEditStateHolder() != null ? this.imageStateInfo.getEditStateHolder().getEditState() : new EditState();
    }

    public void loadImage(ResultCallback<VenusImageInput, Void, Void> callback) {
        // Calls back onSuccess with the image when it is in memory or can be reloaded from the
        // dump. Otherwise it calls onFailure(null).
        this.swapHandler.load(callback);
    }

    public VenusImageInput getImage() {
        return this.swapHandler.getImage();
    }

    boolean swapToFile() {
        return this.swapHandler.swapToFile();
    }

    public String getDumpFilePath() {
        // After this call the image is dropped and the state becomes NONE. Later loads fail, and
        // getImage returns null.
        return this.swapHandler.detachFilePath();
    }

    @Override
    public String toString() {
        return "count=" + this.count + ", imageStateInfo={ " + this.imageStateInfo + " }, sessionStateImpl={ " + this.swapHandler + " }";
    }

    public static final class Builder {

        private ImageStateEntry entry;
        private int count;
        private ImageStateInfo imageStateInfo;
        private VenusImageInput venusImage;
        private SessionState previous;
        /**
         * NONE is used when the caller sets no tab.
         */
        private FineTuneToolBar.FineTuneTabType fineTuneTabType = FineTuneToolBar.FineTuneTabType.NONE;

        public Builder setEntry(ImageStateEntry entry) {
            this.entry = entry;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setImageStateInfo(ImageStateInfo imageStateInfo) {
            this.imageStateInfo = imageStateInfo;
            return this;
        }

        public Builder setVenusImage(VenusImageInput venusImage) {
            this.venusImage = venusImage;
            return this;
        }

        public Builder setPrevious(SessionState previous) {
            this.previous = previous;
            return this;
        }

        public Builder setFineTuneTabType(FineTuneToolBar.FineTuneTabType fineTuneTabType) {
            this.fineTuneTabType = fineTuneTabType;
            return this;
        }

        public SessionState build() {
            return new SessionState(this);
        }
    }

    private static final class SwapHandler {

        private final String dumpFilePath;
        /**
         * Non-final, because the image is released to null on swap-out and replaced on reload.
         */
        private  VenusImageInput venusImage;
        private SwapState swapState;

        SwapHandler( String dumpFilePath, VenusImageInput venusImage) {
            this.dumpFilePath = dumpFilePath;
            this.venusImage = venusImage;
            // Takes this handler's own reference. The image passed in must not be null.
            this.venusImage.retain();
            swapState = SwapState.MEMORY;
        }

        void load(ResultCallback<VenusImageInput, Void, Void> callback) {
            if (restoreFromFile()) {
                callback.onSuccess(this.venusImage);
            } else {
                callback.onFailure(null);
            }
        }

        public VenusImageInput getImage() {

            // Reloads from the dump file if needed.
            if (!restoreFromFile() || this.venusImage == null) return null;

            // Each successful call adds a reference that the caller must release.
            this.venusImage.retain();
            return this.venusImage;
        }

        boolean swapToFile() {
            // The FILE state already has no memory to free.
            if (swapState == SwapState.FILE) return true;

            // Only mapping to 'FILE'
            if (swapState == SwapState.BOTH) {
                // BOTH means the dump is already written, so only memory is released and the state
                // becomes FILE.
                releaseMemory();
                return true;
            }

            // NONE has neither a file nor memory, so there is nothing to swap.
            if (swapState == SwapState.NONE) return false;

            // From 'MEMORY' to 'BOTH'
            if (this.venusImage == null) {
                return false;
            }

            NativeImage native_img = this.venusImage.getNativeImage();
            if (native_img == null) {
                return false;
            }
            native_img.dumpToFile(this.dumpFilePath);
            swapState = SwapState.BOTH;

            // With the state now BOTH, releaseMemory moves it to FILE.
            releaseMemory();
            return true;
        }

        private void releaseMemory() {
            if (this.venusImage != null) {
                this.venusImage.release();
                this.venusImage = null;
            }
            // MEMORY drops to NONE because no dump backs it. BOTH drops to FILE.
            if (swapState == SwapState.MEMORY) swapState = SwapState.NONE;
            else if (swapState == SwapState.BOTH) swapState = SwapState.FILE;
        }

        private boolean restoreFromFile() {
            if (swapState == SwapState.MEMORY) return true;
            if (swapState == SwapState.BOTH) return true;
            if (swapState == SwapState.NONE) return false;

            // Reached only in the FILE state.
            this.venusImage = VenusImageLoader.loadFromFile(dumpFilePath, true);
            if (this.venusImage == null) {
                return false;
            }

            // The state becomes MEMORY, not BOTH, so the next swapToFile writes the dump again.
            swapState = SwapState.MEMORY;            // After file reloaded, state changed to MEMORY

            return true;
        }

        public String detachFilePath() {
            // Releasing first drops the handler's image reference. The state is then forced to
            // NONE whatever it was.
            if (swapState == SwapState.BOTH || swapState == SwapState.MEMORY) {
                releaseMemory();
            }

            swapState = SwapState.NONE;
            return this.dumpFilePath;
        }

        @Override
        public String toString() {
            return "swapState=" + swapState + ", dumpFilePath=" + dumpFilePath;
        }

        private enum SwapState {
            FILE, MEMORY, BOTH, NONE,
        }
    }

}
