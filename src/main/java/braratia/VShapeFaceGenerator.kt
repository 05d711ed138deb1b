/*
 * An EffectInfoSerializer built from process data whose only change is the fixed name vshape_face.
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class VShapeFaceGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "vshape_face"
}
