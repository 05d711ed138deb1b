/*
 * Writes the effect_filter section of an exported template. This is an effect element holding the
 * type, pack GUID, item GUID and intensity of the first effect in the generator data. Any failure
 * is rethrown through ExceptionUtils.wrap.
 */
package app.template.serializer

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.pf.common.utility.ExceptionUtils
import com.pf.ymk.template.EffectInfo

class EffectFilterSerializer(private val processGeneratorData: ProcessGeneratorData) :
    XmlSerializable {
    override fun getName(): String = "effect_filter"

    private fun serializeEffects(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Only the first effect is written; an empty list throws here, and the error is
            // wrapped.
            val e = effects[0]
            // Pack, item and intensity come from JSON stored in maskPath, while the effect type
            // comes from thumbnailPath.
            val extras = EffectInfo.Extras.fromJson(e.maskPath)
            val pack = extras.packGuid
            val item = extras.itemGuid
            val intensity = extras.intensity
            serializerHelper.writeStringElement("effect_type", e.thumbnailPath)
            serializerHelper.writeStringElement("pack_guid", pack)
            serializerHelper.writeStringElement("item_guid", item)
            serializerHelper.writeIntElement("intensity", intensity)
        } catch (throwable: Throwable) {
            throw ExceptionUtils.wrap(throwable)
        }
    }

    override fun getStrength(): Float = 43f

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects = processGeneratorData.effects
            serializeEffects(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (throwable: Throwable) {
            throw ExceptionUtils.wrap(throwable)
        }
    }

    /**
     * Writes nothing; all output comes from writeAttributes.
     */
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
