/*
 * Builds an immutable list of serializers for the given generator data; it holds just one
 * EyeLashSerializer.
 */
package template.export

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

class SerializerFactory2 {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: ProcessGeneratorData): List<XmlSerializable> = ImmutableList.of(
            EyeLashSerializer(
                processGeneratorData
            )
        )
    }
}
