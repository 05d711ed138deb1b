package com.torletro.youcammakeup.camera;

/**
 * Type of CameraCtrl's uiHelper field. No line of the program calls a member of it, so it holds
 * none.
 */
public class CameraUiHelper {
}
