// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum UISmileMode {
    SMILE_CLASSIC,
    SMILE_CHIC,
    SMILE_SMIRK;
}
