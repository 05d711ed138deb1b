/*
 * Builds the XML-serializable template items for the given process data: one eye-shadow serializer
 * in an immutable list.
 */
package app.template2

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

class TemplateRegistry {
    companion object {
        @JvmStatic
        fun createTemplateItems(processGeneratorData : ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(EyeShadowSerializerV37(processGeneratorData))
        }
    }
}
