/*
 * Writes the lipstick feature's export data as XML through an XmlSerializerHelper, and copies the
 * mask and thumbnail images it references into the export folder as it goes. writeElements drives
 * the main pass: it opens an element named by getName, then writes patterns (each with its
 * pattern, colored and tattoo masks), then a style taken from the first effect, then palettes with
 * their level colors, linked patterns and styles. writeAttributes separately writes an effect
 * element from the first effect. All input comes from the shared processGeneratorData and from
 * database lookups, and most helpers rethrow any failure as unchecked through
 * ExceptionUtils.unchecked. Each startElement is matched by an endElement in the same method, so
 * edits must keep the nesting balanced.
 */
package app.lipstick.generator

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import palette.PaletteStyleDao
import app.multilayer.DatabaseHelper
import style.StyleInfo
import style.StyleDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao
import org.json.JSONObject
import java.io.IOException

/**
 * Every method reads its input from processGeneratorData, which is fixed at construction and never
 * replaced here.
 */
class LipstickGenerator(private val processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    companion object {
    }

    /**
     * Writes one colored_mask element holding a mask per entry, with its anchor points, thumbnail
     * and colors. When the list is empty it returns before writing, so no empty element is
     * emitted.
     */
    @Throws(IOException::class)
    private fun writeColoredMasks(serializerHelper: XmlSerializerHelper, patternID: String, effectType: String, folder: String) {
        val list = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        if (list.size() == 0) {
            return
        }

        serializerHelper.startElement("colored_mask")

        for (i in 0 until list.size()) {

            // The !! asserts that every index in 0 until size() has a mask; a null would throw a
            // NullPointerException out of this method.
            val item = list.getMask(i)!!
            val src = item.imagePath
            val secondSrc = item.secondSrc
            // Images are copied only when their path is non-empty, but the src and secondsrc
            // attributes below are written either way.
            if (!StringUtils.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, folder)
            }
            if (!StringUtils.isEmpty(secondSrc)) {
                TemplateUtils.copyToFolder(secondSrc, folder)
            }
            serializerHelper.startElement("mask")
            // effectType receives featureName from writePatternData, so output paths are built
            // against the feature's name.
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", item.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", item.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", item.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", item.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", item.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", item.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", item.modelAnchorRightBottom)
            // Unlike src, the thumbnail path is converted with an empty effect type.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", item.thumbnail))

            // Colors belong to the same index as the mask; each becomes its own color child whose
            // text is the hex from colorToHex.
            for (color in list.getColors(i)!!) {
                serializerHelper.startElement("color")
                val hex = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(hex)
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("colored_mask")
    }

    /**
     * Uses only the first effect; the caller checks that the list is non-empty. EffectInfo fields
     * are read as stored: thumbnailPath is written as effect_type, assetPath as the pattern guid,
     * maskPath is parsed as extras JSON, intensityMode as intensities JSON, and fallbackName is
     * used as a style guid key.
     */
    private fun writeEffectInfo(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effectInfo = effects[0]
            // The lookup is keyed by the effect's asset guid and yields null when nothing is
            // stored for it, which skips both color blocks below.
            val templateInfos = processGeneratorData.templateInfos[effectInfo.assetGuid]
            val extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            val patternGuid = effectInfo.assetPath
            val paletteGuid = extras.paletteID

            serializerHelper.writeStringElement("effect_type", effectInfo.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            if (templateInfos != null && templateInfos.isNotEmpty()) {
                serializerHelper.startElement("colors")
                for (info in templateInfos) {
                    // info.author is parsed as JSON; invalid text makes JSONObject throw, and the
                    // catch below rethrows it unchecked.
                    val json = JSONObject(info.author)
                    val defaultLevel = json.optString("level_default")
                    val maxLevel = json.optString("level_max")

                    // With both levels present the color is prefixed by the max and default levels in hex
                    if (!StringUtils.isEmpty(maxLevel) && !StringUtils.isEmpty(defaultLevel)) {
                        // Example: level_max "100" and level_default "50" give "64" + "32" + "00"
                        // + filePath, that is "643200" followed by filePath. Integer.parseInt
                        // throws on non-numeric text. This branch writes a level_color element,
                        // while the else branch writes a color element, so both kinds can appear
                        // inside one colors element.
                        serializerHelper.writeStringElement("level_color",
                                "%02x".format(Integer.parseInt(maxLevel)) +
                                "%02x".format(Integer.parseInt(defaultLevel)) +
                                "00" +
                                info.filePath)
                    } else {
                        serializerHelper.startElement("color")
                        // With either level missing, the text is just "00" followed by filePath.
                        serializerHelper.writeText("00" + info.filePath)
                        serializerHelper.endElement("color")
                    }
                }

                serializerHelper.endElement("colors")

                // A second pass over the same template infos writes their thumbnailPath values as
                // intensities, in the same order as the colors above.
                serializerHelper.startElement("color_intensities")
                for (info in templateInfos)
                    serializerHelper.writeStringElement("color_intensity", info.thumbnailPath)
                serializerHelper.endElement("color_intensities")
            }

            val intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // Each brow value is passed together with its excepted value: -1 for definition and
            // -1000 for the other six.
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition, -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensities.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", extras.foundationIntensityMode)

            // The style is looked up only when fallbackName is non-empty; feather strength and
            // inner ratio are written only when a style is found.
            val style: StyleInfo? =
                    if (!StringUtils.isEmpty(effectInfo.fallbackName))
                        StyleDao.getStyle(DatabaseHelper.getDatabase(processGeneratorData.context), effectInfo.fallbackName)
                    else null
            if (style != null) {
                serializerHelper.writeStringElement("feather_strength", style.getFeatherStrength())
                serializerHelper.writeStringElement("inner_ratio", style.getInnerRatio())
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Fixed strength of 33 reported for this generator.
     */
    override fun getStrength(): Float {
        return 33f
    }

    /**
     * This name becomes the root element in writeElements and is also used as the featureName for
     * output paths and for the export subfolder name.
     */
    override fun getName(): String {
        return "lipstick"
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * The effect element is always written; it stays empty when there are no effects.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val undeterminedEffects = processGeneratorData.effects
            if (!CollectionUtils.isCollectionEmpty(undeterminedEffects)) {
                writeEffectInfo(serializerHelper, undeterminedEffects)
            }
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes pattern_mask, colored_mask and tattoo_mask in that order, and each is omitted when
     * its data is empty. Folder is where the mask images are copied.
     */
    private fun writePatternData(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, folder: String) {
        try {
            writePatternMasks(serializerHelper, patternID, featureName, folder)
            writeColoredMasks(serializerHelper, patternID, featureName, folder)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one palette element: guid, color number and SKU attributes, then level colors, then
     * the linked patterns that have color intensities, then styles. The export and thumb
     * directories are ensured before anything is written.
     */
    private fun writePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.PaletteData, featureSubfolderName: String) {
        try {
            val paletteGuid = palette.guid
            val list: List<String> = PanelDataCenter.listPatternIdsWithDb(paletteGuid, null, processGeneratorData.context)
            val paletteColors: List<YMKPrimitiveData.MakeupColor> = PanelDataCenter.resolvePaletteColors(palette, processGeneratorData.context)
            val folderPath = processGeneratorData.exportFolder + featureSubfolderName + "/"
            val thumbPath = folderPath + "thumb/"

            TemplateUtils.ensureDirectory(folderPath)
            TemplateUtils.ensureDirectory(thumbPath)

            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteGuid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            // The colors block depends on colorCount but iterates the resolved paletteColors.
            // Example: levelDefault 50 and levelMax 100 give "32" + "64" + the hex from
            // colorToHex, so the text is "3264" followed by that hex.
            if (palette.colorCount > 0) {
                serializerHelper.startElement("colors")
                for (item in paletteColors) {
                    serializerHelper.startElement("level_color")
                    serializerHelper.writeText(
                            "%02X".format(item.levelDefault) +
                            "%02X".format(item.levelMax) +
                            TemplateUtils.colorToHex(item))
                    serializerHelper.endElement("level_color")
                }
                serializerHelper.endElement("colors")
            }

            if (!CollectionUtils.isCollectionEmpty(list)) {
                serializerHelper.startElement("patterns")
                for (s in list) {
                    // Both lookups run for each pattern id. A pattern_guid element is written only
                    // when the color intensities are non-empty, and its text is the pattern id
                    // itself.
                    val colorStr = PatternPaletteInfoDao.getColorIntensities(DatabaseHelper.getDatabase(processGeneratorData.context), s, paletteGuid)
                    val b = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(processGeneratorData.context), s, paletteGuid)
                    if (!StringUtils.isEmpty(colorStr)) {
                        serializerHelper.startElement("pattern_guid")
                        serializerHelper.writeStringAttribute("color_intensities", colorStr)
                        // Gloss and shimmer attributes are added only when the extra differs from
                        // PatternPaletteInfo.DEFAULT.
                        if (PatternPaletteInfo.DEFAULT != b) {
                            serializerHelper.writeNonNegativeAttribute("gloss", b.gloss)
                            serializerHelper.writeStringAttribute("shimmer_color", b.shimmerColor)
                            serializerHelper.writeNonNegativeAttribute("shimmer_intensity", b.shimmerIntensity)
                            serializerHelper.writeNonNegativeAttribute("shimmer_density", b.shimmerDensity)
                            serializerHelper.writeNonNegativeAttribute("shimmer_granularity", b.shimmerGranularity)
                        }

                        serializerHelper.writeText(s)
                        serializerHelper.endElement("pattern_guid")
                    }
                }
                serializerHelper.endElement("patterns")
            }
            writeStyles(serializerHelper, paletteGuid)
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Always writes the palettes element, even for an empty collection; each palette writes into
     * the same feature subfolder.
     */
    @Throws(IOException::class)
    private fun writePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, featureSubfolderName: String) {
        serializerHelper.startElement("palettes")
        for (paletteData in palettes) {
            writePalette(serializerHelper, paletteData, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }

    /**
     * Writes one pattern_mask element. Unlike colored masks, each src is copied without an
     * emptiness check, the thumbnail is written as stored instead of through toOutputPath, and
     * hair_warping_strength is added. Returns with nothing written when there are no masks.
     */
    @Throws(IOException::class)
    private fun writePatternMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, folder: String) {
        val masks = PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        serializerHelper.startElement("pattern_mask")
        for (info in masks) {
            serializerHelper.startElement("mask")

            val src = info.imagePath
            TemplateUtils.copyToFolder(src, folder)

            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, src))
            serializerHelper.writeIntAttribute("eyewearwidth", info.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", info.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", info.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", info.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", info.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", info.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", info.modelAnchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail", info.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", info.hairWarpingStrength)

            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    /**
     * Creates the feature folder and its thumb subfolder first, then writes one pattern element
     * per item. Pattern thumbnails are copied to thumbPath, while mask images go to folderPath
     * through writePatternData.
     */
    private fun writePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>, featureName: String, featureSubfolderName: String) {

        val folderPath = processGeneratorData.exportFolder + featureSubfolderName + "/"
        val thumbPath = folderPath + "thumb/"

        TemplateUtils.ensureDirectory(folderPath)
        TemplateUtils.ensureDirectory(thumbPath)

        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                val patternTable = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(processGeneratorData.context), pattern.guid)

                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.guid)
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(featureName, pattern.thumbnail))

                val skuId = pattern.skuGuid
                // sku_guid is omitted when the SKU id is empty.
                if (!StringUtils.isEmpty(skuId)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuId)
                }

                TemplateUtils.copyToFolder(pattern.thumbnail, thumbPath)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // The is_premium attribute appears only when the catalog has a row for the guid
                // and isPremium is true, so false is never written.
                patternTable?.run {
                    if (isPremium) {
                        serializerHelper.writeStringAttribute("is_premium", isPremium.toString())
                    }
                }

                val lipstickProfile = pattern.lipstickStyle
                // Each pattern gets exactly one lipstick_profile child carrying its style type's
                // enum name.
                serializerHelper.startElement("lipstick_profile")
                serializerHelper.writeStringAttribute("type", lipstickProfile.type.name)
                serializerHelper.endElement("lipstick_profile")

                val patternGuid = pattern.guid

                writePatternData(serializerHelper, patternGuid, featureName, folderPath)

                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes a styles element with one style_guid whose text is the palette style's guid, with
     * inner ratio and feather strength as int attributes. Returns with nothing written when the
     * palette has no style row.
     */
    private fun writeStyles(serializerHelper: XmlSerializerHelper, paletteID: String) {
        val paletteStyle = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(processGeneratorData.context), paletteID) ?: return
        try {
            serializerHelper.startElement("styles")
            serializerHelper.startElement("style_guid")
            serializerHelper.writeIntAttribute("inner_ratio", paletteStyle.getInnerRatio())
            serializerHelper.writeIntAttribute("feather_strength", paletteStyle.getFeatherStrength())
            serializerHelper.writeText(paletteStyle.styleGuid)
            serializerHelper.endElement("style_guid")
            serializerHelper.endElement("styles")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Looks up in two steps: the palette guid taken from the effect gives a palette style, whose
     * styleGuid gives the style. If either lookup yields null, nothing is written. Unlike
     * writeStyles, the style values are written as string attributes of a style element.
     */
    fun writeStyle(serializerHelper: XmlSerializerHelper, effectInfo: EffectInfo) {
        val paletteStyle = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(processGeneratorData.context), TemplateUtils.getPaletteGuid(effectInfo))
        val style = if (paletteStyle != null) StyleDao.getStyle(DatabaseHelper.getDatabase(processGeneratorData.context), paletteStyle.styleGuid) else null
        if (style == null) return

        try {
            serializerHelper.startElement("styles")
            serializerHelper.startElement("style")
            serializerHelper.writeStringAttribute("guid", style.guid)
            serializerHelper.writeStringAttribute("inner_ratio", style.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", style.featherStrength)
            serializerHelper.endElement("style")
            serializerHelper.endElement("styles")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one empty mask element per tattoo mask, so only their count reaches the output;
     * nothing is written when the list is empty.
     */
    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)

        if (CollectionUtils.isCollectionEmpty(tattooMasks)) return
        try {
            serializerHelper.startElement("tattoo_mask")
            for (tattooMask in tattooMasks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Output order inside the feature element is patterns, then the style of the first effect,
     * then palettes. Patterns and the style are skipped when their input is empty, but palettes
     * are always written.
     */
    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val featureName = getName()
        serializerHelper.startElement(featureName)

        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val subFolderName = TemplateUtils.effectTypeToEffectExportName(featureName)
            writePatterns(serializerHelper, processGeneratorData.patterns, featureName, subFolderName)
        }
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.effects)) {
            // Only the first effect is used for the style.
            writeStyle(serializerHelper, processGeneratorData.effects[0])
        }

        val subFolderName = TemplateUtils.effectTypeToEffectExportName(featureName)
        writePalettes(serializerHelper, processGeneratorData.palettes, subFolderName)

        serializerHelper.endElement(featureName)
    }
}
