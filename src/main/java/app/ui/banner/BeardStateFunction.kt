/*
 * Wraps one call to BeardHelper.Companion.applyBeardState as a Function1 that takes a nullable
 * Boolean. The nine constructor values are passed through unchanged, and the argument is appended
 * last; several of those values are Kotlin Ref boxes that both the creator and the callee can read
 * and write. The callee's result is returned as is.
 */
package app.ui.banner

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardHelper
import kotlin.jvm.internal.Ref

final class BeardStateFunction(private val stateKey: String, private val resultRef: Ref.ObjectRef<Any?>, private val bitmapRef: Ref.ObjectRef<Any?>, private val imageStateInfo: ImageStateInfo, private val maskRef: Ref.ObjectRef<Any?>, private val makeupState: AbstractMakeupState.DetailLayer, private val flagRef: Ref.BooleanRef, private val valueRef: Ref.ObjectRef<Any?>, private val timestamp: Long) : Function1<Boolean?, Any?> {
    override fun invoke(it: Boolean?): Any? {
        return BeardHelper.Companion.applyBeardState(
            this.stateKey,
            this.resultRef,
            this.bitmapRef,
            this.imageStateInfo,
            this.maskRef,
            this.makeupState,
            this.flagRef,
            this.valueRef,
            this.timestamp,
            it
        )
    }
}
