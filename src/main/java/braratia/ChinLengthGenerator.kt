/*
 * An EffectInfoSerializer built from process data whose only change is the fixed name chin_length.
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class ChinLengthGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "chin_length"
}
