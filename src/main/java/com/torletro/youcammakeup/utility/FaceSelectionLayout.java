package com.torletro.youcammakeup.utility;

/**
 * The area the editor keeps for choosing one of several faces (top, bottom, left, right and height, in pixels),
 * built when a photo with more than one face is scanned.
 */
public final class FaceSelectionLayout {

    public final int top;
    public final int bottom;
    public final int left;
    public final int right;
    public final int height;

    private FaceSelectionLayout(Builder builder) {
        top = builder.top;
        bottom = builder.bottom;
        left = builder.left;
        right = builder.right;
        height = builder.height;
    }

    public static final class Builder {
        private int top;
        private int bottom;
        private int left;
        private int right;
        private int height;

        public Builder top(int top) {
            this.top = top;
            return this;
        }

        public Builder bottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public Builder left(int left) {
            this.left = left;
            return this;
        }

        public Builder right(int right) {
            this.right = right;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public FaceSelectionLayout build() {
            return new FaceSelectionLayout(this);
        }
    }
}
