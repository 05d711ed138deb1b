/*
 * Reports whether something is ready to be used.
 */
package com.torletro.youperfect.pfphotoedit

interface ReadinessCheck {
    fun isReady(): Boolean
}
