/*
 * Holds a mutable color and strength for applyBorderParam; copyFrom overwrites both from a
 * ColorStrength.
 */
package app.border

import app.editor.model.ColorStrength

data class BorderParam(var color: Int,
                       var strength: Float) {

    fun copyFrom(status: ColorStrength) {
        color = status.getColor()
        strength = status.getStrength()
    }
}
