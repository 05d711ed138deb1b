/*
 * Joins a look applier with an optional effect-filter applier. apply runs the look first, then the
 * filter if there is one. Activity state and result come only from the look.
 */
package app.makeup

import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData

internal class CombinedEffectConfiguration(val lookConfiguration: ApplyEffectCtrl.Applier, val effectFilterConfiguration: ApplyEffectCtrl.Applier?) : ApplyEffectCtrl.Applier {

    override fun isActive(): Boolean {
        return lookConfiguration.isActive()
    }

    override fun getResult(): YMKPrimitiveData.Payload2? {
        return lookConfiguration.getResult()
    }

    override fun apply() {
        lookConfiguration.apply()
        effectFilterConfiguration?.apply()
    }
}
