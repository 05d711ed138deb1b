/*
 * Supplies the lipstick feature's generators to the export: a one-element immutable list holding a
 * LipstickGenerator built on the given data.
 */
package app.lipstick.generator

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class LipstickGeneratorFactory {

    companion object {
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(LipstickGenerator(processGeneratorData))
        }
    }
}
