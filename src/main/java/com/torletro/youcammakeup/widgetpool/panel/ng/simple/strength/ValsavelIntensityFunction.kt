package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import com.pf.ymk.model.ItemSubType
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Hand-written bound reference to getValsavelIntensity; the name and JVM signature passed to the
 * superclass must match that method exactly.
 */
internal class ValsavelIntensityFunction(obj: Any) : FunctionReferenceImpl(1, obj, ValsavelPanel::class.java, "getValsavelIntensity", "getValsavelIntensity(Lcom/pf/ymk/model/ItemSubType;)I", 0), Function1<ItemSubType, Int> {
    override fun invoke(p1: ItemSubType) = (this.receiver as ValsavelPanel).getValsavelIntensity(p1)
}
