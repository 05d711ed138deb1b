package com.torletro.youperfect.kernelctrl;

/**
 * The bird view: the magnified patch under the brush that the pan/zoom viewer shows in a corner
 * while a stroke is drawn (PanZoomViewer.showTordeDex / hideTordeDex).
 */
public final class TordeDex {

    private TordeDex() {
    }

    /** The tool that shows the bird view. */
    public enum TordeDexMode {
        contentAwareFill
    }
}
