/*
 * Writes one makeup look as an XML template file. The makeup root carries content and format
 * versions, then comes each serializer's elements, then a presets section for the current look.
 * generate() builds the whole document in a StringWriter through one XmlSerializer, which
 * XmlSerializerHelper wraps. It writes to disk only after endDocument. As a side effect,
 * writeContent records the chosen makeup and collection versions for the look in
 * MakeupVersionTable.
 */
package com.torletro.youcammakeup.template

import android.util.Xml
import com.torletro.youcammakeup.template.serializers.SerializerFactory
import com.pf.common.utility.DateUtils2
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.info.ProductInfo
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.StringWriter
import java.util.Date
import java.util.Locale

class TemplateXmlGenerator(
    private val generatorInfo: TemplateUtils.GeneratorInfo,
    private val maxAllowedVersion: Float
) {

    /**
     * One serializer is shared by all writes, so the helper's elements and the raw comments go
     * into the same stream in call order.
     */
    private val serializer = Xml.newSerializer()
    private val writer = XmlSerializerHelper(serializer)

    fun generate() {
        // The path is plain concatenation, so outputDir must end with a separator, e.g. "/a/" +
        // "look.xml".
        val outputPath = "${generatorInfo.outputDir}${generatorInfo.fileName}"
        TemplateUtils.ensureDirectory(generatorInfo.outputDir)

        try {
            val file = File(outputPath)
            // If the file is missing and cannot be created, generate returns without writing and
            // without throwing.
            if (!file.exists() && !file.createNewFile()) {
                return
            }

            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)

            // A failure before the final write leaves the file as it was, which may be empty if it
            // was just created.
            val sw = StringWriter()
            serializer.setOutput(sw)
            serializer.startDocument(UTF_8, true)
            writer.startElement(TAG_MAKEUP)
            writer.writeStringAttribute(ATTR_CONTENT_VERSION, MIN_JASPER_COMPATIBLE_VERSION)
            writeContent()
            writer.endElement(TAG_MAKEUP)
            serializer.endDocument()

            BufferedWriter(FileWriter(file)).use { it.write(sw.toString()) }
        } catch (error: Throwable) {
            // Every failure is logged, then passed through ExceptionUtils.unchecked and thrown.
            Log.errorWithThrowable(TAG, "generate error.", error)
            throw ExceptionUtils.unchecked(error)
        }
    }

    @Throws(IOException::class)
    private fun writeContent() {
        // The serializers' output appears in list order, first as elements and later as preset
        // details.
        val (makeupVersion, serializers) = SerializerFactory.selectSerializers(generatorInfo.typeToProcessGeneratorDataMap, maxAllowedVersion)
        // A null current look throws NullPointerException here, before anything under the root is
        // written.
        val currentLook = generatorInfo.currentLook()!!
        MakeupVersionTable.putMakeupVersion(currentLook.guid, makeupVersion)
        // The collection version is recorded only from 35.0 up. For example, 34.0 records only the
        // makeup version.
        if (MakeupVersionTable.isMakeupVersionSupported(makeupVersion)) {
            MakeupVersionTable.putCollectionVersion(generatorInfo.currentLook()!!.guid, MakeupVersionTable.getCollectionVersion(makeupVersion))
        }
        // This attribute must come before the comments below, because XmlSerializer accepts
        // attributes only until content follows the start tag. Locale.US keeps a dot, so 62.0f
        // becomes "62.0" and never "62,0".
        writer.writeStringAttribute(ATTR_VERSION, "%.1f".format(locale = Locale.US, makeupVersion))
        serializer.apply {
            comment(CODE_FLAG)
            comment(ProductInfo.getBuildNumber())
            comment(DateUtils2.formatDateWithPattern(Date(), "yyyyMMdd"))
        }
        writeSerializers(serializers)
        writePresets(serializers)
    }

    @Throws(IOException::class)
    private fun writeSerializers(serializers: List<XmlSerializable>) {
        serializers.forEach { it.writeElements(writer) }
    }

    private fun writePresets(serializers: List<XmlSerializable>) {
        try {
            val thumbDir = "${generatorInfo.outputDir}/thumb/"
            TemplateUtils.ensureDirectory(thumbDir)
            writer.startElement(TAG_MAKEUP_PRESETS)
            // With no current look, the presets element is written empty.
            generatorInfo.currentLook()?.let { look ->
                val lookRecord = generatorInfo.lookRecordFor(look.guid)
                writer.startElement(TAG_PRESET)
                writer.writeStringAttribute(ATTR_GUID, look.guid)
                look.thumbnail().let { thumbnailPath ->
                    writer.writeStringAttribute(ATTR_THUMBNAIL, TemplateUtils.toOutputPath("", thumbnailPath))
                    TemplateUtils.copyToFolder(thumbnailPath, thumbDir)
                }
                writer.writeStringAttribute(ATTR_PREVIEW_IMAGE, TemplateUtils.toOutputPath("", look.previewImage()))
                // A look with no look record is typed as user-made.
                writer.writeStringAttribute(ATTR_LOOK_TYPE, if (lookRecord != null) lookRecord.lookType() else PanelDataCenter.LookType.USERMADE.key)
                writer.writeStringAttribute(ATTR_SUPPORTED_MODE, PanelDataCenter.SupportMode.valueOf(look.supportMode).xml)

                writer.startElement(TAG_MAKEUP_NAME)
                writer.writeLocalizedTags(look.name)
                writer.endElement(TAG_MAKEUP_NAME)

                writer.startElement(TAG_DESCRIPTION)
                writer.writeLocalizedTags(look.description)
                writer.endElement(TAG_DESCRIPTION)

                writer.startElement(TAG_LOOK_CATEGORIES)
                writer.startElement(TAG_LOOK_CATEGORY)
                // The whole result of lookCategories() is written as one string inside a single
                // look_category.
                writer.writeLocalizedTags(generatorInfo.lookCategories().toString())
                writer.endElement(TAG_LOOK_CATEGORY)
                writer.endElement(TAG_LOOK_CATEGORIES)

                // The serializers add their details inside this preset, after the categories and
                // before it closes.
                writeLookDetails(serializers)
                writer.endElement(TAG_PRESET)
            }
            writer.endElement(TAG_MAKEUP_PRESETS)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writeLookDetails(serializers: List<XmlSerializable>) {
        serializers.forEach { it.writeAttributes(writer) }
    }


    companion object {
        private const val TAG = "TemplateLookGenerator"
        private const val UTF_8 = "UTF-8"
        /**
         * Written verbatim as the root content_version attribute.
         */
        private const val MIN_JASPER_COMPATIBLE_VERSION = "61300"
        /**
         * Written as the first XML comment after the version attribute.
         */
        private const val CODE_FLAG = "From Android"

        private const val TAG_MAKEUP = "makeup"
        private const val TAG_MAKEUP_PRESETS = "presets"
        private const val TAG_PRESET = "preset"
        private const val TAG_MAKEUP_NAME = "name"
        private const val TAG_DESCRIPTION = "description"
        private const val TAG_LOOK_CATEGORIES = "look_categories"
        private const val TAG_LOOK_CATEGORY = "look_category"

        private const val ATTR_CONTENT_VERSION = "content_version"
        private const val ATTR_VERSION = "version"
        private const val ATTR_GUID = "guid"
        private const val ATTR_THUMBNAIL = "thumbnail"
        private const val ATTR_PREVIEW_IMAGE = "preview_image"
        private const val ATTR_LOOK_TYPE = "look_type"
        private const val ATTR_SUPPORTED_MODE = "supported_mode"
    }
}
