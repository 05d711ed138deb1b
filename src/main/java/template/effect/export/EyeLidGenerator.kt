/*
 * Serializes an eyelid makeup effect into template export XML and copies the image files it
 * references into the export folder. Attribute writing emits an effect element built from the
 * first EffectInfo, its template color infos, and its JSON intensities and extras. Element writing
 * emits an eye_lid element whose patterns carry pattern, colored and tattoo masks looked up by
 * pattern GUID. All data comes from the ProcessGeneratorData passed in, and failures while writing
 * or copying are rethrown through ExceptionUtils.unchecked.
 */
package template.effect.export

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.PatternInfo
import pattern.palette.db.PeltaRelCatalog
import java.io.IOException
import org.json.JSONObject

class EyeLidGenerator(private val processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    /**
     * Fixed identity values; the name eye_lid also names the root element written by
     * writeElements.
     */
    override fun getStrength(): Float = 9f
    override fun getName(): String = "eye_lid"
    override fun isEnabled(): Boolean = true

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        // Any Throwable from writing is passed through ExceptionUtils.unchecked before it leaves
        // this override.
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
        val effectType = name
        serializerHelper.startElement(effectType)

        // Patterns are optional: with none, the eye_lid element is still written, empty, and no
        // export folders are created.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val patterns = processGeneratorData.patterns
            // The export name of the effect type names the subfolder that receives pattern images,
            // while eye_lid stays the feature name for output paths.
            val effectName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatterns(serializerHelper, patterns, effectType, effectName)
        }

        serializerHelper.endElement(effectType)
    }

    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        // Images go to <exportFolder><exportName>/ and thumbnails to its thumb/ subfolder. Both
        // are ensured before the loop so the copies inside it have a target.
        var folder = processGeneratorData.exportFolder + featureSubfolderName + "/"
        var thumbFolder = folder + "thumb/"
        TemplateUtils.ensureDirectory(folder)
        TemplateUtils.ensureDirectory(thumbFolder)
        try {
            serializerHelper.startElement("patterns")
            for (info in patterns) {
                // Looked up only for the premium flag, and DatabaseHelper.open is called for every
                // pattern. A null result simply omits is_premium.
                val patternInfo: PatternInfo? = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.open(processGeneratorData.context),
                    info.getGuid()
                )
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", info.getGuid())
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, info.getThumbnail())
                )
                val skuGuid = info.getSkuGuid()
                // sku_guid is written only when non-empty, so readers must treat it as optional.
                if (!StringUtils.isEmpty(skuGuid)) serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                TemplateUtils.copyToFolder(info.getThumbnail(), thumbFolder)
                serializerHelper.writeStringAttribute("texture_supported_mode", info.getTextureSupportedMode().getValue())
                serializerHelper.writeStringAttribute("hidden_in_room", info.getHiddenInRoom().getValue())
                if (patternInfo != null) {
                    // is_premium appears only with the value true; a non-premium pattern omits the
                    // attribute rather than writing false.
                    if (patternInfo.isPremium()) {
                        serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium().toString())
                    }
                }
                // Mask details are nested inside the pattern element, so they must be written
                // before it is closed.
                writePatternDetails(serializerHelper, info.getGuid(), featureName, folder)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePatternDetails(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // Fixed order: pattern_mask, then colored_mask, then tattoo_mask. Each section is skipped
        // when its source is empty.
        try {
            writePatternMasks(serializerHelper, patternID, featureName, folder)
            writeColoredMasks(serializerHelper, patternID, featureName, folder)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val maskEntries = PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)
        if (!CollectionUtils.isCollectionEmpty(maskEntries)) {
            try {
                serializerHelper.startElement("tattoo_mask")
                // Writes one mask element per tattoo entry, with no attributes, so only the number
                // of entries is exported.
                for (maskEntry in maskEntries) {
                    serializerHelper.startElement("mask")
                    serializerHelper.endElement("mask")
                }
                serializerHelper.endElement("tattoo_mask")
            } catch (e: Throwable) {
                throw ExceptionUtils.unchecked(e)
            }
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // Each mask image is copied into the pattern folder, and its src is written as an output
        // path under the feature name.
        var maskEntries = PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        if (!CollectionUtils.isCollectionEmpty(maskEntries)) {
            serializerHelper.startElement("pattern_mask")

            for (maskEntry in maskEntries) {
                serializerHelper.startElement("mask")
                var path = maskEntry.getImagePath()
                TemplateUtils.copyToFolder(path, folder)
                serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, path))
                serializerHelper.writeIntAttribute("eyewearwidth", maskEntry.getEyewearWidth())
                var anchor = maskEntry.getModelAnchorLeft()
                serializerHelper.writePointAttribute("modelanchorleft", anchor)
                anchor = maskEntry.getModelAnchorLeftTop()
                serializerHelper.writePointAttribute("modelanchorlefttop", anchor)
                anchor = maskEntry.getModelAnchorLeftBottom()
                serializerHelper.writePointAttribute("modelanchorleftbottom", anchor)
                anchor = maskEntry.getModelAnchorRight()
                serializerHelper.writePointAttribute("modelanchorright", anchor)
                anchor = maskEntry.getModelAnchorRightTop()
                serializerHelper.writePointAttribute("modelanchorrighttop", anchor)
                anchor = maskEntry.getModelAnchorRightBottom()
                serializerHelper.writePointAttribute("modelanchorrightbottom", anchor)
                // The thumbnail is written as stored, without the output-path conversion used for
                // src.
                serializerHelper.writeStringAttribute("thumbnail", maskEntry.getThumbnail())
                serializerHelper.writeIntAttribute("hair_warping_strength", maskEntry.getHairWarpingStrength())
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("pattern_mask")
        }
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        folder: String
    ) {
        var maskColors = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        // Every index from 0 until size is expected to have both a mask and a color list. A null
        // from either throws, and writePatternDetails rethrows it unchecked.
        if (maskColors.size() != 0) {
            serializerHelper.startElement("colored_mask")
            val maskCount = maskColors.size()

            for (j in 0 until maskCount) {
                val maskInfo = maskColors.getMask(j)!!
                val maskPath = maskInfo.getImagePath()
                val maskSecondPath = maskInfo.getSecondSrc()
                // Empty paths are not copied, but src and secondsrc below are still written from
                // them.
                if (!StringUtils.isEmpty(maskPath)) TemplateUtils.copyToFolder(maskPath, folder)
                if (!StringUtils.isEmpty(maskSecondPath)) TemplateUtils.copyToFolder(maskSecondPath, folder)
                serializerHelper.startElement("mask")
                serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, maskPath))
                serializerHelper.writeStringAttribute(
                    "secondsrc",
                    TemplateUtils.toOutputPath(effectType, maskSecondPath)
                )
                serializerHelper.writeIntAttribute("eyewearwidth", maskInfo.getEyewearWidth())
                var anchor = maskInfo.getModelAnchorLeft()
                serializerHelper.writePointAttribute("modelanchorleft", anchor)
                anchor = maskInfo.getModelAnchorLeftTop()
                serializerHelper.writePointAttribute("modelanchorlefttop", anchor)
                anchor = maskInfo.getModelAnchorLeftBottom()
                serializerHelper.writePointAttribute("modelanchorleftbottom", anchor)
                anchor = maskInfo.getModelAnchorRight()
                serializerHelper.writePointAttribute("modelanchorright", anchor)
                anchor = maskInfo.getModelAnchorRightTop()
                serializerHelper.writePointAttribute("modelanchorrighttop", anchor)
                anchor = maskInfo.getModelAnchorRightBottom()
                serializerHelper.writePointAttribute("modelanchorrightbottom", anchor)
                // Unlike src, the thumbnail path is built with an empty feature name.
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath("", maskInfo.getThumbnail())
                )
                val colorList = maskColors.getColors(j)!!

                // Each color becomes its own color element holding the hex text from
                // TemplateUtils.colorToHex, in list order.
                for (color in colorList) {
                    serializerHelper.startElement("color")
                    val hex = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(hex)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("colored_mask")
        }
    }

    private fun writeEffectInfo(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Only the first effect is exported; an empty list throws here and is rethrown
            // unchecked.
            val effectInfo = effects[0]
            val templateInfos = processGeneratorData.templateInfos.get(effectInfo.getAssetGuid())
            // The extras JSON is read from maskPath. effect_type, pattern_guid and palette_guid
            // come from the thumbnail path, the asset path and the extras palette ID, in that
            // order.
            val extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            val patternGuid = effectInfo.getAssetPath()
            val paletteId = extras.getPaletteID()
            serializerHelper.writeStringElement("effect_type", effectInfo.getThumbnailPath())
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteId)
            // Color infos are looked up by the effect's asset GUID; when there are none, both
            // colors and color_intensities are omitted.
            if (templateInfos != null && !templateInfos.isEmpty()) {
                serializerHelper.startElement("colors")
                val iterator = templateInfos.iterator()

                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Each item's author field must parse as JSON or the constructor throws; a
                    // missing level reads as an empty string.
                    val authorJson = JSONObject(item.getAuthor())
                    val colorDefault = authorJson.optString("level_default")
                    val colorMax = authorJson.optString("level_max")
                    // If either level is missing, a color element of 00 plus the file path is
                    // written. Otherwise, level_max 100 and level_default 50 format to 64 and 32,
                    // giving level_color 643200 followed by the path. A non-numeric level throws
                    // NumberFormatException.
                    if (StringUtils.isEmpty(colorMax) || StringUtils.isEmpty(colorDefault)) {
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + item.getFilePath())
                        serializerHelper.endElement("color")
                    } else {
                        // Both levels present: hex max + hex default prefixed to the color
                        serializerHelper.writeStringElement(
                            "level_color",
                            String.format("%02x", colorMax.toInt()) + String.format(
                                "%02x", colorDefault.toInt()
                            ) + "00" + item.getFilePath()
                        )
                    }
                }
                serializerHelper.endElement("colors")
                // Intensities iterate the same list in the same order as colors, so the nth
                // color_intensity pairs with the nth color entry.
                serializerHelper.startElement("color_intensities")

                for (templateInfo in templateInfos) {
                    serializerHelper.writeStringElement("color_intensity", templateInfo.getThumbnailPath())
                }
                serializerHelper.endElement("color_intensities")
            }

            // Parsed from the effect's intensity mode JSON; intensity, hidden_intensity and radius
            // are written unconditionally.
            val intensities = EffectInfo.Intensities.fromJson(effectInfo.getIntensityMode())
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // The brow values pass an excepted value to writeIntElementExcept: -1 for definition
            // and -1000 for each of the others.
            serializerHelper.writeIntElementExcept(
                "browdefinition",
                intensities.definition,
                -1
            )
            serializerHelper.writeIntElementExcept(
                "browcurvature",
                intensities.curvature,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browthickness",
                intensities.thickness,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositionx",
                intensities.positionX,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositiony",
                intensities.positionY,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browheadlocation",
                intensities.headLocation,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browtaillocation",
                intensities.tailLocation,
                -1000
            )
            // These extras come from the same maskPath JSON parsed above.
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

    companion object
}
