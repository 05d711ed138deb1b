/*
 * Writes blush template data from processData as XML through an XmlSerializerHelper and copies the
 * image files it references into the export folder. writeAttributes emits an effect element built
 * from the first EffectInfo. writeElements emits a blush element holding patterns, each with
 * pattern, colored and tattoo masks, followed by palettes, each with colors, pattern entries and a
 * style. Data comes from PanelDataCenter and database DAOs keyed by pattern and palette guids.
 * Every start call is paired with an end call on the success path, so the helper's nesting depends
 * on each method finishing.
 */
package app.template

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import palette.PaletteStyleDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException
import java.util.Locale

class BlushTemplateExporter(private val processData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    override fun getStrength(): Float = 9.0f

    /**
     * The same name is both the root element written by writeElements and the input to
     * effectTypeToEffectExportName for the export subfolder.
     */
    override fun getName(): String = "blush"

    override fun isEnabled(): Boolean = true

    /**
     * Any failure while writing the effect, including an empty effects list, is rethrown as
     * whatever ExceptionUtils.wrap returns, and endElement is not reached.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects = processData.effects
            writeEffect(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // Unlike writeAttributes, this method does not wrap exceptions itself; failures from the
        // called writers propagate as they are thrown.
        val featureName = getName()
        serializerHelper.startElement(featureName)
        run {
            // The patterns block is written only for a non-empty pattern collection, but palettes
            // is always written, even as an empty palettes element.
            if (!CollectionUtils.isCollectionEmpty(processData.patterns)) {
                writePatterns(serializerHelper, processData.patterns, featureName, TemplateUtils.effectTypeToEffectExportName(featureName))
            }
            writePalettes(serializerHelper, processData.palettes, TemplateUtils.effectTypeToEffectExportName(featureName))
        }
        serializerHelper.endElement(featureName)
    }


    /**
     * Only effects[0] is read; any further effects are ignored, and an empty list throws inside
     * the try and is wrapped.
     */
    private fun writeEffect(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effect = effects[0]
            // Color entries are looked up by the effect's assetGuid; when none exist, or the list
            // is empty, both the colors and color_intensities blocks are left out.
            val colors = processData.templateInfos[effect.assetGuid]
            // Extras are parsed from the JSON in maskPath, and intensities below are parsed from
            // the JSON in intensityMode.
            val extras = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternGuid = effect.assetPath
            val paletteGuid = extras.paletteID
            // The element values are taken from EffectInfo fields as the code reads them:
            // effect_type from thumbnailPath, pattern_guid from assetPath and palette_guid from
            // the extras' paletteID.
            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            run {
                if (colors != null && !colors.isEmpty()) {
                    serializerHelper.startElement("colors")
                    run {
                        for (ti in colors) {
                            // Each entry's author field must hold JSON; malformed text throws and
                            // is wrapped. optString yields an empty string for a missing key,
                            // which sends the entry to the plain color branch.
                            val level = JSONObject(ti.author)
                            val levelDefault = level.optString("level_default")
                            val levelMax = level.optString("level_max")
                            if (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault)) {
                                // The two levels are parsed as decimal and written as lowercase
                                // hex padded to two digits, so 255 and 128 give "ff80" before "00"
                                // and the file path. Non-numeric levels throw.
                                serializerHelper.writeStringElement("level_color",  String.format(Locale.US, "%02x", Integer.parseInt(levelMax))
                                        + String.format(Locale.US, "%02x", Integer.parseInt(levelDefault)) + "00" + ti.filePath)
                            } else {
                                // Without both levels, the entry becomes a color element whose
                                // text is "00" followed by the file path, with no level prefix.
                                serializerHelper.startElement("color")
                                serializerHelper.writeText("00" + ti.filePath)
                                serializerHelper.endElement("color")
                            }
                        }
                    }
                    serializerHelper.endElement("colors")
                    serializerHelper.startElement("color_intensities")
                    run {
                        // A second pass over the same list writes one color_intensity per entry,
                        // so the two blocks line up entry by entry in the same order.
                        for (ti in colors) {
                            serializerHelper.writeStringElement("color_intensity", ti.thumbnailPath)
                        }
                    }
                    serializerHelper.endElement("color_intensities")
                }
            }
            val intensities = EffectInfo.Intensities.fromJson(effect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // Each of these fields is paired with a value passed as its exception: -1 for
            // browdefinition and -1000 for the other brow fields.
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
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    fun writeColoredMasks(serializerHelper: XmlSerializerHelper, patternID: String, effectType: String, folder: String) {
        // When the pattern has no colored masks, the method returns before any element is written.
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternID, processData.context)
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")
        run {
            val count = coloredMasks.size()
            var i = 0
            while (i < count) {
                // Every index below size() must have a mask; a null one throws a
                // NullPointerException here.
                val mask = coloredMasks.getMask(i)!!
                val srcPath = mask.imagePath
                val secondSrcPath = mask.secondSrc
                // Source files are copied only when their paths are non-empty, but both src and
                // secondsrc attributes are written for every mask.
                if (!StringUtils.isEmpty(srcPath)) {
                    TemplateUtils.copyToFolder(srcPath, folder)
                }
                if (!StringUtils.isEmpty(secondSrcPath)) {
                    TemplateUtils.copyToFolder(secondSrcPath, folder)
                }
                serializerHelper.startElement("mask")
                serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, srcPath))
                serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondSrcPath))
                serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
                serializerHelper.writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
                serializerHelper.writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
                serializerHelper.writePointAttribute("modelanchorleftbottom", mask.modelAnchorLeftBottom)
                serializerHelper.writePointAttribute("modelanchorright", mask.modelAnchorRight)
                serializerHelper.writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
                serializerHelper.writePointAttribute("modelanchorrightbottom", mask.modelAnchorRightBottom)
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", mask.thumbnail))
                // Each mask's colors are written in iteration order, one hex-converted color
                // element each; a null color list for an index throws.
                val iterator = coloredMasks.getColors(i)!!.iterator()
                while (iterator.hasNext()) {
                    val color = iterator.next()
                    serializerHelper.startElement("color")
                    val colorCode = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(colorCode)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("mask")
                i++
            }
        }
        serializerHelper.endElement("colored_mask")
    }

    /**
     * The three mask groups are written in a fixed order, pattern, colored, then tattoo, and each
     * is omitted when it has no masks. Any failure is wrapped.
     */
    fun writeMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, folder: String) {
        try {
            writePatternMask(serializerHelper, patternID, featureName, folder)
            writeColoredMasks(serializerHelper, patternID, featureName, folder)
            writeTattooMask(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    /**
     * Writes one palette element: its colors, then the pattern entries tied to it, then its style.
     * Any failure is wrapped, leaving the palette element open.
     */
    fun writePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.PaletteData, featureSubfolderName: String) {
        try {
            val paletteID = palette.guid
            // The code uses paletteColors as the list of pattern ids written under patterns, and
            // patterns as the colors turned into hex.
            val paletteColors = PanelDataCenter.listPatternIdsWithDb(paletteID, null, processData.context)
            val patterns = PanelDataCenter.resolvePaletteColors(palette, processData.context)
            // No separator is inserted between exportFolder and the subfolder name; for
            // exportFolder "x/" and subfolder "s" this gives "x/s/" and "x/s/thumb/".
            val exportFolder = processData.exportFolder + "" + featureSubfolderName + "/" + ""
            val exportFolderThumb = exportFolder + "thumb/"
            TemplateUtils.ensureDirectory(exportFolder)
            TemplateUtils.ensureDirectory(exportFolderThumb)
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteID)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            run {
                // The colors block is gated on the palette's colorCount, not on whether the
                // resolved color list is empty.
                if (palette.colorCount > 0) {
                    serializerHelper.startElement("colors")
                    run {
                        val iterator = patterns.iterator()
                        while (iterator.hasNext()) {
                            val color = iterator.next()
                            serializerHelper.startElement("color")
                            val colorCode = TemplateUtils.colorToHex(color)
                            serializerHelper.writeText(colorCode)
                            serializerHelper.endElement("color")
                        }
                    }
                    serializerHelper.endElement("colors")
                }
            }
            run {
                if (!CollectionUtils.isCollectionEmpty(paletteColors)) {
                    serializerHelper.startElement("patterns")
                    run {
                        val iterator = paletteColors.iterator()
                        while (iterator.hasNext()) {
                            val pid = iterator.next()
                            // Each pattern id needs two lookups keyed by both the pattern id and
                            // this palette's guid: one for intensities and one for extra options.
                            val intensities = PatternPaletteInfoDao.getColorIntensities(DatabaseHelper.getDatabase(processData.context), pid, paletteID)
                            val options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(processData.context), pid, paletteID)
                            run {
                                // Pattern ids with empty intensities are skipped silently, so the
                                // patterns element can end up with no children.
                                if (!StringUtils.isEmpty(intensities)) {
                                    serializerHelper.startElement("pattern_guid")
                                    serializerHelper.writeStringAttribute("color_intensities", intensities)
                                    // Gloss and shimmer attributes are written only when the
                                    // options differ from DEFAULT_OPTIONS by equals.
                                    if (PatternPaletteInfo.DEFAULT_OPTIONS != options) {
                                        serializerHelper.writeNonNegativeAttribute("gloss", options.gloss)
                                        serializerHelper.writeStringAttribute("shimmer_color", options.shimmerColor)
                                        serializerHelper.writeNonNegativeAttribute("shimmer_intensity", options.shimmerIntensity)
                                        serializerHelper.writeNonNegativeAttribute("shimmer_density", options.shimmerDensity)
                                        serializerHelper.writeNonNegativeAttribute("shimmer_granularity", options.shimmerGranularity)
                                    }
                                    serializerHelper.writeText(pid)
                                    serializerHelper.endElement("pattern_guid")
                                }
                            }
                        }
                    }
                    serializerHelper.endElement("patterns")
                }
            }
            // The style comes after the colors and patterns and is nested inside the palette
            // element.
            writeStyles(serializerHelper, paletteID)
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    fun writePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, featureSubfolderName: String) {
        serializerHelper.startElement("palettes")
        val iterator = palettes.iterator()
        while (iterator.hasNext()) {
            val palette = iterator.next()
            writePalette(serializerHelper, palette, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }

    fun writePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>, featureName: String, featureSubfolderName: String) {
        // The folders are created before the try, so failures here propagate without being
        // wrapped.
        val exportFolder = processData.exportFolder + "" + featureSubfolderName + "/" + ""
        val exportFolderThumb = exportFolder + "thumb/"
        TemplateUtils.ensureDirectory(exportFolder)
        TemplateUtils.ensureDirectory(exportFolderThumb)
        try {
            serializerHelper.startElement("patterns")
            run {
                val iterator = patterns.iterator()
                while (iterator.hasNext()) {
                    val pattern = iterator.next()
                    // Pattern info may be missing from the database; a null result only removes
                    // the is_premium attribute.
                    val patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(processData.context), pattern.guid)
                    serializerHelper.startElement("pattern")
                    serializerHelper.writeStringAttribute("guid", pattern.guid)
                    val thumbnailPath = TemplateUtils.toOutputPath(featureName, pattern.thumbnail)
                    serializerHelper.writeStringAttribute("thumbnail", thumbnailPath)
                    val skuGuid = pattern.skuGuid
                    if (!StringUtils.isEmpty(skuGuid)) {
                        serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                    }
                    // Thumbnails are copied into the thumb subfolder, while mask images are copied
                    // straight into exportFolder by writeMasks.
                    TemplateUtils.copyToFolder(pattern.thumbnail, exportFolderThumb)
                    serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.getValue())
                    serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.getValue())
                    // is_premium is written only when true, so its absence stands for both
                    // non-premium and unknown patterns.
                    if (patternInfo != null && patternInfo.isPremium) {
                        serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium.toString())
                    }
                    // The masks are nested inside this pattern's element, so they must be written
                    // before endElement.
                    writeMasks(serializerHelper, pattern.guid, featureName, exportFolder)
                    serializerHelper.endElement("pattern")
                }
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    fun writePatternMask(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, folder: String) {
        val masks = PanelDataCenter.getMasksByTemplate(patternID, processData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement("pattern_mask")
        val iterator = masks.iterator()
        while (iterator.hasNext()) {
            val mask = iterator.next()
            serializerHelper.startElement("mask")
            // Locale.US keeps the lowercasing independent of the device locale, for example of the
            // Turkish dotted and dotless i rules.
            serializerHelper.writeStringAttribute("position", mask.position.toString().lowercase(Locale.US))
            val srcPath = mask.imagePath
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, srcPath))
            TemplateUtils.copyToFolder(srcPath, folder)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    fun writeStyles(serializerHelper: XmlSerializerHelper, paletteID: String) {
        // A palette without a stored style writes nothing. Otherwise exactly one style_guid is
        // written, carrying its ratios as attributes and the guid as text.
        val style = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(processData.context), paletteID)
                ?: return
        try {
            serializerHelper.startElement("styles")
            serializerHelper.startElement("style_guid")
            serializerHelper.writeIntAttribute("inner_ratio", style.innerRatio)
            serializerHelper.writeIntAttribute("feather_strength", style.featherStrength)
            serializerHelper.writeText(style.styleGuid)
            serializerHelper.endElement("style_guid")
            serializerHelper.endElement("styles")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    /**
     * When the pattern has no tattoo masks, nothing is written, so tattoo_mask appears only when
     * there is at least one mask.
     */
    fun writeTattooMask(serializerHelper: XmlSerializerHelper, patternID: String) {
        val masks = PanelDataCenter.getTattooMasks(patternID, processData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            val iterator = masks.iterator()
            while (iterator.hasNext()) {
                val mask = iterator.next()
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }
}
