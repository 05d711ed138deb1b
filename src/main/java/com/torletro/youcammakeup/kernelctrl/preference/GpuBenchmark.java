package com.torletro.youcammakeup.kernelctrl.preference;

/**
 * The GPU benchmark's values that the quick-launch store keeps: the preview resolution it ran at.
 */
public final class GpuBenchmark {

    private GpuBenchmark() {
    }

    /** A width and height in pixels; 0 x 0 when the benchmark never stored one. */
    public static final class Resolution {
        private final int width;
        private final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
