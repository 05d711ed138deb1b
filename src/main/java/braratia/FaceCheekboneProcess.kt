/*
 * An EffectInfoSerializer that hands its generator data to the base class and reports its name as
 * "face_cheekbone".
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class FaceCheekboneProcess(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "face_cheekbone"
}
