package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to onValsavelItemClick; the receiver must be a ValsavelPanel, otherwise the cast
 * in invoke throws.
 */
internal class ValsavelItemClickFunction(obj: Any) : FunctionReferenceImpl(1, obj, ValsavelPanel::class.java, "onValsavelItemClick", "onValsavelItemClick(Lcom/torletro/youcammakeup/widgetpool/panel/ng/simple/strength/ValsavelListItem;)V", 0), Function1<ValsavelListItem, Unit> {
    override fun invoke(p1: ValsavelListItem) = (this.receiver as ValsavelPanel).onValsavelItemClick(p1)
}
