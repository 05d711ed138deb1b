/*
 * Exports one necklace look as XML through XmlSerializerHelper and copies its image files into the
 * export folder. writeAttributes emits an <effect> block from the first EffectInfo in
 * processGeneratorData, reading JSON packed into several of its string fields. writeElements emits
 * a <necklace> block that lists each pattern with its masks and palettes. Pattern, mask and
 * palette data come from PanelDataCenter and database lookups keyed by pattern guid, and image
 * files are copied out as the elements that point to them are written. Checked and runtime
 * failures are both rethrown through ExceptionUtils.unchecked.
 */
package necklace.export

import android.graphics.Point
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import app.palette.ColorInfoQuery
import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException
import java.util.Objects

/**
 * Holds the ProcessGeneratorData for one export, and every method reads its effects,
 * templateInfos, patterns, exportFolder or context; this class never reassigns it.
 */
class NecklaceSerializer(@JvmField val processGeneratorData: ProcessGeneratorData) : XmlSerializable {
    override fun getStrength() = 22f

    /**
     * The returned name is both the root element written by writeElements and the input that
     * produces the export subfolder name for pattern files.
     */
    override fun getName() = "necklace"

    override fun isEnabled() = true

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        // Wraps the effect info in an <effect> element, and any Throwable, including one from an
        // empty effects list, reaches the caller as an unchecked exception.
        try {
            serializerHelper.startElement("effect")
            writeEffectInfo(serializerHelper, processGeneratorData.effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val featureName = getName()
        serializerHelper.startElement(featureName)

        // With no patterns the method still writes an empty <necklace> element, because the start
        // and end calls sit outside this check.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.ItemInfo> = processGeneratorData.patterns
            // The subfolder name comes from the feature name and is later joined onto exportFolder
            // to decide where writePatterns copies files.
            val subfolder = TemplateUtils.effectTypeToEffectExportName(featureName)
            writePatterns(serializerHelper, patterns, featureName, subfolder)
        }

        serializerHelper.endElement(featureName)
    }

    //<effect><effectInfo>
    private fun writeEffectInfo(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Only the first effect is used, so an empty list throws here and the catch below
            // rethrows it unchecked.
            val effect = effects[0]

            // templateInfos is looked up by the effect's assetGuid, and a missing key gives null,
            // which skips the whole colors and color_intensities section.
            val colorTemplateList = processGeneratorData.templateInfos[effect.assetGuid]

            // The EffectInfo string fields carry other data here: maskPath holds the extras JSON,
            // assetPath the pattern guid, and thumbnailPath the value written as effect_type.
            val extras: EffectInfo.Extras = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternGuid = effect.assetPath
            val paletteGuid: String = extras.paletteID
            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            // write allow levels into the template data
            if (colorTemplateList != null && !colorTemplateList.isEmpty()) {
                serializerHelper.startElement("colors")
                for (colorTemplate in colorTemplateList) {
                    // Each template's author field must parse as JSON or JSONObject throws and the
                    // export fails, while missing keys come back from optString as empty strings.
                    val authorObject = JSONObject(colorTemplate.author)
                    val levelDefault = authorObject.optString("level_default")
                    val levelMax = authorObject.optString("level_max")
                    if (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault)) {
                        // When both levels are present, each is written as lowercase hex of at
                        // least two digits: level_max "100" and level_default "50" give "64" +
                        // "32" + "00" + filePath. Non-numeric text makes toInt throw, and values
                        // above 255 take three or more digits, so 256 becomes "100".
                        serializerHelper.writeStringElement("level_color",
                            "%02x".format(levelMax.toInt()) + "%02x".format(levelDefault.toInt()) + "00" + colorTemplate.filePath
                        )
                    } else {
                        // Without both levels the color becomes a plain <color> element whose text
                        // is "00" followed by the file path.
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + colorTemplate.filePath)
                        serializerHelper.endElement("color")
                    }
                }
                serializerHelper.endElement("colors")

                serializerHelper.startElement("color_intensities")
                // This second pass walks the same list, so the nth color_intensity lines up with
                // the nth entry under colors.
                for (colorTemplate in colorTemplateList) {
                    serializerHelper.writeStringElement("color_intensity", colorTemplate.thumbnailPath)
                }
                serializerHelper.endElement("color_intensities")
            }

            // intensityMode is parsed as the intensities JSON, so the intensity, radius and brow
            // values below all come from that one string.
            val intensities: EffectInfo.Intensities = EffectInfo.Intensities.fromJson(effect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition, -1)

            serializerHelper.writeIntElementExcept(
                "browcurvature",
                intensities.curvature, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browthickness",
                intensities.thickness, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositionx",
                intensities.positionX, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositiony",
                intensities.positionY, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browheadlocation",
                intensities.headLocation, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browtaillocation",
                intensities.tailLocation, -1000
            )
            // The remaining values come from the extras parsed out of maskPath above.
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                extras.foundationIntensityMode
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        patternsCollection: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        // Mask images are copied into baseFolder and thumbnails into its thumb/ subfolder, and
        // both directories are created before any XML or file work for the patterns begins.
        val baseFolder = processGeneratorData.exportFolder + featureSubfolderName + "/"
        val thumbFolder = "$baseFolder" + "thumb/"
        TemplateUtils.ensureDirectory(baseFolder)
        TemplateUtils.ensureDirectory(thumbFolder)

        try {
            serializerHelper.startElement("patterns")
            for (patternData in patternsCollection) {
                // The database is fetched again for every pattern, and the returned info serves
                // only the premium check below, where null means no is_premium attribute.
                val myPatternInfo = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.getDatabase(processGeneratorData.context),
                    patternData.guid
                )

                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", patternData.guid)
                // The attribute path is built from featureName plus "/thumb", while the file
                // itself goes to thumbFolder, which is built from the export subfolder name
                // instead.
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(featureName + "/thumb", patternData.thumbnail))
                val skuGuid = patternData.skuGuid
                if (!StringUtils.isEmpty(skuGuid))
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)

                // The thumbnail file is copied into thumb/, where the attribute above points.
                TemplateUtils.copyToFolder(patternData.thumbnail, thumbFolder)

                serializerHelper.writeStringAttribute("texture_supported_mode", patternData.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", patternData.hiddenInRoom.value)
                if (myPatternInfo != null && myPatternInfo.isPremium) {
                    // "is_premium" is only written for premium patterns
                    serializerHelper.writeStringAttribute("is_premium", myPatternInfo.isPremium.toString())
                }

                // Every attribute of <pattern> is written before this point, because
                // writePatternData and writePalettes go on to add child elements.
                val patternID = patternData.guid
                writePatternData(serializerHelper, patternID, featureName, baseFolder)

                writePalettes(serializerHelper, patternData)

                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes a <colored_mask> block for the pattern, or nothing when it has no colored masks. Each
     * mask's image files are copied into baseFolderName, and its colors follow as <color> children
     * in hex.
     */
    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        baseFolderName: String
    ) {
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        if (coloredMasks.size() == 0) return
        serializerHelper.startElement("colored_mask")

        val size: Int = coloredMasks.size()
        for (i in 0 until size) {
            // getMask and getColors are asserted non-null, so a null entry throws
            // NullPointerException, which writePatternData's catch turns unchecked.
            val coloredMask: YMKPrimitiveData.Mask = coloredMasks.getMask(i)!!
            val src = coloredMask.imagePath
            val secondsrc = coloredMask.secondSrc
            // Empty paths are not copied, yet the src and secondsrc attributes below are still
            // written from the same values.
            if (!StringUtils.isEmpty(src)) TemplateUtils.copyToFolder(src, baseFolderName)
            if (!StringUtils.isEmpty(secondsrc)) TemplateUtils.copyToFolder(secondsrc, baseFolderName)
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondsrc))
            serializerHelper.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
            val modelAnchorLeft: Point = coloredMask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", modelAnchorLeft)
            val modelAnchorLeftTop: Point = coloredMask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", modelAnchorLeftTop)
            val modelAnchorLeftBottom: Point = coloredMask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", modelAnchorLeftBottom)
            val modelAnchorRight: Point = coloredMask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", modelAnchorRight)
            val modelAnchorRightTop: Point = coloredMask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", modelAnchorRightTop)
            val modelAnchorRightBottom: Point = coloredMask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", modelAnchorRightBottom)
            // Unlike src and secondsrc, the thumbnail path is passed with an empty prefix rather
            // than effectType.
            serializerHelper.writeStringAttribute("thumbnail",
                TemplateUtils.toOutputPath("", coloredMask.thumbnail)
            )

            val colors = coloredMasks.getColors(i)!!
            for (color in colors) {
                serializerHelper.startElement("color")
                val textColor: String = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(textColor)
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    private fun writeTattooMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String
    ) {
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) return
        try {
            serializerHelper.startElement("tattoo_mask")

            for (tattooMask in tattooMasks) {
                // each tattoo mask is written as an empty element
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }

            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Children are written in a fixed order: pattern masks, colored masks, then tattoo masks. Each
     * writer returns early on an empty source, so no empty wrapper element appears.
     */
    private fun writePatternData(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        baseFolderName: String
    ) {
        try {
            writePatternMasks(serializerHelper, patternID, effectType, baseFolderName)
            writeColoredMasks(serializerHelper, patternID, effectType, baseFolderName)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
    serializerHelper: XmlSerializerHelper,
    patternID: String,
    effectType: String,
    baseFolderName: String
    ) {
        // Pattern masks
        val patternMasks = PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(patternMasks)) return

        serializerHelper.startElement("pattern_mask")
        for (patternMask in patternMasks) {
            serializerHelper.startElement("mask")
            val src = patternMask.imagePath
            TemplateUtils.copyToFolder(src, baseFolderName)
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, src))
            serializerHelper.writeIntAttribute("eyewearwidth", patternMask.eyewearWidth)
            val modelAnchorLeft: Point = patternMask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", modelAnchorLeft)
            val modelAnchorLeftTop: Point = patternMask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", modelAnchorLeftTop)
            val modelAnchorLeftBottom: Point = patternMask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", modelAnchorLeftBottom)
            val modelAnchorRight: Point = patternMask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", modelAnchorRight)
            val modelAnchorRightTop: Point = patternMask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", modelAnchorRightTop)
            val modelAnchorRightBottom: Point = patternMask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", modelAnchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail", patternMask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", patternMask.hairWarpingStrength)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    //<palettes><palette_guid>
    @Throws(IOException::class)
    private fun writePalettes(serializerHelper: XmlSerializerHelper, patternElem: YMKPrimitiveData.ItemInfo) {
        // The context field is passed to DatabaseHelper.getDatabase, and every query below shares
        // that one db handle.
        val databaseHelper = processGeneratorData.context
        val db = DatabaseHelper.getDatabase(databaseHelper)

        // Palette guids are read for this pattern with null as the third argument. An empty result
        // is only logged and leaves the pattern with no <palettes> element.
        val palettesGuidList =
            PatternPaletteInfoDao.getPaletteGuids(db, patternElem.guid, null)
        if (CollectionUtils.isCollectionEmpty(palettesGuidList)) {
            Log.debug(
                TAG,
                "getPattern: getPalettesGuidList is empty, patternID: " + patternElem.guid
            )
            return
        }

        serializerHelper.startElement("palettes")
        for (paletteGuid in palettesGuidList) {
            var color_intensities =
                PatternPaletteInfoDao.getColorIntensities(db, patternElem.guid, paletteGuid)
            // When the pattern-palette row has no color intensities, the thumbnailPath of the
            // first color in the palette's color set is used instead. A missing palette throws
            // from requireNonNull, and an empty color set leaves the value as it was read.
            if (StringUtils.isEmpty(color_intensities)) {
                val pallet = ColorInfoQuery.getPalette(db, paletteGuid)
                val colorGuid = Objects.requireNonNull(pallet)!!.colorSetGuid
                val color = ColorDao.queryBySetId(db, colorGuid)
                if (!color.isEmpty()) color_intensities = color[0].thumbnailPath
            }
            val radius = PatternPaletteInfoDao.getRadius(db, patternElem.guid, paletteGuid)

            val options = PatternPaletteInfoDao.getPatternPaletteExtra(
                db, patternElem.guid, paletteGuid
            )
            // Each value comes from the same pattern and palette guid pair, and all attributes are
            // written before writeText, which puts the palette guid in as the element's text.
            serializerHelper.startElement("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", color_intensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", options.lipstickPattern)
            serializerHelper.writeIntAttribute("gloss", options.gloss)
            serializerHelper.writeStringAttribute("shimmer_color", options.shimmerColor)
            serializerHelper.writeIntAttribute("shimmer_intensity", options.shimmerIntensity)
            serializerHelper.writeIntAttribute("shimmer_density", options.shimmerDensity)
            serializerHelper.writeIntAttribute("shimmer_granularity", options.shimmerGranularity)
            serializerHelper.writeStringAttribute("lipstick_style", options.lipstickStyle)
            serializerHelper.writeStringAttribute("inner_ratio", options.innerRatio)
            serializerHelper.writeStringAttribute("feather_strength", options.featherStrength)
            serializerHelper.writeText(paletteGuid)
            serializerHelper.endElement("palette_guid")
        }
        serializerHelper.endElement("palettes")

    }

    companion object {
        /**
         * Used only as the tag for the empty-palette debug message.
         */
        private const val TAG = "NecklaceSerializerV22"
    }
}
