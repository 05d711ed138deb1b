/*
 * Subclasses EffectInfoSerializer, passing ProcessGeneratorData through unchanged and reporting
 * the name "lip_height".
 */
package app.template.lip

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import app.effect.serializer.EffectInfoSerializer

class LipHeightGenerator(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName() = "lip_height"
}
