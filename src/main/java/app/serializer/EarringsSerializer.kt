/*
 * Writes the earrings effect as XML through XmlSerializerHelper and copies the images it
 * references into an export folder. writeAttributes emits an effect element built from the first
 * EffectInfo and its template infos. writeElements emits an earrings element whose patterns list
 * gives, for each PeltaRelPattern, its attributes, its pattern, colored and tattoo masks, and its
 * palettes. Every value is read from the shared generatorData: its context for database and panel
 * lookups, its effects, patterns, template infos and export folder root. Each startElement is
 * closed by a matching endElement in nesting order, and checked failures are rethrown unchecked
 * through ExceptionUtils.unchecked.
 */
package app.serializer

import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPattern
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.PatternInfo
import com.pf.ymk.template.TemplateInfo
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import java.io.IOException
import java.util.Objects
import app.multilayer.DatabaseHelper
import org.json.JSONObject
import app.palette.ColorInfoQuery
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao

class EarringsSerializer(@JvmField val generatorData: ProcessGeneratorData) : XmlSerializable {
    override fun getStrength(): Float = 22.0F

    /**
     * writeElements reads this through the name property, so the string is both the outer element
     * name and the effectType handed to the output-path and export-name helpers.
     */
    override fun getName(): String = "earrings"

    override fun isEnabled(): Boolean = true

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper, id: String,
        effectType: String, export: String?
    ) {
        // Returning before startElement means a pattern with no colored masks gets no empty
        // colored_mask element.
        val coloredMasks =
            PanelDataCenter.buildColoredMasks(id, generatorData.context)
        if (coloredMasks.size() == 0) return

        serializerHelper.startElement("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            // The !! turns a missing mask into a NullPointerException, which writePatternData
            // rethrows unchecked.
            val mask = coloredMasks.getMask(i)!!

            val srcPath = mask.getImagePath()
            val secondSrcPath = mask.getSecondSrc()

            // Only non-empty paths are copied into the export folder, yet the src and secondsrc
            // attributes below are still written for every mask.
            if (!StringUtils.isEmpty(srcPath)) TemplateUtils.copyToFolder(srcPath, export)
            if (!StringUtils.isEmpty(secondSrcPath)) TemplateUtils.copyToFolder(secondSrcPath, export)

            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, srcPath))
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(effectType, secondSrcPath)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            serializerHelper.writePointAttribute("modelanchorleft", mask.getModelAnchorLeft())
            serializerHelper.writePointAttribute(
                "modelanchorlefttop",
                mask.getModelAnchorLeftTop()
            )
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.getModelAnchorLeftBottom()
            )
            serializerHelper.writePointAttribute("modelanchorright", mask.getModelAnchorRight())
            serializerHelper.writePointAttribute(
                "modelanchorrighttop",
                mask.getModelAnchorRightTop()
            )
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.getModelAnchorRightBottom()
            )
            // Unlike src and secondsrc, the thumbnail path is converted with an empty effect type.
            serializerHelper.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", mask.getThumbnail())
            )

            // Colors are fetched by the same index as the mask, and each becomes a color child
            // holding its hex code, nested inside this mask element.
            val colors = coloredMasks.getColors(i)!!
            for (color in colors) {
                serializerHelper.startElement("color")
                val colorCode: String = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(colorCode)
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    /**
     * Only the first effect is used; an empty list throws IndexOutOfBoundsException, and any
     * failure in this method reaches the caller unchecked through the catch at the end.
     */
    private fun writeEffectParams(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val colorEffect: EffectInfo = effects.get(0)

            val tempId = colorEffect.assetGuid
            // Template infos are looked up by the effect's asset guid; a missing or empty list
            // skips both the colors and color_intensities blocks.
            val templateInfoList: List<TemplateInfo>? = this.generatorData.templateInfos.get(tempId)

            // The mask path field carries the extras JSON, so it must be non-null or !! throws;
            // after parsing, the variable is reused for the asset path that is written as
            // pattern_guid.
            var maskPath: String? = colorEffect.getMaskPath()
            val extras = EffectInfo.Extras.fromJson(maskPath!!)

            maskPath = colorEffect.getAssetPath()
            val paletteGuid: String? = extras.getPaletteID()

            serializerHelper.writeStringElement("effect_type", colorEffect.getThumbnailPath())

            serializerHelper.writeStringElement("pattern_guid", maskPath)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            if (templateInfoList != null && !templateInfoList.isEmpty()) {
                serializerHelper.startElement("colors")
                for (info in templateInfoList) {
                    val author: String? = info.getAuthor()

                    // The author field is parsed as JSON; text that is not a JSON object makes the
                    // constructor throw JSONException, which the catch rethrows unchecked.
                    val jsonObject: JSONObject = JSONObject(author)
                    // optString yields an empty string for a missing key, so a template lacking
                    // either level falls through to the plain color branch.
                    val defaultProgress = jsonObject.optString("level_default")
                    val maxProgress = jsonObject.optString("level_max")

                    if (!StringUtils.isEmpty(maxProgress) &&
                        !StringUtils.isEmpty(defaultProgress)
                    ) {
                        // Both levels are written as two-digit hex in front of the file path. For
                        // example, level_max "100" and level_default "50" give "64" + "32" + "00"
                        // + path. A value below 16 is zero-padded to two digits. A non-numeric level throws
                        // NumberFormatException from toInt(), which the catch below rethrows.
                        serializerHelper.writeStringElement(
                            "level_color", ("%02x".format(maxProgress.toInt())
                                    + "%02x".format(defaultProgress.toInt())
                                    + "00" + info.getFilePath())
                        )
                    } else {
                        // Without both levels the entry is written as a color element holding only
                        // the 00 prefix and the file path, not as level_color.
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + info.getFilePath())
                        serializerHelper.endElement("color")
                    }
                }
                serializerHelper.endElement("colors")

                // Handle color intensity
                serializerHelper.startElement("color_intensities")
                // A second pass over the same list writes each thumbnail path, so the n-th
                // color_intensity lines up with the n-th entry in colors.
                for (info in templateInfoList) {
                    serializerHelper.writeStringElement(
                        "color_intensity",
                        info.getThumbnailPath()
                    )
                }
                serializerHelper.endElement("color_intensities")
            }

            // Intensity, hidden intensity and radius are always written, taken from the JSON held
            // in the effect's intensity mode.
            val intensities = EffectInfo.Intensities.fromJson(
                colorEffect.getIntensityMode()
            )
            serializerHelper.writeIntElement("intensity", intensities.getIntensity())
            serializerHelper.writeIntElement("hidden_intensity", intensities.getHiddenIntensity())
            serializerHelper.writeIntElement("radius", intensities.getRadius())

            // The third argument is the value handed to writeIntElementExcept with each field: -1
            // for browdefinition and -1000 for every other brow field.
            serializerHelper.writeIntElementExcept("browdefinition", intensities.getDefinition(), -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensities.getCurvature(), -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.getThickness(), -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.getPositionX(), -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.getPositionY(), -1000)
            serializerHelper.writeIntElementExcept(
                "browheadlocation",
                intensities.getHeadLocation(),
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browtaillocation",
                intensities.getTailLocation(),
                -1000
            )

            // These last three values come from the extras parsed from the mask path JSON above.
            serializerHelper.writeIntElement("colored_mask_index", extras.getColoredMaskIndex())
            serializerHelper.writeStringElement("position", extras.getPosition())
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                extras.getFoundationIntensityMode()
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Child order within a pattern is fixed: pattern_mask, then colored_mask, then tattoo_mask,
     * each left out entirely when its source is empty. IOException from the mask writers is
     * rethrown unchecked.
     */
    private fun writePatternData(
        serializerHelper: XmlSerializerHelper, id: String,
        effectType: String, export: String?
    ) {
        try {
            writePatternMasks(serializerHelper, id, effectType, export)
            writeColoredMasks(serializerHelper, id, effectType, export)
            writeTattooMasks(serializerHelper, id)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatterns(
        serializerHelper: XmlSerializerHelper, resultList: Collection<PeltaRelPattern>,
        effectType: String, effectName: String
    ) {
        // Paths are joined by plain concatenation, so exportFolder must already end in a
        // separator; for example, exportFolder /out/ and effectName E give /out/E/ and
        // /out/E/thumb/.
        val export: String =
            generatorData.exportFolder + effectName + "/"
        val thumb: String = export + "thumb/"
        // Both directories are created before the loop because each pattern copies its thumbnail
        // into thumb and its mask images into export.
        TemplateUtils.ensureDirectory(export)
        TemplateUtils.ensureDirectory(thumb)
        try {
            serializerHelper.startElement("patterns")
            for (pattern in resultList) {
                // The database handle is requested again for every pattern.
                val db =
                    DatabaseHelper.getDatabase(generatorData.context)
                // Pattern info may be null, in which case no is_premium attribute is written.
                val patternPaletteInfo: PatternInfo? =
                    PeltaRelCatalog.getPatternInfo(db, pattern.getGuid())
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.getGuid())
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(effectType, pattern.getThumbnail())
                )
                val skuGuid = pattern.getSkuGuid()
                // sku_guid is written only when non-empty, so readers must treat it as optional.
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The file is copied into the thumb folder, while the attribute above records the
                // path that toOutputPath gives for the effect type.
                TemplateUtils.copyToFolder(pattern.getThumbnail(), thumb)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.getTextureSupportedMode().getValue()
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    pattern.getHiddenInRoom().getValue()
                )

                // is_premium appears only with the value true; a non-premium or unknown pattern
                // omits it.
                if (patternPaletteInfo != null && patternPaletteInfo.isPremium()) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        patternPaletteInfo.isPremium().toString()
                    )
                }

                // Every pattern attribute is written before these calls open child elements, so
                // new attributes belong above this line.
                writePatternData(serializerHelper, pattern.getGuid(), effectType, export)
                writePalettes(serializerHelper, pattern)

                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper, id: String,
        effectType: String, exportedLipsPath: String?
    ) {
        // Mask images are copied into exportedLipsPath, which writePatternData passes in as the
        // earrings export folder.
        val masks = PanelDataCenter.getMasksByTemplate(id, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) return

        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            val srcPath = mask.imagePath
            TemplateUtils.copyToFolder(srcPath, exportedLipsPath)

            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, srcPath))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.modelAnchorRightBottom)
            // Here the thumbnail is written as stored rather than passed through toOutputPath as
            // in colored masks, and hair_warping_strength is written only for pattern masks.
            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, id: String) {
        val masks =
            PanelDataCenter.getTattooMasks(id, generatorData.context)
        // No tattoo masks means no tattoo_mask element.
        if (CollectionUtils.isCollectionEmpty(masks)) return

        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * The effect element contains only what writeEffectParams writes; any failure there, such as
     * an empty effects list, is rethrown unchecked.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")

            val effectInfos: MutableList<EffectInfo> = this.generatorData.effects
            writeEffectParams(serializerHelper, effectInfos)

            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // effectType is the name earrings and wraps everything, so an empty pattern list still
        // yields an empty earrings element.
        val effectType: String = name
        serializerHelper.startElement(effectType)
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            // Only PeltaRelPattern entries are kept; any other pattern type in generatorData is
            // skipped without notice.
            val patternList: MutableCollection<PeltaRelPattern> =
                generatorData.patterns.filterIsInstance<PeltaRelPattern>().toMutableList()
            val effectName: String = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatterns(serializerHelper, patternList, effectType, effectName)
        }
        serializerHelper.endElement(effectType)
    }

    /**
     * Writes a palettes element under the given pattern, with one palette_guid child per palette
     * linked to it, each carrying its per-pattern settings as attributes and the palette guid as
     * text.
     */
    @Throws(IOException::class)
    fun writePalettes(serializerHelper: XmlSerializerHelper, pattern: PeltaRelPattern) {
        val database =
            DatabaseHelper.getDatabase(generatorData.context)
        val palettesGuidList = PatternPaletteInfoDao.getPaletteGuids(
            database,
            pattern.getGuid(), null
        )
        // A pattern with no palettes is logged at debug level and gets no palettes element.
        if (CollectionUtils.isCollectionEmpty(palettesGuidList)) {
            Log.debug(
                "EarringsSerializerV22",
                "getPattern: getPalettesGuidList is empty, patternID: " + pattern.getGuid()
            )
            return
        }

        serializerHelper.startElement("palettes")
        for (paletteGuid in palettesGuidList) {
            var colorIntensities = PatternPaletteInfoDao.getColorIntensities(
                database,
                pattern.getGuid(),
                paletteGuid
            )
            // When no intensities are stored for this pattern and palette pair, the thumbnail path
            // of the palette's first color template is used instead; if the palette has no
            // templates, the empty value is kept.
            if (StringUtils.isEmpty(colorIntensities)) {
                val palette = ColorInfoQuery.getPalette(database, paletteGuid)
                // A palette guid with no palette row throws NullPointerException here.
                Objects.requireNonNull(palette)

                val templates =
                    ColorDao.queryBySetId(database, palette!!.getGuid())

                if (templates.isNotEmpty()) {
                    colorIntensities = templates.get(0).getThumbnailPath()
                }
            }
            val radius = PatternPaletteInfoDao.getRadius(
                database, pattern.getGuid(),
                paletteGuid
            )
            val extra = PatternPaletteInfoDao.getPatternPaletteExtra(
                database, pattern.getGuid(),
                paletteGuid
            )
            serializerHelper.startElement("palette_guid")
            // All attributes are written before writeText, so the guid text follows the complete
            // start tag.
            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", extra.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", extra.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", extra.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", extra.shimmerIntensity)
            serializerHelper.writeIntAttribute("shimmer_density", extra.shimmerDensity)
            serializerHelper.writeIntAttribute("shimmer_granularity", extra.shimmerGranularity)
            serializerHelper.writeStringAttribute("lipstick_style", extra.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", extra.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", extra.featherStrength)

            serializerHelper.writeText(paletteGuid)
            serializerHelper.endElement("palette_guid")
        }
        serializerHelper.endElement("palettes")
    }

    companion object
}
