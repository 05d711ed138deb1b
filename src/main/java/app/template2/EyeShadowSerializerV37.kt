/*
 * Turns eye shadow template data into XML through an XmlSerializerHelper and copies the image
 * files it names into an export folder. writeAttributes builds an effect element from the
 * generator's EffectInfo list: the first effect's settings, its colors, and a per-pattern list of
 * palettes. writeElements builds an element named by getName that holds the chosen patterns with
 * their masks and the chosen palettes with their colors and supported patterns. Every method reads
 * its input from the constructor's generatorData, and database lookups go through DatabaseHelper
 * with that data's context. The output nests correctly only while each startElement has a matching
 * endElement, and most paths rethrow any Throwable as unchecked through ExceptionUtils.unchecked.
 */
package app.template2

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.serializers.InvalidDataException
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.TemplateInfo
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao
import java.util.ArrayList
import java.util.Locale

/**
 * Holds the generator data that every method reads: effects, patterns, palettes, templateInfos,
 * exportFolder and context.
 */
class EyeShadowSerializerV37(private val generatorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /**
     * writeElements uses this name both as its wrapping element and, through
     * effectTypeToEffectExportName, as the key for the export subfolder.
     */
    override fun getName(): String = "eye_shadow"

    override fun getStrength(): Float = 37.0f

    override fun isEnabled(): Boolean = true

    /**
     * Wraps everything serializeEffectInfo writes in a single effect element; a checked exception
     * thrown inside is rethrown unchecked.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            // serializeEffectInfo reads effects[0], so an empty effects list fails here and
            // surfaces through the catch below.
            serializeEffectInfo(serializerHelper, generatorData.effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val effectType = name
        serializerHelper.startElement(effectType)
        // Patterns are written only when the list has entries. Palettes are always written, so an
        // empty palette list still yields an empty palettes element.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            serializePatterns(
                serializerHelper, generatorData.patterns,
                effectType, TemplateUtils.effectTypeToEffectExportName(effectType)
            )
        }
        serializePalettes(serializerHelper, generatorData.palettes, TemplateUtils.effectTypeToEffectExportName(effectType))
        serializerHelper.endElement(effectType)
    }

    /**
     * Writes one palette element per entry, in iteration order, inside a single palettes wrapper.
     */
    private fun serializePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, featureSubfolderName: String) {
        serializerHelper.startElement("palettes")
        for (paletteData in palettes) {
            serializePalette(serializerHelper, paletteData, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }

    private fun serializePalette(serializerHelper: XmlSerializerHelper, paletteData: YMKPrimitiveData.PaletteData, featureSubfolderName: String) {
        try {
            val paletteID = paletteData.guid
            // Colors are resolved before any XML is written for this palette, so a failure here
            // leaves no half-open palette element.
            val colors = PanelDataCenter.resolvePaletteColors(paletteData, generatorData.context)

            // Paths are built by plain concatenation. With exportFolder "/out/" and export name
            // "es", this gives "/out/es/" and "/out/es/thumb/". Both are created even though this
            // method copies no files into them.
            val exportFolder = generatorData.exportFolder + featureSubfolderName + "/"
            val exportThumbFolder = exportFolder + "thumb/"
            TemplateUtils.ensureDirectory(exportFolder)
            TemplateUtils.ensureDirectory(exportThumbFolder)

            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteID)
            serializerHelper.writeStringAttribute("color_number", paletteData.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", paletteData.skuGuid)

            // The three color lists are written only when colorCount is positive. Each list walks
            // the same colors, so the nth entry of every list describes the same color.
            if (paletteData.colorCount > 0) {
                serializerHelper.startElement("colors")
                for (color in colors) {
                    serializerHelper.startElement("color")
                    val colorCode = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(colorCode)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")

                serializerHelper.startElement("color_is_shimmers")
                for (color in colors) {
                    serializerHelper.startElement("color_is_shimmer")
                    // A shimmer flag is written as the text "1" or "0", not as true or false.
                    serializerHelper.writeText(if (color.isShimmer) "1" else "0")
                    serializerHelper.endElement("color_is_shimmer")
                }
                serializerHelper.endElement("color_is_shimmers")

                serializerHelper.startElement("shimmer_intensities")
                for (color in colors) {
                    serializerHelper.startElement("shimmer_intensity")
                    serializerHelper.writeIntText(color.shimmerIntensity)
                    serializerHelper.endElement("shimmer_intensity")
                }
                serializerHelper.endElement("shimmer_intensities")
            }

            // write patterns and masks that are supported by the palette
            val patternPaletteInfos = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(generatorData.context), paletteID)
            // The supported_patterns block is left out when the database has no pattern rows for
            // this palette GUID.
            if (!CollectionUtils.isCollectionEmpty(patternPaletteInfos)) {
                serializeSupportedPatterns(serializerHelper, patternPaletteInfos)
            }
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Splits each row's three comma-separated strings into arrays, then writes one or two pattern
     * elements for the row, each holding its color references.
     */
    fun serializeSupportedPatterns(serializerHelper: XmlSerializerHelper, patternPaletteInfos: List<PatternPaletteInfo>) {
        serializerHelper.startElement("supported_patterns")
        for (patternPaletteInfo in patternPaletteInfos) {
            // null here means the row had no index string, which is different from an empty array.
            // Later steps use null to select plain positional indexes.
            var colorIndexes: Array<String>? = null
            var colorIntensities = emptyArray<String>()
            var shineIntensities = emptyArray<String>()

            if (!StringUtils.isEmpty(patternPaletteInfo.paletteColorIndex)) {
                // The trim predicate strips leading and trailing whitespace and control
                // characters. dropLastWhile removes only trailing empty pieces, so "0,2,1,"
                // becomes ["0","2","1"]. Interior empty pieces and inner spaces stay and are
                // trimmed later, per element.
                colorIndexes = patternPaletteInfo.paletteColorIndex.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            if (!StringUtils.isEmpty(patternPaletteInfo.colorIntensities)) {
                colorIntensities = patternPaletteInfo.colorIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            if (!StringUtils.isEmpty(patternPaletteInfo.shineIntensities)) {
                shineIntensities = patternPaletteInfo.shineIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            val colorReferencesId = patternPaletteInfo.colorReferencesId
            // Missing shine intensities are only logged. Processing goes on, and
            // serializeColorReferences then writes no shine_intensity attributes.
            if (StringUtils.isEmpty(patternPaletteInfo.shineIntensities)) {
                val infoMsg = ("[EyeShadowSerializerV37 serializePaletteSupportedPattern] - Empty shineIntensities for:"
                        + "\npaletteGUID: " + patternPaletteInfo.paletteGUID
                        + "\npatternGUID: " + patternPaletteInfo.patternGUID)
                Log.debug(TAG, infoMsg)
            }

            // The first count is always the number of parsed color intensities.
            val colorCountsToWrite = ArrayList<Int>()
            colorCountsToWrite.add(colorIntensities.size)
            // An empty paletteColorIndex means that the color index is just the naive order number
            // If colorCount may differ from colorIntensities, write the supported_pattern with color_count=colorCount
            if (colorIndexes == null && colorIntensities.size != patternPaletteInfo.colorCount) {
                // Example: intensities "80,60" (size 2), no index string, and colorCount 3 give
                // the counts [2, 3]. Two pattern elements with the same GUID are written, and the
                // second one has a third reference with intensity "0".
                colorCountsToWrite.add(patternPaletteInfo.colorCount)
            }

            // This check runs after the counts are built but before any pattern element is
            // written. The thrown InvalidDataException aborts the whole palette, and
            // serializePalette rethrows it.
            if (colorIntensities.isEmpty()) {
                val strErrorMsg = "[EyeShadowSerializerV37 serializePaletteSupportedPattern] - Empty color intensities for:\n" +
                        "paletteGUID: " + patternPaletteInfo.paletteGUID + "\n" +
                        "patternGUID: " + patternPaletteInfo.patternGUID
                throw InvalidDataException(strErrorMsg)
            }

            // Each count produces its own pattern element, and all of them share the row's
            // colorReferencesId.
            for (colorCount in colorCountsToWrite) {
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("pattern_guid", patternPaletteInfo.patternGUID)
                serializeColorReferences(serializerHelper, colorReferencesId, colorCount, colorIndexes, colorIntensities, shineIntensities)
                serializerHelper.endElement("pattern")
            }
        }
        serializerHelper.endElement("supported_patterns")
    }

    /**
     * Writes exactly colorCount color_reference elements. Any value the arrays cannot supply is
     * filled with a default.
     */
    fun serializeColorReferences(
        serializerHelper: XmlSerializerHelper,
        colorReferencesId: String,
        colorCount: Int,
        colorIndexes: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>
    ) {
        serializerHelper.startElement("color_references")
        serializerHelper.writeStringAttribute("id", colorReferencesId)
        for (colorRefIndex in 0 until colorCount) {
            serializerHelper.startElement("color_reference")
            val paletteColorIndex: String
            // An explicit index is used while one exists; beyond that, the position itself is
            // used. Example: colorIndexes ["2","0"] with colorCount 3 gives "2", "0", "2".
            if (colorIndexes != null && colorRefIndex < colorIndexes.size) {
                paletteColorIndex = colorIndexes[colorRefIndex].trim { it <= ' ' }
            } else {
                paletteColorIndex = Integer.toString(colorRefIndex)
            }
            serializerHelper.writeStringAttribute("palette_color_index", paletteColorIndex)
            // Positions past the end of the intensity array get "0", which is how the larger
            // second count in serializeSupportedPatterns is padded.
            val colorIntensity = if (colorRefIndex >= colorIntensities.size) "0" else colorIntensities[colorRefIndex].trim { it <= ' ' }
            serializerHelper.writeStringAttribute("color_intensity", colorIntensity)
            // Shine is written only when both arrays have the same length. Example: three color
            // intensities and two shine values means no reference gets a shine_intensity
            // attribute.
            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size
                && colorRefIndex < shineIntensities.size) {
                serializerHelper.writeStringAttribute("shine_intensity", shineIntensities[colorRefIndex].trim { it <= ' ' })
            }
            serializerHelper.endElement("color_reference")
        }
        serializerHelper.endElement("color_references")
    }

    /**
     * Writes a pattern element per item, copying its thumbnail and masks into the feature's export
     * folder as it goes.
     */
    private fun serializePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>,
                                  featureName: String, featureSubfolderName: String) {
        // The directories are created outside the try block, so anything thrown here propagates
        // without passing through ExceptionUtils.unchecked.
        val exportFolder = generatorData.exportFolder + featureSubfolderName + "/"
        val exportThumbFolder = exportFolder + "thumb/"
        TemplateUtils.ensureDirectory(exportFolder)
        TemplateUtils.ensureDirectory(exportThumbFolder)

        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // The catalog lookup may return null. Its result is used only to decide the
                // is_premium attribute.
                val patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(generatorData.context), pattern.guid)
                serializerHelper.startElement("pattern")
                val patternID = pattern.guid
                serializerHelper.writeStringAttribute("guid", patternID)
                // The thumbnail path is recorded relative to the feature's thumb/ folder, where the
                // file is copied, so the path and the copied file stay in the same layout.
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(featureName + "/thumb", pattern.thumbnail))
                val skuGuid = pattern.skuGuid
                // sku_guid is written only when it is not empty, whereas palettes always write
                // their sku_guid.
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail is copied into the thumb folder that the path written above points
                // at.
                TemplateUtils.copyToFolder(pattern.thumbnail, exportThumbFolder)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // is_premium is written only when it is true. A missing attribute therefore covers
                // both a false value and a pattern with no catalog row.
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium.toString())
                }

                // write all masks (pattern mask, colored mask, tattoo mask) for the pattern
                serializeMasks(serializerHelper, patternID, featureName, exportFolder)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * This mask list is accessed by index: getMask(i) and getColors(i) must describe the same mask
     * for the output to pair correctly.
     */
    private fun serializeColoredMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, exportFolder: String) {
        val maskList = PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
        // Returns before writing anything, so no empty colored_mask element appears.
        if (maskList.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")
        for (i in 0 until maskList.size()) {
            val mask = maskList.getMask(i)!!
            val src = mask.imagePath
            val secondSrc = mask.secondSrc
            // The copies are skipped for empty paths, but the src and secondsrc attributes below
            // are written either way.
            if (!StringUtils.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, exportFolder)
            }
            if (!StringUtils.isEmpty(secondSrc)) {
                TemplateUtils.copyToFolder(secondSrc, exportFolder)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(featureName, secondSrc))

            // Write anchors
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            val anchorLeft = mask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", anchorLeft)
            val anchorLeftTop = mask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", anchorLeftTop)
            val anchorLeftBottom = mask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)
            val anchorRight = mask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", anchorRight)
            val anchorRightTop = mask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", anchorRightTop)
            val anchorRightBottom = mask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", anchorRightBottom)

            // The thumbnail path uses an empty folder rather than featureName, and this method
            // does not copy the thumbnail file.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", mask.thumbnail))

            // Write colors of the colored mask
            val colors = maskList.getColors(i)!!
            for (color in colors) {
                serializerHelper.startElement("color")
                val colorCode = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(colorCode)
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    /**
     * Writes the pattern's tattoo masks with their eye anchor points, side, blend mode and
     * opacity, and copies each mask image into exportFolder.
     */
    private fun serializeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, exportFolder: String) {
        val maskList = PanelDataCenter.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(maskList)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in maskList) {
                serializerHelper.startElement("mask")
                serializerHelper.writePointAttribute("eyetop", mask.eyeTop)
                serializerHelper.writePointAttribute("eyeleft", mask.eyeLeft)
                serializerHelper.writePointAttribute("eyeright", mask.eyeRight)
                serializerHelper.writePointAttribute("eyebottom", mask.eyeBottom)
                // position is left out for NONE. Enum names are lowercased with Locale.US, so the
                // output does not depend on the device locale.
                if (mask.position != PanelDataCenter.TattooMask.TattooPosition.NONE) {
                    serializerHelper.writeStringAttribute("position", mask.position.name.lowercase(Locale.US))
                }
                serializerHelper.writeStringAttribute("side", mask.eyeShadowSide.name.lowercase(Locale.US))
                serializerHelper.writeStringAttribute("blend_mode", mask.blendMode.name.lowercase(Locale.US))
                // The mask's opacity is written under the attribute name "intensity", as its
                // toString() text.
                serializerHelper.writeStringAttribute("intensity", mask.opacity.toString())
                serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, mask.maskPath))
                TemplateUtils.copyToFolder(mask.maskPath, exportFolder)
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * The order is fixed: pattern masks, then colored masks, then tattoo masks. Each block is
     * written only when its list has entries.
     */
    private fun serializeMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, exportFolder: String) {
        try {
            // write pattern mask
            serializePatternMasks(serializerHelper, patternID, featureName, exportFolder)

            // write colored mask
            serializeColoredMasks(serializerHelper, patternID, featureName, exportFolder)

            // write tattoo mask
            serializeTattooMasks(serializerHelper, patternID, featureName, exportFolder)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes each pattern mask's four eye anchor points and image path, and copies the image into
     * exportFolder. Nothing is written when there are no masks.
     */
    private fun serializePatternMasks(serializerHelper: XmlSerializerHelper, patternID: String, featureName: String, exportFolder: String) {
        val maskList = PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(maskList)) {
            return
        }

        serializerHelper.startElement("pattern_mask")
        for (mask in maskList) {
            serializerHelper.startElement("mask")
            // The points are written bottom, left, right, top here, while tattoo masks write them
            // top, left, right, bottom.
            serializerHelper.writePointAttribute("eyebottom", mask.eyeBottom)
            serializerHelper.writePointAttribute("eyeleft", mask.eyeLeft)
            serializerHelper.writePointAttribute("eyeright", mask.eyeRight)
            serializerHelper.writePointAttribute("eyetop", mask.eyeTop)
            val src = mask.imagePath
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, src))
            TemplateUtils.copyToFolder(src, exportFolder)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    /**
     * Reads EffectInfo fields as stored by this code: thumbnailPath holds the effect type,
     * assetPath the pattern ID, maskPath a JSON extras object, and intensityMode a JSON
     * intensities object.
     */
    private fun serializeEffectInfo(serializerHelper: XmlSerializerHelper, effectInfo: List<EffectInfo>) {
        try {
            // The top-level fields come only from the first effect. An empty list throws here,
            // before the emptiness check further down.
            val firstEffect = effectInfo[0]
            // Colors are looked up by the first effect's assetGuid and may be null, in which case
            // the colors block is skipped.
            val effectColors = generatorData.templateInfos[firstEffect.assetGuid]
            val extras = EffectInfo.Extras.fromJson(firstEffect.maskPath)

            val effectType = firstEffect.thumbnailPath
            val patternID = firstEffect.assetPath
            val paletteID = extras.paletteID

            serializerHelper.writeStringElement("effect_type", effectType)
            serializerHelper.writeStringElement("pattern_guid", patternID)
            serializerHelper.writeStringElement("palette_guid", paletteID)

            // Serialize intensities
            val intensities = EffectInfo.Intensities.fromJson(firstEffect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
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

            // Serialize patterns / palettes / colors info for this effect
            if (!CollectionUtils.isCollectionEmpty(effectInfo)) {
                // LinkedHashMap keeps keys in first-seen order, so patterns are written in the
                // order the effects first mention them.
                val effectPatterns = LinkedHashMap<String, MutableList<EffectInfo>>()
                for (info in effectInfo) {
                    val maskIndex = EffectInfo.Extras.fromJson(info.maskPath).patternMaskIndex

                    // Use patternID,maskIndex as the key
                    val key = info.assetPath + "," + maskIndex
                    // Effects with the same pattern and mask index share one list. For example,
                    // two effects on "P1" with mask index 0 but different palettes both land under
                    // "P1,0".
                    var patternEffects: MutableList<EffectInfo>? = effectPatterns[key]
                    if (patternEffects == null) {
                        patternEffects = ArrayList()
                    }
                    patternEffects.add(info)
                    // Putting the list back stores newly created lists. For an existing key it
                    // stores the same reference again, which leaves the key order unchanged.
                    effectPatterns[key] = patternEffects
                }
                // Colors are written before the patterns inside the effect element.
                if (effectColors != null && !effectColors.isEmpty()) {
                    serializeColors(serializerHelper, effectColors)
                }
                serializeEffectPatterns(serializerHelper, effectPatterns)
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Writes four parallel lists from the same TemplateInfo entries: filePath with a "00" prefix
     * as the color, shimmer data parsed from author as JSON, and thumbnailPath as the intensity.
     */
    fun serializeColors(serializerHelper: XmlSerializerHelper, effectColors: List<TemplateInfo>) {
        serializerHelper.startElement("colors")
        for (info in effectColors) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + info.filePath)
            serializerHelper.endElement("color")
        }
        serializerHelper.endElement("colors")

        serializerHelper.startElement("color_is_shimmers")
        for (info in effectColors) {
            // author is parsed once for each list. A value that is not JSON throws JSONException,
            // and a missing key makes optBoolean return false.
            val `object` = JSONObject(info.author)
            val isShimmer = `object`.optBoolean("is_shimmer")
            serializerHelper.writeStringElement("color_is_shimmer", if (isShimmer) "1" else "0")
        }
        serializerHelper.endElement("color_is_shimmers")

        serializerHelper.startElement("shimmer_intensities")
        for (info in effectColors) {
            val `object` = JSONObject(info.author)
            // optDouble returns NaN for a missing key, and Kotlin converts NaN to 0 with toInt().
            // Other values are truncated, so 42.7 becomes 42.
            val intensity = `object`.optDouble("shimmer_intensity").toInt()
            serializerHelper.writeIntElement("shimmer_intensity", intensity)
        }
        serializerHelper.endElement("shimmer_intensities")

        serializerHelper.startElement("color_intensities")
        for (info in effectColors) {
            serializerHelper.writeStringElement("color_intensity", info.thumbnailPath)
        }
        serializerHelper.endElement("color_intensities")
    }

    /**
     * Writes one pattern element per grouping key, holding one palette per effect in that group,
     * in insertion order.
     */
    fun serializeEffectPatterns(serializerHelper: XmlSerializerHelper, effectsByPattern: LinkedHashMap<String, MutableList<EffectInfo>>) {
        serializerHelper.startElement("patterns")

        for (patternIDAndMaskIndex in effectsByPattern.keys) {
            serializerHelper.startElement("pattern")
            val patternEffects = effectsByPattern[patternIDAndMaskIndex]

            // Splits the key back into its parts, so "P1,0" gives "P1" and "0". This depends on
            // the pattern ID containing no comma.
            val patternID = patternIDAndMaskIndex.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val patternMaskIndex = patternIDAndMaskIndex.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            serializerHelper.writeStringAttribute("pattern_guid", patternID)
            serializerHelper.writeStringAttribute("pattern_mask_index", patternMaskIndex)
            serializerHelper.startElement("palettes")
            for (info in patternEffects!!) {
                serializerHelper.startElement("palette")

                val extras = EffectInfo.Extras.fromJson(info.maskPath)
                val paletteID = extras.paletteID
                serializerHelper.writeStringAttribute("palette_guid", paletteID)
                // The palette's color index comes from each effect's own extras, not from the
                // first effect.
                serializerHelper.writeIntAttribute("palette_color_index", extras.paletteColorIndex)
                serializerHelper.endElement("palette")
            }
            serializerHelper.endElement("palettes")
            serializerHelper.endElement("pattern")
        }

        serializerHelper.endElement("patterns")
    }

    companion object {

        /**
         * Log tag used for the debug message about empty shine intensities.
         */
        private const val TAG = "EyeShadowSerializerV37"
    }
}
