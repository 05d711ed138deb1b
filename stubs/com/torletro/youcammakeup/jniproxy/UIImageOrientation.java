// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** In the order of the EXIF orientation values 0 to 8, which callers use as indexes. */
public enum UIImageOrientation {
    ImageOrientationUndefined,
    ImageRotate0,
    ImageFlipHorizontal,
    ImageRotate180,
    ImageFlipVertical,
    ImageRotate270AndFlipHorizontal,
    ImageRotate90,
    ImageRotate90AndFlipHorizontal,
    ImageRotate270;
}
