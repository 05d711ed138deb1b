/*
 * Wraps one EyewearSerializer, built from the given process generator data, in an immutable
 * single-element list of XmlSerializable.
 */
package eyewear

import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import app.export.XmlSerializable

class EyewearSerializerFactory {

    companion object {

        @JvmStatic
        fun createSerializers(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            return ImmutableList.of(EyewearSerializer(processGeneratorData))
        }
    }
}
