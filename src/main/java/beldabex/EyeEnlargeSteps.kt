/*
 * Offers a Java-static factory that assembles the eye enlarge process from the given generator
 * data.
 */
package beldabex

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

/**
 * The eye enlarge process.
 */
class EyeEnlargeSteps {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData): List<XmlSerializable?> {
            // Immutable one-element list; Guava rejects any later add or remove calls.
            return ImmutableList.of(EyeEnlargeStep(processGeneratorData))
        }
    }
}
