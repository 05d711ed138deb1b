/*
 * An EffectInfoSerializer that hands its generator data to the base class and reports its name as
 * "face_temple".
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class FaceTempleProcess(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "face_temple"
}
