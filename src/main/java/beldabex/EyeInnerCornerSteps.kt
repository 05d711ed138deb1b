/*
 * Offers a Java-static factory that assembles the eye inner corner process from the given
 * generator data.
 */
package beldabex

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.google.common.collect.ImmutableList

/**
 * The eye inner corner process. ==> eye_inner_corner
 */
class EyeInnerCornerSteps {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: ProcessGeneratorData): List<XmlSerializable?> {
            // Immutable one-element list; Guava rejects any later add or remove calls.
            return ImmutableList.of(EyeInnerCornerStep(processGeneratorData))
        }
    }
}
