/*
 * An EffectInfoSerializer built from process data whose only change is the fixed name
 * face_temple_right.
 */
package braratia

import app.effect.serializer.EffectInfoSerializer
import com.torletro.youcammakeup.template.TemplateUtils

class FaceTempleRightGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData) : EffectInfoSerializer(processGeneratorData) {
    override fun getName(): String = "face_temple_right"
}
