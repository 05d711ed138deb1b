package app.template

import app.export.XmlSerializable
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.collect.ImmutableList

/**
 * Produces the exporters that the process generator runs for a template.
 */
class TemplateExporterFactory {
    companion object {


        /**
         * Factory method to create exporters.
         *
         * @param processGeneratorData data passed to the created exporters
         * @return created exporters that should be invoked by the process generator
         */
        @JvmStatic
        fun createExporters(processGeneratorData: TemplateUtils.ProcessGeneratorData): List<XmlSerializable> = ImmutableList.of(BlushTemplateExporter(processGeneratorData))
    }
}
