/*
 * Offers a Java-static factory that assembles the eye outer corner process from the given
 * generator data.
 */
package beldabex

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

/**
 * The eye outer corner process.
 */
class EyeOuterCornerSteps {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData): List<XmlSerializable?> {
            // Immutable one-element list; Guava rejects any later add or remove calls.
            return ImmutableList.of(EyeOuterCornerStep(processGeneratorData))
        }
    }
}
