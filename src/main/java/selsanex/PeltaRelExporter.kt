/*
 * Serializes hair-dye data held in a TemplateUtils.ProcessGeneratorData into XML through an
 * XmlSerializerHelper, and copies pattern thumbnails and mask images into an export folder.
 * writeElements emits a "hair_dye" element holding pattern definitions with their masks, then
 * palettes with colors, intensities and the patterns each palette supports, all looked up through
 * the database and PanelDataCenter. writeAttributes emits an "effect" element built from
 * generatorData.effects, grouping effects by pattern and mask index and listing palette color
 * indices for each group. When the single pattern or single pattern-palette link is of the
 * one-color ombre kind, a "peltarel_pattern_one_color_full" entry is appended beside it. Every
 * startElement is paired with an endElement of the same name, and most writers rethrow any
 * Throwable through ExceptionUtils.unchecked.
 */
package selsanex

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.google.gson.JsonObject
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.PatternInfo
import com.pf.ymk.template.TemplateConsts
import com.pf.ymk.template.TemplateInfo
import peltarel.isOneColorFullPatternId
import peltarel.isOneColorOmbrePatternId
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

/**
 * Exporter whose only state is the generator data passed in; every method reads patterns,
 * palettes, effects, the context and the export folder from it.
 */
class PeltaRelExporter(private val generatorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /**
     * Enabled when the first pattern (only index 0 is checked) has the ONE_COLOR_OMBRE type, or
     * when any effect's patternID passes isOneColorFullPatternId; both collections may be empty,
     * which yields false.
     */
    override fun isEnabled(): Boolean {
            if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
                val firstPattern = generatorData.patterns[0]
                if (YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == firstPattern.peltaRelPatternType) {
                    return true
                }
            }

            if (!CollectionUtils.isCollectionEmpty(generatorData.effects)) {
                for (effectInfo in generatorData.effects) {
                    val patternId = effectInfo.patternID
                    if (isOneColorFullPatternId(patternId)) {
                        return true
                    }
                }
            }
            return false
        }

    override fun getStrength(): Float = 42f

    override fun getName(): String = "hair_dye"

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // name resolves to getName(), so the root element is "hair_dye" and the same string is
        // mapped to the export subfolder name and later passed to toOutputPath.
        val featureName = name
        serializerHelper.startElement(featureName)

        // The patterns block is skipped for an empty pattern list, but the palettes block below is
        // always written, as an empty "palettes" element when there are no palettes.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val patterns = generatorData.patterns
            val featureSubfolderName = TemplateUtils.effectTypeToEffectExportName(featureName)
            writePatternDefinitions(serializerHelper, patterns, featureName, featureSubfolderName)
        }

        val palettes = generatorData.palettes
        writePalettes(serializerHelper, palettes)

        serializerHelper.endElement(featureName)
    }

    @Throws(IOException::class)
    private fun writePalettes(
        serializerHelper: XmlSerializerHelper,
        palettes: Collection<YMKPrimitiveData.PaletteData>
    ) {
        serializerHelper.startElement("palettes")

        for (palette in palettes) {
            writePalette(serializerHelper, palette)
        }

        serializerHelper.endElement("palettes")
    }

    /**
     * Any failure while reading the database, parsing JSON or writing, including a
     * NullPointerException from the !! below, is rethrown unchecked by the catch at the end.
     */
    private fun writePalette(
        serializerHelper: XmlSerializerHelper,
        palette: YMKPrimitiveData.PaletteData
    ) {
        try {
            serializerHelper.startElement("palette")

            serializerHelper.writeStringAttribute("guid", palette.guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)

            // Intensities, mode and colors are written only for palettes with at least one color;
            // otherwise the palette carries just guid, color_number, sku_guid and its supported
            // patterns.
            if (palette.colorCount > 0) {
                // Write intensities, hair dye mode and colors.
                val colorIntensities = ArrayList<Int>()
                val shineIntensities = ArrayList<Int>()
                // Colors are fetched by the palette's color GUIDs; each color's author field must
                // be JSON text, or the JSONObject constructor throws and the palette write fails.
                val colorInfos =
                    ColorDao.getColorInfos(DatabaseHelper.open(generatorData.context), palette.colorGUIDs)
                var peltaRelMode: String? = null
                for (colorInfo in colorInfos) {
                    val colorInfoAuthor = JSONObject(colorInfo.author)
                    // The color intensity is read from thumbnailPath; a parsed value of -1 is
                    // treated as absent and not collected.
                    val intensity: Int =
                        TemplateConsts.parseInt(colorInfo.thumbnailPath)
                    if (intensity != -1) {
                        colorIntensities.add(intensity)
                    }

                    val shineIntensity: Int =
                        TemplateConsts.parseInt(
                            colorInfoAuthor.optString("shine_intensity")
                        )
                    if (shineIntensity != -1) {
                        shineIntensities.add(shineIntensity)
                    }

                    // Overwritten on every color, so the last color's hair_dye_mode is exported;
                    // optString gives "" when the key is missing, and the value stays null when no
                    // colors were found.
                    peltaRelMode =
                        colorInfoAuthor.optString("hair_dye_mode")

                }

                // Written only when every color gave an intensity: for colorCount 3 with values
                // 80, -1, 60 only two are collected and the attribute is omitted, while 80, 60, 40
                // becomes "80,60,40".
                if (colorIntensities.size == palette.colorCount) {
                    serializerHelper.writeStringAttribute(
                        "color_intensities",
                        Joiner.on(',').join(
                            Lists.transform(
                                colorIntensities
                            ) { intensity: Int -> "" + intensity })
                    )
                }

                // Same all-or-nothing rule as color_intensities, applied to the shine values from
                // the author JSON.
                if (shineIntensities.size == palette.colorCount) {
                    serializerHelper.writeStringAttribute(
                        "shine_intensities",
                        Joiner.on(',').join(
                            Lists.transform(
                                shineIntensities
                            ) { intensity: Int -> "" + intensity })
                    )
                }

                serializerHelper.writeStringAttribute("hair_dye_mode", peltaRelMode)

                // Color text elements follow the attributes, since attributes must be written
                // before any child element of "palette".
                writeColorList(serializerHelper, colorInfos!!)
            }

            // Which patterns can this palette be used on?
            val patternPaletteInfos =
                PatternPaletteInfoDao.getPatternPalettesByPalette(
                    DatabaseHelper.open(generatorData.context),
                    palette.guid
                )

            // For a single one-color ombre link, addOneColorFullPattern adds a synthetic
            // full-pattern link, so the palette lists two supported patterns.
            if (!CollectionUtils.isCollectionEmpty(patternPaletteInfos)) {
                val supportedPatterns = addOneColorFullPattern(patternPaletteInfos!!)
                writeSupportedPatterns(serializerHelper, supportedPatterns)
            }

            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Each color becomes one "color" element whose text is "00" followed by the color's filePath.
     */
    @Throws(IOException::class)
    private fun writeColorList(
        serializerHelper: XmlSerializerHelper,
        colors: List<TemplateInfo>
    ) {
        serializerHelper.startElement("colors")

        for (color in colors) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + color.filePath)
            serializerHelper.endElement("color")
        }

        serializerHelper.endElement("colors")
    }

    @Throws(IOException::class)
    private fun writeSupportedPatterns(
        serializerHelper: XmlSerializerHelper,
        patternPaletteInfos: List<PatternPaletteInfo>
    ) {
        serializerHelper.startElement("supported_patterns")

        // Each link becomes one or two "pattern" elements depending on colorReferenceCounts below.
        for (patternPaletteInfo in patternPaletteInfos) {
            var paletteColorIndices: Array<String>? = null
            // Indices are trimmed of characters up to space, split on commas and stripped of
            // trailing empties: " 2,0, " becomes "2,0," and then ["2","0"]; a null or empty value
            // leaves the array null.
            if (!StringUtils.isNullOrEmpty(patternPaletteInfo.paletteColorIndex)) {
                val patternPaletteColorIndex: String = patternPaletteInfo.paletteColorIndex.trim { ch ->
                    (ch <= ' ') }
                paletteColorIndices =
                    patternPaletteColorIndex.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            }
            // Parsed like the indices; an empty string splits to [""] and the trailing-empty drop
            // leaves an empty array, so a link without intensities yields zero references here.
            val colorIntensities: Array<String> =
                patternPaletteInfo.colorIntensities.trim { ch -> ch <= ' ' }
                    .split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val shineIntensities: Array<String> =
                patternPaletteInfo.shineIntensities.trim { ch -> ch <= ' ' }
                    .split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val ombreLineOffset = patternPaletteInfo.ombreLineOffset
            val ombreRange = patternPaletteInfo.ombreRange
            val coloringSection = patternPaletteInfo.coloringSection

            // The first count is the number of listed intensities, which also bounds how many
            // index entries are read.
            val colorReferenceCounts: MutableList<Int> = ArrayList()
            colorReferenceCounts.add(colorIntensities.size)

            // Without explicit color indexes, also export the full color count when it differs.
            if (paletteColorIndices == null && colorIntensities.size != patternPaletteInfo.colorCount) {
                colorReferenceCounts.add(patternPaletteInfo.colorCount)
            }

            for (colorReferenceCount in colorReferenceCounts) {
                serializerHelper.startElement("pattern")

                serializerHelper.writeStringAttribute(
                    "pattern_guid",
                    patternPaletteInfo.patternGUID
                )
                // The three ombre and coloring strings must be non-null; a null one throws
                // NullPointerException here, which writePalette rethrows unchecked.
                writeColorReferences(
                    serializerHelper,
                    colorReferenceCount,
                    paletteColorIndices,
                    colorIntensities,
                    shineIntensities,
                    ombreLineOffset!!,
                    ombreRange!!,
                    coloringSection!!
                )

                serializerHelper.endElement("pattern")
            }
        }

        serializerHelper.endElement("supported_patterns")
    }

    @Throws(IOException::class)
    fun writeColorReferences(
        serializerHelper: XmlSerializerHelper,
        colorCount: Int,
        paletteColorIndices: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>,
        ombreLineOffset: String,
        ombreRange: String,
        coloringSection: String
    ) {
        serializerHelper.startElement("color_references")

        // Writes colorCount references numbered from 0; a colorCount of 0 leaves an empty
        // "color_references" element.
        for (i in 0..<colorCount) {
            serializerHelper.startElement("color_reference")

            // The elvis binds to "" + i, so without an index array the position itself is used;
            // with an array, it must hold at least colorCount entries or get throws
            // ArrayIndexOutOfBoundsException.
            serializerHelper.writeStringAttribute(
                "palette_color_index",
                paletteColorIndices?.get(i)
                    ?.trim { ch -> ch <= ' ' } ?: "" + i
            )
            // Positions beyond the listed intensities are written as "0", which is what the extra
            // full-count reference relies on.
            serializerHelper.writeStringAttribute(
                "color_intensity",
                if (i < colorIntensities.size) colorIntensities[i].trim { ch -> ch <= ' ' } else "0")
            // Shine values are written only when the list is non-empty and exactly as long as the
            // intensity list, so a partial shine list is dropped for every reference.
            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size && i < shineIntensities.size) {
                serializerHelper.writeStringAttribute(
                    "shine_intensity", shineIntensities[i].trim { ch -> ch <= ' ' }
                )
            }

            // The ombre and coloring values are the same for every reference of the link and are
            // repeated on each one; empty or null values are omitted.
            if (!StringUtils.isNullOrEmpty(ombreLineOffset)) {
                serializerHelper.writeStringAttribute(
                    "ombre_line_offset", ombreLineOffset
                )
            }

            if (!StringUtils.isNullOrEmpty(ombreRange)) {
                serializerHelper.writeStringAttribute(
                    "ombre_range", ombreRange
                )
            }

            if (!StringUtils.isNullOrEmpty(coloringSection)) {
                serializerHelper.writeStringAttribute(
                    "coloring_section", coloringSection
                )
            }
            serializerHelper.endElement("color_reference")
        }

        serializerHelper.endElement("color_references")
    }

    /**
     * Only a list of exactly one link whose patternGUID passes isOneColorOmbrePatternId is
     * expanded; any other input, including empty, is returned as the same list.
     */
    fun addOneColorFullPattern(patternPaletteInfos: List<PatternPaletteInfo>): List<PatternPaletteInfo> {
        if (!CollectionUtils.isCollectionEmpty(patternPaletteInfos) && patternPaletteInfos.size == 1) {
            // The synthetic link copies paletteGUID, skuGUID and colorCount from the original,
            // takes the fixed strings "0", "50" and two empty strings, and carries extra info with
            // shine_intensities "60".
            if (isOneColorOmbrePatternId(patternPaletteInfos[0].patternGUID)) {
                val newInfos: MutableList<PatternPaletteInfo> = ArrayList()
                newInfos.add(patternPaletteInfos[0])
                val extraJson = JsonObject()
                extraJson.addProperty("shine_intensities", "60")
                val extraInfo = PatternPaletteInfo.ExtraInfo(extraJson, false)
                newInfos.add(
                    PatternPaletteInfo(
                        "peltarel_pattern_one_color_full",
                        patternPaletteInfos[0].paletteGUID,
                        "0",
                        patternPaletteInfos[0].skuGUID,
                        patternPaletteInfos[0].colorCount,
                        "50",
                        "",
                        "",
                        extraInfo
                    )
                )
                return newInfos
            }
        }
        return patternPaletteInfos
    }

    /**
     * Pattern-side counterpart of addOneColorFullPattern: a single ONE_COLOR_OMBRE pattern gains
     * the full pattern found by id, and any other list is returned as given.
     */
    fun withOneColorFullPattern(patterns: List<YMKPrimitiveData.ItemInfo>): Collection<YMKPrimitiveData.ItemInfo> {
        var patternList: Collection<YMKPrimitiveData.ItemInfo> = patterns
        if (!CollectionUtils.isCollectionEmpty(patternList) && patterns.size == 1) {
            if (YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == patterns[0].patternType) {
                val newPatterns: MutableList<YMKPrimitiveData.ItemInfo> = ArrayList()
                patternList = newPatterns
                newPatterns.add(patterns[0])
                val oneColorFullInfo: YMKPrimitiveData.ItemInfo? =
                    PanelDataCenter.findPatternInfo(
                        "peltarel_pattern_one_color_full",
                        generatorData.context
                    )
                // If the full pattern cannot be found, the result holds only the original pattern,
                // in a new list.
                if (oneColorFullInfo != null) {
                    newPatterns.add(oneColorFullInfo)
                }
            }
        }
        return patternList
    }

    /**
     * Creates the feature folder and its thumb subfolder before any copy; with exportFolder "out/"
     * and subfolder "x" they are "out/x/" and "out/x/thumb/".
     */
    fun writePatternDefinitions(
        serializerHelper: XmlSerializerHelper,
        patterns: List<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        val folder = generatorData.exportFolder + featureSubfolderName + "/"
        val thumbFolder = folder + "thumb/"
        TemplateUtils.ensureDirectory(folder)
        TemplateUtils.ensureDirectory(thumbFolder)

        try {
            serializerHelper.startElement("patterns")
            // Iterates the possibly expanded list, so the appended full pattern gets its own
            // definition and masks.
            for (patternInfo in withOneColorFullPattern(patterns)) {
                // Mapping info.
                val pattern: PatternInfo? = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.open(
                        generatorData.context
                    ), patternInfo.patternID
                )

                serializerHelper.startElement("pattern")

                // Details.
                serializerHelper.writeStringAttribute("guid", patternInfo.patternID)
                // The XML holds the output path, while the thumbnail file itself is copied into
                // thumbFolder just below.
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, patternInfo.thumbnail)
                )
                val skuGuid = patternInfo.skuGUID
                if (!StringUtils.isNullOrEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }

                // Copy thumbnail(s) to distribution folder.
                TemplateUtils.copyToFolder(patternInfo.thumbnail, thumbFolder)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    patternInfo.textureSupportedMode.xmlValue
                )
                serializerHelper.writeStringAttribute(
                    "hidden_in_room",
                    patternInfo.hiddenInRoom.xmlValue
                )
                serializerHelper.writeStringAttribute("type", patternInfo.peltaRelPatternType.typeName)
                serializerHelper.writeFloatAttribute(
                    "ombre_range",
                    patternInfo.ombreRange,
                    -1f
                )
                serializerHelper.writeFloatAttribute(
                    "ombre_line_offset",
                    patternInfo.ombreLineOffset,
                    -2f
                )
                // The attribute is written only when premium, so it is either "true" or absent.
                if (pattern != null && pattern.isPremium) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        pattern.isPremium.toString()
                    )
                }

                // Export masks.
                writeAllMasks(serializerHelper, patternInfo.patternID, featureName, folder)

                serializerHelper.endElement("pattern")
            }

            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Mask groups are written in a fixed order: pattern masks, colored masks, tattoo masks; each
     * group returns early and writes nothing when it has no masks.
     */
    private fun writeAllMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        try {
            writePatternMasks(serializerHelper, patternID, featureName, folder)

            writeColoredMasks(serializerHelper, patternID, featureName, folder)

            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // Masks come from PanelDataCenter by pattern id; each image is copied into the feature
        // folder, not the thumb folder.
        val masks =
            PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        serializerHelper.startElement("pattern_mask")

        for (maskData in masks) {
            serializerHelper.startElement("mask")

            val maskPath = maskData.imagePath
            TemplateUtils.copyToFolder(maskPath, folder)
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, maskPath)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", maskData.eyewearWidth)

            serializerHelper.writePointAttribute("modelanchorleft", maskData.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", maskData.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", maskData.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", maskData.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", maskData.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", maskData.modelAnchorRightBottom)

            // Unlike src, the mask thumbnail is written unchanged and is not copied.
            serializerHelper.writeStringAttribute("thumbnail", maskData.thumbnail)
            serializerHelper.writeIntAttribute(
                "hair_warping_strength",
                maskData.hairWarpingStrength
            )

            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("pattern_mask")
    }

    /**
     * Only the number of tattoo masks reaches the output, as one empty "mask" element each.
     */
    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val masks = TemplateUtils.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        try {
            serializerHelper.startElement("tattoo_mask")

            // Each tattoo mask is exported as an empty element.
            for (maskData in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }

            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // The return inside also exits writeColoredMasks itself, because also is inline, so no
        // "colored_mask" element is opened for an empty list.
        val coloredMasks: PanelDataCenter.MaskColorList =
            PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
                .also {
                    if (it.size() == 0) return
                }

        serializerHelper.startElement("colored_mask")

        // Apply masks to each index.
        for (colorIndex in 0..<coloredMasks.size()) {
            val maskData = coloredMasks.getMask(colorIndex)

            val maskPath1 = maskData.imagePath
            val maskPath2 = maskData.secondSrc
            // Files are copied only for non-empty paths, yet src and secondsrc are written below
            // whether or not their paths are empty.
            if (!StringUtils.isNullOrEmpty(maskPath1)) {
                TemplateUtils.copyToFolder(maskPath1, folder)
            }
            if (!StringUtils.isNullOrEmpty(maskPath2)) {
                TemplateUtils.copyToFolder(maskPath2, folder)
            }

            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, maskPath1)
            )
            // Export second color mask (when available).
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(featureName, maskPath2)
            )
            serializerHelper.writeIntAttribute("eyewearwidth", maskData.eyewearWidth)

            serializerHelper.writePointAttribute("modelanchorleft", maskData.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", maskData.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", maskData.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", maskData.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", maskData.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", maskData.modelAnchorRightBottom)

            // The thumbnail goes through toOutputPath with an empty feature name and is not
            // copied.
            serializerHelper.writeStringAttribute(
                "thumbnail",
                TemplateUtils.toOutputPath("", maskData.thumbnailPath)
            )

            // Write out colors to apply.
            val colors = coloredMasks.getColors(colorIndex)
            // Each color of this mask index is turned into hex text by colorToHex and written as
            // one "color" element.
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
     * Top-level values come from the first effect only; an empty list makes effects[0] throw,
     * which is rethrown unchecked. The effect's maskPath is parsed as Extras JSON, intensityMode
     * as Intensities JSON, and thumbnailPath supplies effect_type.
     */
    private fun writeEffect(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effectInfo: EffectInfo = effects[0]
            // The colors are looked up in templateInfos by the first effect's assetGuid and may be
            // null.
            val colorInfos: List<TemplateInfo>? =
                generatorData.templateInfos.get(effectInfo.assetGuid)

            val extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)

            serializerHelper.writeStringElement("effect_type", effectInfo.thumbnailPath)

            // Transfer various intensity values.
            val intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement(
                "hidden_intensity",
                intensities.hiddenIntensity
            )
            serializerHelper.writeIntElement("radius", intensities.radius)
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

            // Extras values are written after the intensities, and then the grouped details
            // follow.
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                extras.foundationIntensityMode
            )


            writeEffectDetails(serializerHelper, effects, colorInfos)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Effects are grouped under the key "patternID,patternMaskIndex" in first-seen order; for
     * effects (P1, mask 0, palette A index 0), (P1, mask 0, palette B index 1), (P2, mask 1,
     * palette A index 2) the keys are "P1,0" with two effects and "P2,1" with one, and the palette
     * map is A to 2, B to 1.
     */
    private fun writeEffectDetails(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>,
        colorInfos: List<TemplateInfo>?
    ) {
        try {
            if (CollectionUtils.isCollectionEmpty(effects)) {
                return
            }

            val effectsByPattern = LinkedHashMap<String, MutableList<EffectInfo>>()
            val colorIndexByPaletteID = LinkedHashMap<String, Int>()
            for (effectInfo in effects) {
                val extras: EffectInfo.Extras =
                    EffectInfo.Extras.fromJson(effectInfo.maskPath)
                val patternMaskIndex = extras.patternMaskIndex
                val patternPalette = extras.paletteID
                val paletteColorIndex = extras.paletteColorIndex
                if (!StringUtils.isNullOrEmpty(patternPalette)) {
                    // A later effect naming the same palette overwrites the earlier index, while
                    // the palette keeps its first-seen position in the map.
                    colorIndexByPaletteID.put(patternPalette, paletteColorIndex)
                }
                val key = effectInfo.patternID + "," + patternMaskIndex
                var patternEffects: MutableList<EffectInfo>? =
                    effectsByPattern.get(key)
                if (patternEffects == null) {
                    patternEffects = ArrayList<EffectInfo>()
                }
                patternEffects.add(effectInfo)
                // Putting the list back under an existing key keeps that key's insertion order,
                // since LinkedHashMap order is unaffected by re-insertion.
                effectsByPattern.put(key, patternEffects)
            }
            // The sku set, palette, ombre and coloring values are taken from the first effect
            // only.
            val extras: EffectInfo.Extras =
                EffectInfo.Extras.fromJson(effects[0].maskPath)
            val skuSet = extras.skuSetId
            val paletteID = extras.paletteID
            val ombreRange = extras.ombreRange
            val ombreLineOffset = extras.ombreLineOffset
            val coloringSection = extras.coloringSection
            // Write sku, colors, and pattern assignment.
            if (!StringUtils.isNullOrEmpty(skuSet)) {
                serializerHelper.writeStringElement("sku_set", skuSet)
            }
            serializerHelper.writeFloatElement("ombre_range", ombreRange, -1f)
            serializerHelper.writeFloatElement(
                "ombre_line_offset",
                ombreLineOffset,
                -2f
            )
            if (!StringUtils.isNullOrEmpty(coloringSection)) {
                serializerHelper.writeStringElement("coloring_section", coloringSection)
            }

            // Colors are written only for a non-empty lookup; the pattern list that follows is
            // written regardless, and its skuSet!! and paletteID!! throw a NullPointerException,
            // rethrown unchecked, when the first effect lacks either value.
            if (colorInfos != null && !colorInfos.isEmpty()) {
                writeColors(serializerHelper, colorInfos)
            }

            // Assign patterns to colors.
            writePatternList(
                serializerHelper,
                effectsByPattern,
                colorInfos,
                colorIndexByPaletteID,
                skuSet!!,
                paletteID!!
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes three sibling lists, colors, shine intensities and color intensities, each with one
     * entry per color in the same order.
     */
    @Throws(IOException::class, JSONException::class)
    private fun writeColors(
        serializerHelper: XmlSerializerHelper,
        colorInfos: List<TemplateInfo>
    ) {
        serializerHelper.startElement("colors")

        for (colorInfo in colorInfos) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + colorInfo.filePath)
            serializerHelper.endElement("color")
        }

        serializerHelper.endElement("colors")
        serializerHelper.startElement("shine_intensities")

        for (colorInfo in colorInfos) {
            // optDouble yields NaN for a missing key, and NaN.toInt() is 0, so a color without
            // shine_intensity exports 0; an author that is not JSON text throws JSONException.
            val colorInfoAuthor = JSONObject(colorInfo.author)
            // Legacy hair dye shine value stored in the color's JSON.
            serializerHelper.writeIntElement(
                "shine_intensity",
                colorInfoAuthor.optDouble(
                    "shine_intensity"
                )
                    .toInt()
            )
        }

        serializerHelper.endElement("shine_intensities")
        serializerHelper.startElement("color_intensities")

        // Unlike writePalette, the thumbnailPath text is written as-is, with no parsing and no
        // skipping of -1.
        for (colorInfo in colorInfos) {
            // Legacy hair dye intensity value in `colorInfo.thumbnail`!
            serializerHelper.writeStringElement(
                "color_intensity",
                colorInfo.thumbnailPath
            )
        }

        serializerHelper.endElement("color_intensities")
    }

    /**
     * One "pattern" element per group key, in first-seen order; every pattern gets the same
     * palette list.
     */
    @Throws(IOException::class)
    private fun writePatternList(
        serializerHelper: XmlSerializerHelper,
        effectsByPattern: LinkedHashMap<String, MutableList<EffectInfo>>,
        colorInfos: List<TemplateInfo>?,
        colorIndexByPaletteID: LinkedHashMap<String, Int>,
        skuSetId: String,
        paletteID: String
    ) {
        serializerHelper.startElement("patterns")

        for (patternId in effectsByPattern.keys) {
            serializerHelper.startElement("pattern")

            // The key is split back into its two parts, which relies on patternID containing no
            // comma; part 0 is the pattern guid and part 1 the mask index.
            var pattern =
                patternId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_guid", pattern[0])
            pattern =
                patternId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute(
                "pattern_mask_index",
                pattern[1]
            )

            serializerHelper.startElement("palettes")
            // With a sku set and a non-empty palette map, every palette from the map is listed
            // with its color index; otherwise one entry per color uses paletteID with indices 0,
            // 1, 2 for three colors, and nothing is listed when colors are null.
            if (!StringUtils.isNullOrEmpty(skuSetId) && !CollectionUtils.isMapEmpty(
                    colorIndexByPaletteID
                )
            ) {
                // Write color index of each palette.
                for ((key, value) in colorIndexByPaletteID) {
                    serializerHelper.startElement("palette")
                    serializerHelper.writeStringAttribute("palette_guid", key)
                    serializerHelper.writeIntAttribute(
                        "palette_color_index",
                        value
                    )
                    serializerHelper.endElement("palette")
                }
            } else if (colorInfos != null) {
                // Write one palette entry per color.
                for (i in colorInfos.indices) {
                    serializerHelper.startElement("palette")
                    serializerHelper.writeStringAttribute("palette_guid", paletteID)
                    serializerHelper.writeIntAttribute("palette_color_index", i)
                    serializerHelper.endElement("palette")
                }
            }
            serializerHelper.endElement("palettes")

            serializerHelper.endElement("pattern")
        }

        serializerHelper.endElement("patterns")
    }

    /**
     * Wraps the root-level effect data in an "effect" element; failures inside, including an empty
     * effect list, are rethrown unchecked.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")

            // Write make up effects at root level.
            val effectInfos = generatorData.effects
            writeEffect(serializerHelper, effectInfos)

            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
