/*
 * Writes the earrings part of a template export as XML through an XmlSerializerHelper, and copies
 * the mask, obb and thumbnail files it references into the export folder as it goes.
 * writeAttributes emits an effect element built from the first entry of generatorData.effects.
 * writeElements emits an outer element that holds one pattern element per item in
 * generatorData.patterns. Each pattern element holds its pattern, colored and tattoo mask lists,
 * followed by its palettes, which are read from the SQLite database through DAO calls. Each method
 * closes every element it opens, so the order of the write calls decides the XML nesting and
 * sibling order.
 */
package app.serializer

import android.database.sqlite.SQLiteDatabase
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.palette.ColorInfoQuery
import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.template.TemplateUtils.copyToFolder
import com.torletro.youcammakeup.template.TemplateUtils.ensureDirectory
import com.torletro.youcammakeup.template.TemplateUtils.effectTypeToEffectExportName
import com.torletro.youcammakeup.template.TemplateUtils.colorToHex
import com.torletro.youcammakeup.template.TemplateUtils.toOutputPath
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.Palette
import com.pf.ymk.template.PatternInfo
import com.pf.ymk.template.TemplateInfo
import app.multilayer.DatabaseHelper
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

/**
 * All input comes from generatorData: the context used for database and panel lookups, the export
 * folder, the enabled flag, the effects, the patterns and the template infos keyed by asset GUID.
 */
class EarringsSerializer2(
    private val generatorData: TemplateUtils.ProcessGeneratorData
) : XmlSerializable {

    /**
     * Only effects[0] is used; an empty list throws IndexOutOfBoundsException, which is wrapped at
     * the catch below. Several EffectInfo fields carry other data here: thumbnailPath is written
     * as the effect type, assetPath as the pattern GUID, and maskPath and intensityMode are parsed
     * as JSON.
     */
    private fun serializeEffectInfo(
        serializerHelper: XmlSerializerHelper,
        effects: MutableList<EffectInfo>
    ) {
        try {
            serializerHelper.apply {
                val effectInfo: EffectInfo = effects[0]
                // A null lookup result skips both the colors and the color_intensities sections;
                // an empty list does the same through the isEmpty check.
                val templateInfos: MutableList<TemplateInfo>? =
                    generatorData.templateInfos.get(effectInfo.assetGuid)
                val extras: EffectInfo.Extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
                val patternID: String = effectInfo.assetPath
                val paletteID: String = extras.paletteID

                writeStringElement("effect_type", effectInfo.thumbnailPath)
                writeStringElement("pattern_guid", patternID)
                writeStringElement("palette_guid", paletteID)

                templateInfos?.let {
                    if (!templateInfos.isEmpty()) {
                        startElement("colors")
                        for (item: TemplateInfo in templateInfos) {
                            // Each TemplateInfo's author field must be a JSON object; malformed
                            // text throws JSONException, which becomes a wrapped exception at the
                            // catch below.
                            val json = JSONObject(item.author)
                            val levelDefault = json.optString("level_default")
                            val levelMax = json.optString("level_max")
                            // level_color is used only when both level_max and level_default are
                            // present; optString returns an empty string for a missing key, so one
                            // missing key falls through to the plain color branch.
                            if (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault)) {
                                // Both levels are written as two-digit hex and joined with "00" and
                                // the color. For example, level_max "100" and level_default "50"
                                // give "64" + "32" + "00" + filePath, so "643200" followed by the
                                // file path. A non-numeric level throws NumberFormatException.
                                writeStringElement(
                                    "level_color", Integer.toHexString(
                                        levelMax.toInt()
                                    ).padStart(2, '0') + Integer.toHexString(levelDefault.toInt()).padStart(2, '0') + "00" + item.filePath
                                )
                            } else {
                                // Without levels the text is "00" followed by filePath, so this
                                // text starts with the same "00" that the level form places right
                                // before filePath.
                                startElement("color")
                                writeText("00" + item.filePath)
                                endElement("color")
                            }
                        }
                        endElement("colors")
                        // The second loop walks the same list in the same order, so the nth
                        // color_intensity pairs with the nth entry written under colors.
                        startElement("color_intensities")
                        for (item: TemplateInfo in templateInfos) {
                            writeStringElement("color_intensity", item.thumbnailPath)
                        }
                        endElement("color_intensities")
                    }
                }

                val intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
                writeIntElement("intensity", intensities.intensity)
                writeIntElement("hidden_intensity", intensities.hiddenIntensity)
                writeIntElement("radius", intensities.radius)
                // The third argument goes to writeIntElementExcept along with the value;
                // definition passes -1 while every other brow field passes -1000.
                writeIntElementExcept("browdefinition", intensities.definition, -1)
                writeIntElementExcept("browcurvature", intensities.curvature, -1000)
                writeIntElementExcept("browthickness", intensities.thickness, -1000)
                writeIntElementExcept("browpositionx", intensities.positionX, -1000)
                writeIntElementExcept("browpositiony", intensities.positionY, -1000)
                writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
                writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)
                // colored_mask_index and the two strings after it come from the Extras parsed out
                // of maskPath, not from the intensity JSON.
                writeIntElement("colored_mask_index", extras.coloredMaskIndex)
                writeStringElement("position", extras.position)
                writeStringElement("foundation_intensity_mode", extras.foundationIntensityMode)
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    private fun serializePatternData(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String,
    ) {
        try {
            // The calls run in this order, so inside a pattern, pattern_mask comes before
            // colored_mask, which comes before tattoo_mask. Any of the three can be absent when
            // its lookup returns nothing.
            serializePatternMasks(serializerHelper, patternID, featureName, folder)
            serializeColoredMasks(serializerHelper, patternID, featureName, folder)
            serializeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }


    /**
     * An empty MaskColorList writes nothing at all; return@apply leaves only the apply block, and
     * since no code follows it, the method returns.
     */
    private fun serializeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        folder: String,
    ) {
        serializerHelper.apply {
            val coloredMasks: PanelDataCenter.MaskColorList = PanelDataCenter.buildColoredMasks(
                patternID,
                generatorData.context
            )
            if (coloredMasks.size() == 0) {
                return@apply
            }

            startElement("colored_mask")

            val coloredMaskCount: Int = coloredMasks.size()
            for (num: Int in 0 until coloredMaskCount) {
                // getMask and getColors are asserted non-null for each index below size(); a null
                // result throws NullPointerException, which is wrapped by a caller's catch.
                val coloredMask: YMKPrimitiveData.Mask = coloredMasks.getMask(num)!!
                val src: String? = coloredMask.getImagePath()
                val secondsrc: String? = coloredMask.getSecondSrc()

                // Source files are copied only when their path is non-empty, but the src and
                // secondsrc attributes are written either way, each through toOutputPath.
                if (!StringUtils.isEmpty(src)) {
                    copyToFolder(src, folder)
                }

                if (!StringUtils.isEmpty(secondsrc)) {
                    copyToFolder(secondsrc, folder)
                }


                startElement("mask")
                writeStringAttribute("src", toOutputPath(effectType, src))
                writeStringAttribute("secondsrc", toOutputPath(effectType, secondsrc))
                writeIntAttribute("eyewearwidth", coloredMask.getEyewearWidth())
                writePointAttribute("modelanchorleft", coloredMask.getModelAnchorLeft())
                writePointAttribute("modelanchorlefttop", coloredMask.getModelAnchorLeftTop())
                writePointAttribute("modelanchorleftbottom", coloredMask.getModelAnchorLeftBottom())
                writePointAttribute("modelanchorright", coloredMask.getModelAnchorRight())
                writePointAttribute("modelanchorrighttop", coloredMask.getModelAnchorRightTop())
                writePointAttribute("modelanchorrightbottom", coloredMask.getModelAnchorRightBottom())
                writeStringAttribute(
                    "thumbnail",
                    toOutputPath("", coloredMask.thumbnail)
                )

                val colorsOfColoredMask: List<YMKPrimitiveData.MakeupColor> = coloredMasks.getColors(num)!!

                // Each color of the mask becomes one color child, converted by colorToHex, and
                // appears after the mask's attributes.
                for (template in colorsOfColoredMask) {
                    startElement("color")
                    val colorCode: String = colorToHex(template)
                    writeText(colorCode)
                    endElement("color")
                }

                endElement("mask")
            }

            endElement("colored_mask")
        }
    }

    private fun serializePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String,
    ) {
        serializerHelper.apply {
            // Pattern masks are looked up by the pattern GUID; a null or empty result writes no
            // pattern_mask element.
            val masks: MutableList<YMKPrimitiveData.Mask>? = PanelDataCenter.getMasksByTemplate(
                patternID,
                generatorData.context
            )
            if (CollectionUtils.isCollectionEmpty(masks)) {
                return@apply
            }

            startElement("pattern_mask")

            for (mask: YMKPrimitiveData.Mask in masks ?: emptyList()) {
                startElement("mask")
                val maskSrcPath: String? = mask.getImagePath()
                // Unlike colored masks, the image and both obb paths are copied with no emptiness
                // check, so copyToFolder receives whatever path the mask holds.
                copyToFolder(maskSrcPath, folder)
                writeStringAttribute("src", toOutputPath(featureName, maskSrcPath))
                writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
                writePointAttribute("modelanchorleft", mask.getModelAnchorLeft())
                writePointAttribute("modelanchorlefttop", mask.getModelAnchorLeftTop())
                writePointAttribute("modelanchorleftbottom", mask.getModelAnchorLeftBottom())
                writePointAttribute("modelanchorright", mask.getModelAnchorRight())
                writePointAttribute("modelanchorrighttop", mask.getModelAnchorRightTop())
                writePointAttribute("modelanchorrightbottom", mask.getModelAnchorRightBottom())
                // The thumbnail attribute is written as the raw stored path, without toOutputPath
                // and without copying the file.
                writeStringAttribute(
                    "thumbnail",
                    mask.getThumbnail()
                )
                writeIntAttribute("hair_warping_strength", mask.getHairWarpingStrength())
                copyToFolder(mask.getLeftObbPath(), folder)
                writeStringAttribute(
                    "left_obb_path",
                    toOutputPath(featureName, mask.getLeftObbPath())
                )
                copyToFolder(mask.getRightObbPath(), folder)
                writeStringAttribute(
                    "right_obb_path",
                    toOutputPath(featureName, mask.getRightObbPath())
                )

                endElement("mask")
            }

            endElement("pattern_mask")
        }
    }

    private fun serializeTattooMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
    ) {
        serializerHelper.apply {
            val tattooMasks: MutableList<PanelDataCenter.TattooMask>? = PanelDataCenter.getTattooMasks(
                patternID,
                generatorData.context
            )
            if (CollectionUtils.isCollectionEmpty(tattooMasks)) {
                return@apply
            }

            try {
                startElement("tattoo_mask")

                // Each tattoo mask yields an empty mask element, so the output records how many
                // there are and none of their data.
                for (mask: PanelDataCenter.TattooMask in tattooMasks ?: emptyList()) {
                    startElement("mask")

                    endElement("mask")
                }

                endElement("tattoo_mask")
            } catch (e: Throwable) {
                throw ExceptionUtils.wrap(e)
            }
        }
    }

    private fun serializePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String?,
    ) {
        // For example, an export folder "/out/" with subfolder "earrings" gives "/out/earrings/"
        // for masks and "/out/earrings/thumb/" for pattern thumbnails.
        val patternPath: String =
            generatorData.exportFolder + featureSubfolderName + "/"
        val thumbnailPath: String = patternPath + "thumb/"
        // Both directories are created before the loop so that every copyToFolder call inside it
        // has an existing target.
        ensureDirectory(patternPath)
        ensureDirectory(thumbnailPath)

        try {
            serializerHelper.apply {
                startElement("patterns")

                for (dataItem: YMKPrimitiveData.ItemInfo in patterns) {
                    val patternID: String = dataItem.getGuid()
                    // A database is fetched for each pattern; a null PatternInfo only means that
                    // is_premium is not written.
                    val patternInfo: PatternInfo? = PeltaRelCatalog.getPatternInfo(
                        DatabaseHelper.getDatabase(
                            generatorData.context
                        ), patternID
                    )

                    // The attributes must be written before serializePatternData and
                    // serializePalettes open child elements, because after that they could no
                    // longer belong to the pattern tag.
                    startElement("pattern")
                    writeStringAttribute("guid", patternID)
                    writeStringAttribute(
                        "thumbnail",
                        toOutputPath(featureName, dataItem.getThumbnail())
                    )

                    val skuGuid = dataItem.getSkuGuid()
                    if (!StringUtils.isEmpty(skuGuid)) {
                        writeStringAttribute("sku_guid", skuGuid)
                    }

                    // Copy pattern full size thumbnail
                    copyToFolder(dataItem.getThumbnail(), thumbnailPath)

                    // Both enum-like values are written through getValue(); they are assumed to be
                    // non-null.
                    writeStringAttribute(
                        "texture_supported_mode",
                        dataItem.getTextureSupportedMode().getValue()
                    )
                    writeStringAttribute("hidden_in_room", dataItem.getHiddenInRoom().getValue())
                    // is_premium is written only when it is true, so a missing attribute stands
                    // for both false and unknown.
                    if (patternInfo != null && patternInfo.isPremium) {
                        writeStringAttribute(
                            "is_premium",
                            patternInfo.isPremium.toString()
                        )
                    }
                    // Mask files go into patternPath, while the pattern thumbnail above went into
                    // its thumb subfolder.
                    serializePatternData(serializerHelper, patternID, featureName, patternPath)
                    // Any exception from the pattern data or the palettes, including the non-null
                    // assertions in serializePalettes, reaches the catch of this method and is
                    // wrapped.
                    serializePalettes(serializerHelper, dataItem)
                    endElement("pattern")
                }
                endElement("patterns")
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    private fun serializePalettes(
        serializerHelper: XmlSerializerHelper,
        pattern: YMKPrimitiveData.ItemInfo
    ) {
        serializerHelper.apply {
            val db: SQLiteDatabase = DatabaseHelper.getDatabase(generatorData.context)
            // Palette GUIDs are fetched per pattern with a null third argument; a null or empty
            // list logs the pattern GUID and writes no palettes element.
            val palettesGuidList: MutableList<String>? =
                PatternPaletteInfoDao.getPaletteGuids(db, pattern.getGuid(), null)
            if (CollectionUtils.isCollectionEmpty(palettesGuidList)) {
                Log.debug(
                    "EarringsSerializerV54",
                    "getPattern: getPalettesGuidList is empty, patternID: " + pattern.getGuid()
                )
                return@apply
            }

            startElement("palettes")

            for (paletteGuid: String in palettesGuidList ?: emptyList()) {
                // intensities can stay null or empty when neither the pattern-palette row nor the
                // palette's first color supplies a value; it is then written as is.
                var intensities: String? =
                    PatternPaletteInfoDao.getColorIntensities(db, pattern.getGuid(), paletteGuid)
                if (StringUtils.isEmpty(intensities)) {
                    // Fall back to the intensity of the palette's first color.
                    val paletteInfo: Palette? =
                        ColorInfoQuery.getPalette(db, paletteGuid)
                    // paletteInfo is asserted non-null, so a palette GUID with no matching palette
                    // throws here instead of being skipped.
                    val colors: List<TemplateInfo> = ColorDao.queryBySetId(db, paletteInfo!!.getGuid())
                    if (!colors.isEmpty()) {
                        intensities = colors[0].thumbnailPath
                    }
                }

                val radius: String? =
                    PatternPaletteInfoDao.getRadius(db, pattern.getGuid(), paletteGuid)
                // options is asserted non-null at its first use; a pattern-palette pair with no
                // extra data throws NullPointerException.
                val options: PatternPaletteInfo.Options? = PatternPaletteInfoDao.getPatternPaletteExtra(
                    db,
                    pattern.getGuid(),
                    paletteGuid
                )
                startElement("palette_guid")
                // Every attribute is written before writeText, because the palette GUID is the
                // element's text and must come after its attributes.
                writeStringAttribute("color_intensities", intensities)
                writeStringAttribute("radius", radius)
                writeStringAttribute(
                    "lipstick_pattern",
                    options!!.getLipstickPattern()
                )
                writeIntAttribute("gloss", options.getGloss())
                writeStringAttribute("shimmer_color", options.getShimmerColor())
                writeIntAttribute("shimmer_intensity", options.shimmerIntensity)
                writeIntAttribute("shimmer_density", options.shimmerDensity)
                writeIntAttribute(
                    "shimmer_granularity",
                    options.shimmerGranularity
                )
                writeStringAttribute(
                    "lipstick_style",
                    options.getLipstickStyle()
                )
                writeStringAttribute("inner_ratio", options.getInnerRatio())
                writeStringAttribute("feather_strength", options.getFeatherStrength())
                writeText(paletteGuid)
                endElement("palette_guid")
            }
            endElement("palettes")
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        serializerHelper.apply {
            // The same value serves as the outer tag and as the feature name below, so the tag and
            // the export paths stay in step.
            val xmlHeader: String = name
            startElement(xmlHeader)

            // With no patterns, only an empty outer element is written and no directories are
            // created.
            if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
                val patterns: MutableList<YMKPrimitiveData.ItemInfo> = generatorData.patterns
                val featureName: String? = name
                // The subfolder name is derived from the effect type through
                // effectTypeToEffectExportName and is passed on as nullable; featureName is
                // asserted non-null.
                val featureSubfolderName: String? = effectTypeToEffectExportName(name)
                serializePatterns(serializerHelper, patterns, featureName!!, featureSubfolderName)
            }

            endElement(xmlHeader)
        }
    }

    override fun getStrength(): Float {
        // Returns a fixed strength value of 54.0.
        return 54.0f
    }

    override fun getName(): String {
        return "earrings"
    }

    override fun isEnabled(): Boolean {
        // Enabled state comes straight from generatorData and is not checked by the write methods
        // themselves.
        return generatorData.isEnabled
    }

    /**
     * Despite its name, this method writes a whole effect element with child elements, holding the
     * data of the first EffectInfo.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.apply {
                startElement("effect")

                val effectInfoList: MutableList<EffectInfo> = generatorData.effects
                // The effect data is written between start and end, so a failure inside leaves the
                // effect element unclosed before the exception is wrapped and rethrown.
                serializeEffectInfo(serializerHelper, effectInfoList)

                endElement("effect")
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }


    companion object {


    }
}
