/*
 * Writes a template's processing data as XML through a shared XmlSerializerHelper, with everything
 * nested under the element named by getName. writeAttributes builds an "effect" block from the
 * first EffectInfo, plus pattern and palette entries grouped from all effects. writeElements
 * writes pattern definitions, copying mask and thumbnail files into the export folder as it goes,
 * and then palettes whose colors and pattern links are read from the database. Each start call on
 * the helper is paired with an end call in the same method, so writers can be nested freely. Most
 * writers catch any Throwable and rethrow it through ExceptionUtils.wrap.
 */
package selsanex

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.TemplateConsts
import com.pf.ymk.template.TemplateInfo
import app.multilayer.DatabaseHelper
import color.ColorDao
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfo
import pattern.palette.db.PatternPaletteInfoDao

/**
 * processGeneratorData is the only state and is never reassigned here; it supplies the context
 * used for database and mask lookups, the export folder, and the effects, patterns, palettes and
 * templateInfos being written.
 */
class PeltaRelSerializer(
        @JvmField val processGeneratorData: TemplateUtils.ProcessGeneratorData
) : XmlSerializable {

    companion object {}

    /**
     * The same name is the root element of writeElements and the feature name used to build export
     * subfolders and output paths.
     */
    override fun getName(): String {
        return "hair_dye"
    }

    override fun writeAttributes(
            serializerHelper: XmlSerializerHelper
    ) {
        // writeEffect reads effects[0], so an empty effects list throws here and is rethrown
        // wrapped, after "effect" has been started but not ended.
        try {
            serializerHelper.startElement("effect")
            val effectInfos = processGeneratorData.effects
            writeEffect(serializerHelper, effectInfos)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }

    }

    override fun getStrength(): Float {
        return 38.0f
    }

    override fun isEnabled(): Boolean {
        return true
    }

    @Throws(IOException::class)
    override fun writeElements(
            serializerHelper: XmlSerializerHelper
    ) {
        // Patterns come before palettes; a palette's supported_patterns refer to pattern guids
        // defined in the patterns block.
        val HAIR_DYE_BLUSH = getName()
        serializerHelper.startElement(HAIR_DYE_BLUSH)
        // An empty pattern collection leaves out the whole patterns element and creates no export
        // folders, while palettes are always written, even as an empty element.
        if (!CollectionUtils.isCollectionEmpty(processGeneratorData.patterns)) {
            val patterns = processGeneratorData.patterns
            val featureSubfolderName = TemplateUtils.effectTypeToEffectExportName(HAIR_DYE_BLUSH)
            this.writePatterns(serializerHelper, patterns, HAIR_DYE_BLUSH, featureSubfolderName)
        }

        val palettes = processGeneratorData.palettes
        this.writePalettes(serializerHelper, palettes)
        serializerHelper.endElement(HAIR_DYE_BLUSH)
    }

    @Throws(IOException::class)
    private fun writePalettes(
            serializerHelper: XmlSerializerHelper,
            palettes: Collection<YMKPrimitiveData.PaletteData>
    ) {
        // Palettes are written in the collection's iteration order, each as a self-contained
        // palette element.
        serializerHelper.startElement("palettes")
        for (p in palettes) {
            writePalette(serializerHelper, p)
        }
        serializerHelper.endElement("palettes")
    }

    private fun writePattern(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // The three mask kinds are written in a fixed order, pattern_mask, colored_mask and then
        // tattoo_mask, and each writer leaves out its element when it has no masks.
        try {
            writePatternMasks(serializerHelper, patternID, featureName, folder)
            writeColoredMasks(serializerHelper, patternID, featureName, folder)
            writeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }

    }

    private fun writePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.PaletteData) {
        // Attributes and child elements of a palette come from two sources: the palette object
        // itself, and database rows looked up by its color set guid and its own guid.
        try {
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", palette.getGuid())
            serializerHelper.writeStringAttribute("color_number", palette.getColorNumber())
            serializerHelper.writeStringAttribute("sku_guid", palette.getSkuGuid())
            // When the color count is zero or less, no colors are queried and the palette carries
            // only guid, color_number and sku_guid, plus any supported patterns.
            val colorCount = palette.getColorCount()
            if (colorCount > 0) {
                val paletteColorIntensityList = ArrayList<Int>()
                val paletteShineIntensityList = ArrayList<Int>()
                val colorInfoList = ColorDao.queryBySetId(
                    DatabaseHelper.getDatabase(this.processGeneratorData.context),
                    palette.getColorSetGuid()
                )
                // Takes the value from the last color row; it stays null when the query returns no
                // rows.
                var peltaRelMode: String? = null

                for (colorInfo in colorInfoList) {
                    // The author field must be a JSON object; non-JSON text throws JSONException
                    // here, which is rethrown wrapped at the end of this method.
                    val jsonObject = JSONObject(colorInfo.getAuthor())
                    // The color intensity is parsed from thumbnailPath, and a parse result of -1
                    // is left out of the list, which makes the list shorter than the color count.
                    val paletteColorIntensity = TemplateConsts.parseInt(colorInfo.getThumbnailPath())
                    if (-1 != paletteColorIntensity) {
                        paletteColorIntensityList.add(paletteColorIntensity)
                    }

                    val paletteShineIntensity = TemplateConsts.parseInt(jsonObject.optString("shine_intensity"))
                    if (-1 != paletteShineIntensity) {
                        paletteShineIntensityList.add(paletteShineIntensity)
                    }

                    // optString yields an empty string when the key is missing, so a last row
                    // without "hair_dye_mode" gives "" rather than null.
                    peltaRelMode = jsonObject.optString("hair_dye_mode")
                }

                // The attribute is written only when every row gave a usable intensity and the row
                // count matches. With colorCount 3, intensities 40, 55 and 60 give "40,55,60", but
                // 40, -1 and 60 leave only two entries, so the attribute is omitted.
                if (paletteColorIntensityList.size == colorCount) {
                    // Lists.transform gives a string view of each Int, and Joiner puts commas
                    // between the values without spaces.
                    Joiner.on(',')
                        .join(Lists.transform(paletteColorIntensityList) { integer ->
                            "" + integer!!
                        } as List<*>)?.let {
                        serializerHelper.writeStringAttribute("color_intensities",
                            it
                        )
                    }
                }

                // Same all-or-nothing rule as color_intensities, applied to shine_intensity values
                // read from each row's author JSON.
                if (paletteShineIntensityList.size == colorCount) {
                    Joiner.on(',')
                        .join(Lists.transform(paletteShineIntensityList) { integer ->
                            "" + integer!!
                        } as List<*>)?.let {
                        serializerHelper.writeStringAttribute("shine_intensities",
                            it
                        )
                    }
                }

                serializerHelper.writeStringAttribute("hair_dye_mode", peltaRelMode)
                // Color children are started only after all palette attributes have been written.
                this.writeColorList(serializerHelper, colorInfoList)
            }

            // Pattern links are looked up by palette guid whether or not the palette has colors.
            val patternPaletteInfos = PatternPaletteInfoDao.getPatternPalettesByPalette(
                DatabaseHelper.getDatabase(this.processGeneratorData.context),
                palette.getGuid()
            )
            // With no links, the supported_patterns element is left out entirely.
            if (!CollectionUtils.isCollectionEmpty(patternPaletteInfos)) {
                this.writePatternPalettes(serializerHelper, patternPaletteInfos)
            }

            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternPalettes(
            serializerHelper: XmlSerializerHelper,
            patternPaletteInfos: List<PatternPaletteInfo>
    ) {
        serializerHelper.startElement("supported_patterns")
        for (patternPaletteInfo in patternPaletteInfos) {
            val colorReferenceCountList = ArrayList<Int>()
            var colorIndexes: Array<String>? = null
            // The index string is trimmed, split on commas, and trailing empty pieces are dropped.
            // For example, " 2,0,1, " becomes "2", "0" and "1". The pieces keep inner spaces,
            // which writeColorReferences trims.
            if (!StringUtils.isEmpty(patternPaletteInfo.getPaletteColorIndex())) {
                colorIndexes = patternPaletteInfo.getPaletteColorIndex().trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            // An empty intensity string splits into one empty piece, which dropLastWhile removes,
            // giving a zero-length array and so a first reference count of 0.
            val colorIntensities = patternPaletteInfo.getColorIntensities().trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val shineIntensities = patternPaletteInfo.getShineIntensities().trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The first pattern element always uses the number of color intensities as its
            // reference count.
            colorReferenceCountList.add(colorIntensities.size)
            // Without explicit indexes, a palette whose stored color count differs from the number
            // of intensities gets a second <pattern> element. For example, with 3 intensities and
            // a count of 5, one element has 3 references and the other has 5. In the second one,
            // references 3 and 4 lie past the intensity list and get intensity "0".
            if (null == colorIndexes && colorIntensities.size != patternPaletteInfo.getColorCount()) {
                colorReferenceCountList.add(patternPaletteInfo.getColorCount())
            }
            // Each pattern element repeats the same pattern_guid and differs only in how many
            // color references it lists.
            for (colorReferenceCount in colorReferenceCountList) {
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("pattern_guid", patternPaletteInfo.getPatternGuid())
                this.writeColorReferences(serializerHelper, colorReferenceCount, colorIndexes, colorIntensities, shineIntensities)
                serializerHelper.endElement("pattern")
            }
        }
        serializerHelper.endElement("supported_patterns")
    }

    private fun writePatterns(
        serializerHelper: XmlSerializerHelper,
        patterns: Collection<YMKPrimitiveData.ItemInfo>,
        featureName: String,
        featureSubfolderName: String
    ) {
        // Paths are joined by plain concatenation. With exportFolder "out/" and subfolder "x",
        // masks go to "out/x/" and thumbnails go to "out/x/thumb/".
        val folder = processGeneratorData.exportFolder + featureSubfolderName + "/"
        val thumbFolder = folder + "thumb/"
        // Both directories are created before the loop because every pattern copies its thumbnail
        // and masks into them.
        TemplateUtils.ensureDirectory(folder)
        TemplateUtils.ensureDirectory(thumbFolder)

        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // A pattern missing from the catalog gives null, which only suppresses is_premium.
                val patternInfo = PeltaRelCatalog.getPatternInfo(
                    DatabaseHelper.getDatabase(processGeneratorData.context),
                    pattern.getGuid())
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.getGuid())
                // The attribute holds the output path built from the feature name, while the file
                // itself is copied into the thumb folder a few lines below.
                serializerHelper.writeStringAttribute(
                    "thumbnail",
                    TemplateUtils.toOutputPath(featureName, pattern.getThumbnail())
                )
                val sku_guid = pattern.getSkuGuid()
                if (!StringUtils.isEmpty(sku_guid)) {
                    serializerHelper.writeStringAttribute("sku_guid", sku_guid)
                }

                TemplateUtils.copyToFolder(pattern.getThumbnail(), thumbFolder)
                serializerHelper.writeStringAttribute(
                    "texture_supported_mode",
                    pattern.getTextureSupportedMode().getValue()
                )
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.getHiddenInRoom().getValue())
                serializerHelper.writeStringAttribute("type", pattern.getPatternType().getValue())
                // The same -1.0f and -2.0f values are passed for ombre_range and ombre_line_offset
                // in writeEffectDetails.
                serializerHelper.writeFloatAttribute("ombre_range", pattern.getOmbreRange(), -1.0f)
                serializerHelper.writeFloatAttribute("ombre_line_offset", pattern.getOmbreLineOffset(), -2.0f)
                // is_premium is written only as "true"; a non-premium or uncataloged pattern has
                // no is_premium attribute at all.
                if (null != patternInfo && patternInfo.isPremium()) {
                    serializerHelper.writeStringAttribute("is_premium",
                        patternInfo.isPremium().toString())
                }

                val patternID = pattern.getGuid()
                // Mask elements are nested inside this pattern element, after all of its
                // attributes.
                writePattern(serializerHelper, patternID, featureName, folder)

                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    private fun writePatternMasks(
        serializerHelper: XmlSerializerHelper,
        patternID: String,
        featureName: String,
        folder: String
    ) {
        // Masks are loaded by pattern guid through the panel data center, and none found means no
        // pattern_mask element.
        val masks = PanelDataCenter.getMasksByTemplate(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }

        serializerHelper.startElement("pattern_mask")
        for (mask in masks) {
            serializerHelper.startElement("mask")
            val maskSrc = mask.getImagePath()
            // The mask image is copied into the feature folder, not the thumb folder, and src
            // points to its output path.
            TemplateUtils.copyToFolder(maskSrc, folder)
            serializerHelper.writeStringAttribute(
                "src", TemplateUtils.toOutputPath(
                    featureName,
                    maskSrc
                )
            )
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            // The six anchor points are written in a fixed order: left, left-top and left-bottom,
            // then right, right-top and right-bottom.
            val anchorLeft = mask.getModelAnchorLeft()
            serializerHelper.writePointAttribute("modelanchorleft", anchorLeft)
            val anchorLeftTop = mask.getModelAnchorLeftTop()
            serializerHelper.writePointAttribute("modelanchorlefttop", anchorLeftTop)
            val anchorLeftBottom = mask.getModelAnchorLeftBottom()
            serializerHelper.writePointAttribute("modelanchorleftbottom", anchorLeftBottom)
            val anchorRight = mask.getModelAnchorRight()
            serializerHelper.writePointAttribute("modelanchorright", anchorRight)
            val anchorRightTop = mask.getModelAnchorRightTop()
            serializerHelper.writePointAttribute("modelanchorrighttop", anchorRightTop)
            val anchorRightBottom = mask.getModelAnchorRightBottom()
            serializerHelper.writePointAttribute("modelanchorrightbottom", anchorRightBottom)
            serializerHelper.writeStringAttribute("thumbnail", mask.getThumbnail())
            serializerHelper.writeIntAttribute("hair_warping_strength", mask.getHairWarpingStrength())
            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("pattern_mask")
    }

    @Throws(IOException::class)
    private fun writeColoredMasks(
            serializerHelper: XmlSerializerHelper,
            patternID: String, featureName: String, folder: String
    ) {
        // Colored masks are accessed by index, and the mask and its color list share the same
        // index i.
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternID, processGeneratorData.context)
        if (coloredMasks.size() == 0) {
            return
        }

        serializerHelper.startElement("colored_mask")
        val n = coloredMasks.size()

        for (i in 0 until n) {
            // A null mask at an index throws here, and the exception is rethrown wrapped by
            // writePattern.
            val mask = coloredMasks.getMask(i)!!
            val maskSrc = mask.getImagePath()
            val secondSrc = mask.getSecondSrc()

            // A file is copied only when its path is non-empty, but src and secondsrc are written
            // in either case.
            if (!StringUtils.isEmpty(maskSrc)) {
                TemplateUtils.copyToFolder(maskSrc, folder)
            }

            if (!StringUtils.isEmpty(secondSrc)) {
                TemplateUtils.copyToFolder(secondSrc, folder)
            }

            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute(
                    "src", TemplateUtils.toOutputPath(featureName, maskSrc))
            serializerHelper.writeStringAttribute(
                    "secondsrc", TemplateUtils.toOutputPath(featureName, secondSrc))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            val modelAnchor = mask.getModelAnchorLeft()
            serializerHelper.writePointAttribute("modelanchorleft", modelAnchor)

            var modelAnchorV2 = mask.getModelAnchorLeftTop()
            serializerHelper.writePointAttribute("modelanchorlefttop", modelAnchorV2)

            modelAnchorV2 = mask.getModelAnchorLeftBottom()
            serializerHelper.writePointAttribute("modelanchorleftbottom", modelAnchorV2)

            modelAnchorV2 = mask.getModelAnchorRight()
            serializerHelper.writePointAttribute("modelanchorright", modelAnchorV2)

            modelAnchorV2 = mask.getModelAnchorRightTop()
            serializerHelper.writePointAttribute("modelanchorrighttop", modelAnchorV2)

            modelAnchorV2 = mask.getModelAnchorRightBottom()
            serializerHelper.writePointAttribute("modelanchorrightbottom", modelAnchorV2)

            serializerHelper.writeStringAttribute(
                    "thumbnail", TemplateUtils.toOutputPath("", mask.getThumbnail()))

            // Each color becomes its own color element holding the hex text from colorToHex. A
            // null result throws at the !! below.
            val colors = coloredMasks.getColors(i)!!
            for (color in colors) {
                serializerHelper.startElement("color")
                val rgb = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(rgb!!)
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("colored_mask")
    }

    private fun writeEffect(
            serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Effect-level values come only from the first effect. The extras are JSON read from
            // maskPath, the effect type is the thumbnailPath text, and the intensities are JSON
            // read from intensityMode.
            val firstEffect = effects[0]
            // The template infos found under the first effect's assetGuid are passed on as the
            // color list for writeEffectDetails; a missing key gives null.
            val abVersion = processGeneratorData.templateInfos[firstEffect.assetGuid]
            val patternExtras = EffectInfo.Extras.fromJson(firstEffect.maskPath)
            serializerHelper.writeStringElement("effect_type", firstEffect.thumbnailPath)
            val intensities = EffectInfo.Intensities.fromJson(firstEffect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // Each brow value is passed with the value named by writeIntElementExcept: -1 for
            // browdefinition and -1000 for the others.
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition,
                -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensities.curvature,
                -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.thickness,
                -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.positionX,
                -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.positionY,
                -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensities.headLocation,
                -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensities.tailLocation,
                -1000)
            serializerHelper.writeIntElement(
                "colored_mask_index", patternExtras.coloredMaskIndex)
            serializerHelper.writeStringElement("position", patternExtras.position)
            serializerHelper.writeStringElement(
                "foundation_intensity_mode",
                patternExtras.foundationIntensityMode
            )
            // Details come after every effect-level element, so colors and patterns follow
            // colored_mask_index, position and foundation_intensity_mode.
            this.writeEffectDetails(serializerHelper, effects, abVersion)
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }

    }

    /**
     * Groups every effect, writes the shared sku_set, ombre and color blocks taken from the first
     * effect, and then hands the groups to writePatternEntries.
     */
    fun writeEffectDetails(
        serializerHelper: XmlSerializerHelper,
        effects: List<EffectInfo>,
        colorInfos: List<TemplateInfo>?
    ) {
        try {
            if (!CollectionUtils.isCollectionEmpty(effects)) {
                // Effects grouped by "patternGuid,patternMaskIndex"
                val patternColorReferenceMap = LinkedHashMap<String, MutableList<EffectInfo>>()
                // Later effects overwrite the color index of a palette already seen but keep its
                // first position. For example, A→0, B→1, A→2 gives A=2 and B=1, in that order.
                val paletteIdAndColorIndexMap = LinkedHashMap<String, Int>()
                for (effect in effects) {
                    val extras = EffectInfo.Extras.fromJson(effect.maskPath)
                    val patternMaskIndex = extras.patternMaskIndex
                    val paletteID = extras.paletteID
                    val paletteColorIndex = extras.paletteColorIndex
                    if (!StringUtils.isEmpty(paletteID)) {
                        paletteIdAndColorIndexMap.put(paletteID, paletteColorIndex)
                    }

                    // The key joins the effect's assetPath and mask index with a comma, so
                    // assetPath "p1" with index 0 gives "p1,0". Effects sharing both end up in one
                    // list in input order.
                    var patternColorList = patternColorReferenceMap[effect.assetPath + "," + patternMaskIndex]
                    if (patternColorList == null) {
                        patternColorList = ArrayList()
                    }

                    patternColorList.add(effect)
                    patternColorReferenceMap[effect.assetPath + "," + patternMaskIndex] = patternColorList
                }

                // Extras are parsed again from the first effect only, so the other effects
                // contribute only their grouping keys and palette indexes.
                val extras = EffectInfo.Extras.fromJson(effects[0].maskPath)
                val skuSetID = extras.skuSetId
                val paletteID = extras.paletteID
                val ombreRange = extras.ombreRange
                val ombreLineOffset = extras.ombreLineOffset
                if (!StringUtils.isEmpty(skuSetID)) {
                    serializerHelper.writeStringElement("sku_set", skuSetID)
                }

                serializerHelper.writeFloatElement("ombre_range", ombreRange, -1.0f)
                serializerHelper.writeFloatElement("ombre_line_offset", ombreLineOffset,
                    -2.0f)
                // A null or empty color list leaves out the colors, shine_intensities and
                // color_intensities blocks.
                if (colorInfos != null && !colorInfos.isEmpty()) {
                    this.writeColors(serializerHelper, colorInfos)
                }

                // A null sku set or palette ID throws at !! and is rethrown wrapped, after
                // sku_set, the ombre elements and any colors have already been written.
                this.writePatternEntries(serializerHelper, patternColorReferenceMap, colorInfos,
                    paletteIdAndColorIndexMap, skuSetID!!, paletteID!!)
            }
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }

    }

    @Throws(IOException::class)
    fun writePatternEntries(
            serializerHelper: XmlSerializerHelper,
            patternColorReferenceMap: LinkedHashMap<String, MutableList<EffectInfo>>,
            colorInfos: List<TemplateInfo>?,
            paletteIdAndColorIndexMap: LinkedHashMap<String, Int>,
            skuSetID: String,
            paletteID: String
    ) {
        // One pattern element is written for each group key, in the order the key was first seen.
        serializerHelper.startElement("patterns")

        for (patternColorRef in patternColorReferenceMap.keys) {
            serializerHelper.startElement("pattern")
            // The key is split back on its comma: piece 0 is the assetPath part and piece 1 is the
            // mask index.
            val patternColorRefSplit = patternColorRef.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_guid", patternColorRefSplit[0])
            val patternColorRefSplit2 = patternColorRef.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            serializerHelper.writeStringAttribute("pattern_mask_index", patternColorRefSplit2[1])
            serializerHelper.startElement("palettes")
            // When a sku set and palette entries exist, each entry gives one palette with its
            // stored index. Otherwise each color info gives a palette with the shared paletteID
            // and its position, so three colors give indexes 0, 1 and 2.
            if (!StringUtils.isEmpty(skuSetID) && !CollectionUtils.isMapEmpty(paletteIdAndColorIndexMap)) {
                // Every pattern element repeats the same palette list, since neither branch
                // depends on the pattern key.
                for ((paletteId, colorIndex) in paletteIdAndColorIndexMap) {
                    serializerHelper.startElement("palette")
                    serializerHelper.writeStringAttribute("palette_guid", paletteId)
                    serializerHelper.writeIntAttribute("palette_color_index", colorIndex)
                    serializerHelper.endElement("palette")
                }
            } else if (null != colorInfos) {
                val n = colorInfos.size
                for (i in 0 until n) {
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
     * Writes three sibling blocks in the same color order, so the k-th color, shine intensity and
     * color intensity all come from the same TemplateInfo.
     */
    @Throws(IOException::class, JSONException::class)
    fun writeColors(serializerHelper: XmlSerializerHelper, colorInfos: List<TemplateInfo>) {
        serializerHelper.startElement("colors")

        for (ti in colorInfos) {
            serializerHelper.startElement("color")
            // The color text is "00" followed by the stored filePath, the same format
            // writeColorList uses.
            serializerHelper.writeText("00" + ti.getFilePath())
            serializerHelper.endElement("color")
        }
        serializerHelper.endElement("colors")

        serializerHelper.startElement("shine_intensities")

        for (ti in colorInfos) {
            val author = ti.getAuthor()
            // The author field must be JSON. A missing "shine_intensity" makes optDouble return
            // NaN, which toInt turns into 0, and 37.9 becomes 37 by truncation.
            val jsonObject = JSONObject(author)
            serializerHelper.writeIntElement("shine_intensity", jsonObject.optDouble("shine_intensity").toInt())
        }
        serializerHelper.endElement("shine_intensities")

        serializerHelper.startElement("color_intensities")

        for (ti in colorInfos) {
            // The color intensity is written as the raw thumbnailPath text, without parsing.
            serializerHelper.writeStringElement("color_intensity", ti.getThumbnailPath())
        }

        serializerHelper.endElement("color_intensities")
    }

    @Throws(IOException::class)
    fun writeColorList(serializerHelper: XmlSerializerHelper, colors: List<TemplateInfo>) {
        serializerHelper.startElement("colors")
        for (colorInfo in colors) {
            serializerHelper.startElement("color")
            serializerHelper.writeText("00" + colorInfo.getFilePath())
            serializerHelper.endElement("color")
        }
        serializerHelper.endElement("colors")
    }

    private fun writeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        // No tattoo masks means no tattoo_mask element; otherwise one empty mask element is
        // written for each entry.
        val tattooMasks = PanelDataCenter.getTattooMasks(patternID, processGeneratorData.context)
        if (CollectionUtils.isCollectionEmpty(tattooMasks)) {
            return
        }

        try {
            serializerHelper.startElement("tattoo_mask")
            for (ti in tattooMasks) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.wrap(e)
        }

    }

    @Throws(IOException::class)
    private fun writeColorReferences(
            serializerHelper: XmlSerializerHelper,
            colorCount: Int,
            colorIndexes: Array<String>?,
            colorIntensities: Array<String>,
            shineIntensities: Array<String>
    ) {
        serializerHelper.startElement("color_references")

        // Each index k below reads colorIndexes[k] when colorIndexes is given, so colorCount must
        // not exceed its size. References past the intensity list get intensity "0".
        for (k in 0 until colorCount) {
            serializerHelper.startElement("color_reference")
            // Without explicit indexes the palette color index is just the position, so k = 2
            // gives "2".
            val colorIndex = if (null != colorIndexes) colorIndexes[k].trim { it <= ' ' } else k.toString() + ""
            serializerHelper.writeStringAttribute("palette_color_index", colorIndex)
            // With intensities "40" and "55" and a colorCount of 3, the third reference gets
            // color_intensity "0".
            serializerHelper.writeStringAttribute("color_intensity",
                if (k < colorIntensities.size) colorIntensities[k].trim { it <= ' ' } else "0")
            // Shine intensity is written only when both arrays have the same length. Intensities
            // "40" and "55" with a single shine value "10" put no shine_intensity on any
            // reference.
            if (!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.size == colorIntensities.size && k < shineIntensities.size) {
                serializerHelper.writeStringAttribute("shine_intensity", shineIntensities[k].trim { it <= ' ' })
            }

            serializerHelper.endElement("color_reference")
        }

        serializerHelper.endElement("color_references")
    }
}
