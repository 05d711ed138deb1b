/*
 * Builds a one-element list holding a LipPeakGenerator made from the given ProcessGeneratorData.
 */
package app.template.lip

import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class LipPeakProvider {
    companion object {
        /**
         * JvmStatic lets Java callers invoke LipPeakProvider.create without naming Companion.
         */
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData) : List<XmlSerializable> {
            // Guava's ImmutableList throws on add or remove, so callers must copy it.
            return ImmutableList.of<XmlSerializable>(
                LipPeakGenerator(processGeneratorData)
            )
        }
    }
}
