/*
 * Subclasses EffectInfoSerializer, handing ProcessGeneratorData to the superclass unchanged and
 * overriding getName to return "lip_height_upper".
 */
package app.template.lip

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import app.effect.serializer.EffectInfoSerializer

class LipHeightUpperGenerator(processGeneratorData: ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {

    override fun getName(): String {
        return  "lip_height_upper"
    }
}
