/*
 * Builds the serializer list for a template export, which is an immutable list holding one
 * EffectFilterSerializer over the given generator data.
 */
package app.template.serializer

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

class EffectSerializerFactory {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(EffectFilterSerializer(processGeneratorData))
        }
    }
}
