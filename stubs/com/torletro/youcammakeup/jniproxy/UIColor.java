// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIColor {
    private int red;
    private int green;
    private int blue;

    public UIColor() {
    }

    public UIColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public static long nativePointerOf(UIColor obj) {
        return 0;
    }
}
