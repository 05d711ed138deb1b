/*
 * Subclasses EffectInfoSerializer, forwarding the ProcessGeneratorData to it, and overrides
 * getName to return the fixed name eye_enlarge.
 */
package beldabex

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData

class EyeEnlargeStep(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String {
        return "eye_enlarge"
    }
}
