/*
 * Returns an immutable list of two background serializers, color first and then image, both built
 * over the same generator data, so both read the same first effect.
 */
package effect.background

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

class BackgroundEffectFactory {
    companion object {
        @JvmStatic
        fun createEffects(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of<XmlSerializable>(
                    BackgroundColorEffect(processGeneratorData),
                    BackgroundImageEffect(processGeneratorData))
        }
    }
}
