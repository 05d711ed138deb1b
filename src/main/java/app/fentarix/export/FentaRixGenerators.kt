/*
 * Factory, static for Java callers, that returns an immutable one-element list holding a
 * FentaRixSerializer built from the given generator data.
 */
package app.fentarix.export

import com.torletro.youcammakeup.template.TemplateUtils
import app.export.XmlSerializable
import com.google.common.collect.ImmutableList

class FentaRixGenerators {
    companion object {
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.ProcessGeneratorData) : List<XmlSerializable> {
            return ImmutableList.of(FentaRixSerializer(processGeneratorData))
        }
    }
}
