/*
 * Writes the first effect of a process generator's data as one XML element that holds that
 * effect's thumbnail path as its type and its parsed intensity. writeAttributes opens the element,
 * delegates to writeEffect, then closes it, while writeElements adds nothing. Subclasses inherit a
 * fixed enabled flag and strength.
 */
package app.effect.serializer

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.ymk.template.EffectInfo

abstract class EffectInfoSerializer : XmlSerializable {
    private val processGeneratorData: TemplateUtils.ProcessGeneratorData

    constructor(processGeneratorData: TemplateUtils.ProcessGeneratorData) : super() {
        this.processGeneratorData = processGeneratorData
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getStrength(): Float {
        return 62.0f
    }

    /**
     * Any failure here or in writeEffect is wrapped by ExceptionUtils and rethrown, so the end tag
     * is not written after an error.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement(ATTR_EFFECT)
            val list = processGeneratorData.effects
            writeEffect(serializerHelper, list)
            serializerHelper.endElement(ATTR_EFFECT)
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    private fun writeEffect(serializerHelper: XmlSerializerHelper, list: List<EffectInfo>) {
        try {
            // Only the first entry is written; an empty list throws here, and the error is wrapped
            // like any other.
            val effectInfo = list[0]
            serializerHelper.writeStringElement(ATTR_EFFECT_TYPE, effectInfo.thumbnailPath)
            serializerHelper.writeIntElement(
                ATTR_INTENSITY,
                EffectInfo.Intensities.fromJson(effectInfo.intensityMode).intensity
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
    }

    companion object {

        const val ATTR_EFFECT: String = "effect"
        const val ATTR_EFFECT_TYPE: String = "effect_type"
        const val ATTR_INTENSITY: String = "intensity"
    }
}
