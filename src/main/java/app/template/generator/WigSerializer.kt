/*
 * Writes a wig effect into an XML template export through one XmlSerializerHelper, so every
 * startElement must be matched by its endElement in the same order. writeAttributes emits an
 * effect element built from the first entry of processData.effects. writeElements emits a "wig"
 * element that holds patterns and then palettes. For each pattern, writePatterns writes its
 * attributes and name, then writePatternData adds pattern, colored and tattoo masks, copying image
 * files into the export folder, and writePatternPalettes lists the pattern's palette GUIDs with
 * options read from the database. Failures inside most steps are rethrown as unchecked exceptions
 * through ExceptionUtils.unchecked.
 */
package app.template.generator

import color.ColorDao
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import app.palette.ColorInfoQuery
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import java.io.IOException
import java.util.Objects
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao

/**
 * Serializes one wig template from the data it is built with and reports itself through getName,
 * getStrength and isEnabled as an XmlSerializable.
 */
class WigSerializer(processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    @JvmField
    val processData: TemplateUtils.ProcessGeneratorData = processGeneratorData

    companion object {
        /**
         * Returned by getName, so it becomes the root element name in writeElements and the
         * feature name passed to TemplateUtils.toOutputPath for mask and thumbnail paths.
         */
        private const val EffectType = "wig"
    }

    /**
     * Writes nothing when the template has no colored masks; otherwise writes one mask element per
     * index, each with its paths, eyewear width, six anchor points, thumbnail and color children.
     */
    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializer: XmlSerializerHelper,
        templateID: String,
        featureName: String,
        rootWriteDirectory: String
    ) {
        val coloredMasks =
            PanelDataCenter.buildColoredMasks(templateID, processData.context)
        if (coloredMasks.size() == 0) {
            return
        }
        serializer.startElement("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            // getMask and getColors are assumed non-null for every index below size(); a null
            // throws NullPointerException, which the caller writePatternData rethrows unchecked.
            val coloredMask = coloredMasks.getMask(i)!!
            val maskPath = coloredMask.imagePath
            val secondMaskPath = coloredMask.secondSrc
            // Image files are copied only when a path is set, but the src and secondsrc attributes
            // below are written either way.
            if (!StringUtils.isEmpty(maskPath)) {
                TemplateUtils.copyToFolder(
                    maskPath,
                    rootWriteDirectory
                )
            }
            if (!StringUtils.isEmpty(secondMaskPath)) {
                TemplateUtils.copyToFolder(
                    secondMaskPath,
                    rootWriteDirectory
                )
            }
            serializer.startElement("mask")
            serializer.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, maskPath)
            )
            serializer.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(featureName, secondMaskPath)
            )
            serializer.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
            val left = coloredMask.modelAnchorLeft
            serializer.writePointAttribute("modelanchorleft", left)
            val lefttop = coloredMask.modelAnchorLeftTop
            serializer.writePointAttribute("modelanchorlefttop", lefttop)
            val leftbottom = coloredMask.modelAnchorLeftBottom
            serializer.writePointAttribute("modelanchorleftbottom", leftbottom)
            val right = coloredMask.modelAnchorRight
            serializer.writePointAttribute("modelanchorright", right)
            val righttop = coloredMask.modelAnchorRightTop
            serializer.writePointAttribute("modelanchorrighttop", righttop)
            val rightbottom = coloredMask.modelAnchorRightBottom
            serializer.writePointAttribute("modelanchorrightbottom", rightbottom)
            // Unlike src and secondsrc, the thumbnail path is built with an empty feature name.
            serializer.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", coloredMask.thumbnail)
            )


            // Colors are looked up by the same index as the mask, and each is written as its hex
            // string.
            val colors = coloredMasks.getColors(i)!!
            for (color in colors) {
                serializer.startElement("color")
                val colorStr = TemplateUtils.colorToHex(color)
                serializer.writeText(colorStr)
                serializer.endElement("color")
            }
            serializer.endElement("mask")
        }
        serializer.endElement("colored_mask")
    }

    /**
     * Uses only the first effect: its assetGuid selects the color list in templateInfos, maskPath
     * is parsed as Extras JSON, assetPath is written as pattern_guid and thumbnailPath as
     * effect_type, and intensityMode is parsed as Intensities JSON.
     */
    private fun writeEffects(
        serializer: XmlSerializerHelper,
        effects: List<EffectInfo>
    ) {
        try {
            // This throws on an empty list, so writeAttributes checks processData.effects
            // first.
            val wigInfo = effects[0]
            val colorInfoList = processData.templateInfos[wigInfo.assetGuid]
            val extras =EffectInfo.Extras.fromJson(wigInfo.maskPath)
            val wigTemplateID = wigInfo.assetPath
            val palette_guid = extras.paletteID
            serializer.writeStringElement("effect_type", wigInfo.thumbnailPath)
            serializer.writeStringElement("pattern_guid", wigTemplateID)
            serializer.writeStringElement("palette_guid", palette_guid)
            // colors and color_intensities are written only for a non-empty color list, and the
            // intensities follow the same order as the colors.
            if (colorInfoList != null && colorInfoList.isNotEmpty()) {
                serializer.startElement("colors")
                for (colorInfo in colorInfoList) {
                    // The flag is reset for every color, so it reflects only that color's own
                    // levels.
                    var remove_level = false

                    // Generate the color node with level tag.
                    val jsonObject = JSONObject(colorInfo.author)
                    // optString yields an empty string for a missing key, so a color without both
                    // levels falls through to the plain color element.
                    val levelDefault = jsonObject.optString("level_default")
                    val levelMax = jsonObject.optString("level_max")
                    remove_level = remove_level or (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault))
                    if (remove_level) {
                        // Both levels are parsed as decimal and written in lowercase hex padded
                        // to two digits, then "00" and the color. For example, level_max "100",
                        // level_default "50" and filePath "FF0000" give "643200FF0000". A level
                        // that is not numeric throws NumberFormatException, which the catch below
                        // rethrows unchecked.
                        val hexString =
                            "%02x".format(Integer.parseInt(levelMax)) + "%02x".format(Integer.parseInt(levelDefault)) + "00" + colorInfo.filePath
                        serializer.writeStringElement("level_color", hexString)
                        // Skips the plain color element, so each color gives exactly one of
                        // level_color or color.
                        continue
                    }

                    // Generate the color node without level tag.
                    serializer.startElement("color")
                    // A color without levels is prefixed with "00", for example filePath "FF0000"
                    // becomes "00FF0000".
                    serializer.writeText("00" + colorInfo.filePath)
                    serializer.endElement("color")
                }
                serializer.endElement("colors")
                serializer.startElement("color_intensities")
                for (colorInfo in colorInfoList) {
                    serializer.writeStringElement("color_intensity", colorInfo.thumbnailPath)
                }
                serializer.endElement("color_intensities")
            }

            // Record the intensities
            val intensities = EffectInfo.Intensities.fromJson( wigInfo.intensityMode)
            serializer.writeIntElement("intensity", intensities.intensity)
            serializer.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializer.writeIntElement("radius", intensities.radius)
            // Each brow value is written through writeIntElementExcept together with a fixed
            // value, -1 for definition and -1000 for the others.
            serializer.writeIntElementExcept("browdefinition", intensities.definition, -1)
            serializer.writeIntElementExcept("browcurvature", intensities.curvature, -1000)
            serializer.writeIntElementExcept("browthickness", intensities.thickness, -1000)
            serializer.writeIntElementExcept("browpositionx", intensities.positionX, -1000)
            serializer.writeIntElementExcept("browpositiony", intensities.positionY, -1000)
            serializer.writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
            serializer.writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)
            serializer.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializer.writeStringElement("position", extras.position)
            serializer.writeStringElement("foundation_intensity_mode", extras.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes the pattern_mask, colored_mask and tattoo_mask sections in that order inside the
     * current pattern element; each writer leaves out its section when it has no masks.
     */
    private fun writePatternData(
        serializer: XmlSerializerHelper,
        templateID: String,
        featureName: String,
        rootWriteDirectory: String
    ) {
        try {
            writePatternMasks(
                serializer,
                templateID,
                featureName,
                rootWriteDirectory
            )
            writeColoredMasks(
                serializer,
                templateID,
                featureName,
                rootWriteDirectory
            )
            writeTattooMasks(serializer, templateID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes the palette with colors resolved through the context, then lets writeMatchingPalette
     * add the template's linked palette after it.
     */
    private fun writePaletteEntry(
        serializer: XmlSerializerHelper,
        palette: YMKPrimitiveData.PaletteData,
        templateID: String
    ) {
        try {
            val paletteColors = PanelDataCenter.resolvePaletteColors(palette, processData.context)
            writePalette(serializer, palette, paletteColors)
            val guid = palette.guid
            // Arguments go in as (templateID, paletteGUID) and map to the parameters named
            // (patternId, paletteId) in that order.
            writeMatchingPalette(serializer, templateID, guid)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * The palettes element is written even when the collection is empty.
     */
    @Throws(IOException::class)
    private fun writePalettes(
        serializer: XmlSerializerHelper,
        palettes: Collection<YMKPrimitiveData.PaletteData>,
        templateID: String
    ) {
        serializer.startElement("palettes")
        for (palette in palettes) {
            writePaletteEntry(serializer, palette, templateID)
        }
        serializer.endElement("palettes")
    }

    /**
     * Lists the palette GUIDs linked to the wig in the database as palette_guid elements, with
     * color intensities, radius and extra options as attributes; writes nothing but a debug log
     * when none are linked.
     */
    @Throws(IOException::class)
    private fun writePatternPalettes(
        serializer: XmlSerializerHelper,
        wig: YMKPrimitiveData.ItemInfo
    ) {
        val db = DatabaseHelper.getDatabase(processData.context)
        val palletGuidList = PatternPaletteInfoDao.getPaletteGuids(db, wig.guid, null)
        if (CollectionUtils.isCollectionEmpty(palletGuidList)) {
            Log.debug(
                "WigSerializerV32",
                "getPattern: getPalettesGuidList is empty, patternID: " + wig.guid
            )
            return
        }
        serializer.startElement("palettes")
        for (guid in palletGuidList) {
            var colorIntensitiesStr =
                PatternPaletteInfoDao.getColorIntensities(db, wig.guid, guid)
            // Without stored color intensities, the thumbnailPath of the first color in the
            // palette's color set is used instead; an empty set leaves the value empty.
            if (StringUtils.isEmpty(colorIntensitiesStr)) {
                val palette = ColorInfoQuery.getPalette(db, guid)
                val colorInfoList = ColorDao.queryBySetId(
                    db,
                    Objects.requireNonNull(palette)!!.getGuid()
                )
                if (!colorInfoList.isEmpty()) {
                    val colorInfo = colorInfoList[0]
                    colorIntensitiesStr = colorInfo.thumbnailPath
                }
            }
            val radiusStr = PatternPaletteInfoDao.getRadius(db, wig.guid, guid)
            val options = PatternPaletteInfoDao.getPatternPaletteExtra(db, wig.guid, guid)
            serializer.startElement("palette_guid")
            serializer.writeStringAttribute("color_intensities", colorIntensitiesStr)
            serializer.writeStringAttribute("radius", radiusStr)
            serializer.writeStringAttribute("lipstick_pattern", options.lipstickPattern)
            serializer.writeIntAttribute("gloss", options.gloss)
            serializer.writeStringAttribute("shimmer_color", options.shimmerColor)
            serializer.writeIntAttribute("shimmer_intensity", options.shimmerIntensity)
            serializer.writeIntAttribute("shimmer_density", options.shimmerDensity)
            serializer.writeIntAttribute("shimmer_granularity", options.shimmerGranularity)
            serializer.writeStringAttribute("lipstick_style", options.lipstickStyle)
            serializer.writeStringAttribute("inner_ratio", options.innerRatio)
            serializer.writeStringAttribute("feather_strength", options.featherStrength)
            serializer.writeText(guid)
            serializer.endElement("palette_guid")
        }
        serializer.endElement("palettes")
    }

    /**
     * Resolves both directories from the export folder, for example exportFolder "/out/" and
     * featureSubfolderName "sub" give "/out/sub/" for masks and "/out/sub/thumb/" for thumbnails,
     * and creates them before any copy.
     */
    private fun writePatterns(
        serializer: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        // Create the write directories
        val rootWriteDirectory = processData.exportFolder + featureSubfolderName + "/"
        val thumbWriteDirectory = rootWriteDirectory + "thumb/"
        TemplateUtils.ensureDirectory(rootWriteDirectory)
        TemplateUtils.ensureDirectory(thumbWriteDirectory)
        try {
            serializer.startElement("patterns")
            for (pattern in patterns) {
                // Pattern info is read once per pattern and used only for the premium flag.
                val wigInfo = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.getDatabase(processData.context),
                    pattern.guid
                )
                serializer.startElement("pattern")
                serializer.writeStringAttribute("guid", pattern.guid)
                serializer.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, pattern.thumbnail)
                )
                val skuID = pattern.skuGuid
                // sku_guid is left out when the pattern has none.
                if (!StringUtils.isEmpty(skuID)) {
                    serializer.writeStringAttribute("sku_guid", skuID)
                }
                // Thumbnails go into the thumb folder, while mask images are copied into the root
                // write directory.
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbWriteDirectory)
                serializer.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.textureSupportedMode.value
                )
                serializer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                serializer.writeStringAttribute("wig_coloring_mode", pattern.wigColoringMode.value)
                serializer.writeStringAttribute("wig_model_mode", pattern.wigModelMode.value)

                // is_premium appears only when the flag is set, so its written value is "true".
                if (wigInfo != null && wigInfo.isPremium) {
                    serializer.writeStringAttribute("is_premium", wigInfo.isPremium.toString())
                }
                serializer.startElement("name")
                // The localized name is turned into a JSON string and written as localized tags
                // inside the name element.
                val tags = pattern.name.toJson().toString()
                serializer.writeLocalizedTags(tags)
                serializer.endElement("name")
                // Masks and palettes are written before endElement so they nest inside this
                // pattern element.
                writePatternData(
                    serializer,
                    pattern.guid,
                    featureName,
                    rootWriteDirectory
                )
                writePatternPalettes(serializer, pattern)
                serializer.endElement("pattern")
            }
            serializer.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one mask element per mask of the template, each with its source path, default color
     * from the pattern info, four anchor points and shadow strength, and copies every mask image
     * into the root write directory.
     */
    @Throws(IOException::class)
    private fun writePatternMasks(
        serializer: XmlSerializerHelper,
        templateID: String,
        featureName: String,
        rootWriteDirectory: String
    ) {
        val masks = PanelDataCenter.getMasksByTemplate(templateID, processData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializer.startElement("pattern_mask")
        for (mask in masks) {
            serializer.startElement("mask")
            val maskPath = mask.imagePath
            serializer.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, maskPath)
            )
            // Copied without an emptiness check, unlike the colored mask images.
            TemplateUtils.copyToFolder(maskPath, rootWriteDirectory)
            // Looked up with the same templateID on every pass, so each mask gets the same default
            // color values.
            val wigInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(processData.context), templateID)
            if (wigInfo != null) {
                // The default color gets the same "00" prefix as plain colors in writeEffects.
                serializer.writeStringAttribute("defaultcolor", "00" + wigInfo.defaultColor)
                serializer.writeStringAttribute("defaultcolorguid", wigInfo.defaultColorGuid)
            }
            val leftEye = mask.modelAnchorLeftEye
            serializer.writePointAttribute("modelanchorlefteye", leftEye)
            val rightEye = mask.modelAnchorRightEye
            serializer.writePointAttribute("modelanchorrighteye", rightEye)
            val leftFace = mask.modelAnchorLeftFace
            serializer.writePointAttribute("modelanchorleftface", leftFace)
            val rightFace = mask.modelAnchorRightFace
            serializer.writePointAttribute("modelanchorrightface", rightFace)
            serializer.writeIntAttribute("wigshadowstrength", mask.wigShadowStrength)
            serializer.endElement("mask")
        }
        serializer.endElement("pattern_mask")
    }

    /**
     * Writes one empty mask element per tattoo mask, so only their count reaches the output.
     */
    private fun writeTattooMasks(
        serializer: XmlSerializerHelper,
        templateID: String
    ) {
        val tattooMasks = PanelDataCenter.getTattooMasks(templateID, processData.context)
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) {
            return
        }
        try {
            serializer.startElement("tattoo_mask")
            for (mask in tattooMasks) {
                serializer.startElement("mask")
                serializer.endElement("mask")
            }
            serializer.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Fixed value returned through the XmlSerializable interface.
     */
    override fun getStrength(): Float {
        return 32f
    }

    override fun getName(): String {
        return EffectType
    }

    /**
     * The serializer reports itself as enabled in every case.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Writes the effect element even when there are no effects, leaving it empty in that case.
     */
    override fun writeAttributes(
        serializerHelper: XmlSerializerHelper
    ) {
        try {
            serializerHelper.startElement("effect")
            if (!CollectionUtils.isCollectionEmpty(processData.effects)) {
                writeEffects(serializerHelper, processData.effects)
            }
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes the wig root element with patterns, only when some exist, followed by a palettes
     * element.
     */
    @Throws(IOException::class)
    override fun writeElements(
        serializerHelper: XmlSerializerHelper
    ) {
        val effectType = getName()
        serializerHelper.startElement(effectType)
        if (!CollectionUtils.isCollectionEmpty(processData.patterns)) {
            // effectType is passed as writePatterns' featureName, used in output paths, and this
            // export name as its featureSubfolderName, used for the folder on disk.
            val featureName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatterns(
                serializerHelper,
                processData.patterns,
                effectType,
                featureName
            )
        }
        // Palettes are matched against the first effect's assetPath, or against the default item's
        // GUID when there are no effects.
        val templateID = if (CollectionUtils.isCollectionEmpty(processData.effects)) YMKPrimitiveData.ItemInfo.DEFAULT.guid else processData.effects[0].assetPath
        writePalettes(serializerHelper, processData.palettes, templateID)
        serializerHelper.endElement(effectType)
    }

    /**
     * Adds the first palette linked to the pattern when it is not the palette just written;
     * returns without output when no link exists or its GUID is empty.
     */
    fun writeMatchingPalette(
        serializerHelper: XmlSerializerHelper,
        patternId: String,
        paletteId: String
    ) {
        val palletId = PanelDataCenter.getPatternPaletteGuids(patternId, processData.context).firstOrNull() ?: return
        if (StringUtils.isEmpty(palletId)) {
            return
        }
        // The test is a case-insensitive prefix match, for example a linked GUID "ABC-1" with
        // paletteId "abc" counts as the same palette and is skipped.
        if (!palletId.startsWith(paletteId, true)) {
            val palette = PanelDataCenter.loadLookData(palletId)
            val colorList = PanelDataCenter.getPaletteColors(palette)
            writePalette(serializerHelper, palette, colorList)
        }
    }

    /**
     * Writes a palette element with its guid, color number and SKU, a colors section only when
     * colorCount is positive, and an engine_colors section that always holds one engine_color per
     * color.
     */
    fun writePalette(
        serializerHelper: XmlSerializerHelper,
        palette: YMKPrimitiveData.PaletteData,
        makeupColors: Iterable<YMKPrimitiveData.MakeupColor>
    ) {
        try {
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", palette.guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            if (palette.colorCount > 0) {
                serializerHelper.startElement("colors")
                // The colors come from makeupColors, not from colorCount, which only decides
                // whether the section appears.
                for (color in makeupColors) {
                    serializerHelper.startElement("color")
                    val colorStr = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(colorStr)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")
            }
            serializerHelper.startElement("engine_colors")
            for (color in makeupColors) {
                serializerHelper.startElement("engine_color")
                var engineColor = ""
                val engineValues = color.engineColors
                // Eight comma-separated slots; a value of -1 leaves its slot empty.
                for (i in 0..7) {
                    // A set value always adds a trailing comma, while an unset eighth slot adds
                    // nothing, for example values 10, 20 and six -1 entries give "10,20,,,,,,".
                    // engineValues needs at least eight entries; fewer throws, and the catch below
                    // rethrows it unchecked.
                    if (engineValues[i] != -1) {
                        engineColor += engineValues[i].toString() + ","
                    } else if (i < 7) {
                        engineColor += ","
                    }
                }
                serializerHelper.writeText(engineColor)
                serializerHelper.endElement("engine_color")
            }
            serializerHelper.endElement("engine_colors")
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
