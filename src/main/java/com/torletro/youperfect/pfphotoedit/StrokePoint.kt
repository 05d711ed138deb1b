/*
 * Holds a stroke point's short coordinates and its brush, with equality and hashing built only
 * from the coordinates.
 */
package com.torletro.youperfect.pfphotoedit

import com.pf.common.utility.Log

class StrokePoint(var strokeX: Short, var strokeY: Short, val brush: BrushParams) {
    override fun equals(other: Any?): Boolean {
        // Equality compares only the hashes of two points, so the brush is ignored.
        if (other !is StrokePoint) return false
        return hashCode() == other.hashCode()
    }

    override fun hashCode(): Int {
        // Shifts x into the upper 16 bits and adds y, so for x=1 and y=2 the result is 0x10002.
        val result: Int = (strokeX.toInt() shl 16) + strokeY
        Log.errorCallSite("(0x" + strokeX.toString(16) + ", 0x" + strokeY.toString(16) + "): 0x" + result.toString(16))
        return result
    }

    override fun toString(): String {
        return "StrokePoint(x=$strokeX, y=$strokeY, brush=$brush)"
    }
}
