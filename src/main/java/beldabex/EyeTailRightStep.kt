/*
 * Subclasses EffectInfoSerializer, forwarding the ProcessGeneratorData to it, and overrides
 * getName to return the fixed name eye_tail_right.
 */
package beldabex

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData

class EyeTailRightStep(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String {
        return "eye_tail_right"
    }
}
