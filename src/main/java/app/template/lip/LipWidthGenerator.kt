/*
 * Subclasses EffectInfoSerializer, passing ProcessGeneratorData to the superclass unchanged and
 * returning "lip_width" from getName.
 */
package app.template.lip

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import app.effect.serializer.EffectInfoSerializer

class LipWidthGenerator(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String {
        return "lip_width"
    }
}
