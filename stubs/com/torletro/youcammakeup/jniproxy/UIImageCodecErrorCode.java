// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum UIImageCodecErrorCode {
    UIIMGCODEC_NOERROR,
    UIIMGCODEC_FILE_NOT_FOUND,
    UIIMGCODEC_DISK_FULL,
    UIIMGCODEC_OUT_OF_MEMORY,
    UIIMGCODEC_ENCODE_ERROR,
    UIIMGCODEC_DECODE_ERROR;
}
