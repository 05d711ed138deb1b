/*
 * Writes one eyebrow effect as XML through XmlSerializerHelper and copies the image files it
 * references into the export folder. writeAttributes emits an effect element built from the first
 * entry of processGeneratorData.effects. writeElements opens a root element named by getName and
 * fills it with patterns, each carrying its pattern, colored and tattoo mask sections, followed by
 * palettes with their colors and per-pattern settings read from the database. Every input comes
 * from processGeneratorData, and files are copied while the XML is still being written, so a
 * failure partway through can leave some files already copied.
 */
package eyebrow

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao
import org.json.JSONObject
import java.util.Locale

/**
 * Holds no mutable state beyond the constructor data, so writeAttributes and writeElements read
 * the same processGeneratorData and do not depend on each other's call order.
 */
class EyeBrowExporter(val processGeneratorData: ProcessGeneratorData) : XmlSerializable {
    companion object

    private fun writeEffectInfo(serializerHelper: XmlSerializerHelper, effectInfos: List<EffectInfo>) {
        try {
            // Only the first effect is exported. An empty list throws here, and the catch at the
            // end of the method rethrows that as unchecked.
            val effectInfo = effectInfos[0]

            // Per-color settings are looked up by the effect's assetGuid; a missing key yields
            // null and the whole colors and color_intensities block is skipped.
            val colorInfos = processGeneratorData.templateInfos[effectInfo.assetGuid]
            // The extras come from JSON stored in maskPath, while the pattern guid is read from
            // assetPath and the effect type from thumbnailPath.
            val extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            val patternGuid = effectInfo.assetPath
            val paletteGuid = extras.paletteID

            with(serializerHelper) {
                writeStringElement("effect_type", effectInfo.thumbnailPath)
                writeStringElement("pattern_guid", patternGuid)
                writeStringElement("palette_guid", paletteGuid)

                if (colorInfos != null && !colorInfos.isEmpty()) {
                    startElement("colors")
                    for (colorInfo in colorInfos) {
                        val author = colorInfo.author
                        // Each color's author field is parsed as a JSON object; malformed JSON
                        // throws and is rethrown unchecked by the outer catch.
                        val json = JSONObject(author)
                        val levelDefault = json.optString("level_default")
                        val levelMax = json.optString("level_max")
                        // optString gives an empty string for an absent key, so a color missing
                        // either level falls into the plain branch and is written as a color
                        // element rather than level_color.
                        if (StringUtils.isEmpty(levelMax) || StringUtils.isEmpty(levelDefault)) {
                            startElement("color")
                            // The "00" prefix keeps the plain form aligned with the tail of the
                            // level_color value, which also ends in "00" followed by the color
                            // code.
                            writeText("00" + colorInfo.filePath)
                            endElement("color")
                        } else {
                            // Level max and level default in hex, followed by the color code
                            val valueDefault = "%02x".format(levelDefault!!.toInt())
                            val valueMax = "%02x".format(levelMax!!.toInt())
                            // Emits max, then default, then "00" plus the color code, each hex
                            // part padded to two digits. For example, max 100 and default 50 give
                            // "64" + "32" + "00" + filePath.
                            val mixed = valueMax + valueDefault + "00" + colorInfo.filePath
                            writeStringElement("level_color", mixed)
                        }
                    }
                    endElement("colors")

                    // A second pass over the same list, in the same order as the colors loop, so
                    // the nth intensity sits beside the nth color.
                    startElement("color_intensities")
                    for (colorInfo in colorInfos) {
                        writeStringElement("color_intensity", colorInfo.thumbnailPath)
                    }
                    endElement("color_intensities")
                }

                // Intensity values are parsed from the JSON in intensityMode; intensity,
                // hidden_intensity and radius are always written, whatever their value.
                val intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
                writeIntElement("intensity", intensities.intensity)

                writeIntElement("hidden_intensity", intensities.hiddenIntensity)

                writeIntElement("radius", intensities.radius)

                // The remaining brow values go through writeIntElementExcept, which is passed a
                // per-field excepted value: -1 for definition and -1000 for the others.
                writeIntElementExcept("browdefinition",
                        intensities.definition,
                        -1)

                val defaultCurvature = -1000
                writeIntElementExcept("browcurvature",
                        intensities.curvature, defaultCurvature)

                val defaultThickness = -1000
                writeIntElementExcept("browthickness",
                        intensities.thickness, defaultThickness)

                val defaultPositionX = -1000
                writeIntElementExcept("browpositionx",
                        intensities.positionX, defaultPositionX)

                val defaultPositionY = -1000
                writeIntElementExcept("browpositiony",
                        intensities.positionY, defaultPositionY)

                val defaultHeadLocation = -1000
                writeIntElementExcept("browheadlocation",
                        intensities.headLocation, defaultHeadLocation)

                val defaultTailLocation = -1000
                writeIntElementExcept("browtaillocation",
                        intensities.tailLocation, defaultTailLocation)

                // These three extras values are written unconditionally, after every intensity
                // element.
                writeIntElement("colored_mask_index", extras.coloredMaskIndex)

                writeStringElement("position", extras.position)

                writeStringElement("foundation_intensity_mode", extras.foundationIntensityMode)
            }
        } catch (t: Throwable) {
            // Every failure in this method, checked or not, leaves as an unchecked exception, so
            // callers need no throws clause.
            throw ExceptionUtils.unchecked(t)
        }
    }

    /**
     * Runs the three mask writers in a fixed order: pattern masks, then colored masks, then tattoo
     * masks. Each returns without writing when it has no masks, so any of the three sections may
     * be missing.
     */
    private fun writeMasks(serializerHelper: XmlSerializerHelper,
                           patternId: String,
                           effectType: String,
                           fileFolder: String) {
        try {
            writePatternMasks(serializerHelper, patternId, effectType, fileFolder)
            writeColoredMasks(serializerHelper, patternId, effectType, fileFolder)
            writeTattooMasks(serializerHelper, patternId, effectType, fileFolder)
        } catch (t: Throwable) {
            throw ExceptionUtils.unchecked(t)
        }
    }

    private fun writeColoredMasks(serializerHelper: XmlSerializerHelper,
                                  patternId: String,
                                  effectType: String,
                                  fileFolder: String) {
        // The colored masks are held in a container indexed from 0 to size minus 1, with a mask
        // and its color list stored at the same index.
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternId, processGeneratorData.context)
        if (coloredMasks.size() == 0) {
            return
        }

        with(serializerHelper) {
            startElement("colored_mask")
            val size = coloredMasks.size()
            for (i in 0 until size) {
                // A null mask at an index throws here; writeMasks turns that into an unchecked
                // exception.
                val mask = coloredMasks.getMask(i)!!
                val src = mask.imagePath
                val secondSrc = mask.secondSrc
                // Files are copied only when a path is present, but the src and secondsrc
                // attributes below are written in every case.
                if (!StringUtils.isEmpty(src)) {
                    TemplateUtils.copyToFolder(src, fileFolder)
                }
                if (!StringUtils.isEmpty(secondSrc)) {
                    TemplateUtils.copyToFolder(secondSrc, fileFolder)
                }
                startElement("mask")

                writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, src))

                writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondSrc))

                writeIntAttribute("eyewearwidth", mask.eyewearWidth)

                writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
                writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
                writePointAttribute("modelanchorleftbottom", mask.modelAnchorLeftBottom)
                writePointAttribute("modelanchorright", mask.modelAnchorRight)
                writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
                writePointAttribute("modelanchorrightbottom", mask.modelAnchorRightBottom)

                // The thumbnail path is built with an empty effect type and, unlike src and
                // secondSrc, is not copied by this method.
                writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", mask.thumbnail))

                // Each color of this mask becomes its own color element holding the hex text from
                // colorToHex, nested after all of the mask's attributes.
                val colors = coloredMasks.getColors(i)!!
                for (color in colors) {
                    startElement("color")
                    writeText(TemplateUtils.colorToHex(color))
                    endElement("color")
                }
                endElement("mask")
            }
            endElement("colored_mask")
        }
    }

    private fun writePatternMasks(serializerHelper: XmlSerializerHelper,
                                  patternId: String,
                                  effectType: String,
                                  fileFolder: String) {
        // An empty or absent mask list leaves out the pattern_mask element entirely.
        val masks = PanelDataCenter.getMasksByTemplate(patternId, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        with(serializerHelper) {
            startElement("pattern_mask")

            for (mask in masks) {
                startElement("mask")

                writePointAttribute("browhead", mask.browHead)

                writePointAttribute("browtop", mask.browTop)

                writePointAttribute("browtail", mask.browTail)

                writePointAttribute("basicbrowhead", mask.basicBrowHead)
                writePointAttribute("basicbrowtail", mask.basicBrowTail)
                writePointAttribute("basicbrowtop", mask.basicBrowTop)

                writePointAttribute("basiceyehead", mask.basicEyeHead)
                writePointAttribute("basiceyetail", mask.basicEyeTail)
                writePointAttribute("basiceyetop", mask.basicEyeTop)

                writePointAttribute("browhead3d", mask.browHead3d)
                writePointAttribute("browtop3d", mask.browTop3d)
                writePointAttribute("browtail3d", mask.browTail3d)

                // The brow adjustment attributes are passed an excepted value of -1000, while
                // definition and oversized ratio are passed -1.
                writeIntAttributeExcept("browcurvature", mask.browCurvature, -1000)

                writeIntAttributeExcept("browthickness", mask.browThickness, -1000)

                writeIntAttributeExcept("browpositionx", mask.browPositionX, -1000)

                writeIntAttributeExcept("browpositiony", mask.browPositionY, -1000)

                writeIntAttributeExcept("browdefinition", mask.browDefinition, -1)

                writeIntAttributeExcept("oversizedratio", mask.oversizedRatio, -1)

                writePointAttribute("upperhead3d", mask.upperHead3d)
                writePointAttribute("uppermiddle3d", mask.upperMiddle3d)
                writePointAttribute("uppertail3d", mask.upperTail3d)
                writePointAttribute("lowerhead3d", mask.lowerHead3d)
                writePointAttribute("lowermiddle3d", mask.lowerMiddle3d)
                writePointAttribute("lowertail3d", mask.lowerTail3d)


                writeIntAttributeExcept("browheadlocation", mask.browHeadLocation, -1000)

                writeIntAttributeExcept("browtaillocation", mask.browTailLocation, -1000)

                // Each of the four image paths adds its attribute and copies its file only when it
                // is non-empty, so a mask can carry any subset of shapesrc, src, shapesrc3d and
                // feathersrc3d.
                val shapeSrc = mask.shapeSrc
                if (!StringUtils.isEmpty(shapeSrc)) {
                    val shapeSrcRelativePath = TemplateUtils.toOutputPath(effectType, shapeSrc)

                    writeStringAttribute("shapesrc", shapeSrcRelativePath)
                    TemplateUtils.copyToFolder(shapeSrc, fileFolder)
                }

                val src = mask.imagePath
                if (!StringUtils.isEmpty(src)) {
                    val maskSrcRelativePath = TemplateUtils.toOutputPath(effectType, src)

                    writeStringAttribute("src", maskSrcRelativePath)
                    TemplateUtils.copyToFolder(src, fileFolder)
                }

                val shapeSrc3d = mask.shapeSrc3d
                if (!StringUtils.isEmpty(shapeSrc3d)) {
                    val shapeSrc3dRelativePath = TemplateUtils.toOutputPath(effectType, shapeSrc3d)

                    writeStringAttribute("shapesrc3d", shapeSrc3dRelativePath)
                    TemplateUtils.copyToFolder(shapeSrc3d, fileFolder)
                }

                val featherSrc3d = mask.featherSrc3d
                if (!StringUtils.isEmpty(featherSrc3d)) {
                    val featherSrc3dRelativePath = TemplateUtils.toOutputPath(effectType, featherSrc3d)

                    writeStringAttribute("feathersrc3d", featherSrc3dRelativePath)
                    TemplateUtils.copyToFolder(featherSrc3d, fileFolder)
                }

                // Both boolean flags are always written, as 1 for true and 0 for false.
                writeIntAttribute("browgoldenratio", if (mask.isBrowGoldenRatio) 1 else 0)

                writeIntAttribute("browmatchthickness", if (mask.isBrowMatchThickness) 1 else 0)

                endElement("mask")
            }

            endElement("pattern_mask")
        }
    }

    private fun writePalettes(serializerHelper: XmlSerializerHelper,
                              palettesData: Collection<YMKPrimitiveData.PaletteData>,
                              effectSubFolderName: String) {
        with(serializerHelper) {
            // The palettes element is written even when the collection is empty, giving an element
            // with no palette children.
            startElement("palettes")
            for (paletteData in palettesData) {
                writePalette(serializerHelper, paletteData, effectSubFolderName)
            }
            endElement("palettes")
        }
    }

    private fun writePalette(serializerHelper: XmlSerializerHelper,
                             paletteData: YMKPrimitiveData.PaletteData,
                             effectSubFolderName: String) {
        try {
            val paletteGuid = paletteData.guid
            // Pattern ids linked to this palette are listed with a null second argument, and the
            // colors are resolved separately from the palette data.
            val patternGuids = PanelDataCenter.listPatternIdsWithDb(paletteGuid, null, processGeneratorData.context)
            val colors = PanelDataCenter.resolvePaletteColors(paletteData, processGeneratorData.context)
            // exportFolder is joined with no separator, so it has to end with one already; with
            // exportFolder "out/" and subfolder "brow", the folders are "out/brow/" and
            // "out/brow/thumb/".
            val effectFolder = processGeneratorData.exportFolder + effectSubFolderName + "/"
            val thumbnailFolder = effectFolder + "thumb/"

            TemplateUtils.ensureDirectory(effectFolder)
            TemplateUtils.ensureDirectory(thumbnailFolder)

            with(serializerHelper) {
                startElement("palette")
                writeStringAttribute("guid", paletteGuid)

                writeStringAttribute("color_number", paletteData.colorNumber)

                writeStringAttribute("sku_guid", paletteData.skuGuid)

                val subtype = paletteData.subtype
                // The subtype attribute is left out when it is empty, while color_number and
                // sku_guid are always written.
                if (!StringUtils.isEmpty(subtype)) {
                    writeStringAttribute("subtype", subtype)
                }

                // Whether colors are written depends on colorCount, not on the resolved list, so a
                // positive count with an empty list still writes an empty colors element.
                if (paletteData.colorCount > 0) {
                    startElement("colors")

                    for (color in colors) {
                        startElement("color")
                        writeText(TemplateUtils.colorToHex(color))
                        endElement("color")
                    }

                    endElement("colors")
                }

                if (!CollectionUtils.isCollectionEmpty(patternGuids)) {
                    startElement("patterns")
                    for (patternGuid in patternGuids) {
                        // Both the base record and the extra record are fetched for each pattern
                        // and palette pair, and each fetch asks DatabaseHelper for the database
                        // again.
                        val patternPalette = PatternPaletteInfoDao.getPatternPalette(DatabaseHelper.requireDatabase(processGeneratorData.context), patternGuid, paletteGuid)
                        val patternPaletteExtra = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.requireDatabase(processGeneratorData.context), patternGuid, paletteGuid)
                        // Patterns without a base record are skipped, and patternPaletteExtra is
                        // read without a null check only on this path, so the patterns element can
                        // end up with no children.
                        if (patternPalette != null) {
                            val colorLevel = patternPalette.colorIntensities
                            val intensityLevel = patternPalette.hiddenIntensity

                            startElement("pattern_guid")

                            writeStringAttribute("color_intensities", colorLevel)

                            writeStringAttribute("hidden_intensity", intensityLevel)

                            val defaultBrowCurvature = -1000
                            writeIntAttributeExcept("browcurvature",
                                    patternPaletteExtra.browCurvature, defaultBrowCurvature)
                            val defaultBrowThickness = -1000
                            writeIntAttributeExcept("browthickness",
                                    patternPaletteExtra.browThickness, defaultBrowThickness)
                            val defaultBrowPositionX = -1000
                            writeIntAttributeExcept("browpositionx",
                                    patternPaletteExtra.browPositionX, defaultBrowPositionX)
                            val defaultBrowPositionY = -1000
                            writeIntAttributeExcept("browpositiony",
                                    patternPaletteExtra.browPositionY, defaultBrowPositionY)
                            val defaultBrowDefinition = -1
                            writeIntAttributeExcept("browdefinition",
                                    patternPaletteExtra.browDefinition, defaultBrowDefinition)

                            val defaultBrowHeadLocation = -1000
                            writeIntAttributeExcept("browheadlocation",
                                    patternPaletteExtra.browHeadLocation, defaultBrowHeadLocation)

                            val defaultBrowTailLocation = -1000
                            writeIntAttributeExcept("browtaillocation",
                                    patternPaletteExtra.browTailLocation, defaultBrowTailLocation)

                            // The guid is written as the element's text after all of its
                            // attributes have been set.
                            writeText(patternGuid)

                            endElement("pattern_guid")
                        }
                    }
                    endElement("patterns")
                }
                endElement("palette")
            }
        } catch (t: Throwable) {
            throw ExceptionUtils.unchecked(t)
        }
    }

    private fun writePatterns(serializerHelper: XmlSerializerHelper,
                              patternInfos: Collection<YMKPrimitiveData.ItemInfo>,
                              effectType: String,
                              effectSubfolderName: String) {
        // The folders are built and created before the try block, so a failure there is not
        // wrapped by ExceptionUtils.unchecked.
        val effectFolder = processGeneratorData.exportFolder + effectSubfolderName + "/"
        val thumbnailFolder = effectFolder + "thumb/"

        TemplateUtils.ensureDirectory(effectFolder)
        TemplateUtils.ensureDirectory(thumbnailFolder)
        try {
            with(serializerHelper) {
                startElement("patterns")
                for (patternInfo in patternInfos) {
                    // A pattern missing from the catalog gives null; the is_premium and extra JSON
                    // steps below then do nothing, but the pattern element and its masks are still
                    // written.
                    val pattern = PeltaRelCatalog.getPatternInfo(DatabaseHelper.requireDatabase(processGeneratorData.context), patternInfo.guid)
                    startElement("pattern")
                    writeStringAttribute("guid", patternInfo.guid)

                    val thumbnail = patternInfo.thumbnail
                    val relativePath = TemplateUtils.toOutputPath(effectType, thumbnail)
                    writeStringAttribute("thumbnail", relativePath)

                    val skuGuid = patternInfo.skuGuid
                    if (!StringUtils.isEmpty(skuGuid)) {
                        writeStringAttribute("sku_guid", skuGuid)
                    }

                    // The thumbnail goes into the thumb subfolder, while mask images go into the
                    // effect folder through writeMasks below.
                    TemplateUtils.copyToFolder(patternInfo.thumbnail, thumbnailFolder)

                    val textureSupportedModeString = patternInfo.textureSupportedMode.value
                    writeStringAttribute("texture_supported_mode", textureSupportedModeString)

                    val hiddenInRoomString = patternInfo.hiddenInRoom.value
                    writeStringAttribute("hidden_in_room", hiddenInRoomString)

                    // is_premium is written only when true, so the attribute is absent rather than
                    // "false" for other patterns.
                    if (pattern != null && pattern.isPremium) {
                        writeStringAttribute("is_premium", pattern.isPremium.toString())
                    }

                    if (pattern != null && !StringUtils.isEmpty(pattern.extraJson)) {
                        val patternExtra = pattern.extraJson
                        // The extra JSON must parse; invalid text throws and is rethrown
                        // unchecked. A missing key reads as an empty string and skips its element.
                        val json = JSONObject(patternExtra)

                        val eyebrowMode = json.optString("eyebrow_mode")
                        if (!StringUtils.isEmpty(eyebrowMode)) {
                            startElement("eyebrow_mode")
                            writeStringAttribute("type", eyebrowMode)
                            endElement("eyebrow_mode")
                        }

                        val eyebrowMode3d = json.optString("eyebrow_mode_3d")
                        if (!StringUtils.isEmpty(eyebrowMode3d)) {
                            startElement("eyebrow_mode_3d")
                            writeStringAttribute("type", eyebrowMode3d)
                            endElement("eyebrow_mode_3d")
                        }
                    }

                    // The masks are nested inside this pattern element, after its attributes and
                    // any eyebrow_mode children.
                    writeMasks(serializerHelper, patternInfo.guid, effectType, effectFolder)

                    endElement("pattern")
                }
                endElement("patterns")
            }
        } catch (t: Throwable) {
            throw ExceptionUtils.unchecked(t)
        }
    }

    override fun getStrength(): Float {
        return 36.0f
    }

    override fun getName(): String {
        // This value is also the effect type passed to path building and the name of the root
        // element in writeElements.
        return "eye_brow"
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            with(serializerHelper) {
                startElement("effect")
                // The whole effect list is passed on, but writeEffectInfo reads only its first
                // entry.
                val effects = processGeneratorData.effects
                writeEffectInfo(serializerHelper, effects)
                endElement("effect")
            }
        } catch (t: Throwable) {
            throw ExceptionUtils.unchecked(t)
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // name resolves through getName, so the root element here is named "eye_brow".
        val effectType = name
        with(serializerHelper) {
            startElement(effectType)
            // The patterns section is written only when patterns exist, while palettes are written
            // every time, even with none.
            if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
                val patterns = processGeneratorData.patterns
                val effectExportName = TemplateUtils.effectTypeToEffectExportName(effectType)
                writePatterns(serializerHelper, patterns, effectType, effectExportName)
            }

            val paletteDatas = processGeneratorData.palettes
            val effectExportName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePalettes(serializerHelper, paletteDatas, effectExportName)

            endElement(effectType)
        }
    }

    /**
     * Unlike the other mask writers this one is public and wraps its own failures, so a direct
     * caller also gets unchecked exceptions.
     */
    fun writeTattooMasks(serializerHelper: XmlSerializerHelper,
                         patternId: String,
                         effectType: String,
                         fileFolder: String) {
        val masks = PanelDataCenter.getTattooMasks(patternId, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        try {
            with(serializerHelper) {
                startElement("tattoo_mask")
                for (mask in masks) {
                    startElement("mask")

                    val browHead = mask.browHead
                    writePointAttribute("browhead", browHead)
                    val browTop = mask.browTop
                    writePointAttribute("browtop", browTop)
                    val browTail = mask.browTail
                    writePointAttribute("browtail", browTail)
                    // Lowercasing with Locale.US keeps the enum names from changing under
                    // locale-specific case rules such as the Turkish dotted i.
                    val side = mask.eyeShadowSide.name.lowercase(Locale.US)
                    writeStringAttribute("side", side)

                    val blendModeName = mask.blendMode.name.lowercase(Locale.US)
                    writeStringAttribute("blend_mode", blendModeName)

                    // Opacity is written as its default string form rather than through an integer
                    // attribute writer.
                    val intensityStr = mask.opacity.toString()
                    writeStringAttribute("intensity", intensityStr)

                    val maskPath = mask.maskPath
                    // With an empty mask path neither the src attribute nor a file copy is
                    // produced, yet the mask element and its other attributes remain.
                    if (!StringUtils.isEmpty(maskPath)) {
                        val relativePath = TemplateUtils.toOutputPath(effectType, maskPath)
                        writeStringAttribute("src", relativePath)
                        TemplateUtils.copyToFolder(maskPath, fileFolder)
                    }

                    endElement("mask")
                }

                endElement("tattoo_mask")
            }
        } catch (t: Throwable) {
            throw ExceptionUtils.unchecked(t)
        }
    }
}
