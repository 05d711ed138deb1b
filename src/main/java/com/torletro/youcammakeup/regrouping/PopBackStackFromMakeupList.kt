/*
 * Adapts a MakeupMenuBottomToolbarRegrouping receiver into a no-argument Function0, so its
 * popBackStack can be passed around as a plain callback.
 */
package com.torletro.youcammakeup.regrouping

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PopBackStackFromMakeupList(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MakeupMenuBottomToolbarRegrouping::class.java, "popBackStack", "popBackStack()V", 0)
    , Function0<Unit> {
    fun popBackStack() {
        (receiver as MakeupMenuBottomToolbarRegrouping).popBackStack()
    }

    override fun invoke() {
        popBackStack()
    }
}
