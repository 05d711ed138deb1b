/*
 * Writes one makeup effect's export data as XML through an XmlSerializerHelper. writeAttributes
 * emits an "effect" element built from the first entry of generatorData.effects. writeElements
 * emits an element named by getName that holds patterns and palettes. For each pattern,
 * serializePatterns writes its attributes and copies its thumbnail into an export subfolder. It
 * then calls serializePattern for the pattern, colored and tattoo masks, and
 * serializePatternPalettes for the pattern-palette rows read from the database. Each startElement
 * call has its endElement in the same method, so the nesting follows the call order. Most methods
 * rethrow any Throwable through ExceptionUtils.unchecked, so checked exceptions leave as unchecked
 * ones.
 */
package app.almeza.serializer

import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import app.multilayer.DatabaseHelper
import app.palette.ColorInfoQuery

import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.pf.ymk.template.TemplateInfo

import org.json.JSONObject

import java.io.IOException
import java.util.Objects

import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao

import color.ColorDao

/**
 * generatorData supplies effects, patterns, palettes, templateInfos, context and exportFolder.
 * Every method below reads from it and none replaces it.
 */
class AlmeZaSerializer(@JvmField val generatorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {

    /**
     * The name serves as the root element of writeElements, as the type passed to toOutputPath and
     * as the input to effectTypeToEffectExportName for the export subfolder.
     */
    override fun getName(): String = "eye_contact"

    override fun isEnabled(): Boolean = true

    override fun getStrength(): Float = 20.0f

    /**
     * serializeEffectInfo reads effects[0], so an empty effects list throws inside it. That error
     * is rethrown unchecked there and again here.
     */
    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            val type = "effect"
            serializerHelper.startElement(type)
            serializeEffectInfo(serializerHelper, generatorData.effects)
            serializerHelper.endElement(type)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }


    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        val type = name
        serializerHelper.startElement(type)
        // The patterns block and its folder setup are skipped when there are no patterns, but the
        // palettes element below is always written.
        if (!CollectionUtils.isCollectionEmpty(generatorData.patterns)) {
            val subfolder = TemplateUtils.effectTypeToEffectExportName(type)
            serializePatterns(serializerHelper, generatorData.patterns, type, subfolder)
        }
        // The first effect's assetPath, which serializeEffectInfo also writes as pattern_guid, is
        // passed to serializePalettes as the pattern guid for its database lookups. Without
        // effects, the default item guid is used instead.
        val paletteGuid = if (!CollectionUtils.isCollectionEmpty(generatorData.effects)) {
            generatorData.effects[0].assetPath
        } else {
            YMKPrimitiveData.ItemInfo.DEFAULT.getGuid()
        }
        serializePalettes(serializerHelper, generatorData.palettes, paletteGuid)
        serializerHelper.endElement(type)
    }

    @Throws(IOException::class)
    private fun serializeColoredMasks(serializerHelper: XmlSerializerHelper, patternGuid: String, type: String, rootFolder: String) {
        val coloredMasks = PanelDataCenter.buildColoredMasks(patternGuid, generatorData.context)
        if (coloredMasks.size() == 0) {
            return
        }
        val coloredMaskTag = "colored_mask"
        serializerHelper.startElement(coloredMaskTag)
        for (i in 0 until coloredMasks.size()) {
            val mask = coloredMasks.getMask(i)!!
            val srcStr = mask.getImagePath()
            val secondSrcStr = mask.getSecondSrc()
            // Image files are copied only when their path is non-empty, but the src and secondsrc
            // attributes below are written either way.
            if (!StringUtils.isEmpty(srcStr)) {
                TemplateUtils.copyToFolder(srcStr, rootFolder)
            }
            if (!StringUtils.isEmpty(secondSrcStr)) {
                TemplateUtils.copyToFolder(secondSrcStr, rootFolder)
            }
            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(type, srcStr))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(type, secondSrcStr))
            serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
            // Each run block only scopes its point variable. The six anchors are written in a
            // fixed order: left, left top and left bottom, then the same three for the right side.
            run {
                val point = mask.getModelAnchorLeft()
                serializerHelper.writePointAttribute("modelanchorleft", point)
            }
            run {
                val point = mask.getModelAnchorLeftTop()
                serializerHelper.writePointAttribute("modelanchorlefttop", point)
            }
            run {
                val point = mask.getModelAnchorLeftBottom()
                serializerHelper.writePointAttribute("modelanchorleftbottom", point)
            }
            run {
                val point = mask.getModelAnchorRight()
                serializerHelper.writePointAttribute("modelanchorright", point)
            }
            run {
                val point = mask.getModelAnchorRightTop()
                serializerHelper.writePointAttribute("modelanchorrighttop", point)
            }
            run {
                val point = mask.getModelAnchorRightBottom()
                serializerHelper.writePointAttribute("modelanchorrightbottom", point)
            }
            val thumbnail = mask.getThumbnail()
            // The thumbnail is mapped with an empty type instead of type, and unlike src it is not
            // copied into rootFolder here.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", thumbnail))
            val colors = coloredMasks.getColors(i)!!
            // Each color becomes its own color element whose text is the hex form from colorToHex.
            for (color in colors) {
                serializerHelper.startElement("color")
                val txt = TemplateUtils.colorToHex(color)
                serializerHelper.writeText(txt)
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement(coloredMaskTag)
    }

    /**
     * Reads only the first effect and reuses its fields: thumbnailPath is written as effect_type,
     * assetPath as pattern_guid, maskPath is parsed as Extras JSON and intensityMode as
     * Intensities JSON. colorInfos is looked up by assetGuid. A missing key gives null, which
     * skips both the colors and color_intensities blocks.
     */
    private fun serializeEffectInfo(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            val effectInfo = effects[0]
            val colorInfos = generatorData.templateInfos[effectInfo.assetGuid]
            val effectExtras = EffectInfo.Extras.fromJson(effectInfo.maskPath)
            val patternGuid = effectInfo.assetPath
            val paletteGuid = effectExtras.paletteID
            //type
            serializerHelper.writeStringElement("effect_type", effectInfo.thumbnailPath)

            //pattern
            serializerHelper.writeStringElement("pattern_guid", patternGuid)

            //palette
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            //color and color intensities
            if (!colorInfos.isNullOrEmpty()) {
                serializerHelper.startElement("colors")
                for (info in colorInfos) {
                    // Each info's author field is parsed as JSON. optString returns an empty
                    // string for a missing key, so the level_color branch needs both levels
                    // present.
                    val jInfo = JSONObject(info.author)
                    val levelDefault = jInfo.optString("level_default")
                    val levelMax = jInfo.optString("level_max")
                    // The hex forms are padded to two digits. For example, level_max 100
                    // and level_default 50 give "64" + "32" + "00" + filePath = "643200" +
                    // filePath. A non-numeric level throws here, and the catch below rethrows it.
                    if (!StringUtils.isEmpty(levelMax) && !StringUtils.isEmpty(levelDefault)) {
                        val value = "" + "%02x".format(Integer.parseInt(levelMax)) + "%02x".format(Integer.parseInt(levelDefault)) + "00" + info.filePath
                        serializerHelper.writeStringElement("level_color", value)
                    } else {
                        // Without both levels, the text is "00" followed by filePath. For example,
                        // a filePath of X gives "00X".
                        serializerHelper.startElement("color")
                        serializerHelper.writeText("00" + info.filePath)
                        serializerHelper.endElement("color")
                    }
                }
                serializerHelper.endElement("colors")
                // This loop walks the same colorInfos list as the colors loop, so the n-th
                // color_intensity (taken from thumbnailPath) lines up with the n-th color entry.
                serializerHelper.startElement("color_intensities")
                for (colorInfo in colorInfos) {
                    val colorIntensity = colorInfo.thumbnailPath
                    serializerHelper.writeStringElement("color_intensity", colorIntensity)
                }
                serializerHelper.endElement("color_intensities")
            }

            val intensityModes: EffectInfo.Intensities
            intensityModes = EffectInfo.Intensities.fromJson(effectInfo.intensityMode)

            // intensity
            serializerHelper.writeIntElement("intensity", intensityModes.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensityModes.hiddenIntensity)

            //radius
            serializerHelper.writeIntElement("radius", intensityModes.radius)
            serializerHelper.writeIntElementExcept("browdefinition", intensityModes.definition, -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensityModes.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensityModes.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensityModes.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensityModes.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensityModes.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensityModes.tailLocation, -1000)

            //colored mask index
            serializerHelper.writeIntElement("colored_mask_index", effectExtras.coloredMaskIndex)

            //position
            serializerHelper.writeStringElement("position", effectExtras.position)

            //foundation intensity mode
            serializerHelper.writeStringElement("foundation_intensity_mode", effectExtras.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Writes one palette element. color_intensities and radius come from the pattern-palette row
     * for (patternGuid, palette guid) and are added only when non-empty. The colors child is
     * written only when getColorCount is above zero. The listed colors come from
     * resolvePaletteColors, so they are not read from paletteData directly.
     */
    private fun serializePalette(serializerHelper: XmlSerializerHelper, paletteData: YMKPrimitiveData.PaletteData, patternGuid: String) {
        try {
            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteData.getGuid())
            serializerHelper.writeStringAttribute("color_number", paletteData.getColorNumber())
            serializerHelper.writeStringAttribute("sku_guid", paletteData.getSkuGuid())


            val colorIntensities = PatternPaletteInfoDao.getColorIntensities(DatabaseHelper.getDatabase(generatorData.context), patternGuid, paletteData.getGuid())
            if (!StringUtils.isEmpty(colorIntensities)) {
                serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            }
            val radius = PatternPaletteInfoDao.getRadius(DatabaseHelper.getDatabase(generatorData.context), patternGuid, paletteData.getGuid())
            if (!StringUtils.isEmpty(radius)) {
                serializerHelper.writeStringAttribute("radius", radius)
            }

            if (paletteData.getColorCount() > 0) {
                //colors
                serializerHelper.startElement("colors")
                for (color in PanelDataCenter.resolvePaletteColors(paletteData, generatorData.context)) {
                    serializerHelper.startElement("color")
                    val txt = TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(txt)
                    serializerHelper.endElement("color")
                }
                serializerHelper.endElement("colors")
            }
            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun serializePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, patternGuid: String) {
        val paletteKey = "palettes"
        serializerHelper.startElement(paletteKey)
        for (palette in palettes) {
            serializePalette(serializerHelper, palette, patternGuid)
        }
        serializerHelper.endElement(paletteKey)
    }

    @Throws(IOException::class)
    private fun serializePatternPalettes(serializerHelper: XmlSerializerHelper, patternItem: YMKPrimitiveData.ItemInfo) {
        val dh = DatabaseHelper.getDatabase(generatorData.context)
        val paletteGuidList = PatternPaletteInfoDao.getPaletteGuids(dh, patternItem.getGuid(), null)
        if (CollectionUtils.isCollectionEmpty(paletteGuidList)) {
            Log.debug("EyeContactSerializerV20", "getPattern: getPalettesGuidList is empty, patternID: " + patternItem.getGuid())
            return
        }
        val paletteKey = "palettes"
        serializerHelper.startElement(paletteKey)
        for (palette in paletteGuidList) {

            var colorIntensities = PatternPaletteInfoDao.getColorIntensities(dh, patternItem.getGuid(), palette)
            // When the pattern-palette row has no color intensities, the fallback is the
            // thumbnailPath of the first template in the palette's color set. If that set has no
            // templates, the empty value is kept.
            if (StringUtils.isEmpty(colorIntensities)) {
                val colorInfo = ColorInfoQuery.getPalette(dh, palette)
                // requireNonNull throws when ColorInfoQuery finds no palette for the guid.
                // serializePatterns catches that and rethrows it unchecked.
                val paletteTemplates: List<TemplateInfo> = ColorDao.queryBySetId(dh, Objects.requireNonNull(colorInfo)!!.getGuid())
                if (!paletteTemplates.isEmpty()) {
                    colorIntensities = paletteTemplates[0].thumbnailPath
                }
            }
            val radius = PatternPaletteInfoDao.getRadius(dh, patternItem.getGuid(), palette)
            val extra = PatternPaletteInfoDao.getPatternPaletteExtra(dh, patternItem.getGuid(), palette)
            // The palette guid is the element text. Every attribute comes from the radius, extra
            // and intensity values for the same pattern-palette pair.
            serializerHelper.startElement("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", extra.getLipstickPattern())
            serializerHelper.writeIntAttribute("gloss", extra.getGloss())
            serializerHelper.writeStringAttribute("shimmer_color", extra.getShimmerColor())
            serializerHelper.writeIntAttribute("shimmer_intensity", extra.getShimmerIntensity())
            serializerHelper.writeIntAttribute("shimmer_density", extra.getShimmerDensity())
            serializerHelper.writeIntAttribute("shimmer_granularity", extra.getShimmerGranularity())
            serializerHelper.writeStringAttribute("lipstick_style", extra.getLipstickStyle())
            serializerHelper.writeStringAttribute("inner_ratio", extra.getInnerRatio())
            serializerHelper.writeStringAttribute("feather_strength", extra.getFeatherStrength())
            serializerHelper.writeText(palette)
            serializerHelper.endElement("palette_guid")

        }
        serializerHelper.endElement(paletteKey)
    }

    /**
     * defaultPalette stays null when there are no effects. Otherwise it comes from the first
     * effect and is written as defaultcolorguid on every pattern mask of every pattern.
     */
    private fun serializePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>, type: String, subfolder: String) {
        var defaultPalette: String? = null
        if (!CollectionUtils.isCollectionEmpty(generatorData.effects)) {
            val effect = generatorData.effects[0]
            defaultPalette = TemplateUtils.getPaletteGuid(effect)
        }
        // For example, an exportFolder of "/out/" and a subfolder of "eye" give a rootFolder of
        // "/out/eye/" and a thumbnailFolder of "/out/eye/thumb/". Both directories are ensured
        // before any file is copied.
        val rootFolder = generatorData.exportFolder + subfolder + "/"
        val thumbnailFolder = "$rootFolder" + "thumb/"
        TemplateUtils.ensureDirectory(rootFolder)
        TemplateUtils.ensureDirectory(thumbnailFolder)

        try {
            val patternsKey = "patterns"
            serializerHelper.startElement(patternsKey)
            // For each pattern, its attributes are written first, then serializePattern and
            // serializePatternPalettes add the child elements before the pattern element closes.
            for (pattern in patterns) {
                val dh = DatabaseHelper.getDatabase(generatorData.context)
                val patternInfo = PeltaRelCatalog.getPatternInfo(dh, pattern.getGuid())
                val patternKey = "pattern"
                serializerHelper.startElement(patternKey)
                serializerHelper.writeStringAttribute("guid", pattern.getGuid())
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(type, pattern.getThumbnail()))
                val skuGuid = pattern.getSkuGuid()
                if (!StringUtils.isEmpty(skuGuid)) {
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                }
                // The thumbnail file goes into the thumb subfolder, while the thumbnail attribute
                // above is the path mapped through toOutputPath with type.
                TemplateUtils.copyToFolder(pattern.getThumbnail(), thumbnailFolder)
                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.getTextureSupportedMode().getValue())
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.getHiddenInRoom().getValue())
                // is_premium is written only when the catalog has the pattern and marks it
                // premium, so its value is always "true" and the attribute is otherwise absent.
                if (patternInfo != null && patternInfo.isPremium()) {
                    serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium().toString())
                }
                val patternID = pattern.getGuid()
                serializePattern(serializerHelper, patternID, defaultPalette, type, rootFolder)
                serializePatternPalettes(serializerHelper, pattern)
                serializerHelper.endElement(patternKey)
            }
            serializerHelper.endElement(patternsKey)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Returns without writing when the pattern has no tattoo masks. Each mask produces an empty
     * mask element, so the output records only how many tattoo masks there are.
     */
    private fun serializeTattooMasks(serializerHelper: XmlSerializerHelper, patternID: String) {
        val masks = PanelDataCenter.getTattooMasks(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        try {
            val maskKey = "tattoo_mask"
            serializerHelper.startElement(maskKey)
            for (mask in masks) {
                val maskElement = "mask"
                serializerHelper.startElement(maskElement)
                serializerHelper.endElement(maskElement)
            }
            serializerHelper.endElement(maskKey)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    /**
     * Child order under a pattern is pattern_mask, then colored_mask, then tattoo_mask. Each one
     * is omitted when its source has no masks.
     */
    fun serializePattern(serializerHelper: XmlSerializerHelper, patternID: String, defaultPalette: String?, type: String, rootFolder: String) {
        try {
            serializePatternMasks(serializerHelper, patternID, defaultPalette, type, rootFolder)
            serializeColoredMasks(serializerHelper, patternID, type, rootFolder)
            serializeTattooMasks(serializerHelper, patternID)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    fun serializePatternMasks(serializerHelper: XmlSerializerHelper, patternID: String, defaultPalette: String?, type: String, rootFolder: String) {
        val masks = PanelDataCenter.getMasksByTemplate(patternID, generatorData.context)
        if (CollectionUtils.isCollectionEmpty(masks)) {
            return
        }
        val maskKey = "pattern_mask"
        serializerHelper.startElement(maskKey)
        for (mask in masks) {
            val maskElement = "mask"
            serializerHelper.startElement(maskElement)

            //src
            val src = mask.getImagePath()
            val SOURCE = "src"
            // The same defaultPalette is written on every mask. It can be null when the generator
            // data has no effects.
            serializerHelper.writeStringAttribute("defaultcolorguid", defaultPalette)
            serializerHelper.writeStringAttribute(SOURCE, TemplateUtils.toOutputPath(type, src))
            TemplateUtils.copyToFolder(src, rootFolder)

            //imagesrc
            val thumb = mask.getImageSrc()
            serializerHelper.writeStringAttribute("imagesrc", TemplateUtils.toOutputPath(type, thumb))
            TemplateUtils.copyToFolder(thumb, rootFolder)

            serializerHelper.endElement(maskElement)
        }
        serializerHelper.endElement(maskKey)
    }

    companion object
}
