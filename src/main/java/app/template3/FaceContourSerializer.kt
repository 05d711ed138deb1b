/*
 * Serializes a face contour makeup template into XML and copies the image files it references into
 * an export folder. writeElements emits the feature element, which holds the pattern list (guids,
 * thumbnails, and pattern, colored and tattoo masks) and the palettes (colors, shimmer data and
 * the patterns each palette supports). writeAttributes emits an effect element built from the
 * effect list, the template color infos of the first effect and effects grouped by pattern. All
 * input comes from the shared ProcessGeneratorData, and catalog and palette lookups go through the
 * database obtained from its context. Every write is a matched startElement/endElement pair on one
 * helper, so each child method must run between its parent's start and end calls.
 */
package app.template3

import android.graphics.Point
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
import com.pf.ymk.template.TemplateInfo
import org.json.JSONException
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao
import java.io.IOException
import java.util.Locale

/**
 * The generator data is the only state the class holds. Each call reads it again, repeats the
 * database lookups and copies the files again.
 */
internal class FaceContourSerializer(
    private val processGeneratorData: TemplateUtils.ProcessGeneratorData,
) : XmlSerializable {
    /**
     * Constant values reported through the XmlSerializable contract.
     */
    override fun getStrength(): Float = 36f
    /**
     * The name is used both as the root element written by writeElements and as the input to
     * effectTypeToEffectExportName. Changing it therefore changes both the XML tag and the export
     * subfolder.
     */
    override fun getName(): String = "face_contour_pattern"
    override fun isEnabled(): Boolean = true

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val featureName: String = this.name
        serializerHelper.startElement(featureName)
        // The patterns element is left out entirely when there are no patterns, whereas the
        // palettes element below is always written, even when empty.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            // Only PeltaRelPattern entries are kept, and any other pattern kind in the list is
            // silently dropped.
            val patterns: MutableCollection<YMKPrimitiveData.PeltaRelPattern> = processGeneratorData.patterns.filterIsInstance<YMKPrimitiveData.PeltaRelPattern>().toMutableList()
            val featureSubfolder: String = TemplateUtils.effectTypeToEffectExportName(featureName)
            writePatternList(serializerHelper, patterns, featureName, featureSubfolder)
        }
        val palettes: MutableCollection<YMKPrimitiveData.Palette> = processGeneratorData.palettes.filterIsInstance<YMKPrimitiveData.Palette>().toMutableList()
        // The subfolder is computed the same way as for patterns, so palette directories resolve
        // to the same folder as pattern files.
        val fold: String = TemplateUtils.effectTypeToEffectExportName(featureName)
        writePalettes(serializerHelper, palettes, fold)
        serializerHelper.endElement(featureName)
    }

    /**
     * Wraps any failure through ExceptionUtils.unchecked and rethrows the result, because this
     * override declares no checked exceptions.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val effects: List<EffectInfo> = processGeneratorData.effects
            writeEffectInfo(serializerHelper, effects)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Builds the folder as exportFolder + subfolder + '/' by plain concatenation, so exportFolder
     * must already end in a separator. Example: "/out/" and "contour" give "/out/contour/" for
     * mask images and "/out/contour/thumb/" for thumbnails.
     */
    private fun writePatternList(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.PeltaRelPattern>,
        featureName: String,
        featureSubfolder: String,
    ) {
        val exportPath: String = processGeneratorData.exportFolder
        val path: String = exportPath + featureSubfolder + '/'
        val thumbPath = path + "thumb/"
        // Both directories are created before the loop so that copyToFolder always has a target.
        TemplateUtils.ensureDirectory(path)
        TemplateUtils.ensureDirectory(thumbPath)
        try {
            serializerHelper.startElement("patterns")
            for (pattern: YMKPrimitiveData.PeltaRelPattern in patterns) {
                // The catalog is read once per pattern, and only to decide the is_premium
                // attribute; a null result simply leaves that attribute out.
                val patternInfo: PatternInfo? = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.getDatabase(processGeneratorData.context),
                    pattern.guid
                )
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.guid)
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, pattern.thumbnail)
                )
                val skuGuid = pattern.skuGuid
                // sku_guid appears only when it is non-empty, so readers must treat the attribute
                // as optional.
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail attribute holds the path from toOutputPath, while the file itself
                // is copied into the thumb subfolder.
                TemplateUtils.copyToFolder(pattern.thumbnail, thumbPath)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.textureSupportedMode.value
                )
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)
                // A non-premium or unknown pattern gets no attribute at all rather than "false".
                // When the attribute is written, its value is always "true".
                if (patternInfo != null && patternInfo.isPremium) {
                    serializerHelper.writeStringAttribute(
                        "is_premium",
                        java.lang.Boolean.valueOf(patternInfo.isPremium).toString()
                    )
                }
                // Every attribute of the pattern element is written before writePatternData opens
                // child elements, which keeps them on the pattern start tag.
                val pid: String = pattern.guid
                writePatternData(serializerHelper, pid, featureName, path)
                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePalettes(
        serializerHelper: XmlSerializerHelper,
        palettes: Collection<YMKPrimitiveData.Palette>,
        fold: String,
    ) {
        // The palettes element is always emitted, even for an empty collection. Each palette
        // creates its own directories and performs its own database lookup.
        serializerHelper.startElement("palettes")
        for (palette: YMKPrimitiveData.Palette in palettes) {
            writePalette(serializerHelper, palette, fold)
        }
        serializerHelper.endElement("palettes")
    }

    /**
     * Writes the mask children in a fixed order: pattern_mask, colored_mask, then tattoo_mask.
     * Each one is skipped when its source yields nothing, so a pattern can end up with none of
     * them.
     */
    private fun writePatternData(
        serializerHelper: XmlSerializerHelper,
        pid: String,
        featureName: String,
        exportDir: String
    ) {
        try {
            writePatternMasks(serializerHelper, pid, featureName, exportDir)
            writeColoredMasks(serializerHelper, pid, featureName, exportDir)
            writeTattooMasks(serializerHelper, pid)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writePalette(
        serializerHelper: XmlSerializerHelper,
        palette: YMKPrimitiveData.Palette,
        fold: String
    ) {
        try {
            val guid = palette.guid
            // The resolved list drives the three parallel lists below, so the nth color, the nth
            // color_is_shimmer and the nth shimmer_intensity all describe the same color.
            val prList: List<YMKPrimitiveData.MakeupColor> =
                PanelDataCenter.resolvePaletteColors(palette, processGeneratorData.context)
            // Uses the same folder layout as writePatternList; the directories are ensured again
            // for every palette.
            var path: String = processGeneratorData.exportFolder
            path += fold + '/'
            val thumbPath = path + "thumb/"
            TemplateUtils.ensureDirectory(path)
            TemplateUtils.ensureDirectory(thumbPath)
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", guid)
            serializerHelper.writeStringAttribute("color_number", palette.colorNumber)
            // Unlike in pattern elements, sku_guid is written here even when it is empty.
            serializerHelper.writeStringAttribute("sku_guid", palette.skuGuid)
            // The gate checks palette.colorCount, but the loops walk prList, so the number of
            // entries follows the resolved list rather than the count.
            if (palette.colorCount > 0) {
                serializerHelper.startElement("colors")
                for (clrInfo: YMKPrimitiveData.MakeupColor in prList) {
                    serializerHelper.startElement("color")
                    val colorCode = TemplateUtils.colorToHex(clrInfo)
                    serializerHelper.writeText(colorCode)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")
                serializerHelper.startElement("color_is_shimmers")
                for (clrInfo: YMKPrimitiveData.MakeupColor in prList) {
                    serializerHelper.startElement("color_is_shimmer")
                    serializerHelper.writeText(if (clrInfo.isShimmer) "1" else "0")
                    serializerHelper.endElement("color_is_shimmer")
                }
                serializerHelper.endElement("color_is_shimmers")
                serializerHelper.startElement("shimmer_intensities")
                for (clrInfo: YMKPrimitiveData.MakeupColor in prList) {
                    serializerHelper.startElement("shimmer_intensity")
                    serializerHelper.writeIntText(clrInfo.shimmerIntensity)
                    serializerHelper.endElement("shimmer_intensity")
                }
                serializerHelper.endElement("shimmer_intensities")
            }
            // Palette-to-pattern links come from the database. supported_patterns is written only
            // when at least one link exists.
            val patternPaletteInfoList: List<PatternPaletteInfo> =
                PatternPaletteInfoDao.getPatternPalettesByPalette(
                    DatabaseHelper.getDatabase(processGeneratorData.context),
                    guid
                )
            if (!CollectionUtils.isCollectionEmpty(patternPaletteInfoList)) {
                writeSupportedPatterns(serializerHelper, patternPaletteInfoList)
            }
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        pid: String,
        featureName: String,
        exportDir: String
    ) {
        // Mask images are copied straight into exportDir, not into its thumb subfolder.
        val masks: List<YMKPrimitiveData.Mask> = PanelDataCenter.getMasksByTemplate(pid, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        serializerHelper.startElement("pattern_mask")
        for (mask: YMKPrimitiveData.Mask in masks) {
            serializerHelper.startElement("mask")
            val s = mask.imagePath
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, s)
            )
            TemplateUtils.copyToFolder(s, exportDir)
            val p: Point = mask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", p)
            val positionText = mask.position.toString().lowercase(Locale.US)
            serializerHelper.writeStringAttribute("position", positionText)
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
        serializerHelper: XmlSerializerHelper,
        pid: String,
        featureName: String,
        exportDir: String
    ) {
        // MaskColorList is addressed by index: getMask(i) and getColors(i) with the same i belong
        // together.
        val coloredMasks: PanelDataCenter.MaskColorList =
            PanelDataCenter.buildColoredMasks(pid, processGeneratorData.context)
        if (coloredMasks.size() == 0) {
            return
        }
        serializerHelper.startElement("colored_mask")
        for (i in 0 until coloredMasks.size()) {
            // A null mask or color list at an index throws here, and writePatternData wraps that
            // failure.
            val mask: YMKPrimitiveData.Mask = coloredMasks.getMask(i)!!
            val colored = mask.imagePath
            val colored2 = mask.secondSrc
            // Files are copied only for non-empty paths, but the src and secondsrc attributes
            // below are written either way.
            if (!StringUtils.isEmpty(colored)) {
                TemplateUtils.copyToFolder(colored, exportDir)
            }
            if (!StringUtils.isEmpty(colored2)) {
                TemplateUtils.copyToFolder(colored2, exportDir)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                "src",
                TemplateUtils.toOutputPath(featureName, colored)
            )
            serializerHelper.writeStringAttribute(
                "secondsrc",
                TemplateUtils.toOutputPath(featureName, colored2)
            )
            // The six anchor points are written as point attributes, and the order of these calls
            // sets the attribute order in the output.
            serializerHelper.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
            val dAnchor: Point = mask.modelAnchorLeft
            serializerHelper.writePointAttribute("modelanchorleft", dAnchor)
            val aitAnchor: Point = mask.modelAnchorLeftTop
            serializerHelper.writePointAttribute("modelanchorlefttop", aitAnchor)
            val udAnchor: Point = mask.modelAnchorLeftBottom
            serializerHelper.writePointAttribute("modelanchorleftbottom", udAnchor)
            val dAnchor2: Point = mask.modelAnchorRight
            serializerHelper.writePointAttribute("modelanchorright", dAnchor2)
            val aitAnchor2: Point = mask.modelAnchorRightTop
            serializerHelper.writePointAttribute("modelanchorrighttop", aitAnchor2)
            val udAnchor2: Point = mask.modelAnchorRightBottom
            serializerHelper.writePointAttribute("modelanchorrightbottom", udAnchor2)
            val thumb = TemplateUtils.toOutputPath("", mask.thumbnail)
            serializerHelper.writeStringAttribute("thumbnail", thumb)
            // Each color becomes a color child element, added only after all of the mask's
            // attributes are set.
            val colors: List<YMKPrimitiveData.MakeupColor> = coloredMasks.getColors(i)!!
            for (mc: YMKPrimitiveData.MakeupColor in colors) {
                serializerHelper.startElement("color")
                val colorCode = TemplateUtils.colorToHex(mc)
                serializerHelper.writeText(colorCode)
                serializerHelper.endElement("color")
            }
            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("colored_mask")
    }

    /**
     * Writes tattoo_mask only when the tattoo mask list is non-empty, with one mask element per
     * entry.
     */
    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, pid: String) {
        val masks: List<PanelDataCenter.TattooMask> = PanelDataCenter.getTattooMasks(pid, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {
            serializerHelper.startElement("tattoo_mask")
            for (mask: PanelDataCenter.TattooMask in masks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun writeEffectInfo(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Global values such as effect type and intensities come only from the first effect.
            // An empty list writes nothing here and leaves the effect element empty.
            if (CollectionUtils.isCollectionEmpty(effects)) {
                return
            }
            val effectInfo: EffectInfo = effects[0]
            // Template infos are looked up by the first effect's assetGuid. A missing or empty
            // list means no colors element is written.
            val colors: List<TemplateInfo>? = processGeneratorData.templateInfos[effectInfo.assetGuid]
            // Extras is parsed from maskPath and Intensities from intensityMode, so these string
            // fields carry JSON. A parse failure ends in the catch below.
            val extras: EffectInfo.Extras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            serializerHelper.writeStringElement("effect_type", effectInfo.thumbnailPath)
            serializerHelper.writeIntElement("global_intensity", extras.globalIntensity)
            val intensities: EffectInfo.Intensities = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // Each brow value is passed together with an excluded value: -1 for definition and
            // -1000 for the other brow values.
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition, -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensities.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)
            serializerHelper.writeIntElement("colored_mask_index", extras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", extras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                extras.foundationIntensityMode
            )
            if (!CollectionUtils.isCollectionEmpty(effects)) {
                // Effects grouped by "assetPath,patternMaskIndex", in insertion order
                val patternsAndEffects =
                    LinkedHashMap<String, MutableList<EffectInfo>>()
                for (effect: EffectInfo in effects) {
                    val extras2: EffectInfo.Extras = EffectInfo.Extras.fromJson(effect.maskPath)
                    val patternMaskIndex: Int = extras2.patternMaskIndex
                    // Example: effects with assetPath "p1" and pattern mask indexes 0, 0 and 1
                    // give the key "p1,0" holding two effects and the key "p1,1" holding one.
                    // computeIfAbsent creates a key's list the first time that key is seen.
                    val key = effect.assetPath + "," + patternMaskIndex
                    val patternEffectList =
                        patternsAndEffects.computeIfAbsent(key) { ArrayList() }
                    patternEffectList.add(effect)
                }
                // Colors are written before patterns, so the effect element lists its colors
                // first.
                if (colors != null && !colors.isEmpty()) {
                    writeColors(serializerHelper, colors)
                }
                writeGroupedPatterns(serializerHelper, patternsAndEffects)
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Each TemplateInfo feeds four parallel lists. filePath becomes the color text with "00"
     * prefixed, author is parsed as JSON for the shimmer flag and intensity, and thumbnailPath
     * becomes color_intensity.
     */
    @Throws(IOException::class, JSONException::class)
    private fun writeColors(serializerHelper: XmlSerializerHelper, colors: List<TemplateInfo>) {
        serializerHelper.startElement("colors")
        for (color: TemplateInfo in colors) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + color.filePath)
            serializerHelper.endElement("color")
        }
        serializerHelper.endElement("colors")
        serializerHelper.startElement("color_is_shimmers")
        for (color: TemplateInfo in colors) {
            // JSONObject throws JSONException when author is not valid JSON. A missing is_shimmer
            // key reads as false, so the flag is written as "0".
            val author = JSONObject(color.author)
            val isShimmer = author.optBoolean("is_shimmer")
            serializerHelper.writeStringElement("color_is_shimmer", if (isShimmer) "1" else "0")
        }
        serializerHelper.endElement("color_is_shimmers")
        serializerHelper.startElement("shimmer_intensities")
        for (color: TemplateInfo in colors) {
            val author = JSONObject(color.author)
            // When shimmer_intensity is missing, optDouble returns NaN and NaN.toInt() is 0, so 0
            // is written. A present value is truncated, so 42.7 becomes 42.
            val shimmerIntensity = author.optDouble("shimmer_intensity").toInt()
            serializerHelper.writeIntElement("shimmer_intensity", shimmerIntensity)
        }
        serializerHelper.endElement("shimmer_intensities")
        serializerHelper.startElement("color_intensities")
        for (color: TemplateInfo in colors) {
            val colorIntensity = color.thumbnailPath
            serializerHelper.writeStringElement("color_intensity", colorIntensity)
        }
        serializerHelper.endElement("color_intensities")
    }

    /**
     * Writes one pattern element per grouping key, in the map's insertion order, with one palette
     * element for each effect in that group.
     */
    @Throws(IOException::class)
    private fun writeGroupedPatterns(
        serializerHelper: XmlSerializerHelper,
        patternsAndEffects: LinkedHashMap<String, MutableList<EffectInfo>>
    ) {
        serializerHelper.startElement("patterns")
        for (patternInfo: String in patternsAndEffects.keys) {
            serializerHelper.startElement("pattern")
            val effectInfoList: List<EffectInfo>? = patternsAndEffects[patternInfo]
            // Splits the key back into its parts. Example: "p1,1" gives pattern_guid "p1" and
            // pattern_mask_index "1".
            val patternKey = patternInfo.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            serializerHelper.writeStringAttribute("pattern_guid", patternKey[0])
            val patternMaskKey =
                patternInfo.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_mask_index", patternMaskKey[1])
            serializerHelper.startElement("palettes")
            for (effect: EffectInfo in effectInfoList!!) {
                serializerHelper.startElement("palette")
                // The palette guid and color index are read from each effect's own extras JSON,
                // not from the first effect's.
                val extras: EffectInfo.Extras = EffectInfo.Extras.fromJson(effect.maskPath)
                serializerHelper.writeStringAttribute("palette_guid", extras.paletteID)
                serializerHelper.writeIntAttribute(
                    "palette_color_index",
                    extras.paletteColorIndex
                )
                serializerHelper.endElement("palette")
            }
            serializerHelper.endElement("palettes")
            serializerHelper.endElement("pattern")
        }
        serializerHelper.endElement("patterns")
    }

    /**
     * Each pattern-palette link produces one or two pattern elements, depending on whether
     * explicit color indexes exist.
     */
    @Throws(IOException::class)
    private fun writeSupportedPatterns(
        serializerHelper: XmlSerializerHelper,
        patternPaletteInfoList: List<PatternPaletteInfo>
    ) {
        serializerHelper.startElement("supported_patterns")
        for (pattern: PatternPaletteInfo in patternPaletteInfoList) {
            var colorIndexes: Array<String>? = null
            if (!StringUtils.isEmpty(pattern.paletteColorIndex)) {
                // The string is trimmed, then split on commas, and trailing empty parts are
                // dropped. Example: " 2,0, " becomes ["2","0"]. An empty index string leaves
                // colorIndexes null.
                colorIndexes =
                    pattern.paletteColorIndex.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            }
            // An empty intensity string splits to [""], and dropLastWhile removes that entry,
            // giving an array of size 0.
            val colorIntensities =
                pattern.colorIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            val shineIntensities =
                pattern.shineIntensities.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // Without explicit color indexes, also write a reference set sized to the pattern's color count
            val colorIndexesList = ArrayList<Int>()
            // Example: colorIntensities "10,20,30", no palette indexes and colorCount 5 give two
            // pattern elements, with 3 and 5 color references. When indexes are present, or the
            // count already equals 3, only the first element is written.
            colorIndexesList.add(colorIntensities.size)
            if (colorIndexes == null && colorIntensities.size != pattern.colorCount) {
                colorIndexesList.add(pattern.colorCount)
            }
            // The same index and intensity arrays are reused for every count, so only the number
            // of references differs between the pattern elements.
            for (paletteColorNum: Int in colorIndexesList) {
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("pattern_guid", pattern.patternGuid)
                writeColorReferences(
                    serializerHelper,
                    paletteColorNum, colorIndexes, colorIntensities, shineIntensities
                )
                serializerHelper.endElement("pattern")
            }
        }
        serializerHelper.endElement("supported_patterns")
    }

    /**
     * Writes colorCount color_reference elements. Each field falls back to a default when its
     * array runs short.
     */
    @Throws(IOException::class)
    fun writeColorReferences(
        serializerHelper: XmlSerializerHelper,
        colorCount: Int,
        colorIndexes: Array<String>?,
        colorIntensities: Array<String>,
        shineIntensities: Array<String>
    ) {
        serializerHelper.startElement("color_references")
        for (i in 0 until colorCount) {
            serializerHelper.startElement("color_reference")
            // Example: indexes ["2","0"] with colorCount 3 give "2", "0", then "2", because
            // position i is used once the array runs out.
            val colorIndex = if ((colorIndexes != null) && (i < colorIndexes.size))
                colorIndexes[i].trim { it <= ' ' } else i.toString()
            serializerHelper.writeStringAttribute("palette_color_index", colorIndex)
            // Positions beyond the intensity array get the intensity "0".
            val colorIntensity =
                if (i < colorIntensities.size) colorIntensities[i].trim { it <= ' ' } else "0"
            serializerHelper.writeStringAttribute("color_intensity", colorIntensity)
            // shine_intensity is written only when the shine array is non-empty and the same
            // length as the color intensities. For example, 3 intensities with 2 shines produce no
            // shine attribute at all.
            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size &&
                i < shineIntensities.size
            ) {
                serializerHelper.writeStringAttribute("shine_intensity", shineIntensities[i].trim { it <= ' ' })
            }
            serializerHelper.endElement("color_reference")
        }
        serializerHelper.endElement("color_references")
    }
}
