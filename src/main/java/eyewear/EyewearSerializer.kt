/*
 * Writes an eyewear effect as XML through XmlSerializerHelper, and copies the mask and thumbnail
 * images it refers to into an export folder. writeElements emits an eye_wear element with one
 * pattern per item in processGeneratorData.patterns. For each pattern, serializePatterns writes
 * the pattern's attributes, then serializeFeature adds the pattern, colored and tattoo mask
 * sections read from PanelDataCenter, and serializePalettes adds palette rows read from the
 * database. writeAttributes separately emits an effect element built from the first entry of
 * processGeneratorData.effects, with colors, intensities and extras decoded from JSON. The only
 * shared state is the processGeneratorData given at construction, which supplies the context, the
 * export folder, the patterns, the effects and the templateInfos.
 */
package eyewear

import android.database.sqlite.SQLiteDatabase
import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.TemplateInfo
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.Palette
import com.pf.ymk.template.PatternInfo
import app.multilayer.DatabaseHelper
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import java.io.IOException
import java.util.Objects
import org.json.JSONObject
import app.palette.ColorInfoQuery
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

/**
 * Keeps no state besides the constructor's processGeneratorData, and every method takes its
 * context, export folder and input lists from it.
 */
class EyewearSerializer(
    val processGeneratorData: TemplateUtils.ProcessGeneratorData
) : XmlSerializable {

    /**
     * This string is the root element name in writeElements and also the input to
     * effectTypeToEffectExportName, which picks the export subfolder.
     */
    override fun getName(): String {
        return "eye_wear"
    }

    override fun getStrength(): Float {
        return 29f
    }

    override fun isEnabled(): Boolean {
        return true
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val effectType = getName()
        // eye_wear is opened and closed even when patterns is empty; in that case the element
        // stays empty, and no folders are created or files copied.
        serializerHelper.startElement(effectType)
        if (!CollectionUtils.isCollectionEmpty(this.processGeneratorData.patterns)) {
            val patterns = this.processGeneratorData.patterns
            // featureSubfolderName names the directory under exportFolder that receives mask
            // images; pattern thumbnails go into its thumb subfolder.
            val featureSubfolderName = TemplateUtils.effectTypeToEffectExportName(effectType)
            this.serializePatterns(serializerHelper, patterns, effectType, featureSubfolderName)
        }
        serializerHelper.endElement(effectType)
    }

    /**
     * Mask sections are always written in the order pattern_mask, colored_mask, tattoo_mask, and
     * each one is skipped when its source is empty, so a pattern may have none of them. Any
     * Throwable, including IOException, is passed to ExceptionUtils.unchecked and the result is
     * thrown.
     */
    private fun serializeFeature(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        try {
            this.serializePatternMasks(serializerHelper, patternID, featureName, folder)
            this.serializeColoredMasks(serializerHelper, patternID, featureName, folder)
            // Tattoo masks take no folder because no file is copied for them.
            this.serializeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun serializePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // Masks are looked up by the pattern guid; an empty result writes no pattern_mask element
        // at all.
        val masks = PanelDataCenter.getMasksByTemplate(patternID, this.processGeneratorData.context)
        if (!CollectionUtils.isCollectionEmpty(masks)) {
            serializerHelper.startElement("pattern_mask")
            val maskIterator = masks.iterator()
            while (maskIterator.hasNext()) {
                val mask = maskIterator.next()
                serializerHelper.startElement("mask")
                val maskPath = mask.getImagePath()
                // Here every mask image is copied into folder, the feature export path, without
                // the empty-path check used for colored masks; src records the path as mapped with
                // featureName.
                TemplateUtils.copyToFolder(maskPath, folder)
                serializerHelper.writeStringAttribute(
                    "src",
                    TemplateUtils.toOutputPath(featureName, maskPath)
                )
                // Six anchor points follow, left and right, each with top and bottom variants, in
                // the same order serializeColoredMasks uses.
                serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
                serializerHelper.writePointAttribute(
                    "modelanchorleft",
                    mask.getModelAnchorLeft()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorlefttop",
                    mask.getModelAnchorLeftTop()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorleftbottom",
                    mask.getModelAnchorLeftBottom()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorright",
                    mask.getModelAnchorRight()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorrighttop",
                    mask.getModelAnchorRightTop()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorrightbottom",
                    mask.getModelAnchorRightBottom()
                )
                // The thumbnail is written as returned, without toOutputPath and without copying
                // the file.
                serializerHelper.writeStringAttribute("thumbnail", mask.getThumbnail())
                serializerHelper.writeIntAttribute(
                    "hair_warping_strength",
                    mask.getHairWarpingStrength()
                )
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("pattern_mask")
        }
    }

    @Throws(IOException::class)
    private fun serializeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        folder: String
    ) {
        // The list pairs masks and color lists by position, so getMask and getColors are read with
        // the same idx.
        val coloredMaskList: PanelDataCenter.MaskColorList =
            PanelDataCenter.buildColoredMasks(patternID, this.processGeneratorData.context)
        // A size of zero writes no colored_mask element.
        if (coloredMaskList.size() != 0) {
            serializerHelper.startElement("colored_mask")
            val count = coloredMaskList.size()
            for (idx in 0 until count) {
                // The !! throws NullPointerException if no mask exists at idx; serializeFeature's
                // catch rethrows it unchecked.
                val mask = coloredMaskList.getMask(idx)!!
                val src1: String? = mask.getImagePath()
                val src2: String? = mask.getSecondSrc()
                // Empty mask paths are not copied, yet src and secondsrc are still written from
                // whatever toOutputPath returns for them.
                if (!StringUtils.isEmpty(src1)) {
                    TemplateUtils.copyToFolder(src1, folder)
                }
                if (!StringUtils.isEmpty(src2)) {
                    TemplateUtils.copyToFolder(src2, folder)
                }
                serializerHelper.startElement("mask")
                serializerHelper.writeStringAttribute(
                    "src",
                    TemplateUtils.toOutputPath(effectType, src1)
                )
                serializerHelper.writeStringAttribute(
                    "secondsrc",
                    TemplateUtils.toOutputPath(effectType, src2)
                )
                serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
                serializerHelper.writePointAttribute(
                    "modelanchorleft",
                    mask.getModelAnchorLeft()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorlefttop",
                    mask.getModelAnchorLeftTop()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorleftbottom",
                    mask.getModelAnchorLeftBottom()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorright",
                    mask.getModelAnchorRight()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorrighttop",
                    mask.getModelAnchorRightTop()
                )
                serializerHelper.writePointAttribute(
                    "modelanchorrightbottom",
                    mask.getModelAnchorRightBottom()
                )
                // Unlike src and secondsrc, the thumbnail is mapped with an empty feature name
                // rather than effectType, and its file is not copied here.
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath("", mask.getThumbnail())
                )
                // Each color becomes one color child whose text is colorToHex of that color, in
                // list order; a null color list throws at the !!.
                val colorIterator = coloredMaskList.getColors(idx)!!.iterator()
                while (colorIterator.hasNext()) {
                    val color: YMKPrimitiveData.MakeupColor = colorIterator.next()
                    serializerHelper.startElement("color")
                    val colorCode = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(colorCode)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("colored_mask")
        }
    }

    private fun serializeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, this.processGeneratorData.context)
        if (!CollectionUtils.isCollectionEmpty(tattooMasks)) {
            // A failure while writing is rethrown via ExceptionUtils.unchecked, since this method
            // declares no IOException.
            try {
                serializerHelper.startElement("tattoo_mask")
                // Each tattoo mask is written as an empty element.
                for (maskInfo: PanelDataCenter.TattooMask in tattooMasks.iterator()) {
                    serializerHelper.startElement("mask")
                    serializerHelper.endElement("mask")
                }
                serializerHelper.endElement("tattoo_mask")
            } catch (e: Throwable) {
                throw ExceptionUtils.unchecked(e)
            }
        }
    }

    /**
     * Palette guids come from PatternPaletteInfoDao for the pattern's guid; when there are none, a
     * debug line is logged and no palettes element is written. Each guid yields one palette_guid
     * element whose text is the guid and whose attributes come from that pattern and palette pair.
     */
    @Throws(IOException::class)
    private fun serializePalettes(
        serializerHelper: XmlSerializerHelper,
        pattern: YMKPrimitiveData.ItemInfo
    ) {
        val db: SQLiteDatabase? =
            DatabaseHelper.getDatabase(this.processGeneratorData.context)
        val paletteGuidList =
            PatternPaletteInfoDao.getPaletteGuids(db, pattern.getGuid(), null)
        if (CollectionUtils.isCollectionEmpty(paletteGuidList)) {
            Log.debug(
                "EyewearSerializerV29",
                """getPattern: getPalettesGuidList is empty, patternID: ${pattern.getGuid()}"""
            )
        } else {
            serializerHelper.startElement("palettes")
            for (paletteGuid in paletteGuidList) {
                // The intensities stored on the pattern and palette link are used first, and only
                // an empty value starts the fallback below.
                var colorIntensitiesDefault: String? =
                    PatternPaletteInfoDao.getColorIntensities(db, pattern.getGuid(), paletteGuid)
                val isEmpty: Boolean = StringUtils.isEmpty(colorIntensitiesDefault)
                if (isEmpty) {
                    // Fall back to the first color of the palette.
                    val palette: Palette? =
                        ColorInfoQuery.getPalette(db, paletteGuid)
                    // A palette that cannot be found throws NullPointerException here, before the
                    // !! is reached; serializePatterns rethrows it unchecked.
                    Objects.requireNonNull(palette)
                    val colorInfos = ColorDao.queryBySetId(db, palette!!.getGuid())

                    // If the palette's color set is empty, colorIntensitiesDefault keeps the empty
                    // value it was read with, and that value is written.
                    if (!colorInfos.isEmpty()) {
                        val colorInfo: TemplateInfo = colorInfos.get(0)
                        colorIntensitiesDefault = colorInfo.intensity
                    }
                }
                val radius: String? = PatternPaletteInfoDao.getRadius(db, pattern.getGuid(), paletteGuid)
                // Radius and the extra options are read per pattern and palette pair, so two
                // palettes of one pattern can differ.
                val options: PatternPaletteInfo.Options =
                    PatternPaletteInfoDao.getPatternPaletteExtra(
                        db, pattern.getGuid(), paletteGuid
                    )
                // XML attributes belong to the start tag, so all of them are written before the
                // guid text.
                serializerHelper.startElement("palette_guid")
                serializerHelper.writeStringAttribute("color_intensities", colorIntensitiesDefault)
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
    }

    /**
     * exportPath is exportFolder + featureSubfolderName + "/", so "/exp/" and "sub" give
     * "/exp/sub/" and a thumb folder of "/exp/sub/thumb/". Both directories are ensured before any
     * pattern element is written, and any failure is rethrown via ExceptionUtils.unchecked.
     */
    private fun serializePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        val exportPath: String = this.processGeneratorData.exportFolder + featureSubfolderName + "/"
        val thumbFolder: String = exportPath + "thumb/"
        TemplateUtils.ensureDirectory(exportPath)
        TemplateUtils.ensureDirectory(thumbFolder)
        try {
            serializerHelper.startElement("patterns")
            val patternIterator = patterns.iterator()
            while (patternIterator.hasNext()) {
                val patternInfo: YMKPrimitiveData.ItemInfo = patternIterator.next()
                // The PatternInfo lookup may return null; it only decides whether is_premium is
                // written.
                val pattern: PatternInfo? = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.getDatabase(this.processGeneratorData.context),
                    patternInfo.getGuid()
                )
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", patternInfo.getGuid())
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, patternInfo.getThumbnail())
                )
                // sku_guid is left out, rather than written empty, when the item has none.
                val skuGuid: String? = patternInfo.getSkuGuid()
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file goes to thumbFolder, while its attribute above is mapped with
                // featureName.
                TemplateUtils.copyToFolder(patternInfo.getThumbnail(), thumbFolder)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    patternInfo.getTextureSupportedMode().value
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    patternInfo.getHiddenInRoom().value
                )
                // is_premium is written only for premium patterns, so when it appears its value is
                // always "true".
                if (pattern != null && pattern.isPremium()) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        pattern.isPremium().toString()
                    )
                }
                val patternID = patternInfo.getGuid()
                // All pattern attributes are written before this call opens child elements. Mask
                // images are copied into exportPath, and the palettes section follows all mask
                // sections.
                this.serializeFeature(serializerHelper, patternID, featureName, exportPath)
                this.serializePalettes(serializerHelper, patternInfo)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Wraps the fields of the first EffectInfo in an effect element; failures from
     * serializeEffects, including JSON and number parsing errors, come back here unchecked and are
     * rethrown the same way.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects = this.processGeneratorData.effects
            this.serializeEffects(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Only effects[0] is used, and an empty list throws IndexOutOfBoundsException, which is
     * rethrown unchecked. Values come from EffectInfo members as they stand: effect_type from
     * thumbnailPath, pattern_guid from assetPath, Extras parsed from maskPath and Intensities
     * parsed from intensityMode.
     */
    private fun serializeEffects(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>
    ) {
        try {
            val info: EffectInfo = effects[0]
            // colors is the TemplateInfo list stored in templateInfos under the effect's
            // assetGuid; a missing key gives null, which skips both colors and color_intensities.
            val colors: List<TemplateInfo>? =
                this.processGeneratorData.templateInfos.get(info.assetGuid)

            val intensitiesExtra: EffectInfo.Extras = EffectInfo.Extras.fromJson(info.maskPath)
            val patternGuid: String? = info.assetPath
            val paletteGuid: String? = intensitiesExtra.paletteID
            serializerHelper.writeStringElement("effect_type", info.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            if (!colors.isNullOrEmpty()) {
                serializerHelper.startElement("colors")
                for (color in colors) {
                    // optString returns an empty string for a missing key, so a color lacking
                    // either level takes the plain color branch; malformed extra JSON makes the
                    // JSONObject constructor throw.
                    val levels = JSONObject(color.extra)
                    val levelDefault: String = levels.optString("level_default")
                    val levelMax: String = levels.optString("level_max")
                    // A non-numeric level makes parseInt throw NumberFormatException, and a level
                    // above 255 gives more than two hex digits, so 256 becomes "100".
                    if (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault)) {
                        // Both levels go out as two-digit lowercase hex, then "00" and the
                        // color hex; level_max "255" and level_default "5" with color "ff0000"
                        // give "ff0500ff0000".
                        val colorHex: String = "%02x".format(Integer.parseInt(levelMax)) +
                                "%02x".format(Integer.parseInt(levelDefault)) + "00" +
                                color.filePath
                        serializerHelper.writeStringElement("level_color", colorHex)
                    } else {
                        serializerHelper.startElement("color")
                        // Without both levels the text is "00" plus the color hex, so "ff0000"
                        // gives "00ff0000", under a color element rather than level_color.
                        serializerHelper.writeText("00" + color.filePath)
                        serializerHelper.endElement("color")
                    }
                }
                serializerHelper.endElement("colors")
                // One color_intensity is written per color, in the same order as the colors list.
                serializerHelper.startElement("color_intensities")
                for (colorInfo in colors) {
                    serializerHelper.writeStringElement("color_intensity", colorInfo.intensity)
                }
                serializerHelper.endElement("color_intensities")
            }
            val intensities: EffectInfo.Intensities =
                EffectInfo.Intensities.fromJson(info.intensityMode)
            // Intensities are decoded from the JSON held in intensityMode, separately from the
            // Extras parsed from maskPath.
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // Each brow value is passed with an excepted value: -1 for definition and -1000 for
            // the other six.
            serializerHelper.writeIntElementExcept(
                "browdefinition", intensities.definition, -1
            )
            serializerHelper.writeIntElementExcept(
                "browcurvature", intensities.curvature, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browthickness", intensities.thickness, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositionx", intensities.positionX, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositiony", intensities.positionY, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browheadlocation", intensities.headLocation, -1000
            )
            serializerHelper.writeIntElementExcept(
                "browtaillocation", intensities.tailLocation, -1000
            )
            // colored_mask_index, position and foundation_intensity_mode all come from the Extras
            // parsed from maskPath.
            serializerHelper.writeIntElement(
                "colored_mask_index", intensitiesExtra.coloredMaskIndex
            )
            serializerHelper.writeStringElement("position", intensitiesExtra.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode", intensitiesExtra.foundationIntensityMode
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
