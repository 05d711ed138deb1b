/*
 * Writes one hair band effect as XML through an XmlSerializerHelper, taking all its data from the
 * ProcessGeneratorData passed in. writeAttributes emits an effect element built from the first
 * EffectInfo: the effect type, the pattern and palette guids, the colors, the intensities and the
 * mode values. writeElements emits an element named after getName and, when patterns exist, a
 * patterns block. In that block each pattern gets its masks, colored masks, tattoo masks and
 * palettes, read from the database and PanelDataCenter. Mask and thumbnail files are copied into a
 * subfolder of the export folder while their output paths are written. Failures inside the write
 * steps are mostly rethrown as unchecked exceptions through ExceptionUtils.unchecked.
 */
package obreza

import app.palette.ColorInfoQuery
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException

/**
 * Keeps no state besides the ProcessGeneratorData, so each write call reads its data again from
 * it, from the database and from PanelDataCenter.
 */
class HairbandSerializer(private val processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /**
     * The same string serves as the outer element name in writeElements and as the effect type
     * that TemplateUtils maps to the export subfolder name.
     */
    override fun getName(): String {
        return "hair_band"
    }

    override fun getStrength(): Float {
        return 30.0f
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Wraps writeEffect in an effect element. Any Throwable, IOException included, is rethrown
     * unchecked, so callers see no checked exception. If writeEffect throws, the closing effect
     * tag is never written.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement(TAG_EFFECT)
            val effects = processGeneratorData.effects
            writeEffect(serializerHelper, effects)
            serializerHelper.endElement(TAG_EFFECT)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // this.name resolves to getName(), so the element is "hair_band" and featureName further
        // down carries the same value.
        val effectType = this.name
        serializerHelper.startElement(effectType)

        // No patterns element is written when the list is empty or null. Only PeltaRelPattern
        // entries pass the filter; other entries are dropped without notice.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.PeltaRelPattern> = processGeneratorData.patterns.filterIsInstance<YMKPrimitiveData.PeltaRelPattern>()
            // The subfolder name returned here is appended to exportFolder in writePatterns, and
            // it decides where the mask and thumbnail files are copied.
            val effectExportName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatterns(serializerHelper, patterns, effectType, effectExportName)
        }

        serializerHelper.endElement(effectType)
    }

    /**
     * Reads only the first EffectInfo, so an empty list makes effects[0] throw, and the catch
     * rethrows that unchecked. maskPath is parsed as JSON extras that supply paletteID,
     * coloredMaskIndex, position and foundationIntensityMode. assetPath is written as the pattern
     * guid and thumbnailPath as the effect type.
     */
    private fun writeEffect(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effect = effects[0]

            // Colors are looked up by the effect's assetGuid. A missing key yields null, which
            // skips both the colors block and the color_intensities block.
            val colors = processGeneratorData.templateInfos[effect.assetGuid]

            val mode = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternID = effect.assetPath
            val paletteID = mode.paletteID

            serializerHelper.writeStringElement(TAG_EFFECT_TYPE, effect.thumbnailPath)
            serializerHelper.writeStringElement(TAG_PATTERN_GUID, patternID)
            serializerHelper.writeStringElement(TAG_PALETTE_GUID, paletteID)

            if (colors != null && !colors.isEmpty()) {
                serializerHelper.startElement(TAG_COLORS)
                for (colorInfo in colors) {
                    // Each color's author string is parsed as JSON, and invalid JSON throws
                    // JSONException, which is rethrown unchecked. optString returns an empty
                    // string for an absent key, so that case reaches the empty checks below.
                    val author = JSONObject(colorInfo.author)

                    val level_default = author.optString("level_default")
                    val level_max = author.optString("level_max")

                    // If either level is missing, a plain color element is written instead of a
                    // level_color, and its text is "00" followed by filePath, so filePath "x"
                    // gives "00x".
                    if (StringUtils.isEmpty(level_max) || StringUtils.isEmpty(level_default)) {
                        serializerHelper.startElement(TAG_COLOR)
                        serializerHelper.writeText("00" + colorInfo.filePath)
                        serializerHelper.endElement(TAG_COLOR)
                    } else {
                        // Builds the level color by concatenating level_max and level_default in
                        // lower-case hex padded to two digits, then "00", then filePath. With level_max
                        // "255" and level_default "16" this gives "ff10" + "00" + filePath.
                        // Non-numeric values make parseInt throw, which the outer catch rethrows
                        // as unchecked.
                        val longColor = "%02x".format(Integer.parseInt(level_max)) + "%02x".format(Integer.parseInt(level_default)) + "00" + colorInfo.filePath
                        serializerHelper.writeStringElement(TAG_LEVEL_COLOR, longColor)
                    }
                }
                serializerHelper.endElement(TAG_COLORS)

                // A second pass over the same colors writes each thumbnailPath as a
                // color_intensity, so entry n here lines up with entry n of the colors block.
                serializerHelper.startElement(TAG_COLOR_INTENSITIES)
                for (colorInfo in colors) {
                    val tag = TAG_COLOR_INTENSITY
                    val value = colorInfo.thumbnailPath

                    serializerHelper.writeStringElement(tag, value)
                }
                serializerHelper.endElement(TAG_COLOR_INTENSITIES)
            }

            // Attributes
            val intensities = EffectInfo.Intensities.fromJson(effect.intensityMode)

            // intensityMode is parsed as JSON Intensities. Intensity, hidden intensity and radius
            // are written unconditionally.
            serializerHelper.writeIntElement(TAG_INTENSITY, intensities.intensity)
            serializerHelper.writeIntElement(TAG_HIDDEN_INTENSITY, intensities.hiddenIntensity)
            serializerHelper.writeIntElement(TAG_RADIUS, intensities.radius)
            // The third argument is passed per field: -1 for brow definition and -1000 for each of
            // the brow fields below. Keep that per-tag value when adding or moving a field.
            serializerHelper.writeIntElementExcept(TAG_BROW_DEFINITION, intensities.definition, -1)
            serializerHelper.writeIntElementExcept(TAG_BROW_CURVATURE, intensities.curvature, -1000)
            serializerHelper.writeIntElementExcept(TAG_BROW_THICKNESS, intensities.thickness, -1000)
            serializerHelper.writeIntElementExcept(TAG_BROW_POSITION_X, intensities.positionX, -1000)
            serializerHelper.writeIntElementExcept(TAG_BROW_POSITION_Y, intensities.positionY, -1000)
            serializerHelper.writeIntElementExcept(TAG_BROW_HEAD_LOCATION, intensities.headLocation, -1000)
            serializerHelper.writeIntElementExcept(TAG_BROW_TAIL_LOCATION, intensities.tailLocation, -1000)
            // These last three values come from the extras parsed out of maskPath, not from the
            // Intensities.
            serializerHelper.writeIntElement(TAG_COLORED_MASK_INDEX, mode.coloredMaskIndex)
            serializerHelper.writeStringElement(TAG_POSITION, mode.position)
            serializerHelper.writeStringElement(TAG_FOUNDATION_INTENSITY_MODE, mode.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * basePath is exportFolder + subfolder + "/" with no separator inserted after exportFolder, so
     * "out/" and "sub" give "out/sub/", and thumbnails go to "out/sub/thumb/".
     */
    private fun writePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.PeltaRelPattern>, featureName: String, featureSubfolderName: String) {
        val basePath = processGeneratorData.exportFolder + featureSubfolderName + "/"
        val thumbnailBasePath = basePath + "thumb/"

        // The directories are created before the try, so a failure here is not wrapped by
        // ExceptionUtils.unchecked.
        TemplateUtils.ensureDirectory(basePath)
        TemplateUtils.ensureDirectory(thumbnailBasePath)

        try {
            serializerHelper.startElement(TAG_PATTERNS)
            for (pattern in patterns) {
                // The database is opened and pattern info is fetched for each pattern. A null
                // result only suppresses the is_premium attribute.
                val patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(processGeneratorData.context), pattern.guid)
                serializerHelper.startElement(TAG_PATTERN)
                serializerHelper.writeStringAttribute("guid", pattern.guid)
                // The attribute holds the output path under featureName, while the file itself is
                // copied into the thumb folder.
                serializerHelper.writeStringAttribute(ATTR_THUMBNAIL, TemplateUtils.toOutputPath(featureName, pattern.thumbnail))
                val bindableSkuGuid = pattern.skuGuid
                // sku_guid is written only when the pattern has a non-empty one.
                if (!StringUtils.isEmpty(bindableSkuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", bindableSkuGuid)
                }
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbnailBasePath)

                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // is_premium appears only with the value "true". Non-premium or unknown patterns
                // get no such attribute.
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium.toString())
                }
                val patternID = pattern.guid
                // Every attribute of the pattern element is written before writePattern starts
                // child elements, and the mask blocks come before the palettes block.
                writePattern(serializerHelper, patternID, featureName, basePath)
                writePalettes(serializerHelper, pattern)
                serializerHelper.endElement(TAG_PATTERN)
            }
            serializerHelper.endElement(TAG_PATTERNS)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Lists the palette guids bound to the pattern and writes one palette_guid element per guid,
     * with its attributes and then the guid as text. An empty list is logged, and no palettes
     * element is written.
     */
    @Throws(IOException::class)
    private fun writePalettes(serializerHelper: XmlSerializerHelper, pattern: YMKPrimitiveData.PeltaRelPattern) {
        val database = DatabaseHelper.getDatabase(processGeneratorData.context)
        val paletteGuids = PatternPaletteInfoDao.getPaletteGuids(database, pattern.guid, null)
        if (CollectionUtils.isCollectionEmpty(paletteGuids)) {
            Log.g(TAG, "getPattern: getPalettesGuidList is empty, patternID: " + pattern.guid)
            return
        }
        serializerHelper.startElement(TAG_PALETTES)
        for (paletteGuid in paletteGuids) {
            var color_intensities = PatternPaletteInfoDao.getColorIntensities(database, pattern.guid, paletteGuid)
            if (StringUtils.isEmpty(color_intensities)) {
                // Fall back to the first color of the palette
                val palette = ColorInfoQuery.getPalette(database, paletteGuid)!!
                val colors = ColorInfoQuery.getColors(database, palette.guid)
                if (!colors.isEmpty()) {
                    val colorInfo = colors[0]
                    color_intensities = colorInfo.thumbnailPath
                }
            }
            val radius = PatternPaletteInfoDao.getRadius(database, pattern.guid, paletteGuid)
            val options = PatternPaletteInfoDao.getPatternPaletteExtra(database, pattern.guid, paletteGuid)
            // All attributes are written right after the element start, and the palette guid text
            // comes last, just before the element ends.
            serializerHelper.startElement(TAG_PALETTE_GUID)
            serializerHelper.writeStringAttribute(ATTR_PALETTE_COLOR_INTENSITIES, color_intensities)
            serializerHelper.writeStringAttribute(ATTR_RADIUS, radius)
            serializerHelper.writeStringAttribute(ATTR_LIPSTICK_PATTERN, options.lipstickPattern)
            serializerHelper.writeIntAttribute(ATTR_GLOSS, options.gloss)
            serializerHelper.writeStringAttribute(ATTR_SHIMMER_COLOR, options.shimmerColor)
            serializerHelper.writeIntAttribute(ATTR_SHIMMER_INTENSITY, options.shimmerIntensity)
            serializerHelper.writeIntAttribute(ATTR_SHIMMER_DENSITY, options.shimmerDensity)
            serializerHelper.writeIntAttribute(ATTR_SHIMMER_GRANULARITY, options.shimmerGranularity)
            serializerHelper.writeStringAttribute(ATTR_LIPSTICK_STYLE, options.lipstickStyle)
            serializerHelper.writeStringAttribute(ATTR_INNER_RATIO, options.innerRatio)
            serializerHelper.writeStringAttribute(ATTR_FEATHER_STRENGTH, options.featherStrength)
            serializerHelper.writeText(paletteGuid)
            serializerHelper.endElement(TAG_PALETTE_GUID)
        }
        serializerHelper.endElement(TAG_PALETTES)
    }

    /**
     * Writes pattern masks, colored masks and then tattoo masks, in that fixed order. Each step
     * returns early and writes nothing when its data is empty.
     */
    private fun writePattern(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, basePath: String) {
        try {
            writePatternMasks(serializerHelper, patternID, featureName, basePath)
            writeColoredMasks(serializerHelper, patternID, featureName, basePath)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)
        // Returning before startElement means no empty tattoo_mask element appears for patterns
        // without tattoo masks.
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) {
            return
        }
        try {
            serializerHelper.startElement(TAG_TATTOO_MASK)
            for (tattooMask in tattooMasks) {
                serializerHelper.startElement(TAG_MASK)
                serializerHelper.endElement(TAG_MASK)
            }
            serializerHelper.endElement(TAG_TATTOO_MASK)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, basePath: String) {
        // Each mask image is copied into basePath, and its src is written as the output path under
        // featureName. The thumbnail attribute is written as stored, unlike colored masks, which
        // map it through toOutputPath.
        val masks = PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement(TAG_PATTERN_MASK)
        for (mask in masks) {
            serializerHelper.startElement(TAG_MASK)
            val maskPath = mask.imagePath

            TemplateUtils.copyToFolder(maskPath, basePath)

            serializerHelper.writeStringAttribute(ATTR_SRC, TemplateUtils.toOutputPath(featureName, maskPath))
            serializerHelper.writeIntAttribute(ATTR_EYEWEARWIDTH, mask.eyewearWidth)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT, mask.modelAnchorLeft)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT_TOP, mask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT_BOTTOM, mask.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT, mask.modelAnchorRight)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT_TOP, mask.modelAnchorRightTop)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT_BOTTOM, mask.modelAnchorRightBottom)
            serializerHelper.writeStringAttribute(ATTR_THUMBNAIL, mask.thumbnail)
            serializerHelper.writeIntAttribute(ATTR_HAIR_WARPING_STRENGTH, mask.hairWarpingStrength)
            serializerHelper.endElement(TAG_MASK)
        }
        serializerHelper.endElement(TAG_PATTERN_MASK)
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, basePath: String) {
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        // getMask(i) and getColors(i) share the index i, and both are asserted non-null for each
        // index below size(). A size of zero writes nothing.
        val coloredMaskIndexSize = coloredMasks.size()
        if (coloredMaskIndexSize == 0) {
            return
        }
        serializerHelper.startElement(TAG_COLOR_MASK)
        for (i in 0 until coloredMaskIndexSize) {
            val coloredMask = coloredMasks.getMask(i)!!
            val maskPath = coloredMask.imagePath
            val secondMaskPath = coloredMask.secondSrc

            // Each image path is copied only when non-empty, but both src and secondsrc are
            // written in every case through toOutputPath.
            if (!StringUtils.isEmpty(maskPath)) {
                TemplateUtils.copyToFolder(maskPath, basePath)
            }

            if (!StringUtils.isEmpty(secondMaskPath)) {
                TemplateUtils.copyToFolder(secondMaskPath, basePath)
            }

            serializerHelper.startElement(TAG_MASK)
            serializerHelper.writeStringAttribute(ATTR_SRC, TemplateUtils.toOutputPath(featureName, maskPath))
            serializerHelper.writeStringAttribute(ATTR_SECOND_SRC, TemplateUtils.toOutputPath(featureName, secondMaskPath))
            serializerHelper.writeIntAttribute(ATTR_EYEWEARWIDTH, coloredMask.eyewearWidth)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT, coloredMask.modelAnchorLeft)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT_TOP, coloredMask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_LEFT_BOTTOM, coloredMask.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT, coloredMask.modelAnchorRight)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT_TOP, coloredMask.modelAnchorRightTop)
            serializerHelper.writePointAttribute(ATTR_MODEL_ANCHOR_RIGHT_BOTTOM, coloredMask.modelAnchorRightBottom)
            // The thumbnail output path uses an empty feature name, while src and secondsrc use
            // featureName.
            serializerHelper.writeStringAttribute(ATTR_THUMBNAIL, TemplateUtils.toOutputPath("", coloredMask.thumbnail))

            val colors = coloredMasks.getColors(i)!!
            // Each color gets its own color element, formatted by TemplateUtils.colorToHex.
            for (color in colors) {
                serializerHelper.startElement(TAG_COLOR)
                serializerHelper.writeText(TemplateUtils.colorToHex(color))
                serializerHelper.endElement(TAG_COLOR)
            }

            serializerHelper.endElement(TAG_MASK)
        }
        serializerHelper.endElement(TAG_COLOR_MASK)
    }

    /**
     * Tag and attribute names used in the XML. Some strings appear under two constants:
     * "color_intensities" for TAG_COLOR_INTENSITIES and ATTR_PALETTE_COLOR_INTENSITIES, and
     * "radius" for TAG_RADIUS and ATTR_RADIUS.
     */
    companion object {

        const val TAG_EFFECT = "effect"
        const val TAG_PATTERN = "pattern"
        const val TAG_PATTERNS = "patterns"
        const val TAG_PALETTES = "palettes"
        const val TAG_PATTERN_MASK = "pattern_mask"
        const val TAG_TATTOO_MASK = "tattoo_mask"
        const val TAG_PATTERN_GUID = "pattern_guid"
        const val TAG_EFFECT_TYPE = "effect_type"
        const val TAG_MASK = "mask"
        const val TAG_COLOR_MASK = "colored_mask"
        const val TAG_COLOR = "color"
        /**
         * Used both for the single palette guid written in writeEffect and for each palette entry
         * inside the palettes block.
         */
        const val TAG_PALETTE_GUID = "palette_guid"
        const val TAG_COLOR_INTENSITIES = "color_intensities"
        const val TAG_COLOR_INTENSITY = "color_intensity"
        const val TAG_COLORS = "colors"
        const val TAG_LEVEL_COLOR = "level_color"

        const val ATTR_PALETTE_COLOR_INTENSITIES = "color_intensities"
        const val ATTR_SRC = "src"
        const val ATTR_EYEWEARWIDTH = "eyewearwidth"
        const val ATTR_MODEL_ANCHOR_LEFT = "modelanchorleft"
        const val ATTR_MODEL_ANCHOR_LEFT_TOP = "modelanchorlefttop"
        const val ATTR_MODEL_ANCHOR_LEFT_BOTTOM = "modelanchorleftbottom"
        const val ATTR_MODEL_ANCHOR_RIGHT = "modelanchorright"
        const val ATTR_MODEL_ANCHOR_RIGHT_TOP = "modelanchorrighttop"
        const val ATTR_MODEL_ANCHOR_RIGHT_BOTTOM = "modelanchorrightbottom"
        const val ATTR_THUMBNAIL = "thumbnail"


        private const val ATTR_HAIR_WARPING_STRENGTH = "hair_warping_strength"
        private const val ATTR_RADIUS = "radius"
        const val ATTR_SECOND_SRC = "secondsrc"

        const val TAG_INTENSITY = "intensity"
        const val TAG_HIDDEN_INTENSITY = "hidden_intensity"
        const val TAG_RADIUS = "radius"
        const val ATTR_LIPSTICK_STYLE = "lipstick_style"
        const val ATTR_SHIMMER_COLOR = "shimmer_color"
        const val ATTR_SHIMMER_INTENSITY = "shimmer_intensity"
        const val ATTR_SHIMMER_DENSITY = "shimmer_density"
        const val ATTR_SHIMMER_GRANULARITY = "shimmer_granularity"
        const val ATTR_LIPSTICK_PATTERN = "lipstick_pattern"
        const val ATTR_GLOSS = "gloss"
        private const val ATTR_INNER_RATIO = "inner_ratio"
        private const val ATTR_FEATHER_STRENGTH = "feather_strength"
        private const val TAG_BROW_DEFINITION = "browdefinition"
        private const val TAG_BROW_CURVATURE = "browcurvature"
        private const val TAG_BROW_THICKNESS = "browthickness"
        private const val TAG_BROW_POSITION_X = "browpositionx"
        private const val TAG_BROW_POSITION_Y = "browpositiony"
        private const val TAG_BROW_HEAD_LOCATION = "browheadlocation"
        private const val TAG_BROW_TAIL_LOCATION = "browtaillocation"
        internal const val TAG_COLORED_MASK_INDEX = "colored_mask_index"
        private const val TAG_POSITION = "position"
        private const val TAG_FOUNDATION_INTENSITY_MODE = "foundation_intensity_mode"


        /**
         * Log tag used when a pattern has no palette guids.
         */
        private const val TAG = "HairbandSerializerV30"
    }

}
