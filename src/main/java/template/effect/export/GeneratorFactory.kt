/*
 * Supplies the XML serializers for a template export: an immutable one-element list holding an
 * EyeLidGenerator over the given data.
 */
package template.effect.export

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

class GeneratorFactory {
    companion object {
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(EyeLidGenerator(processGeneratorData))
        }
    }
}
