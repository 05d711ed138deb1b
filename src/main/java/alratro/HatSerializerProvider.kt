/*
 * Gives the hat export a one-item immutable list holding a HatSerializer over the given generator
 * data.
 */
package alratro

import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class HatSerializerProvider {
    companion object {
        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(HatSerializer(processGeneratorData))
        }
    }
}
