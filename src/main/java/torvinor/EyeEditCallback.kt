package torvinor

/**
 * Lets an eye edit control report whether it can be used and react to selection.
 */
internal interface EyeEditCallback {
    fun isEnabled(): Boolean
    fun onSelect()
    fun onDeselect()
}
