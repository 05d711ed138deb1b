/*
 * Callbacks through which consent outcomes and privacy-link taps are reported.
 */
package app.lanmelor

interface ConsentDialogListener {
    fun onAccepted()
    fun onDeclined()
    fun onSkipped()
    fun onShown()

    fun onLinkClicked(title: String, url: String)
}
