package com.torletro.youcammakeup.kernelctrl;

/** How a drag on the editor's viewer is read: it pans and zooms the photo, or a room's eraser draws with it. */
public enum ViewerTouchMode {
    PAN_ZOOM, ERASER;

    /** The viewer's mode now, which the beard room sets as it opens and leaves its eraser (Globals.touchModeHolder). */
    public static final class Holder {
        public ViewerTouchMode mode = PAN_ZOOM;

        public void setMode(ViewerTouchMode mode) {
            this.mode = mode;
        }
    }
}
