package com.pf.common.utility;

/**
 * Holds the Callback type of CameraCtrl's taskCallback field. No line of the program calls a
 * member of either, so they hold none.
 */
public final class TaskHelper {
    public interface Callback {
    }
}
