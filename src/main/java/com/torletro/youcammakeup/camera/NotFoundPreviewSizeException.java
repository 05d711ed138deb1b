package com.torletro.youcammakeup.camera;

/** No preview size of the camera fits the video mode's ratio. */
public class NotFoundPreviewSizeException extends RuntimeException {
}
