/*
 * Supplies the export with an immutable list holding exactly one SkinTonerGenerator built from the
 * given generator data.
 */
package template.export2

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

class SkinTonerGeneratorFactory {

    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> = ImmutableList.of(SkinTonerGenerator(processGeneratorData))

    }

}
