/*
 * Supplies the serializers for the hair band export: an immutable list holding a single
 * HairbandSerializer bound to the given ProcessGeneratorData.
 */
package obreza

import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class HairbandSerializerProvider {

    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of<XmlSerializable>(HairbandSerializer(processGeneratorData))
        }
    }
}
