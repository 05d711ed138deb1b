/*
 * Wraps the generator data in one EyeLineSerializer and returns it as an immutable one-element
 * list for export.
 */
package app.template.eyeline

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

class EyeLineFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(EyeLineSerializer(processGeneratorData))
        }
    }
}
