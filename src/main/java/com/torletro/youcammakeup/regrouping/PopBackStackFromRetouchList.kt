/*
 * Adapts a MakeupMenuBottomToolbarRegrouping receiver into a Function0 whose invoke calls its
 * popBackStack, giving a callback that takes no arguments.
 */
package com.torletro.youcammakeup.regrouping

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PopBackStackFromRetouchList(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MakeupMenuBottomToolbarRegrouping::class.java, "popBackStack", "popBackStack()V", 0)
    , Function0<Unit> {
    fun popBackStack() {
        (receiver as MakeupMenuBottomToolbarRegrouping).popBackStack()
    }

    override fun invoke() {
        popBackStack()
    }
}
