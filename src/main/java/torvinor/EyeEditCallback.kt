package torvinor

/**
 * Lets the regrouping tutorial panel ask whether its guide can be shown, and show or hide it.
 */
internal interface EyeEditCallback {
    fun isTutorialAvailable(): Boolean
    fun showTutorial()
    fun hideTutorial()
}
