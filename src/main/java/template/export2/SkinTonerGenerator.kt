/*
 * Writes the skin-toner part of a template export as XML through XmlSerializerHelper, and copies
 * the images that part refers to into a feature folder under the export folder. writeAttributes
 * emits an effect element built from the first effect in the generator data. writeElements emits
 * an element holding the pattern list and the palette colors; each pattern carries its pattern,
 * colored and tattoo masks. Every method reads the shared generatorData, and a failure while
 * writing is rethrown unchecked through ExceptionUtils, so a caller sees either finished output or
 * an exception.
 */
package template.export2

import android.text.TextUtils
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.PatternInfo
import com.pf.ymk.template.TemplateInfo
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog

/**
 * Name, strength and enabled flag are fixed values from DEFAULTS; all other output depends only on
 * the data passed to the constructor.
 */
class SkinTonerGenerator(processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    private val generatorData = processGeneratorData

    /**
     * getName, getStrength and isEnabled return these fixed values, so every instance reports the
     * same name, strength and flag.
     */
    companion object DEFAULTS {
        const val SKIN_TONER = "skin_toner"
        const val STRENGTH = 9f
        const val IS_ENABLED = true
    }

    override fun getName() = SKIN_TONER

    override fun getStrength(): Float = STRENGTH

    override fun isEnabled() = IS_ENABLED

    /**
     * Writes a whole effect child element, not bare attributes; its content comes from
     * writeEffectParams.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        serializerHelper.run {
            try {
                startElement("effect")

                val effects = generatorData.effects
                // effects must not be empty: writeEffectParams reads index 0, and an empty list
                // throws an index error that reaches the caller unchecked.
                writeEffectParams(serializerHelper, effects)

                endElement("effect")
            } catch (e: Throwable) {
                throw ExceptionUtils.unchecked(e)
            }
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // name resolves to getName(), so both the element name and the export subfolder are
        // derived from "skin_toner".
        val element = name
        serializerHelper.startElement(element)
        // The patterns block is left out when there are no patterns, but writePalettes always
        // runs, so a colors element appears even when no palettes are left after filtering.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val subfolderName = TemplateUtils.effectTypeToEffectExportName(element)
            writePatterns(serializerHelper, generatorData.patterns, element, subfolderName)
        }

        // filterIsInstance keeps only Palette entries and drops nulls and any other item types.
        val palettes = generatorData.palettes.filterIsInstance<YMKPrimitiveData.Palette>()
        writePalettes(serializerHelper, palettes)

        serializerHelper.endElement(element)
    }

    /**
     * Builds the colored masks for one pattern and writes nothing when there are none; otherwise
     * it writes one mask element per mask, with its image paths, anchor points, thumbnail and one
     * hex color child per color.
     */
    private fun writeColoredMasks(serializerHelper: XmlSerializerHelper, patternId: String?, effectType: String?, exportRoot: String) {
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternId, generatorData.context)

        if (coloredMasks.size() == 0) {
            return
        }

        val coloredMaskCount = coloredMasks.size()
        serializerHelper.startElement("colored_mask")
        for (maskIndex in 0 until coloredMaskCount) {
            // The !! assumes every index below size() yields a mask; a null throws a
            // NullPointerException.
            val mask = coloredMasks.getMask(maskIndex)!!
            val src = mask.imagePath
            val secondSrc = mask.secondSrc
            // Only non-empty paths are copied, yet the src and secondsrc attributes are written in
            // every case through toOutputPath.
            if (!StringUtils.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, exportRoot)
            }
            if (!StringUtils.isEmpty(secondSrc)) {
                TemplateUtils.copyToFolder(secondSrc, exportRoot)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, src))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            val modelAnchorLeft = mask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", modelAnchorLeft)
            val modelAnchorLeftTop = mask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", modelAnchorLeftTop)
            val modelAnchorLeftBottom = mask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", modelAnchorLeftBottom)
            val modelAnchorRight = mask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", modelAnchorRight)
            val modelAnchorRightTop = mask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", modelAnchorRightTop)
            val modelAnchorRightBottom = mask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", modelAnchorRightBottom)
            // The thumbnail path is built with an empty effect type, while src and secondsrc use
            // effectType.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", mask.thumbnail))
            val colors = coloredMasks.getColors(maskIndex)!!
            for (color in colors) {
                serializerHelper.startElement("color")
                serializerHelper.writeText(TemplateUtils.colorToHex(color))
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    /**
     * Uses only the first effect. Its assetGuid selects the template infos, its maskPath is parsed
     * as JSON extras and its intensityMode as intensities; effect_type is taken from thumbnailPath
     * and pattern_guid from assetPath.
     */
    private fun writeEffectParams(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effect = effects[0]
            val colorInfo = generatorData.templateInfos[effect.assetGuid]
            val maskPathExtras = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternId = effect.assetPath
            val paletteId: String? = maskPathExtras.paletteID

            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternId)

            // colors and color_intensities are written only when template infos exist for the
            // effect's asset guid.
            if (!colorInfo.isNullOrEmpty()) {
                serializerHelper.startElement("colors")
                for (bcgInfo in colorInfo) {
                    // The author string must be valid JSON or a JSONException is thrown and
                    // rethrown unchecked; optString yields an empty string for a missing key, so a
                    // missing level_max or level_default selects the plain color branch.
                    val author = JSONObject(bcgInfo.getAuthor())
                    val levelDefault = author.optString("level_default")
                    val levelMax = author.optString("level_max")
                    if (StringUtils.isEmpty(levelMax) || StringUtils.isEmpty(levelDefault)) {
                        serializerHelper.startElement("color")
                        if (!StringUtils.isEmpty(paletteId)) {
                            serializerHelper.writeStringAttribute("guid", paletteId)
                        }
                        // A plain color is the prefix "00" followed by the stored file path, with
                        // the palette guid attached only when one is present in the extras.
                        serializerHelper.writeText("00" + bcgInfo.getFilePath())
                        serializerHelper.endElement("color")
                    } else {
                        // hex level max, hex level default, then the color code
                        serializerHelper.writeStringElement("level_color", "%02x".format(Integer.parseInt(levelMax)) + "%02x".format(Integer.parseInt(levelDefault)) + "00" + bcgInfo.getFilePath())
                    }
                }
                serializerHelper.endElement("colors")

                serializerHelper.startElement("color_intensities")
                // A second pass over the same list writes one intensity per template info, so the
                // nth color_intensity belongs to the nth color entry.
                for (bcgInfo in colorInfo) {
                    serializerHelper.writeStringElement("color_intensity", bcgInfo.getThumbnailPath())
                }
                serializerHelper.endElement("color_intensities")
            }

            val intensityMode = effect.intensityMode
            val intensities = EffectInfo.Intensities.fromJson(intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)

            // brow
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition, -1)
            // Each brow value is paired with a sentinel: -1 for definition and -1000 for
            // curvature, thickness, position and location.
            serializerHelper.writeIntElementExcept("browcurvature", intensities.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)
            // These last three values come from the maskPath extras, not from the intensity JSON.
            serializerHelper.writeIntElement("colored_mask_index", maskPathExtras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", maskPathExtras.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", maskPathExtras.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes pattern masks, then colored masks, then tattoo masks inside the open pattern element;
     * each writer returns without output when its source is empty.
     */
    private fun writePatternData(serializerHelper: XmlSerializerHelper, patternId: String, featureName: String,
                                 exportRoot: String) {
        try {
            writePatternMasks(serializerHelper, patternId, featureName, exportRoot)
            writeColoredMasks(serializerHelper, patternId, featureName, exportRoot)
            writeTattooMasks(serializerHelper, patternId)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatterns(serializerHelper: XmlSerializerHelper,
                              patternList: Collection<YMKPrimitiveData.ItemInfo>, featureName: String,
                              featureSubfolderName: String) {
        // Paths are joined by plain concatenation, so exportFolder must end with a separator:
        // "/out/" with subfolder "x" gives "/out/x/" and "/out/x/thumb/". Both folders are created
        // before any XML is written.
        val exportRoot = generatorData.exportFolder + featureSubfolderName + "/"
        val thumbnailFolderPath = exportRoot + "thumb/"
        TemplateUtils.ensureDirectory(exportRoot) // ensure feature's folder
        TemplateUtils.ensureDirectory(thumbnailFolderPath)

        try {

            //Start pattern list
            serializerHelper.startElement("patterns")

            for (pattern in patternList) {
                // A connection is fetched for every pattern; the pattern info may be null, and
                // is_premium is written only when it is present and true.
                val connection = DatabaseHelper.getConnection(generatorData.context)
                val patternInfo: PatternInfo? = PeltaRelCatalog.getPatternInfo(connection, pattern.guid)

                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.guid)
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(featureName, pattern.thumbnail))

                val skuGuid = pattern.skuGuid
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file goes into the thumb subfolder, while the attribute holds the
                // path from toOutputPath for the feature.
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbnailFolderPath)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute("is_premium", java.lang.Boolean.toString(patternInfo.isPremium))
                }
                // Mask data must be written before the pattern element is closed so it nests
                // inside that pattern.
                writePatternData(serializerHelper, pattern.guid, featureName, exportRoot)
                serializerHelper.endElement("pattern")
            }

            //End pattern list
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one mask per template mask, or nothing when there are none. Unlike colored masks, src
     * is copied without an emptiness check, the thumbnail is written as stored rather than through
     * toOutputPath, and hair_warping_strength is included.
     */
    private fun writePatternMasks(serializerHelper: XmlSerializerHelper, patternId: String?, featureName: String, exportRoot: String) {
        val masks = PanelDataCenter.getMasksByTemplate(patternId, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        //Start pattern mask
        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")

            val src = mask.imagePath
            TemplateUtils.copyToFolder(src, exportRoot)
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, src))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)

            val modelAnchorLeft = mask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", modelAnchorLeft)
            val modelAnchorLeftTop = mask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", modelAnchorLeftTop)
            val modelAnchorLeftBottom = mask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", modelAnchorLeftBottom)
            val modelAnchorRight = mask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", modelAnchorRight)
            val modelAnchorRightTop = mask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", modelAnchorRightTop)
            val modelAnchorRightBottom = mask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", modelAnchorRightBottom)

            serializerHelper.writeStringAttribute("thumbnail", mask.thumbnail)
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)

            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
        //End pattern mask
    }

    /**
     * Writes one empty mask element per tattoo mask, so the output records only how many tattoo
     * masks the pattern has.
     */
    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternId: String?) {
        val tattooMasks = PanelDataCenter.getTattooMasks(patternId, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            for (tattooMask in tattooMasks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Only the first color row for the palette guid is used; an empty query result throws an index
     * error that is rethrown unchecked. guid, sku_guid and color_number are written only when the
     * palette has a sku guid, and the text uses the same "00" plus file path form as plain effect
     * colors.
     */
    private fun writePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.Palette) {
        try {
            val connection = DatabaseHelper.getConnection(generatorData.context)
            val templatePaletteList = ColorDao.queryBySetId(connection, palette.guid)
            val colorInfo = templatePaletteList[0]

            serializerHelper.startElement("color")
            val skuGuid = palette.skuGuid
            if (!TextUtils.isEmpty(skuGuid)) {
                serializerHelper.writeStringAttribute("guid", palette.guid)
                serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            }
            serializerHelper.writeStringAttribute("intensity", colorInfo.thumbnailPath)
            serializerHelper.writeText("00" + colorInfo.getFilePath())
            serializerHelper.endElement("color")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Wraps every palette in a single colors element; an empty collection yields an empty element.
     */
    private fun writePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.Palette>) {
        serializerHelper.startElement("colors")

        for (palette in palettes) {
            writePalette(serializerHelper, palette)
        }

        serializerHelper.endElement("colors")
    }
}
