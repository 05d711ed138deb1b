/*
 * Wraps the given generator data in a single NecklaceSerializer and returns it as a one-element
 * immutable list of XmlSerializable.
 */
package necklace.export

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

class TemplateProcessor {

    companion object {
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(NecklaceSerializer(processGeneratorData))
        }
    }
}
