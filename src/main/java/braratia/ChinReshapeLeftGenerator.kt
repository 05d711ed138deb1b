/*
 * An EffectInfoSerializer built from process data whose only change is the fixed name
 * chin_reshape_left.
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class ChinReshapeLeftGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "chin_reshape_left"
}
