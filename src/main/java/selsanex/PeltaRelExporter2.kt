/*
 * Turns the hair-dye data in a TemplateUtils.ProcessGeneratorData into XML through an
 * XmlSerializerHelper, and copies the mask and thumbnail files it references into the export
 * folder. writeElements writes the catalog side: the pattern list with each pattern's masks, then
 * the palettes with their colors and supported patterns. writeAttributes writes the applied
 * effect: its intensities, palette colors and per-pattern palette references. isEnabled decides
 * whether the exporter applies at all. When there is exactly one one-color-ombre pattern, both the
 * pattern list and a palette's supported patterns get an extra entry for the shading pattern whose
 * GUID is held in the companion constant. All input is read from generatorData, and the class
 * keeps no mutable state of its own.
 */
package selsanex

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
import com.pf.ymk.template.TemplateConsts
import com.pf.ymk.template.TemplateInfo
import app.multilayer.DatabaseHelper
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import peltarel.isOneColorFullPatternId
import peltarel.isOneColorOmbrePatternId
import java.io.IOException
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

class PeltaRelExporter2(processGeneratorData: TemplateUtils.ProcessGeneratorData) :
    XmlSerializable {

    @JvmField
    val generatorData = processGeneratorData

    /**
     * Writes one pattern_mask element holding a mask child for each mask that PanelDataCenter
     * returns for the pattern. Each mask file is copied into folder, and its src attribute is
     * written as a path relative to featureName.
     */
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        val masks = PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        // With no masks the method returns before startElement, so the pattern gets no empty
        // pattern_mask element.
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement("pattern_mask")

        for (mask in masks) {
            serializerHelper.startElement("mask")

            val srcFile = mask.maskFile

            TemplateUtils.copyToFolder(srcFile, folder)

            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, srcFile))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", mask.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", mask.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", mask.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", mask.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", mask.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", mask.modelAnchorRightBottom)
            // The thumbnail is written as stored on the mask, while writeColoredMasks first passes
            // its thumbnails through toOutputPath.
            serializerHelper.writeStringAttribute(
                "thumbnail", mask.thumbnail
            )
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    /**
     * Returns early when there are no tattoo masks, so no tattoo_mask element is opened. Otherwise
     * it writes one mask child per entry. Any failure is rethrown through
     * ExceptionUtils.unchecked.
     */
    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val masks = TemplateUtils.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {

            serializerHelper.startElement("tattoo_mask")

            for (mask in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Palette-side counterpart of addFullColorPattern. When the list holds exactly one entry and
     * its pattern GUID is a one-color-ombre id, it returns that entry followed by a built entry
     * for the shading pattern. Any other input is returned unchanged.
     */
    private fun withOneColorFullPattern(
        patternPaletteInfos: List<PatternPaletteInfo>
    ): List<PatternPaletteInfo> {
        // An empty list or one with two or more entries is returned as is, so the extra entry is
        // added only for a single-pattern palette.
        if (CollectionUtils.isCollectionEmpty(patternPaletteInfos) || patternPaletteInfos.size != 1) {
            return patternPaletteInfos
        }
        val patternGuid = patternPaletteInfos[0].patternGUID
        if (!isOneColorOmbrePatternId(patternGuid)) {
            return patternPaletteInfos
        }

        val result = ArrayList<PatternPaletteInfo>()
        result.add(patternPaletteInfos[0])

        // The built entry's options carry a fixed shine_intensities value. false is passed to the
        // Options constructor alongside it.
        val fullPatternOptionBuilder = JsonObject()
        fullPatternOptionBuilder.addProperty(
            "shine_intensities",
            "60"
        )
        val fullPatternOption =
            PatternPaletteInfo.Options(fullPatternOptionBuilder, false)
        val onePalette = patternPaletteInfos[0]

        // The built entry reuses the real entry's palette GUID, palette SKU GUID and color count,
        // so writeSupportedPatterns lists the shading pattern against the same palette colors.
        result.add(
            PatternPaletteInfo(
                PELTAREL_SHADING_PATTERN_GUID,
                onePalette.paletteGUID,
                "0",
                onePalette.paletteSkuGuid,
                onePalette.colorCount,
                "50",
                "",
                "",
                fullPatternOption
            )
        )
        return result
    }

    /**
     * Pattern-list counterpart of withOneColorFullPattern. A list with exactly one pattern of type
     * ONE_COLOR_OMBRE becomes that pattern followed by the shading pattern looked up by its GUID.
     * As a result, writePatternList also writes the shading pattern's masks.
     */
    private fun addFullColorPattern(patterns: List<YMKPrimitiveData.ItemInfo>): Collection<YMKPrimitiveData.ItemInfo> {
        if (CollectionUtils.isCollectionEmpty(patterns)
            || patterns.size != 1
            || YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE != patterns[0].type
        ) {
            return patterns
        }

        val result = ArrayList<YMKPrimitiveData.ItemInfo>()
        result.add(patterns[0])

        val fullPattern = PanelDataCenter.findPatternInfo(
            PELTAREL_SHADING_PATTERN_GUID,
            generatorData.context
        )
        // If the shading pattern is not found, the result holds only the original pattern.
        if (fullPattern != null) {
            result.add(fullPattern)
        }
        return result
    }

    /**
     * Writes one colored_mask element with one mask child per entry from
     * PanelDataCenter.buildColoredMasks. Each mask lists its colors as hex text, and its primary
     * and secondary mask files are copied into folder.
     */
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        effectType: String,
        folder: String
    ) {
        val coloredMasksData = PanelDataCenter.buildColoredMasks(patternID, generatorData.context)
        // A size of zero ends the method before any element is opened.
        if (coloredMasksData.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")

        for (i in 0 until coloredMasksData.size()) {
            // getMask and getColors are asserted non-null for every index below size(), so a null
            // entry throws.
            val itemInfo = coloredMasksData.getMask(i)!!
            val srcFileName = itemInfo.maskFile
            val secondSrcFileName = itemInfo.secondMaskFile
            // A file is copied only when its name is non-empty, but the src and secondsrc
            // attributes are written either way.
            if (!StringUtils.isNullOrEmpty(srcFileName)) {
                TemplateUtils.copyToFolder(srcFileName, folder)
            }
            if (!StringUtils.isNullOrEmpty(secondSrcFileName)) {
                TemplateUtils.copyToFolder(secondSrcFileName, folder)
            }

            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(effectType, srcFileName))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(effectType, secondSrcFileName))
            serializerHelper.writeIntAttribute("eyewearwidth", itemInfo.eyewearWidth)
            serializerHelper.writePointAttribute("modelanchorleft", itemInfo.modelAnchorLeft)
            serializerHelper.writePointAttribute("modelanchorlefttop", itemInfo.modelAnchorLeftTop)
            serializerHelper.writePointAttribute("modelanchorleftbottom", itemInfo.modelAnchorLeftBottom)
            serializerHelper.writePointAttribute("modelanchorright", itemInfo.modelAnchorRight)
            serializerHelper.writePointAttribute("modelanchorrighttop", itemInfo.modelAnchorRightTop)
            serializerHelper.writePointAttribute("modelanchorrightbottom", itemInfo.modelAnchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail",
                TemplateUtils.toOutputPath("", itemInfo.thumbnail)
            )

            // Each color is converted with TemplateUtils.colorToHex and written as the text of its
            // own color element, in the order getColors gives.
            for (color in coloredMasksData.getColors(i)!!) {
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
     * Writes three sibling lists in the same order as colorInfos: colors, shine_intensities and
     * color_intensities. The nth entry of each list describes the same color.
     */
    private fun writeColors(serializerHelper: XmlSerializerHelper, colorInfos: List<TemplateInfo>) {
        serializerHelper.startElement("colors")

        for (colorInfo in colorInfos) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + colorInfo.filePath)
            serializerHelper.endElement("color")
        }

        serializerHelper.endElement("colors")

        serializerHelper.startElement("shine_intensities")
        for (colorInfo in colorInfos) {
            // The author field must parse as JSON, otherwise JSONObject throws. optDouble returns
            // NaN for a missing key, and NaN.toInt() is 0, so a color without shine_intensity is
            // written as 0.
            val obj = JSONObject(colorInfo.author)
            val shine_intensity = obj.optDouble("shine_intensity").toInt()
            serializerHelper.writeIntElement("shine_intensity", shine_intensity)
        }
        serializerHelper.endElement("shine_intensities")

        serializerHelper.startElement("color_intensities")
        for (colorInfo in colorInfos) {
            // The color intensity is copied unparsed from thumbnailPath, unlike writePalette,
            // which parses the same field into an int.
            serializerHelper.writeStringElement("color_intensity", colorInfo.thumbnailPath)
        }
        serializerHelper.endElement("color_intensities")
    }

    /**
     * Writes the effect described by the first EffectInfo: its type, intensities and extras, then
     * the palette and pattern settings for all effects. Any failure, including an empty list, is
     * rethrown through ExceptionUtils.unchecked.
     */
    private fun writeEffect(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Only the first effect supplies these values. An empty list raises
            // IndexOutOfBoundsException, which the catch rethrows.
            val effect = effects[0]

            // The palette is looked up by the effect's asset GUID. If there is no entry, it is
            // null, and writeEffectSettings then skips the colors block and the per-index palette
            // fallback.
            val palette = generatorData.colorInfosByGuid[effect.assetGuid]
            val extras = EffectInfo.Extras.fromJson(effect.maskPath)

            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            // Intensity values come from the JSON stored in intensityMode. Each brow value is
            // passed to writeIntElementExcept together with its own sentinel: -1 for definition
            // and -1000 for the rest.
            with (EffectInfo.Intensities.fromJson(effect.intensityMode)) {
                serializerHelper.writeIntElement("intensity", intensity)
                serializerHelper.writeIntElement("hidden_intensity", hiddenIntensity)
                serializerHelper.writeIntElement("radius", radius)
                serializerHelper.writeIntElementExcept("browdefinition", definition, -1)
                serializerHelper.writeIntElementExcept("browcurvature", curvature, -1000)
                serializerHelper.writeIntElementExcept("browthickness", thickness, -1000)
                serializerHelper.writeIntElementExcept("browpositionx", positionX, -1000)
                serializerHelper.writeIntElementExcept("browpositiony", positionY, -1000)
                serializerHelper.writeIntElementExcept("browheadlocation", headLocation, -1000)
                serializerHelper.writeIntElementExcept("browtaillocation", tailLocation, -1000)
            }
            serializerHelper.writeIntElement(
                "colored_mask_index", extras.coloredMaskIndex
            )
            // position and foundation_intensity_mode are read from the Extras JSON stored in
            // maskPath, the same source as colored_mask_index.
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode", extras.foundationIntensityMode
            )

            writeEffectSettings(serializerHelper, effects, palette)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes a pattern element for each grouping key built by writeEffectSettings. The same
     * palettes block is repeated under every pattern.
     */
    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        effectsByPattern: LinkedHashMap<String, MutableList<EffectInfo>>,
        colorInfos: List<TemplateInfo>?,
        paletteIdAndColorIndexMap: LinkedHashMap<String, Int>,
        skuSetId: String,
        paletteId: String
    ) {
        serializerHelper.startElement("patterns")
        for (patternGuid in effectsByPattern.keys) {
            serializerHelper.startElement("pattern")
            // Each key has the form "assetPath,patternMaskIndex". For example, "p1,2" gives
            // pattern_guid "p1" and pattern_mask_index "2".
            serializerHelper.writeStringAttribute(
                "pattern_guid", patternGuid.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            )
            serializerHelper.writeStringAttribute(
                "pattern_mask_index", patternGuid.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            )
            serializerHelper.startElement("palettes")
            // When a SKU set id and explicit palette indexes are both present, the palettes come
            // from the map. Otherwise each palette reuses paletteId, and its color index is the
            // position in colorInfos.
            if (!StringUtils.isNullOrEmpty(skuSetId) && !CollectionUtils.isMapEmpty(paletteIdAndColorIndexMap)) {
                for ((key, value) in paletteIdAndColorIndexMap) {
                    serializerHelper.startElement("palette")
                    serializerHelper.writeStringAttribute(
                        "palette_guid", key
                    )
                    serializerHelper.writeIntAttribute("palette_color_index", value)
                    serializerHelper.endElement("palette")
                }
            } else {
                // For example, three colorInfos with paletteId "X" write three palette elements
                // for "X", with indexes 0, 1 and 2. A null colorInfos leaves palettes empty.
                if (colorInfos != null) {
                    for (x in colorInfos.indices) {
                        serializerHelper.startElement("palette")
                        serializerHelper.writeStringAttribute("palette_guid", paletteId)
                        serializerHelper.writeIntAttribute("palette_color_index", x)
                        serializerHelper.endElement("palette")
                    }
                }
            }
            serializerHelper.endElement("palettes")
            serializerHelper.endElement("pattern")
        }
        serializerHelper.endElement("patterns")
    }

    /**
     * Groups the effects by pattern and mask index and collects palette-to-color-index pairs. It
     * then writes the settings taken from the first effect, the color lists and the patterns
     * block. An empty list writes nothing.
     */
    private fun writeEffectSettings(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>,
        colorInfos: List<TemplateInfo>?
    ) {
        try {
            if (CollectionUtils.isCollectionEmpty(effects)) {
                return
            }

            // LinkedHashMap keeps keys in first-seen order, so patterns and palettes come out in
            // the order the effects were listed.
            val effectsByPattern = LinkedHashMap<String, MutableList<EffectInfo>>()
            val paletteIdAndColorIndexMap = LinkedHashMap<String, Int>()

            for (effect in effects) {
                val extras = EffectInfo.Extras.fromJson(effect.maskPath)
                val patternMaskIndex = extras.patternMaskIndex
                val paletteID = extras.paletteID
                val paletteColorIndex = extras.paletteColorIndex
                // A palette id seen again overwrites the earlier color index but keeps its first
                // position in the map. Effects with an empty palette id add nothing.
                if (!StringUtils.isNullOrEmpty(paletteID))
                    paletteIdAndColorIndexMap[paletteID] = paletteColorIndex

                // For example, effects with assetPath "p1" and mask indexes 0, 0 and 1 produce two
                // keys: "p1,0" holding two effects and "p1,1" holding one.
                var list: MutableList<EffectInfo>? = effectsByPattern[effect.assetPath + "," + patternMaskIndex]
                if (list == null) {
                    list = ArrayList()
                }
                list.add(effect)
                effectsByPattern[effect.assetPath + "," + patternMaskIndex] = list
            }
            // sku_set, the ombre values, brightness, coloring_section and the fallback palette id
            // are all read from the first effect only.
            val first = EffectInfo.Extras.fromJson(effects[0].maskPath)
            val skuSetId = first.skuSetId
            val paletteId = first.paletteID
            val ombreRange = first.ombreRange
            val ombreLineOffset = first.ombreLineOffset
            val coloringSection = first.coloringSection
            val brightness = first.brightness
            if (!StringUtils.isNullOrEmpty(skuSetId))
                serializerHelper.writeStringElement("sku_set", skuSetId)
            // -1f, -2f and -1 are passed to the helpers as the values paired with ombre_range,
            // ombre_line_offset and brightness.
            serializerHelper.writeFloatElement("ombre_range", ombreRange, -1f)
            serializerHelper.writeFloatElement("ombre_line_offset", ombreLineOffset, -2f)
            serializerHelper.writeIntElementExcept("brightness", brightness, -1)
            if (!StringUtils.isNullOrEmpty(coloringSection))
                serializerHelper.writeStringElement("coloring_section", coloringSection)
            // Colors are written only for a non-null, non-empty palette. An empty list writes no
            // colors element.
            if (colorInfos != null && colorInfos.isNotEmpty()) {
                writeColors(serializerHelper, colorInfos)
            }

            writePatterns(
                serializerHelper,
                effectsByPattern,
                colorInfos,
                paletteIdAndColorIndexMap,
                skuSetId,
                paletteId
            )
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Writes a pattern's pattern masks, then its colored masks, then its tattoo masks, in that
     * fixed order. Masks are copied into folder. Any failure is rethrown through
     * ExceptionUtils.unchecked.
     */
    private fun writePatternDetails(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        try {
            // Pattern Mask
            writePatternMasks(serializerHelper, patternID, featureName, folder)

            // Colored Mask
            writeColoredMasks(serializerHelper, patternID, featureName, folder)

            // Tattoo Mask
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Writes one palette element with guid, color_number and sku_guid. If the palette has colors,
     * it adds their intensity and mode attributes and the color list from the database. It then
     * adds the patterns that support the palette.
     */
    private fun writePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.PaletteData) {
        try {
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", palette.guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)

            // A palette with colorCount 0 skips the database color query, so it has no colors
            // element and no intensity or mode attributes.
            if (palette.colorCount > 0) {

                val colorIntensities = ArrayList<Int>()
                val shineIntensities = ArrayList<Int>()
                var peltaRelMode: String? = null
                val colors = ColorDao.queryBySetId(DatabaseHelper.getDatabase(generatorData.context), palette.guid)
                for (colorInfo in colors) {
                    val obj = JSONObject(colorInfo.author)
                    // thumbnailPath holds the color intensity and author holds JSON with
                    // shine_intensity and hair_dye_mode. A parse result of -1 is left out of the
                    // list.
                    val colorIntensityThumbIsSecond = TemplateConsts.parseInt(colorInfo.thumbnailPath)
                    if (colorIntensityThumbIsSecond != -1) {
                        colorIntensities.add(colorIntensityThumbIsSecond)
                    }

                    val shineIntensity = TemplateConsts.parseInt(obj.optString("shine_intensity"))
                    if (shineIntensity != -1) {
                        shineIntensities.add(shineIntensity)
                    }
                    // Each color overwrites this value, so the last color's hair_dye_mode is the
                    // one written. It stays null if the query returns no colors.
                    peltaRelMode = obj.optString("hair_dye_mode")
                }

                // Attributes are written only when every color has a valid value
                if (colorIntensities.size == palette.colorCount) {
                    // For example, with colorCount 3 and parsed intensities 40, 55 and 70, the
                    // attribute is "40,55,70". If one of the three parses to -1, the list has 2
                    // entries and the attribute is omitted.
                    val strToInt: (Int) -> String = { integer -> integer.toString() }
                    serializerHelper.writeStringAttribute(
                        "color_intensities",
                        Joiner.on(',').join(Lists.transform(
                            colorIntensities, strToInt
                        ))
                    )
                }

                if (shineIntensities.size == palette.colorCount) {
                    val strToInt: (Int) -> String = { integer -> integer.toString() }
                    serializerHelper.writeStringAttribute(
                        "shine_intensities",
                        Joiner.on(',').join(Lists.transform(
                            shineIntensities, strToInt
                        ))
                    )
                }

                // This attribute is written even when peltaRelMode is still null.
                serializerHelper.writeStringAttribute("hair_dye_mode", peltaRelMode)

                writeColorList(serializerHelper, colors)
            }

            // Supported patterns are queried for every palette, including those with colorCount 0.
            // A single one-color-ombre entry is expanded by withOneColorFullPattern before it is
            // written.
            val patternPalettes = PatternPaletteInfoDao.getPatternPalettesByPalette(DatabaseHelper.getDatabase(generatorData.context), palette.guid)

            if (!CollectionUtils.isCollectionEmpty(patternPalettes)) {
                writeSupportedPatterns(serializerHelper, withOneColorFullPattern(patternPalettes))
            }

            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Wraps a palette element for each palette, in collection order, inside one palettes element.
     */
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
     * Writes each color's filePath with the "00" prefix, the same text format that writeColors
     * uses for the effect's colors.
     */
    private fun writeColorList(serializerHelper: XmlSerializerHelper, colors: List<TemplateInfo>) {
        serializerHelper.startElement("colors")

        for (colorInfo in colors) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + colorInfo.filePath)
            serializerHelper.endElement("color")
        }
        serializerHelper.endElement("colors")
    }

    /**
     * Writes a pattern element for each pattern–palette pair, each with color references. Some
     * pairs get a second pattern element when the color counts disagree.
     */
    private fun writeSupportedPatterns(
        serializerHelper: XmlSerializerHelper,
        patternPaletteInfos: List<PatternPaletteInfo>
    ) {
        serializerHelper.startElement("supported_patterns")

        for (patternPalette in patternPaletteInfos) {
            var paletteIndexes: Array<String>? =null
            // A null or empty paletteColorIndex leaves paletteIndexes null. writeColorReferences
            // then uses each position as its palette index.
            if (!StringUtils.isNullOrEmpty(patternPalette.paletteColorIndex)) {
                paletteIndexes = patternPalette.paletteColorIndex.trim { it <= ' ' }
                    .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            // An empty or blank string splits to [""], and dropLastWhile removes that entry,
            // leaving an empty array of size 0.
            val colorIntensities = patternPalette.colorIntensities.trim { it <= ' ' }
                .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val shineIntensities = patternPalette.shineIntensities.trim { it <= ' ' }
                .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val ombreLineOffset = patternPalette.ombreLineOffset
            val ombreRange = patternPalette.ombreRange
            val coloringSection = patternPalette.coloringSection
            val brightness = patternPalette.brightness

            // The first count is the number of color intensities. Without explicit indexes, a
            // differing colorCount adds a second pattern. For example, intensities "80,70" with
            // colorCount 3 write one pattern with references 0 and 1, and a second with references
            // 0, 1 and 2, where the third intensity is "0".
            val colorCounts = ArrayList<Int>()
            colorCounts.add(colorIntensities.size)
            if (paletteIndexes == null && colorIntensities.size != patternPalette.colorCount) {
                colorCounts.add(patternPalette.colorCount)
            }


            for (paletteCount in colorCounts) {
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute(
                    "pattern_guid", patternPalette.patternGUID
                )

                writeColorReferences(
                    serializerHelper,
                    paletteCount,
                    paletteIndexes,
                    colorIntensities,
                    shineIntensities,
                    ombreLineOffset,
                    ombreRange,
                    coloringSection,
                    brightness
                )

                serializerHelper.endElement("pattern")
            }
        }

        serializerHelper.endElement("supported_patterns")
    }

    override fun getStrength(): Float {
        return 45f
    }

    /**
     * Also used by writeElements as the root element name and as the feature name in output paths.
     */
    override fun getName(): String {
        return "hair_dye"
    }

    /**
     * Returns true if the first pattern's type is one of three supported types, or if any effect's
     * assetPath is a one-color-full pattern id. Otherwise it returns false.
     */
    override fun isEnabled(): Boolean {
        // Only the first pattern's type is checked. Later patterns do not affect the result.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val firstPattern = generatorData.patterns[0]
            if (YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE == firstPattern.type
                || YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT == firstPattern.type
                || YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS == firstPattern.type) {
                return true
            }
        }

        if (!CollectionUtils.isCollectionEmpty(generatorData.effects)) {
            for (info in generatorData.effects) {
                val patternID = info.assetPath
                if (isOneColorFullPatternId(patternID)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Wraps writeEffect in an effect element. effects must be non-null and non-empty, otherwise
     * the failure is rethrown through ExceptionUtils.unchecked.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects = generatorData.effects
            writeEffect(serializerHelper, effects!!)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Writes the root element named by getName, with the pattern list first when patterns exist
     * and the palettes after it.
     */
    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val effectType = name
        serializerHelper.startElement(effectType)

        // <patterns>
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val patterns = generatorData.patterns
            val effectFeatureExportName = TemplateUtils.effectTypeToEffectExportName(effectType)
            writePatternList(serializerHelper, patterns, effectType, effectFeatureExportName)
        }

        // <palettes>
        val palettes = generatorData.palettes
        // palettes is asserted non-null, so a missing list throws NullPointerException before the
        // root element is closed.
        writePalettes(serializerHelper, palettes!!)
        serializerHelper.endElement(effectType)
    }

    /**
     * Writes each pattern's attributes and masks. Thumbnails are copied into a thumb subfolder and
     * masks into the feature folder, and both folders are created before any XML is written.
     */
    private fun writePatternList(
        serializerHelper: XmlSerializerHelper,
        patterns: List<YMKPrimitiveData.ItemInfo>, featureName: String, featureSubfolderName: String
    ) {
        // For example, a basePath of "/out/" and an export name of "x" give "/out/x/" and
        // "/out/x/thumb/". basePath is concatenated as is, so it must end with a separator.
        val featureFolderPath = generatorData.basePath + featureSubfolderName + "/"
        val thumbnailFolderPath = featureFolderPath + "thumb/"

        TemplateUtils.ensureDirectory(featureFolderPath)
        TemplateUtils.ensureDirectory(thumbnailFolderPath)
        try {
            serializerHelper.startElement("patterns")

            val infos = addFullColorPattern(patterns)

            for (pattern in infos) {

                // The catalog entry is used only for the premium flag. A null result simply skips
                // is_premium.
                val patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(generatorData.context), pattern.patternID)

                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute(
                    "guid", pattern.patternID
                )
                serializerHelper.writeStringAttribute(
                    "thumbnail", TemplateUtils.toOutputPath(featureName, pattern.thumbnailPath)
                )
                val skuGuid = pattern.skuGuid
                if (!StringUtils.isNullOrEmpty(skuGuid))
                    serializerHelper.writeStringAttribute(
                        "sku_guid", skuGuid
                    )
                // The thumbnail file is copied into the thumb folder, while its attribute path was
                // built from featureName.
                TemplateUtils.copyToFolder(pattern.thumbnailPath, thumbnailFolderPath)

                serializerHelper.writeStringAttribute(
                    "texture_supported_mode", pattern.textureSupportedMode.xmlName
                )
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.xmlName)
                serializerHelper.writeStringAttribute("type", pattern.type.xmlName)

                // -1f and -2f are passed as the values paired with ombre_range and
                // ombre_line_offset, the same values writeEffectSettings uses.
                serializerHelper.writeFloatAttribute("ombre_range", pattern.ombreRange, -1f)
                serializerHelper.writeFloatAttribute(
                    "ombre_line_offset", pattern.ombreLineOffset, -2f
                )

                // is_premium is written only when it is true, so a false value leaves no
                // attribute.
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute(
                        "is_premium", patternInfo.isPremium.toString()
                    )
                }

                val patternID = pattern.patternID
                writePatternDetails(serializerHelper, patternID, featureName, featureFolderPath)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }

    }

    /**
     * Writes colorCount color_reference elements. Each gets a palette index, a color intensity
     * and, when the lists match, a shine intensity. The ombre, coloring section and brightness
     * attributes are repeated on every reference whenever they are non-empty.
     */
    @Throws(IOException::class)
    fun writeColorReferences(
        serializerHelper: XmlSerializerHelper,
        colorCount: Int,
        colorIndexes: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>,
        ombreLineOffset: String,
        ombreRange: String,
        coloringSection: String,
        brightness: String
    ) {
        serializerHelper.startElement("color_references")

        // colorCount may exceed colorIntensities.size. Positions past the end get a
        // color_intensity of "0".
        for (x in 0 until colorCount) {
            serializerHelper.startElement("color_reference")
            // Without explicit indexes the position itself is the palette index
            val paletteColorIndex =
                if (colorIndexes != null) colorIndexes[x].trim { it <= ' ' } else x.toString()
            serializerHelper.writeStringAttribute("palette_color_index", paletteColorIndex)
            serializerHelper.writeStringAttribute(
                "color_intensity",
                if (x < colorIntensities.size) colorIntensities[x].trim { it <= ' ' } else "0")
            // Shine is written only when the shine list is non-empty and the same length as the
            // intensity list. For example, intensities "80,70" with shine "30" write no shine on
            // either reference.
            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size && x < shineIntensities.size) {
                serializerHelper.writeStringAttribute("shine_intensity", shineIntensities[x].trim { it <= ' ' })
            }
            // These pattern-wide strings are the same for every x, so each reference carries its
            // own copy.
            if (!StringUtils.isNullOrEmpty(ombreLineOffset)) {
                serializerHelper.writeStringAttribute("ombre_line_offset", ombreLineOffset)
            }
            if (!StringUtils.isNullOrEmpty(ombreRange)) {
                serializerHelper.writeStringAttribute("ombre_range", ombreRange)
            }
            if (!StringUtils.isNullOrEmpty(coloringSection)) {
                serializerHelper.writeStringAttribute("coloring_section", coloringSection)
            }
            if (!StringUtils.isNullOrEmpty(brightness)) {
                serializerHelper.writeStringAttribute("brightness", brightness)
            }
            serializerHelper.endElement("color_reference")

        }

        serializerHelper.endElement("color_references")
    }

    companion object {
        /**
         * The GUID of the shading pattern that both addFullColorPattern and
         * withOneColorFullPattern add next to a single one-color-ombre pattern.
         */
        private const val PELTAREL_SHADING_PATTERN_GUID = "peltarel_pattern_one_color_full"
    }

}
