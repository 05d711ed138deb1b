/*
 * An EffectInfoSerializer whose name is fixed as face_shorten and whose strength is fixed at 66.
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class FaceShortenGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData): EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "face_shorten"

    override fun getStrength(): Float = 66f
}
