/*
 * Single-method interface for running an action with no arguments.
 */
package com.torletro.youcammakeup.utility

interface Callback {
    fun execute()
}
