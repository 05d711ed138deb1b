/*
 * Declares nullable screen points for the looks, makeup, beautify and store tabs and two reshape
 * spots, plus calls that show or hide guides, finish the guide, and toggle back and reshape
 * handling.
 */
package torvinor

import android.graphics.Point

internal interface EyePointListener {
    val looksTabPoint: Point?
    val makeupTabPoint: Point?
    fun showLooksGuide()
    fun hideLooksGuide()
    fun showMakeupGuide()
    fun hideMakeupGuide()
    fun showBeautifyGuide()
    fun hideBeautifyGuide()
    fun showStoreGuide()
    fun finishGuide()
    fun disableBackAction()
    fun enableBackAction()
    fun enableReshapeInteraction()
    fun disableReshapeInteraction()
    val reshapeFirstPoint: Point?
    val reshapeSecondPoint: Point?
    val beautifyTabPoint: Point?
    val storeTabPoint: Point?
}
