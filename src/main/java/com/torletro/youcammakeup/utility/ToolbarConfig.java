/*
 * Collects a visibility for each editor control in a Builder and copies them into a ToolbarConfig
 * that cannot change afterwards. Every setter returns the builder so calls chain, and a later call
 * for the same control replaces an earlier one. Any control never set stays UNCHANGED.
 */
package com.torletro.youcammakeup.utility;

/**
 * How the editor's bars and buttons show in a mode: each one gets a View visibility (VISIBLE,
 * INVISIBLE or GONE), or {@link #UNCHANGED} to keep what it has.
 */
public final class ToolbarConfig {

    /** Keeps the control's current visibility. */
    public static final int UNCHANGED = -1;

    /**
     * Each field holds the int its builder setter was given; no value is checked, so callers must
     * pass a View visibility or UNCHANGED.
     */
    public final int topToolbar;
    public final int bottomToolbar;
    public final int slider;
    public final int compareButton;
    public final int undoButton;
    public final int redoButton;
    public final int resetButton;

    /**
     * Package-private, so code outside this package gets a ToolbarConfig only through
     * Builder.build().
     */
    ToolbarConfig(Builder builder) {
        topToolbar = builder.topToolbar;
        bottomToolbar = builder.bottomToolbar;
        slider = builder.slider;
        compareButton = builder.compareButton;
        undoButton = builder.undoButton;
        redoButton = builder.redoButton;
        resetButton = builder.resetButton;
    }

    public static final class Builder {
        /**
         * Every control starts as UNCHANGED, so a config built with no setter calls leaves every
         * control as it is.
         */
        private int topToolbar = UNCHANGED;
        private int bottomToolbar = UNCHANGED;
        private int slider = UNCHANGED;
        private int compareButton = UNCHANGED;
        private int undoButton = UNCHANGED;
        private int redoButton = UNCHANGED;
        private int resetButton = UNCHANGED;

        public Builder setTopToolbar(int visibility) {
            topToolbar = visibility;
            return this;
        }

        public Builder toolbarVisibility(int visibility) {
            return setTopToolbar(visibility);
        }

        public Builder setBottomToolbar(int visibility) {
            bottomToolbar = visibility;
            return this;
        }

        public Builder setSlider(int visibility) {
            slider = visibility;
            return this;
        }

        public Builder setCompareButton(int visibility) {
            compareButton = visibility;
            return this;
        }

        public Builder compareVisibility(int visibility) {
            return setCompareButton(visibility);
        }

        /** The undo and the redo button together. */
        public Builder setUndoRedo(int visibility) {
            // Later calls still win per button: setUndoRedo(GONE).undoVisibility(VISIBLE) ends
            // with undo VISIBLE and redo GONE.
            undoButton = visibility;
            redoButton = visibility;
            return this;
        }

        public Builder undoVisibility(int visibility) {
            undoButton = visibility;
            return this;
        }

        public Builder redoVisibility(int visibility) {
            redoButton = visibility;
            return this;
        }

        public Builder resetVisibility(int visibility) {
            resetButton = visibility;
            return this;
        }

        /**
         * Copies the current values, so changing the builder afterwards does not alter configs it
         * already built.
         */
        public ToolbarConfig build() {
            return new ToolbarConfig(this);
        }
    }
}
