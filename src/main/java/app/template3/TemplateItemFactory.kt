/*
 * Builds the XML-serializable items for template generation from the given process data.
 */
package app.template3

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class TemplateItemFactory {
    companion object {
        /**
         * Lets Java callers call createItems directly on TemplateItemFactory.
         */
        @JvmStatic
        fun createItems(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> {
            // Guava's ImmutableList means callers cannot add or remove items from the returned
            // list.
            return ImmutableList.of(FaceContourSerializer(processGeneratorData))
        }
    }
}
