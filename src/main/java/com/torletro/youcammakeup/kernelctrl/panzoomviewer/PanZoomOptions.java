package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.PointF;

import androidx.annotation.Nullable;

/**
 * One pan/zoom move of the viewer: the image point to bring to the view's centre (the start point
 * is where the move starts, UNSET_POINT for the current position), the scale limits (a negative
 * value leaves that limit unset), whether the image is kept inside the view, and the animation.
 */
public final class PanZoomOptions {
    public static final PointF UNSET_POINT = new PointF(Float.NaN, Float.NaN);

    @Nullable
    public final PointF startPoint;
    @Nullable
    public final PointF endPoint;
    public final float minScale;
    public final float maxScale;
    public final boolean clampToBounds;
    public final boolean animated;
    public final long duration;

    private PanZoomOptions(Builder builder) {
        startPoint = builder.startPoint;
        endPoint = builder.endPoint;
        minScale = builder.minScale;
        maxScale = builder.maxScale;
        clampToBounds = builder.clampToBounds;
        animated = builder.animated;
        duration = builder.duration;
    }

    public static boolean isUnset(@Nullable PointF point) {
        return point == null || Float.isNaN(point.x) || Float.isNaN(point.y);
    }

    public static final class Builder {
        private PointF startPoint = UNSET_POINT;
        private PointF endPoint = UNSET_POINT;
        private float minScale = -1f;
        private float maxScale = -1f;
        private boolean clampToBounds;
        private boolean animated;
        private long duration;

        public Builder setStartPoint(@Nullable PointF point) {
            startPoint = point;
            return this;
        }

        public Builder setEndPoint(@Nullable PointF point) {
            endPoint = point;
            return this;
        }

        public Builder setMinScale(float scale) {
            minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            maxScale = scale;
            return this;
        }

        public Builder setClampToBounds(boolean clamp) {
            clampToBounds = clamp;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public PanZoomOptions build() {
            return new PanZoomOptions(this);
        }
    }
}
