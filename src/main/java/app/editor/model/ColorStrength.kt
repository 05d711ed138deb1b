/*
 * Holds an integer color and a float strength, both starting at 0, with chainable setters.
 */
package app.editor.model

import app.multilayer.state.EditModel

class ColorStrength : EditModel {
    private var color : Int = 0
    private var strength: Float = 0f
    fun getColor() = color
    fun getStrength() = strength
    fun setColor(color: Int) = apply { this.color = color }
    fun setStrength(strength: Float) = apply { this.strength = strength }
}
