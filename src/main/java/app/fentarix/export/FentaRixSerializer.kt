/*
 * Writes face art effect settings and pattern resources as XML through XmlSerializerHelper and
 * copies the referenced image files into the export folder. writeAttributes emits one effect
 * element per entry in generatorData.effects. writeElements wraps the pattern list in a face_art
 * element, and each pattern nests its pattern, colored and tattoo mask sections. Every
 * startElement call is paired with an endElement for the same name, so the order of calls defines
 * the nesting. Failures inside the write steps are rethrown through ExceptionUtils.unchecked.
 */
package app.fentarix.export

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import pattern.palette.db.PeltaRelCatalog

/**
 * Serializes face art effects and their patterns into the YMK XML format.
 */
class FentaRixSerializer(private val generatorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /**
     * This name is the outer element name, is mapped to the export subfolder name, and is passed
     * as the effect type to toOutputPath.
     */
    override fun getName(): String = "face_art"

    override fun getStrength(): Float = 31.0f

    override fun isEnabled(): Boolean = true

    /**
     * Writes one effect element per entry in generatorData.effects, in iteration order, and
     * writeEffect fills in its children. An empty effects collection writes nothing.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            generatorData.effects.forEach {
                serializerHelper.startElement("effect")
                writeEffect(serializerHelper, it)
                serializerHelper.endElement("effect")
            }
        } catch (e: Throwable) {
            // Any failure surfaces as an unchecked exception, and elements already written are not
            // undone here.
            throw ExceptionUtils.unchecked(e)
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val name = getName()
        // The face_art element is written even with no patterns, so the output then holds an empty
        // face_art element.
        serializerHelper.startElement(name)
        // With an empty pattern collection, neither folders nor a patterns element are created.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val patterns = generatorData.patterns
            val folder = TemplateUtils.effectTypeToEffectExportName(name)
            writePatterns(serializerHelper, patterns, name, folder)
        }
        serializerHelper.endElement(name)
    }

    private fun writePatterns(serializerHelper: XmlSerializerHelper,
                              patterns: Collection<YMKPrimitiveData.ItemInfo>,
                              effectType: String,
                              featureSubfolderName: String) {
        // exportFolder is concatenated directly, so it must already end with a separator. For
        // example, "/out/" and "x" give "/out/x/" and "/out/x/thumb/".
        val featureFolder = "${generatorData.exportFolder}$featureSubfolderName/"
        val thumbFolder = "${featureFolder}thumb/"
        // Both folders are created before any copyToFolder call below writes into them.
        TemplateUtils.ensureDirectory(featureFolder)
        TemplateUtils.ensureDirectory(thumbFolder)
        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // The database is fetched and the catalog is queried once per pattern. The result
                // is used only to decide is_premium, and a null result just omits that attribute.
                val info = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(generatorData.context), pattern.getGuid())
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.getGuid())
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(effectType, pattern.getThumbnail()))

                val skuGuid = pattern.getSkuGuid()
                // sku_guid is written only when the value is non-empty, so a pattern without a SKU
                // carries no such attribute.
                if (!StringUtils.isEmpty(skuGuid))
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)

                // The thumbnail file is copied into thumb/, while the attribute above records its
                // output path.
                TemplateUtils.copyToFolder(pattern.getThumbnail(), thumbFolder)
                serializerHelper.writeStringAttribute("texture_supported_mode",pattern.getTextureSupportedMode().getValue())
                serializerHelper.writeStringAttribute("hidden_in_room",pattern.getHiddenInRoom().getValue())
                serializerHelper.writeStringAttribute("face_art_layer2", pattern.getFentaRixLayer2().value)
                // is_premium is written only when it is true, so its value is always "true". A
                // missing catalog entry and a non-premium pattern look the same in the XML.
                if (info != null && info.isPremium())
                    serializerHelper.writeStringAttribute("is_premium", info.isPremium().toString())
                // The mask sections must be written before endElement("pattern") so that they nest
                // inside this pattern.
                writePatternDetails(serializerHelper, pattern.getGuid(), effectType, featureFolder)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatternDetails(serializerHelper: XmlSerializerHelper,
                                    patternID: String,
                                    effectType: String,
                                    featureFolder: String) {
        try {
            // The sections always come in this order: pattern_mask, colored_mask, tattoo_mask.
            // Each one is skipped when the pattern has no masks of that kind.
            writePatternMasks(serializerHelper, patternID, effectType, featureFolder)
            writeColoredMasks(serializerHelper, patternID, effectType, featureFolder)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Reads its values from EffectInfo fields in their reused roles: maskPath holds the extras
     * JSON, assetPath the pattern guid, thumbnailPath the effect type and intensityMode the
     * intensities JSON.
     */
    fun writeEffect(serializerHelper: XmlSerializerHelper, effect: EffectInfo) {
        try {
            // extra data
            val extra = EffectInfo.Extras.fromJson(effect.maskPath)
            val guid = effect.assetPath
            // The extras' paletteID is written as palette_guid.
            val autofill = extra.paletteID

            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", guid)
            serializerHelper.writeStringElement("palette_guid", autofill)

            // intensity data
            val intensity = EffectInfo.Intensities.fromJson(effect.intensityMode)
            serializerHelper.writeIntElement("intensity",               intensity.intensity)
            serializerHelper.writeIntElement("hidden_intensity",        intensity.hiddenIntensity)
            serializerHelper.writeIntElement("radius",                  intensity.radius)
            // Each brow field goes through writeIntElementExcept with its own excluded value: -1
            // for definition and -1000 for the other six. Intensity, hidden_intensity and radius
            // use plain writeIntElement.
            serializerHelper.writeIntElementExcept("browdefinition",    intensity.definition, -1)
            serializerHelper.writeIntElementExcept("browcurvature",     intensity.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness",     intensity.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx",     intensity.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony",     intensity.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation",  intensity.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation",  intensity.tailLocation, -1000)
            // These last three values come from the extras JSON, not from the intensities JSON.
            serializerHelper.writeIntElement("colored_mask_index",      extra.coloredMaskIndex)
            serializerHelper.writeStringElement("position",             extra.position)
            serializerHelper.writeStringElement("foundation_intensity_mode",
                                                extra.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatternMasks(serializerHelper: XmlSerializerHelper,
                                  patternID: String,
                                  effectType: String,
                                  featureFolder: String) {
        // If the pattern has no masks, no pattern_mask element is written.
        val masks = PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) return

        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            val url = mask.getImagePath()
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, url))
            // The image is copied into the feature folder itself, not into thumb/, while src
            // records the output path for the same file.
            TemplateUtils.copyToFolder(url, featureFolder)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop())
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    private fun writeColoredMasks(serializerHelper: XmlSerializerHelper,
                                  patternID: String,
                                  effectType: String,
                                  featureFolder: String) {
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
        // size(), getMask(i) and getColors(i) are parallel by index, so one index selects both a
        // mask and its colors.
        if (coloredMasks.size() == 0) return

        serializerHelper.startElement("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            // The non-null assertion requires a mask at every index below size(). A null throws an
            // exception here, which writePatternDetails rethrows through unchecked.
            val mask = coloredMasks.getMask(i)!!
            val cUrl = mask.getImagePath()
            val zUrl = mask.getSecondSrc()
            // An empty path is not copied, but src and secondsrc are still written through
            // toOutputPath for it.
            if (!StringUtils.isEmpty(cUrl)) {
                TemplateUtils.copyToFolder(cUrl, featureFolder)
            }
            if (!StringUtils.isEmpty(zUrl)) {
                TemplateUtils.copyToFolder(zUrl, featureFolder)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, cUrl))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, zUrl))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            serializerHelper.writePointAttribute("modelanchorleft", mask.getModelAnchorLeft())
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop())
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.getModelAnchorLeftBottom())
            serializerHelper.writePointAttribute("modelanchorright", mask.getModelAnchorRight())
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.getModelAnchorRightTop())
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.getModelAnchorRightBottom())
            // The thumbnail path uses an empty effect type, unlike src and secondsrc, which use
            // effectType.
            serializerHelper.writeStringAttribute("thumbnail",
                                                  TemplateUtils.toOutputPath("", mask.getThumbnail()))

            // Each palette entry becomes its own color element whose text is colorToHex's result,
            // in palette order.
            val palettes = coloredMasks.getColors(i)!!
            for (palette in palettes) {
                serializerHelper.startElement("color")
                val color = TemplateUtils.colorToHex(palette)
                serializerHelper.writeText(color)
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        // If the pattern has no tattoo masks, no tattoo_mask element is written.
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) return
        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in tattooMasks) {
                // Each tattoo mask produces a mask element with no attributes or content, so the
                // output reflects only how many there are.
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
