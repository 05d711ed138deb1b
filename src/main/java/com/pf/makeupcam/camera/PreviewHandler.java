package com.pf.makeupcam.camera;

/**
 * Type of CameraCtrl's previewHandler field. No line of the program calls a member of it, so it
 * holds none.
 */
public class PreviewHandler {
}
