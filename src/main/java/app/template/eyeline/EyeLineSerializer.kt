/*
 * Writes the eye-line makeup template as XML and copies its image assets into the export folder.
 * writeAttributes emits an effect block built from the first EffectInfo and the JSON kept in its
 * fields. writeElements opens an element named by getName, then writes patterns with their eye,
 * colored and tattoo masks, followed by palettes with their colors, linked patterns and styles.
 * Pattern, palette and style details come from database lookups through generatorData.context, and
 * files are copied into exportFolder plus a feature subfolder as their output paths are written.
 * Failures in the helpers are rethrown through ExceptionUtils.unchecked.
 */
package app.template.eyeline

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import palette.PaletteStyleDao
import palette.PaletteStyle
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.PatternInfo
import com.pf.ymk.template.TemplateInfo
import java.io.IOException
import java.util.Locale
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

/**
 * All output comes from generatorData and from database queries made with its context; the
 * instance keeps no other state.
 */
class EyeLineSerializer(private val generatorData: TemplateUtils.ProcessGeneratorData) :
    XmlSerializable {

    override fun isEnabled(): Boolean = true

    override fun getName(): String {
        return "eye_line"
    }

    /**
     * A fixed value that does not depend on generatorData.
     */
    override fun getStrength(): Float {
        return 9.0f
    }

    /**
     * Wraps writeEffects in an effect element. Any Throwable, including an IOException from the
     * helper, is rethrown unchecked.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            // Only the first entry is read, so an empty list fails with an index error that
            // surfaces unchecked.
            val effects: List<EffectInfo> = generatorData.effects
            writeEffects(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // The name eye_line serves both as the wrapping element and as the input for the export
        // subfolder of the assets.
        val name = getName()
        serializerHelper.startElement(name)
        // Patterns are skipped when the collection is empty. Palettes are always written, which
        // gives an empty palettes element when there are none.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val patterns: Collection<YMKPrimitiveData.ItemInfo> = generatorData.patterns
            val subfolderName: String = TemplateUtils.effectTypeToEffectExportName(name)
            writePatterns(serializerHelper, patterns, name, subfolderName)
        }
        val palettes: Collection<YMKPrimitiveData.PaletteData> = generatorData.palettes
        // Same subfolder as the patterns, so pattern and palette assets share one directory.
        val subfolderName2: String = TemplateUtils.effectTypeToEffectExportName(name)
        writePalettes(serializerHelper, palettes, subfolderName2)
        serializerHelper.endElement(name)
    }

    private fun writeEffects(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>
    ) {
        try {
            // The EffectInfo fields carry other data here: maskPath holds the extras JSON,
            // assetPath the pattern guid, thumbnailPath the effect type and intensityMode the
            // intensities JSON.
            val eyelineEffect: EffectInfo = effects[0]
            // Template infos are keyed by the assetGuid of the effect. A missing or empty list
            // omits both the colors block and the color_intensities block.
            val list: List<TemplateInfo>? =
                generatorData.templateInfos.get(eyelineEffect.assetGuid)
            val extras: EffectInfo.Extras = EffectInfo.Extras.fromJson(
                eyelineEffect.maskPath
            )
            val patternGuid: String? = eyelineEffect.assetPath
            val paletteGuid: String? = extras.paletteID
            serializerHelper.writeStringElement(
                "effect_type",
                eyelineEffect.thumbnailPath
            )
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)
            if (list != null && !list.isEmpty()) {
                serializerHelper.startElement("colors")
                for (tInfo in list) {
                    // The author field of each info is parsed as JSON. Invalid JSON throws
                    // JSONException, and optString yields an empty string for a missing key.
                    val jsonObject: JSONObject = JSONObject(tInfo.author)
                    val levelDefault: String = jsonObject.optString("level_default")
                    val level_max: String = jsonObject.optString("level_max")
                    // Without both levels, the color is written as 00 followed by filePath. This
                    // matches the level_color form without its two leading level bytes.
                    if (StringUtils.isEmpty(level_max) || StringUtils.isEmpty(levelDefault)) {
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + tInfo.filePath)
                        serializerHelper.endElement("color")
                    } else {
                        // Each level becomes at least two lowercase hex digits. For example,
                        // level_max 10 and level_default 5 give 0a05, followed by 00 and filePath.
                        // A value of 256 would give three digits, and a non-integer throws
                        // NumberFormatException.
                        serializerHelper.writeStringElement(
                            "level_color", "%02x".format(
                                level_max.toInt()
                            ) + "%02x".format(levelDefault.toInt()) + "00" + tInfo.filePath
                        )
                    }
                }
                serializerHelper.endElement("colors")
                serializerHelper.startElement("color_intensities")
                // A second pass over the same list, so the nth color_intensity lines up with the
                // nth entry in colors.
                for (tInfo in list) {
                    serializerHelper.writeStringElement(
                        "color_intensity",
                        tInfo.thumbnailPath
                    )
                }
                serializerHelper.endElement("color_intensities")
            }
            // The intensity and brow values below all come from this parsed JSON.
            val iModes: EffectInfo.Intensities = EffectInfo.Intensities.fromJson(
                eyelineEffect.intensityMode
            )
            serializerHelper.writeIntElement("intensity", iModes.intensity)
            serializerHelper.writeIntElement("hidden_intensity", iModes.hiddenIntensity)
            serializerHelper.writeIntElement("radius", iModes.radius)
            // browdefinition passes -1 as its excluded value, while the remaining brow fields pass
            // -1000.
            serializerHelper.writeIntElementExcept(
                "browdefinition",
                iModes.definition,
                -1
            )
            serializerHelper.writeIntElementExcept(
                "browcurvature",
                iModes.curvature,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browthickness",
                iModes.thickness,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositionx",
                iModes.positionX,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browpositiony",
                iModes.positionY,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browheadlocation",
                iModes.headLocation,
                -1000
            )
            serializerHelper.writeIntElementExcept(
                "browtaillocation",
                iModes.tailLocation,
                -1000
            )
            // Unlike the brow fields, these extras are written with no excluded value.
            serializerHelper.writeIntElement(
                "colored_mask_index",
                extras.coloredMaskIndex
            )
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                extras.foundationIntensityMode
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one palette element per entry in iteration order; an empty collection still yields an
     * empty palettes element.
     */
    @Throws(IOException::class)
    private fun writePalettes(
        serializerHelper: XmlSerializerHelper,
        palettes: Collection<YMKPrimitiveData.PaletteData>,
        featureSubfolderName: String
    ) {
        serializerHelper.startElement("palettes")
        for (palette in palettes) {
            writePalette(serializerHelper, palette, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }

    /**
     * Looks up the style by palette id. When none is stored it writes nothing, not even a styles
     * element.
     */
    private fun writeStyles(serializerHelper: XmlSerializerHelper, paletteID: String) {
        val style: PaletteStyle? = PaletteStyleDao.getStyle(
            DatabaseHelper.getDatabase(
                generatorData.context
            ), paletteID
        )
        if (style == null) {
            return
        }
        try {
            serializerHelper.startElement("styles")
            serializerHelper.startElement("style_guid")
            // Both attributes are written before the text because they belong to the style_guid
            // start tag that was just opened.
            serializerHelper.writeIntAttribute(
                "inner_ratio",
                style.innerRatio
            )
            serializerHelper.writeIntAttribute(
                "feather_strength",
                style.featherStrength
            )
            serializerHelper.writeText(style.styleGuid)
            serializerHelper.endElement("style_guid")
            serializerHelper.endElement("styles")
            return
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePalette(
        serializerHelper: XmlSerializerHelper,
        palette: YMKPrimitiveData.PaletteData,
        featureSubfolderName: String
    ) {
        try {
            val guid: String? = palette.guid
            // Pattern ids linked to this palette guid, looked up with null as the second argument.
            val patternIDs: List<String> = PanelDataCenter.listPatternIdsWithDb(
                guid,
                null,
                generatorData.context
            )
            val colors: List<YMKPrimitiveData.MakeupColor> = PanelDataCenter.resolvePaletteColors(
                palette, generatorData.context
            )
            // exportFolder is joined without a separator, so it must end with one. For example,
            // /out/ and subfolder S give /out/S/ and /out/S/thumb/.
            val folder = generatorData.exportFolder + featureSubfolderName + "/"
            val thumbFolder = folder + "thumb/"
            TemplateUtils.ensureDirectory(folder)
            TemplateUtils.ensureDirectory(thumbFolder)
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", guid)
            serializerHelper.writeStringAttribute(
                "color_number",
                palette.colorNumber
            )
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            // The colors block depends on colorCount, not on the size of the resolved list. A
            // count of 0 writes no colors even if some were resolved.
            if (palette.colorCount > 0) {
                serializerHelper.startElement("colors")
                for (iColor in colors) {
                    serializerHelper.startElement("color")
                    serializerHelper.writeText(TemplateUtils.colorToHex(iColor))
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")
            }
            // The patterns element opens whenever ids exist, but each id is written only when its
            // color intensities are non-empty, so the element may close empty.
            if (!CollectionUtils.isCollectionEmpty(patternIDs)) {
                serializerHelper.startElement("patterns")
                for (patternID in patternIDs) {
                    val colorIntensities: String? =
                        PatternPaletteInfoDao.getColorIntensities(
                            DatabaseHelper.getDatabase(generatorData.context),
                            patternID,
                            guid
                        )
                    // Each pattern id needs two database lookups, one for intensities and one for
                    // extra options, both keyed by pattern id and palette guid.
                    val outSide: PatternPaletteInfo.Options =
                        PatternPaletteInfoDao.getPatternPaletteExtra(
                            DatabaseHelper.getDatabase(generatorData.context),
                            patternID, guid
                        )
                    if (!StringUtils.isEmpty(colorIntensities)) {
                        serializerHelper.startElement("pattern_guid")
                        serializerHelper.writeStringAttribute(
                            "color_intensities",
                            colorIntensities
                        )
                        // When the options equal defaultOptions (Kotlin != uses equals), no gloss
                        // or shimmer attributes are written.
                        if (PatternPaletteInfo.defaultOptions != outSide) {
                            serializerHelper.writeNonNegativeAttribute(
                                "gloss",
                                outSide.gloss
                            )
                            serializerHelper.writeStringAttribute(
                                "shimmer_color",
                                outSide.shimmerColor
                            )
                            serializerHelper.writeNonNegativeAttribute(
                                "shimmer_intensity",
                                outSide.shimmerIntensity
                            )
                            serializerHelper.writeNonNegativeAttribute(
                                "shimmer_density",
                                outSide.shimmerDensity
                            )
                            serializerHelper.writeNonNegativeAttribute(
                                "shimmer_granularity",
                                outSide.shimmerGranularity
                            )
                        }
                        // The pattern id is written as text content after all the attributes of
                        // pattern_guid.
                        serializerHelper.writeText(patternID)
                        serializerHelper.endElement("pattern_guid")
                    }
                }
                serializerHelper.endElement("patterns")
            }
            // Styles come last inside the palette. A null guid throws here and surfaces as an
            // unchecked exception.
            writeStyles(serializerHelper, guid!!)
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one pattern element per item. Each thumbnail is copied into thumb/, and each
     * pattern's mask images go into the feature folder.
     */
    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        // Same folder layout as in writePalette: mask images go into folder and thumbnails into
        // thumb/.
        val folder = generatorData.exportFolder + featureSubfolderName + "/"
        val thumbFolder = folder + "thumb/"
        TemplateUtils.ensureDirectory(folder)
        TemplateUtils.ensureDirectory(thumbFolder)
        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // Pattern info may be null when the catalog has no row for the guid; it is used
                // only for the premium flag.
                val patternInfo: PatternInfo? =
                    PeltaRelCatalog.getPatternInfo(
                        DatabaseHelper.getDatabase(generatorData.context),
                        pattern.guid
                    )
                serializerHelper.startElement("pattern")
                serializerHelper
                    .writeStringAttribute("guid", pattern.guid)
                // The thumbnail attribute holds the path returned by toOutputPath, while the file
                // itself is copied to thumbFolder just below.
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, pattern.thumbnail)
                )
                val skuGuid: String? = pattern.skuGuid
                // sku_guid is omitted for a null or empty value.
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper
                        .writeStringAttribute("sku_guid", skuGuid)
                }
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbFolder)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.textureSupportedMode.getValue()
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    pattern.hiddenInRoom.getValue()
                )
                // Written only for premium patterns, so the attribute is always true when present.
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper
                        .writeStringAttribute(
                            "is_premium",
                            patternInfo.isPremium
                                .toString()
                        )
                }
                val patternID: String = pattern.guid
                // The pattern guid is the key for all three mask lookups.
                writePatternMasks(serializerHelper, patternID, featureName, folder)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes the three mask kinds in a fixed order: eye, colored, then tattoo. Each one returns
     * without output when it has no masks.
     */
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String?,
        featureName: String,
        folder: String
    ) {
        try {
            writeEyeMasks(serializerHelper, patternID, featureName, folder)
            writeColoredMasks(serializerHelper, patternID, featureName, folder)
            writeTattooMasks(serializerHelper, patternID, featureName, folder)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writeEyeMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String?,
        featureName: String,
        folder: String
    ) {
        val masks: List<YMKPrimitiveData.Mask> =
            PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        // An empty mask list writes no pattern_mask element.
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            serializerHelper.writePointAttribute("eyebottom", mask.eyeBottom)
            serializerHelper.writePointAttribute("eyeleft", mask.eyeLeft)
            serializerHelper.writePointAttribute("eyeright", mask.eyeRight)
            serializerHelper.writePointAttribute("eyetop", mask.eyeTop)
            // Lowercasing with Locale.US keeps the value independent of the device locale, for
            // example the Turkish dotless i.
            serializerHelper.writeStringAttribute(
                "position",
                mask.position.toString().lowercase(Locale.US)
            )
            val src: String? = mask.imagePath
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, src)
            )
            // Mask images go into the feature folder, not into thumb/.
            TemplateUtils.copyToFolder(src, folder)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String?,
        effectType: String,
        folder: String
    ) {
        val coloredMasks: PanelDataCenter.MaskColorList =
            PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
        // No colored masks means no colored_mask element.
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")
        val count: Int = coloredMasks.size()
        for (i in 0 until count) {
            // Every index from 0 until the size must have a mask and a color list. A null from
            // either getter throws and is rethrown unchecked by writePatternMasks.
            val mask: YMKPrimitiveData.Mask = coloredMasks.getMask(i)!!
            val src: String? = mask.imagePath
            val src2: String? = mask.secondSrc
            // Files are copied only for non-empty paths, but the src and secondsrc attributes are
            // written in every case.
            if (!StringUtils.isEmpty(src)) {
                TemplateUtils.copyToFolder(src, folder)
            }
            if (!StringUtils.isEmpty(src2)) {
                TemplateUtils.copyToFolder(src2, folder)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(effectType, src)
            )
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(effectType, src2)
            )
            serializerHelper
                .writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute(
                "modelanchorleft",
                mask.modelAnchorLeft
            )
            serializerHelper.writePointAttribute(
                "modelanchorlefttop",
                mask.modelAnchorLeftTop
            )
            serializerHelper.writePointAttribute(
                "modelanchorleftbottom",
                mask.modelAnchorLeftBottom
            )
            serializerHelper.writePointAttribute(
                "modelanchorright",
                mask.modelAnchorRight
            )
            serializerHelper.writePointAttribute(
                "modelanchorrighttop",
                mask.modelAnchorRightTop
            )
            serializerHelper.writePointAttribute(
                "modelanchorrightbottom",
                mask.modelAnchorRightBottom
            )
            // The thumbnail output path uses an empty feature name, unlike src and secondsrc.
            serializerHelper.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", mask.thumbnail)
            )
            // The colors for mask i are written as color children after all the attributes of the
            // mask.
            val colorItersable: Iterable<YMKPrimitiveData.MakeupColor> = coloredMasks.getColors(i)!!
            for (iColor in colorItersable) {
                serializerHelper.startElement("color")
                serializerHelper.writeText(TemplateUtils.colorToHex(iColor))
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    private fun writeTattooMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String?,
        effectType: String,
        folder: String
    ) {
        val masks: List<PanelDataCenter.TattooMask> =
            PanelDataCenter.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.writePointAttribute(
                    "eyetop",
                    mask.eyeTop
                )
                serializerHelper.writePointAttribute(
                    "eyeleft",
                    mask.eyeLeft
                )
                serializerHelper.writePointAttribute(
                    "eyeright",
                    mask.eyeRight
                )
                serializerHelper.writePointAttribute(
                    "eyebottom",
                    mask.eyeBottom
                )
                // Position is omitted for TattooPosition.NONE, while side, blend_mode and
                // intensity are always written.
                if (mask.position !== PanelDataCenter.TattooMask.TattooPosition.NONE) {
                    serializerHelper.writeStringAttribute(
                        "position",
                        mask.position.name
                            .lowercase(Locale.US)
                    )
                }
                serializerHelper.writeStringAttribute(
                    "side",
                    mask.eyeShadowSide.name
                        .lowercase(Locale.US)
                )
                serializerHelper.writeStringAttribute(
                    "blend_mode",
                    mask.blendMode.name
                        .lowercase(Locale.US)
                )
                // Opacity is written in its toString form.
                serializerHelper.writeStringAttribute(
                    "intensity",
                    mask.opacity.toString()
                )
                val src: String = mask.maskPath
                serializerHelper.writeStringAttribute(
                    "src",
                    TemplateUtils.toOutputPath(effectType, src)
                )
                // Each maskPath is copied into the feature folder after its output path is
                // written.
                TemplateUtils.copyToFolder(src, folder)
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    companion object
}
