/*
 * Builds the serializer list for a ProcessGeneratorData, which always holds exactly one
 * AlmeZaSerializer in an immutable list.
 */
package app.almeza.serializer

import app.export.XmlSerializable

import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

class AlmeZaSerializers {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(AlmeZaSerializer(processGeneratorData))
        }
    }
}
