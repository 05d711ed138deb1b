/*
 * Exports one eye-lash makeup setup from a ProcessGeneratorData as XML, and copies the image files
 * that XML points to into an export folder. writeAttributes fills an effect element from the first
 * EffectInfo, the color templates stored for its asset, and its JSON-encoded intensities and
 * extras. writeElements then writes the eye_lash element: patterns first, only when there are any,
 * then palettes. Each pattern pulls its plain, colored and tattoo masks from PanelDataCenter
 * through writePatternDetails, and each image is copied beside the output path written for it. All
 * input comes from the processGeneratorData field, and most methods pass any Throwable to
 * ExceptionUtils.unchecked and throw the result.
 */
package template.export

import android.graphics.Point
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.PanelDataCenter.TattooMask
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.TemplateInfo
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException
import java.util.Locale

/**
 * Holds no state of its own; every method reads processGeneratorData, so one instance serializes
 * exactly that data.
 */
class EyeLashSerializer(@JvmField val processGeneratorData: ProcessGeneratorData) : XmlSerializable {
    /**
     * This value is used both as the root element name in writeElements and as the effect type
     * given to TemplateUtils for export names and output paths.
     */
    override fun getName(): String {
        return "eye_lash"
    }

    override fun getStrength(): Float {
        return 9f
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Writes one effect element; all of its content comes from writeEffectInfo, so an empty
     * effects list fails here.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects = processGeneratorData.effects
            writeEffectInfo(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // "eye_lash" names the wrapping element and is turned into the export subfolder name used
        // for copied files.
        val effectType = getName()
        serializerHelper.startElement(effectType)
        // An empty pattern collection writes no patterns element at all, and skips the directory
        // setup in writePatterns.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val featureSubfolderName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatterns(
                serializerHelper, processGeneratorData.patterns, effectType, featureSubfolderName
            )
        }
        val featureSubfolderName =
            TemplateUtils.effectTypeToEffectExportName(effectType)
        // Palettes are written unconditionally, so an empty collection still produces an empty
        // palettes element.
        writePalettes(
            serializerHelper, processGeneratorData.palettes, featureSubfolderName
        )
        serializerHelper.endElement(effectType)
    }

    private fun writeEffectInfo(
        serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>
    ) {
        try {
            // Only the first effect is exported; an empty list throws IndexOutOfBoundsException,
            // which the catch below rethrows through ExceptionUtils.unchecked.
            val effectInfo = effects[0]
            // The lookup is keyed by assetGuid; a missing key gives null, and both the colors and
            // color_intensities sections are then skipped.
            val colorList: List<TemplateInfo>? =
                processGeneratorData.templateInfos[effectInfo.assetGuid]
            // Extras are parsed from the JSON held in maskPath; the palette id and the colored
            // mask index, position and foundation mode written later all come from it.
            val extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            val patternGuid = effectInfo.assetPath
            val paletteId = extras.paletteID


            // The effect type written here is read from thumbnailPath, and the pattern guid from
            // assetPath, as the EffectInfo fields stand.
            serializerHelper.writeStringElement("effect_type", effectInfo.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteId)
            // write colors start
            if (!colorList.isNullOrEmpty()) {
                serializerHelper.startElement("colors")
                for (colorTemplate in colorList) {
                    // The author field must hold JSON, or JSONObject throws; optString returns an
                    // empty string for a missing key, which sends the template to the plain color
                    // branch.
                    val level = JSONObject(colorTemplate.author)
                    val levelDefault = level.optString("level_default")
                    val levelMax = level.optString("level_max")
                    // With both levels present, the value is hex max, then hex default, then "00"
                    // and the color. For example, max 100 and default 50 give "64" + "32" + "00" +
                    // color. Each level is padded to two hex digits, so values below 16 keep the
                    // width. A non-numeric level throws NumberFormatException.
                    if (!StringUtils.isNullOrEmpty(levelMax) && !StringUtils.isNullOrEmpty(levelDefault)) {
                        // hex level max and level default, followed by the color
                        serializerHelper.writeStringElement(
                            "level_color", String.format(Locale.US, "%02x",
                                Integer.parseInt(levelMax)
                            ) + String.format(Locale.US, "%02x",
                                Integer.parseInt(levelDefault)
                            ) + "00" + colorTemplate.filePath
                        )
                    } else {
                        // Without both levels the color is written as "00" plus filePath, with no
                        // level prefix.
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + colorTemplate.filePath)
                        serializerHelper.endElement("color")
                    }
                }
                serializerHelper.endElement("colors")
                // One color_intensity is written per template, in the same order as the colors
                // above, so the two lists line up by index.
                serializerHelper.startElement("color_intensities")
                for (colorTemplate in colorList) {
                    serializerHelper.writeStringElement(
                        "color_intensity", colorTemplate.thumbnailPath
                    )
                }
                serializerHelper.endElement("color_intensities")
            }
            // write colors end

            val intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
            // Intensities are parsed from the JSON in intensityMode; intensity, hidden_intensity
            // and radius are always written.
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // The last argument is the value passed to writeIntElementExcept as the exception: -1
            // for definition, -1000 for curvature, thickness, position and location values.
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

            // These come from the extras parsed from maskPath, not from the intensities JSON.
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)

            // foundation
            serializerHelper.writeStringElement(
                "foundation_intensity_mode", extras.foundationIntensityMode
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    // write patterns
    private fun writePatterns(
        serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>, effectType: String, featureSubfolderName: String
    ) {
        // The subfolder name is appended directly, so exportFolder must already end with a
        // separator; thumbnails go into a thumb subfolder below it.
        val folder = "${processGeneratorData.exportFolder}$featureSubfolderName/"
        val thumbSubFolder = folder + "thumb/"

        // Both directories are created before the loop so that every copyToFolder call below has a
        // target.
        TemplateUtils.ensureDirectory(folder)
        TemplateUtils.ensureDirectory(thumbSubFolder)

        try {
            // start write patterns
            serializerHelper.startElement("patterns")
            for (patternInfo in patterns) {
                // The catalog row may be missing; it is only used for the premium flag, and a null
                // skips that attribute.
                val peltaRelCatalog =
                    PeltaRelCatalog.getPatternInfo(
                        DatabaseHelper.getDatabase(
                            processGeneratorData.context
                        ), patternInfo.guid
                    )

                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", patternInfo.guid)
                // The XML gets the path from toOutputPath, while the file itself is copied into
                // thumbSubFolder a few lines below.
                serializerHelper.writeStringAttribute(
                    "thumbnail", TemplateUtils.toOutputPath(
                        effectType, patternInfo.thumbnail
                    )
                )
                val skuGuid = patternInfo.skuGuid
                if (!StringUtils.isNullOrEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // copy thumbnail
                TemplateUtils.copyToFolder(patternInfo.thumbnail, thumbSubFolder)

                serializerHelper.writeStringAttribute(
                    "texture_supported_mode", patternInfo.textureSupportedMode.value
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room", patternInfo.hiddenInRoom.value
                )
                // The attribute is only written when the flag is true, so its value is always
                // "true" and absence means not premium.
                if (null != peltaRelCatalog && peltaRelCatalog.isPremium()) {
                    serializerHelper.writeStringAttribute("is_premium", peltaRelCatalog.isPremium.toString())
                }
                val patternId = patternInfo.guid
                // Mask elements are nested inside this pattern element, so they must be written
                // before the endElement below.
                writePatternDetails(
                    serializerHelper,
                    patternId,
                    effectType, folder
                )

                serializerHelper.endElement("pattern")
            }

            serializerHelper.endElement("patterns")
            // end write pattern
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatternDetails(
        serializerHelper: XmlSerializerHelper, patternID: String, effectType: String, folder: String
    ) {
        try {
            // Fixed order of nested sections: pattern_mask, colored_mask, tattoo_mask; each helper
            // writes nothing when its source list is empty.
            writePatternMasks(
                serializerHelper, patternID, effectType, folder
            )
            writeColoredMasks(
                serializerHelper,
                patternID, effectType,
                folder
            )
            writeTattooMasks(
                serializerHelper,
                patternID, effectType,
                folder
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper, patternID: String, effectType: String, folder: String
    ) {
        val masks: List<YMKPrimitiveData.Mask> =
            PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        // Returning before startElement avoids an empty pattern_mask element for patterns with no
        // masks.
        if (CollectionUtils.isCollectionEmpty(masks)) return
        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            serializerHelper.writePointAttribute("eyebottom", mask.eyeBottom)
            serializerHelper.writePointAttribute("eyeleft", mask.eyeLeft)
            serializerHelper.writePointAttribute("eyeright", mask.eyeRight)
            serializerHelper.writePointAttribute("eyetop", mask.eyeTop)
            // The enum text is lowercased with Locale.US so the output does not depend on the
            // device locale.
            serializerHelper.writeStringAttribute(
                "position", mask.position.toString().lowercase(Locale.US)
            )


            val srcPath = mask.imagePath
            serializerHelper.writeStringAttribute(
                "src", TemplateUtils.toOutputPath(
                    effectType, srcPath
                )
            )
            // Mask images go into the feature folder itself, not the thumb subfolder.
            TemplateUtils.copyToFolder(srcPath, folder)

            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("pattern_mask")
    }
    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper, patternID: String, effectType: String, folder: String
    ) {
        val data = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        // No colored masks means no colored_mask element for this pattern.
        if (data.size() == 0) return
        // writeColoredMasks start
        serializerHelper.startElement("colored_mask")
        for (index in 0 until data.size()) {
            // A null mask or color list at a valid index throws NullPointerException; this method
            // has no catch, so it surfaces through writePatternDetails.
            val coloredMask = data.getMask(index)!!
            val srcPath = coloredMask.imagePath
            val secondSrcPath = coloredMask.secondSrc
            // Files are only copied when a path is present, but the src and secondsrc attributes
            // below are written either way.
            if (!StringUtils.isNullOrEmpty(srcPath)) {
                TemplateUtils.copyToFolder(srcPath, folder)
            }
            if (!StringUtils.isNullOrEmpty(secondSrcPath)) {
                TemplateUtils.copyToFolder(secondSrcPath, folder)
            }


            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                "src", TemplateUtils.toOutputPath(effectType, srcPath)
            )
            serializerHelper.writeStringAttribute(
                "secondsrc", TemplateUtils.toOutputPath(effectType, secondSrcPath)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", coloredMask.modelAnchorLeft)
            serializerHelper.writePointAttribute(
                "modelanchorlefttop",
                coloredMask.modelAnchorLeftTop
            )
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                coloredMask.modelAnchorLeftBottom
            )
            serializerHelper.writePointAttribute("modelanchorright", coloredMask.modelAnchorRight)
            serializerHelper.writePointAttribute(
                "modelanchorrighttop",
                coloredMask.modelAnchorRightTop
            )
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                coloredMask.modelAnchorRightBottom
            )

            // The thumbnail output path is built with an empty effect type, unlike src and
            // secondsrc.
            serializerHelper.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", coloredMask.thumbnail)
            )
            // Each color of this mask becomes a color child in hex form, following the anchor
            // attributes.
            val colors: List<YMKPrimitiveData.MakeupColor> = data.getColors(index)!!


            // color template
            for (color in colors) {
                serializerHelper.startElement("color")
                serializerHelper.writeText(TemplateUtils.colorToHex(color))
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask") // each mask
        }
        // writeColored masks end
        serializerHelper.endElement("colored_mask")
    }
    @Throws(IOException::class)
    private fun writePalettes(
        serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, featureSubfolderName: String
    ) {
        serializerHelper.startElement("palettes")
        for (paletteData in palettes) {
            writePalette(serializerHelper, paletteData, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }
    private fun writePalette(
        serializerHelper: XmlSerializerHelper,
        paletteData: YMKPrimitiveData.PaletteData,
        featureSubfolderName: String
    ) {
        try {
            // Each palette gets its own palette element holding its attributes, optional colors
            // and the patterns linked to it.
            val paletteGuid = paletteData.guid
            // The null argument is passed straight through to listPatternIdsWithDb.
            val patterns: List<String> = PanelDataCenter.listPatternIdsWithDb(
                paletteGuid, null, processGeneratorData.context
            )
            // Colors are resolved from PanelDataCenter rather than read from paletteData directly.
            val colors: List<YMKPrimitiveData.MakeupColor> =
                PanelDataCenter.resolvePaletteColors(paletteData, processGeneratorData.context)

            // Same folder layout as writePatterns, rebuilt here so palettes still have the
            // directories when no patterns were written.
            val folder = "${processGeneratorData.exportFolder}$featureSubfolderName/"
            val thumbSubFolder = folder + "thumb/"
            TemplateUtils.ensureDirectory(folder)
            TemplateUtils.ensureDirectory(thumbSubFolder)


            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteGuid)
            serializerHelper.writeStringAttribute("color_number", paletteData.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", paletteData.skuGuid)
            val subtype = paletteData.subtype
            // Subtype is optional; color_number and sku_guid are written even when empty.
            if (!StringUtils.isNullOrEmpty(subtype)) serializerHelper.writeStringAttribute(
                "subtype", subtype
            )

            // color start
            if (paletteData.colorCount > 0) {
                // The guard checks paletteData.colorCount, not the resolved list, so a positive
                // count with no resolved colors gives an empty colors element.
                serializerHelper.startElement("colors")
                for (color in colors) {
                    serializerHelper.startElement("color")
                    serializerHelper.writeText(TemplateUtils.colorToHex(color))
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")
            }
            if (!CollectionUtils.isCollectionEmpty(patterns)) {
                // patterns start
                serializerHelper.startElement("patterns")
                for (patternId in patterns) {
                    // Patterns with no pattern-palette row are skipped; if all are skipped, an
                    // empty patterns element remains.
                    val patternPaletteInfo =
                        PatternPaletteInfoDao.getPatternPalette(
                            DatabaseHelper.getDatabase(
                                processGeneratorData.context
                            ), patternId, paletteGuid
                        )
                        ?: continue
                    val colorIntensities = patternPaletteInfo.colorIntensities
                    serializerHelper.startElement("pattern_guid")
                    serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
                    serializerHelper.writeText(patternId)
                    serializerHelper.endElement("pattern_guid")
                }
                // Each pattern_guid element carries the pattern id as text and its color
                // intensities string as an attribute.
                serializerHelper.endElement("patterns")
                // patterns end
            }
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writeTattooMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        folder: String
    ) {
        val masks: List<TattooMask> =
            PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)
        // No tattoo masks means no tattoo_mask element for this pattern.
        if (CollectionUtils.isCollectionEmpty(masks)) return

        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.writePointAttribute("eyetop", mask.eyeTop)
                serializerHelper.writePointAttribute("eyeleft", mask.eyeLeft)
                serializerHelper.writePointAttribute("eyeright", mask.eyeRight)
                serializerHelper.writePointAttribute("eyebottom", mask.eyeBottom)
                // Position is omitted for NONE; side and blend_mode are always written, lowercased
                // with Locale.US.
                if (mask.position !== TattooMask.TattooPosition.NONE) serializerHelper.writeStringAttribute(
                    "position", mask.position.name.lowercase(Locale.US)
                )
                serializerHelper.writeStringAttribute(
                    "side", mask.eyeShadowSide.name.lowercase(
                        Locale.US
                    )
                )
                serializerHelper.writeStringAttribute(
                    "blend_mode", mask.blendMode.name.lowercase(
                        Locale.US
                    )
                )
                // The opacity value is written under the name intensity, as plain text from
                // toString.
                serializerHelper.writeStringAttribute("intensity", mask.opacity.toString())
                val srcPath = mask.maskPath
                serializerHelper.writeStringAttribute(
                    "src", TemplateUtils.toOutputPath(
                        effectType, srcPath
                    )
                )
                // The mask image is copied into the feature folder so that the src path written
                // above resolves in the export.
                TemplateUtils.copyToFolder(srcPath, folder)
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
