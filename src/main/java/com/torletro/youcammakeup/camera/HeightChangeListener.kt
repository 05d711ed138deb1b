/*
 * Callback receiving a new height; as a fun interface it accepts a lambda.
 */
package com.torletro.youcammakeup.camera

fun interface HeightChangeListener {
    fun onHeightChanged(height: Float)
}
