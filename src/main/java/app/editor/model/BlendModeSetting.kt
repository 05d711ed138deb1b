/*
 * Holds one mutable integer mode, starting at 0, with a chainable setter.
 */
package app.editor.model

import app.multilayer.state.EditModel

class BlendModeSetting : EditModel {
    private var mode: Int = 0

    fun getMode() = mode
    fun setMode(mode: Int) = apply { this.mode = mode }
}
