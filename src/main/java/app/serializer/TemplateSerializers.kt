/*
 * Builds a fixed, immutable list of XML serializers for one ProcessGeneratorData, with
 * EarringsSerializer2 first and EarringsSerializer second, both sharing the same generator data.
 */
package app.serializer

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class TemplateSerializers {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(
                EarringsSerializer2(processGeneratorData),
                EarringsSerializer(processGeneratorData)
            )
        }
    }
}
