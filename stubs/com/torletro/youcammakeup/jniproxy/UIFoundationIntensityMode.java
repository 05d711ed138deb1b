// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum UIFoundationIntensityMode {
    ;
}
