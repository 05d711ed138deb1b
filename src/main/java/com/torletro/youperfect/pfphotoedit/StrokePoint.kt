package com.torletro.youperfect.pfphotoedit

import com.pf.common.utility.Log

class StrokePoint(var strokeX: Short, var strokeY: Short, val brush: BrushParams) {
    override fun equals(other: Any?): Boolean {
        // Equality compares only these hashes, so the brush is ignored, and null matches a point
        // whose hash is 0.
        return hashCode() == (other?.hashCode() ?: 0)
    }

    override fun hashCode(): Int {
        // X goes in the high 16 bits; a negative y is sign-extended and borrows from x, e.g. (1,
        // -1) gives 0xFFFF.
        val result: Int = (strokeX.toInt() shl 16) + strokeY
        Log.errorCallSite("(0x" + strokeX.toString(16) + ", 0x" + strokeY.toString(16) + "): 0x" + result.toString(16))
        return result
    }

    override fun toString(): String {
        return "StrokePoint(x=$strokeX, y=$strokeY, brush=$brush)"
    }
}
