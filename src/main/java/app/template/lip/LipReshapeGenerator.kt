/*
 * Subclasses EffectInfoSerializer, passing ProcessGeneratorData through unchanged and reporting
 * the name "lip_reshape".
 */
package app.template.lip

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import app.effect.serializer.EffectInfoSerializer

class LipReshapeGenerator(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName() = "lip_reshape"
}
