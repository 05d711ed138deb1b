/*
 * Supplies the XML serializables for template generation: an immutable one-element list holding a
 * WigSerializer built from the given generator data.
 */
package app.template.generator

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class TemplateSerializableFactory {
    companion object {
        @JvmStatic
        fun createSerializables(processGeneratorData: ProcessGeneratorData): List<XmlSerializable> = ImmutableList.of<XmlSerializable>(WigSerializer(processGeneratorData))
    }
}
