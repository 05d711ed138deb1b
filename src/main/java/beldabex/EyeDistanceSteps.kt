/*
 * Offers a Java-static factory that assembles the eye distance process from the given generator
 * data.
 */
package beldabex

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

/**
 * The eye distance process.
 */
class EyeDistanceSteps {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData): List<XmlSerializable?> {
            // Immutable one-element list; Guava rejects any later add or remove calls.
            return ImmutableList.of(EyeDistanceStep(processGeneratorData))
        }
    }
}
