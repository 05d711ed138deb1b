/*
 * Holds one mutable float alpha, starting at 0, with a chainable setter.
 */
package app.editor.model

import app.multilayer.state.EditModel

class AlphaSetting : EditModel {
    private var alpha: Float = 0f


    fun getAlpha() = alpha
    fun setAlpha(alpha: Float) = apply { this.alpha = alpha }
}
