/*
 * Holds a mutable pair of float offsets, both starting at zero.
 */
package com.torletro.clgpuimage.fxlib;

public class FloatPair {
    public float offsetX = 0f;
    public float offsetY = 0f;
}
