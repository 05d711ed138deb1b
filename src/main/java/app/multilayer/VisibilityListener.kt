/*
 * Single callback reporting a change to shown (true) or hidden (false).
 */
package app.multilayer

interface VisibilityListener {
    public fun onVisibilityChanged(
        isShow: Boolean
    )
}
