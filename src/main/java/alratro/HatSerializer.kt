/*
 * Turns the generator data of a hat export into XML through one shared XmlSerializerHelper, and
 * copies the images it references into an asset folder under the export folder. writeAttributes
 * writes an effect element built from the first effect and its template infos. writeElements
 * writes a hat element holding each pattern, with its pattern, colored and tattoo masks and its
 * palettes. Each writer closes every element it opens, in reverse order of opening. Several
 * writers catch any Throwable and rethrow it through ExceptionUtils.unchecked, so IOException,
 * database and JSON errors leave as unchecked exceptions.
 */
package alratro

import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import app.multilayer.DatabaseHelper
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import org.json.JSONObject
import app.palette.ColorInfoQuery
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException

/**
 * generatorData is the only state: it supplies the context for database and panel lookups, the
 * export folder, the effects, the template infos keyed by asset GUID, and the patterns.
 */
class HatSerializer(@JvmField val generatorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /*
     * <colored_mask>
               xxxxxxxxx
               <mask> // List
                     xxxxxx
                     <color> //List
                            xxxxxx
                     </color>
                     <color>
                           xxxxxxxx
                     </color>
               </mask>
       </colored_mask>


    */
    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        patternAssetDir: String
    ) {
        // Masks and their colors come back together and are read by the same index below, so the
        // colors of mask i are getColors(i).
        val coloredMasks =
            PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
        // With no masks nothing is written, not even an empty colored_mask element.
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")
        val n = coloredMasks.size()
        for (i in 0 until n) {
            // The !! throws a NullPointerException if an index below size() yields no mask, and
            // the same holds for the color list at the loop below.
            val mask = coloredMasks.getMask(i)!!
            val src = mask.imagePath
            val secondsrc = mask.secondSrc
            // Only non-empty paths are copied, but both the src and secondsrc attributes are
            // written below in every case, each mapped through toOutputPath with the feature name.
            if (!StringUtils.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, patternAssetDir)
            }
            if (!StringUtils.isEmpty(secondsrc)) {
                TemplateUtils.copyToFolder(secondsrc, patternAssetDir)
            }
            // The mask element stays open until all of its color children are written.
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, src)
            )
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(featureName, secondsrc)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.modelAnchorLeftBottom
            )
            serializerHelper.writePointAttribute("modelanchorright", mask.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.modelAnchorRightBottom
            )
            // The thumbnail is mapped with an empty feature name instead of featureName, and it is
            // not copied into the asset folder here.
            serializerHelper.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", mask.thumbnail)
            )
            // Each color becomes its own color element whose text is the hex code from colorToHex,
            // in list order.
            for (color in coloredMasks.getColors(i)!!) {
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
     * Only the first effect is read; an empty list throws IndexOutOfBoundsException, which the
     * catch below rethrows unchecked.
     */
    private fun writeEffects(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>
    ) {
        try {
            val effect = effects[0]
            // The effect's fields carry other data here: template infos are looked up by
            // assetGuid, maskPath holds the extras JSON, assetPath holds the pattern ID, and
            // thumbnailPath holds the effect type written next.
            val templateInfos = generatorData.templateInfos[effect.assetGuid]
            val extras = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternID = effect.assetPath
            val paletteID = extras.paletteID
            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternID)
            serializerHelper.writeStringElement("palette_guid", paletteID)
            // Null or empty template infos skip both the colors and the color_intensities
            // elements.
            if (templateInfos != null && !templateInfos.isEmpty()) {
                serializerHelper.startElement("colors")
                for (info in templateInfos) {
                    // Each info's author field is parsed as JSON for its levels; text that is not
                    // JSON throws, and optString returns an empty string for a missing key.
                    val jObject = JSONObject(info.author)
                    val defaultLevel = jObject.optString("level_default")
                    val maxLevel = jObject.optString("level_max")
                    // Unless both levels are present, a plain color element is written instead of
                    // level_color.
                    if (StringUtils.isEmpty(maxLevel) || StringUtils.isEmpty(defaultLevel)) {
                        serializerHelper.startElement("color")
                        // The text is "00" followed by the file path, so a path "abc" gives
                        // "00abc".
                        serializerHelper.writeText("00" + info.filePath)
                        serializerHelper.endElement("color")
                    } else {
                        // The max level hex, then the default level hex, then "00", then the file
                        // path, each level padded to two digits, so max 100 and default 50 give
                        // "6432" + "00" + path. A level that is not a number throws
                        // NumberFormatException.
                        val value = ("%02x".format(maxLevel.toInt())
                                + "%02x".format(defaultLevel.toInt())
                                + "00" + info.filePath)
                        serializerHelper.writeStringElement("level_color", value)
                    }
                }
                serializerHelper.endElement("colors")
                // A second pass over the same infos writes each thumbnailPath, so the intensities
                // line up one to one with the colors above.
                serializerHelper.startElement("color_intensities")
                for (info in templateInfos) {
                    serializerHelper.writeStringElement("color_intensity", info.thumbnailPath)
                }
                serializerHelper.endElement("color_intensities")
            }

            // Intensities are parsed from the JSON in intensityMode, while the extras read from
            // maskPath supply the last three elements.
            val intensities = EffectInfo.Intensities.fromJson(effect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // The last argument differs per field: -1 for browdefinition and -1000 for the other
            // brow values.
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
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode", extras.foundationIntensityMode
            )
        } catch (e: Throwable) {
            // Any failure, including index, JSON and number-format errors, is rethrown unchecked.
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes the three mask groups in a fixed order: pattern_mask, then colored_mask, then
     * tattoo_mask, each left out when its lookup is empty.
     */
    private fun writePatternDetails(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        patternAssetDir: String
    ) {
        try {
            writePatternMasks(serializerHelper, patternID, featureName, patternAssetDir)
            writeColoredMasks(serializerHelper, patternID, featureName, patternAssetDir)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePalettes(
        serializerHelper: XmlSerializerHelper,
        pattern: YMKPrimitiveData.ItemInfo
    ) {
        // One database handle serves every query for this pattern's palettes.
        val db = DatabaseHelper.getDatabase(generatorData.context)
        val paletteGuids =
            PatternPaletteInfoDao.getPaletteGuids(db, pattern.guid, null)
        // An empty result only logs a debug line and writes no palettes element.
        if (CollectionUtils.isCollectionEmpty(paletteGuids)) {
            Log.debug(
                "HatSerializerV29",
                "getPattern: getPalettesGuidList is empty, patternID: " + pattern.guid
            )
            return
        }
        serializerHelper.startElement("palettes")
        for (paletteGuid in paletteGuids) {
            // When the stored color intensities are empty, they fall back to the thumbnailPath of
            // the first color in the palette's set, and they stay empty if that set has none.
            var colorIntensities =
                PatternPaletteInfoDao.getColorIntensities(db, pattern.guid, paletteGuid)
            if (StringUtils.isEmpty(colorIntensities)) {
                // The !! throws a NullPointerException if the GUID matches no palette.
                val palette = ColorInfoQuery.getPalette(db, paletteGuid)!!
                val physicalTemplateInfos =
                    ColorDao.queryBySetId(db, palette.guid)
                if (!physicalTemplateInfos.isEmpty()) {
                    colorIntensities = physicalTemplateInfos[0].thumbnailPath
                }
            }
            val radius = PatternPaletteInfoDao.getRadius(db, pattern.guid, paletteGuid)
            val options =
                PatternPaletteInfoDao.getPatternPaletteExtra(db, pattern.guid, paletteGuid)
            // Each palette becomes one palette_guid element, with the per-pattern options as
            // attributes and the palette GUID as its text, written after all the attributes.
            serializerHelper.startElement("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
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

    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        patternAssetSubfolderName: String
    ) {
        val rootPath = generatorData.exportFolder
        // No separator is added between the export folder and the subfolder name, so an export
        // folder "/out/" and a subfolder "Hat" give "/out/Hat/" and "/out/Hat/thumb/".
        val patternAssetDir = rootPath + patternAssetSubfolderName + '/'
        val thumbContainerDir = patternAssetDir + "thumb/"

        // Both folders are created before any copy below.
        TemplateUtils.ensureDirectory(patternAssetDir)
        TemplateUtils.ensureDirectory(thumbContainerDir)

        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // The database handle is fetched again for each pattern and used to look up its
                // premium flag.
                val db = DatabaseHelper.getDatabase(generatorData.context)
                val patternInfo = PeltaRelCatalog.getPatternInfo(db, pattern.guid)
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.guid)
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, pattern.thumbnail)
                )
                // sku_guid is written only when it is non-empty.
                val skuGuid = pattern.skuGuid
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file is copied into the thumb folder, while its attribute path
                // comes from toOutputPath with the feature name.
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbContainerDir)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode", pattern.textureSupportedMode.value
                )
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // is_premium appears only when the catalog has the pattern and flags it premium,
                // so its value is always "true".
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute(
                        "is_premium", patternInfo.isPremium.toString()
                    )
                }
                val patternID = pattern.guid
                // Mask groups, then palettes, are written inside the open pattern element before
                // it is closed.
                writePatternDetails(serializerHelper, patternID, featureName, patternAssetDir)
                writePalettes(serializerHelper, pattern)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /*
     <pattern_mask>
                 xxxxxxx
                 <mask> //List
                           xxxxx
                 </mask>
                 <mask>
                           xxxxx
                   </mask>
 </pattern_mask>
*/
    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        templateID: String,
        featureName: String,
        patternAssetDir: String
    ) {
        // Masks are looked up by the pattern ID passed as templateID, and with none no
        // pattern_mask element is written.
        val masks = PanelDataCenter.getMasksByTemplate(templateID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            val src = mask.imagePath
            // Unlike colored masks, src is copied without an empty check.
            TemplateUtils.copyToFolder(src, patternAssetDir)
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, src)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.modelAnchorLeftBottom
            )
            serializerHelper.writePointAttribute("modelanchorright", mask.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.modelAnchorRightBottom
            )
            // Unlike colored masks, this thumbnail is written raw, without toOutputPath.
            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            // Among the mask writers, hair_warping_strength is written only here.
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, templateID: String) {
        // Only the number of tattoo masks matters, since none of their fields are read.
        val masks = PanelDataCenter.getTattooMasks(templateID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in masks) {
                // Each tattoo mask is written as an empty element
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Returns a constant; the name and the enabled flag below are constants too, so this
     * serializer is always enabled.
     */
    override fun getStrength(): Float {
        return 29f
    }

    /**
     * "hat" is also used by writeElements as the root element name and as the feature name for
     * output paths.
     */
    override fun getName(): String {
        return "hat"
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            // The effect element wraps the child elements from writeEffects, whose failures
            // already arrive unchecked.
            serializerHelper.startElement("effect")
            val effects = generatorData.effects
            writeEffects(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val effectName = name
        serializerHelper.startElement(effectName)
        // The hat element is always written, and it is left empty when there are no patterns.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val patterns = generatorData.patterns
            // The asset subfolder name is derived from the effect name through
            // effectTypeToEffectExportName.
            val virtualFolderName = TemplateUtils.effectTypeToEffectExportName(effectName)
            writePatterns(serializerHelper, patterns, effectName, virtualFolderName)
        }
        serializerHelper.endElement(effectName)
    }
}
