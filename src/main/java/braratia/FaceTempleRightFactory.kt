/*
 * Returns an immutable one-element list holding a FaceTempleRightGenerator built from the given
 * process data.
 */
package braratia

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList
import kotlin.jvm.JvmStatic

class FaceTempleRightFactory {
    companion object {
        /**
         * JvmStatic lets Java call it without Companion.
         */
        @JvmStatic
        fun createGenerators(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> =
                ImmutableList.of<XmlSerializable>(FaceTempleRightGenerator(processGeneratorData))
    }
}
