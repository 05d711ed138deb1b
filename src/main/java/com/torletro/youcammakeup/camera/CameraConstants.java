package com.torletro.youcammakeup.camera;

/**
 * Holds no members.
 */
public final class CameraConstants {
}
