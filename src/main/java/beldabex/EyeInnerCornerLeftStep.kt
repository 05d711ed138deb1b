/*
 * Subclasses EffectInfoSerializer, forwarding the ProcessGeneratorData to it, and overrides
 * getName to return the fixed name eye_inner_corner_left.
 */
package beldabex

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData

class EyeInnerCornerLeftStep(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String {
        return "eye_inner_corner_left"
    }
}
