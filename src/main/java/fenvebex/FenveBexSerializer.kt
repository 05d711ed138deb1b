/*
 * Writes the lip_art feature of a template export as XML and copies its image files into the
 * export folder. writeAttributes emits an "effect" block built from the first EffectInfo in data.
 * writeElements emits a "lip_art" element that holds patterns, when there are any, followed by all
 * palettes. Each pattern reads its masks from PanelDataCenter and its palette links and options
 * from the database. Each palette reads its colors and an optional style. Both passes read the
 * shared ProcessGeneratorData and write through one XmlSerializerHelper, so every startElement
 * must be closed by its endElement in nesting order.
 */
package fenvebex

import color.ColorDao
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.TemplateUtils
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import app.multilayer.DatabaseHelper
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import java.io.IOException
import app.palette.ColorInfoQuery
import palette.PaletteStyleDao
import pattern.palette.db.PeltaRelCatalog
import pattern.palette.db.PatternPaletteInfoDao

/**
 * data holds the export input: effects, patterns, palettes, the context used for database and
 * panel lookups, and exportFolder, the root that output subfolders are appended to.
 */
class FenveBexSerializer(@JvmField val data: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    override fun getStrength(): Float = 41.0f

    /**
     * The name is used in writeElements both as the element name and as the key for the export
     * folder name, so changing it changes the XML and the output paths together.
     */
    override fun getName(): String = "lip_art"

    override fun isEnabled(): Boolean = true

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            val infoList = data.effects
            // Only the first entry of this list is read; see serializeEffectInfo.
            serializeEffectInfo(serializerHelper, infoList)
            serializerHelper.endElement("effect")
        } catch (e: Throwable) {
            // Any failure, checked or not, leaves this method as the unchecked exception returned
            // by ExceptionUtils.unchecked.
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // For example, "lip_art" is used for the output paths written into the XML, while the name
        // mapped by effectTypeToEffectExportName is the folder that files are copied into.
        val featureSubfolderName = name
        serializerHelper.startElement(featureSubfolderName)

        if (!CollectionUtils.isCollectionEmpty(data.patterns)) {
            val governFolder = TemplateUtils.effectTypeToEffectExportName(featureSubfolderName)
            serializePatterns(serializerHelper, data.patterns, featureSubfolderName, governFolder)
        }
        // The palettes node is written even when the collection is empty, which gives an empty
        // palettes element; palette directories are created only inside serializePalette, once per
        // palette.
        val governFolder = TemplateUtils.effectTypeToEffectExportName(featureSubfolderName)
        serializePalettes(serializerHelper, data.palettes, governFolder)

        serializerHelper.endElement(featureSubfolderName)
    }

    @Throws(IOException::class)
    private fun serializeColoredMasks(serializerHelper: XmlSerializerHelper, templateId: String, featureName: String, featureSubfolder: String) {
        val itemInfoSet = PanelDataCenter.buildColoredMasks(templateId, data.context)
        // no "colored_mask" node when the template has no colored masks
        if (itemInfoSet.size() == 0) return

        serializerHelper.startElement("colored_mask")
        val maskNumber = itemInfoSet.size()
        // The loop goes by index because getMask and getColors are both keyed by the same position
        // in the set.
        for (maskIndex in 0 until maskNumber) {
            val maskItem = itemInfoSet.getMask(maskIndex)!!
            val maskPath = maskItem.getImagePath()
            val maskRealPath = maskItem.getSecondSrc()

            // Empty paths are not copied, but they are still passed to toOutputPath for the src
            // and secondsrc attributes.
            if (!StringUtils.isEmpty(maskPath)) TemplateUtils.copyToFolder(maskPath, featureSubfolder)
            if (!StringUtils.isEmpty(maskRealPath)) TemplateUtils.copyToFolder(maskRealPath, featureSubfolder)

            serializerHelper.startElement("mask")
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, maskPath))
            serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toOutputPath(featureName, maskRealPath))

            serializerHelper.writeIntAttribute("eyewearwidth", maskItem.getEyewearWidth())
            serializerHelper.writePointAttribute("modelanchorleft", maskItem.getModelAnchorLeft())
            serializerHelper.writePointAttribute("modelanchorlefttop", maskItem.getModelAnchorLeftTop())
            serializerHelper.writePointAttribute("modelanchorleftbottom", maskItem.getModelAnchorLeftBottom())
            serializerHelper.writePointAttribute("modelanchorright", maskItem.getModelAnchorRight())
            serializerHelper.writePointAttribute("modelanchorrighttop", maskItem.getModelAnchorRightTop())
            serializerHelper.writePointAttribute("modelanchorrightbottom", maskItem.getModelAnchorRightBottom())
            // The thumbnail path is built with an empty feature name, unlike src and secondsrc.
            serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath("", maskItem.getThumbnail()))

            // Each color of this mask becomes one color child whose text comes from colorToHex; a
            // null color list throws at the !! operator.
            for (maskColor in itemInfoSet.getColors(maskIndex)!!) {
                serializerHelper.startElement("color")
                val value = TemplateUtils.colorToHex(maskColor)
                serializerHelper.writeText(value)
                serializerHelper.endElement("color")
            }

            serializerHelper.endElement("mask")
        }

        serializerHelper.endElement("colored_mask")
    }

    private fun serializeEffectInfo(serializerHelper: XmlSerializerHelper, infoList: List<EffectInfo>) {
        try {
            // An empty infoList throws IndexOutOfBoundsException here, which the catch below
            // rethrows unchecked.
            val effect = infoList[0]
            // EffectInfo fields carry other data: maskPath holds the extras JSON that supplies the
            // palette id, colored mask index, position and foundation mode; assetPath holds the
            // pattern guid; thumbnailPath holds the effect type.
            val effectGson = EffectInfo.Extras.fromJson(effect.maskPath)
            val patternGuid = effect.assetPath
            val paletteGuid = effectGson.paletteID

            serializerHelper.writeStringElement("effect_type", effect.thumbnailPath)
            serializerHelper.writeStringElement("pattern_guid", patternGuid)
            serializerHelper.writeStringElement("palette_guid", paletteGuid)

            // intensityMode holds the intensities JSON, which supplies every numeric element
            // written below.
            val intensities = EffectInfo.Intensities.fromJson(effect.intensityMode)
            serializerHelper.writeIntElement("intensity", intensities.intensity)
            serializerHelper.writeIntElement("hidden_intensity", intensities.hiddenIntensity)
            serializerHelper.writeIntElement("radius", intensities.radius)
            // The third argument to writeIntElementExcept is -1 for browdefinition and -1000 for
            // the other six brow fields.
            serializerHelper.writeIntElementExcept("browdefinition", intensities.definition, -1)
            serializerHelper.writeIntElementExcept("browcurvature", intensities.curvature, -1000)
            serializerHelper.writeIntElementExcept("browthickness", intensities.thickness, -1000)
            serializerHelper.writeIntElementExcept("browpositionx", intensities.positionX, -1000)
            serializerHelper.writeIntElementExcept("browpositiony", intensities.positionY, -1000)
            serializerHelper.writeIntElementExcept("browheadlocation", intensities.headLocation, -1000)
            serializerHelper.writeIntElementExcept("browtaillocation", intensities.tailLocation, -1000)

            serializerHelper.writeIntElement("colored_mask_index", effectGson.coloredMaskIndex)
            serializerHelper.writeStringElement("position", effectGson.position)
            serializerHelper.writeStringElement("foundation_intensity_mode", effectGson.foundationIntensityMode)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun serializePatternData(serializerHelper: XmlSerializerHelper, templateId: String, featureName: String, featureSubfolder: String) {
        try {
            // This call order sets the child order inside each pattern: pattern_mask, then
            // colored_mask, then tattoo_mask; each node is left out when its source is empty.
            serializePatternMasks(serializerHelper, templateId, featureName, featureSubfolder)
            serializeColoredMasks(serializerHelper, templateId, featureName, featureSubfolder)
            serializeTattooMasks(serializerHelper, templateId)
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun serializePalette(serializerHelper: XmlSerializerHelper, palette: YMKPrimitiveData.PaletteData, featureSubfolderName: String) {
        try {
            val paletteId = palette.getGuid()
            val colors = PanelDataCenter.resolvePaletteColors(palette, data.context)
            // The directories are built from the export name passed in, under data.exportFolder,
            // and are created again for every palette.
            val outputSourceDir = data.exportFolder + featureSubfolderName + "/"
            val outputThumbDir = outputSourceDir + "thumb/"

            // create the output folders
            TemplateUtils.ensureDirectory(outputSourceDir)
            TemplateUtils.ensureDirectory(outputThumbDir)

            serializerHelper.startElement("palette")
            serializerHelper.writeStringAttribute("guid", paletteId)
            serializerHelper.writeStringAttribute("color_number", palette.getColorNumber())
            serializerHelper.writeStringAttribute("sku_guid", palette.getSkuGuid())

            if (palette.getColorCount() > 0) {
                serializerHelper.startElement("colors")
                for (color in colors) {
                    // Worked example: levelDefault 5 and intensity 60 give the prefix "053C". %02X
                    // pads to at least two digits, so values above 255 give more, for example 300
                    // gives "12C".
                    serializerHelper.startElement("level_color")
                    // two hex bytes followed by the color code
                    val value = String.format("%02X", color.getLevelDefault()) + String.format("%02X", color.getIntensity()) + TemplateUtils.colorToHex(color)
                    serializerHelper.writeText(value)
                    serializerHelper.endElement("level_color")
                }
                serializerHelper.endElement("colors")
            }

            // A null guid fails here, after the palette element and its colors have already been
            // written, and the catch rethrows it unchecked.
            serializeStyles(serializerHelper, paletteId!!)

            serializerHelper.endElement("palette")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun serializePalettes(serializerHelper: XmlSerializerHelper, palettes: Collection<YMKPrimitiveData.PaletteData>, featureSubfolderName: String) {
        // Each palette writes its own palette element, and a failure in one stops the loop for the
        // rest.
        serializerHelper.startElement("palettes")
        for (palette in palettes) {
            serializePalette(serializerHelper, palette, featureSubfolderName)
        }
        serializerHelper.endElement("palettes")
    }

    @Throws(IOException::class)
    private fun serializePatternPalettes(serializerHelper: XmlSerializerHelper, pattern: YMKPrimitiveData.ItemInfo) {
        val database = DatabaseHelper.getDatabase(data.context)
        // When this list is empty, the pattern gets no palettes node and only a debug log line is
        // written.
        val paletteGuidList = PatternPaletteInfoDao.getPaletteGuids(database, pattern.getGuid(), null) // get all palettes in current pattern
        if (CollectionUtils.isCollectionEmpty(paletteGuidList)) {
            Log.debug("LipArtSerializerV41", "getPattern: getPalettesGuidList is empty, patternID: " + pattern.getGuid())
            return
        }

        serializerHelper.startElement("palettes")
        for (paletteGuid in paletteGuidList) {
            var colorIntensities = PatternPaletteInfoDao.getColorIntensities(database, pattern.getGuid(), paletteGuid)
            // Fallback when no intensities are stored: the palette is looked up and the
            // thumbnailPath of the first entry in its color set is used. A missing palette throws
            // at the !! operator, and an empty color set leaves the value empty.
            if (StringUtils.isEmpty(colorIntensities)) {
                val paletteInfo = ColorInfoQuery.findPalette(database, paletteGuid)!!
                val superColor = ColorDao.queryBySetId(database, paletteInfo.getColorId())
                if (superColor.isNotEmpty()) {
                    colorIntensities = superColor[0].thumbnailPath
                }
            }
            val radius = PatternPaletteInfoDao.getRadius(database, pattern.getGuid(), paletteGuid)
            val patternPaletteOptions = PatternPaletteInfoDao.getPatternPaletteExtra(database, pattern.getGuid(), paletteGuid)

            // One palette_guid element is written per guid, with the pattern-palette options as
            // attributes and the guid as text.
            serializerHelper.startElement("palette_guid")
            serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
            serializerHelper.writeStringAttribute("radius", radius)
            serializerHelper.writeStringAttribute("lipstick_pattern", patternPaletteOptions.getLipstickPattern())
            serializerHelper.writeIntAttribute("gloss", patternPaletteOptions.getGloss())
            serializerHelper.writeStringAttribute("shimmer_color", patternPaletteOptions.getShimmerColor())
            serializerHelper.writeIntAttribute("shimmer_intensity", patternPaletteOptions.getShimmerIntensity())
            serializerHelper.writeIntAttribute("shimmer_density", patternPaletteOptions.getShimmerDensity())
            serializerHelper.writeIntAttribute("shimmer_granularity", patternPaletteOptions.getShimmerGranularity())
            serializerHelper.writeStringAttribute("lipstick_style", patternPaletteOptions.getLipstickStyle())
            serializerHelper.writeStringAttribute("inner_ratio", patternPaletteOptions.getInnerRatio())
            serializerHelper.writeStringAttribute("feather_strength", patternPaletteOptions.getFeatherStrength())
            serializerHelper.writeText(paletteGuid!!)
            serializerHelper.endElement("palette_guid")
        }

        serializerHelper.endElement("palettes")
    }

    private fun serializePatterns(serializerHelper: XmlSerializerHelper, patterns: Collection<YMKPrimitiveData.ItemInfo>, featureName: String, featureSubfolderName: String) {
        // The directories are created before the try, so a failure here is not wrapped by
        // ExceptionUtils.
        val outputSourceDir = data.exportFolder + featureSubfolderName + "/"
        val outputSourceThumbDir = outputSourceDir + "thumb/"

        // create the output folders
        TemplateUtils.ensureDirectory(outputSourceDir)
        TemplateUtils.ensureDirectory(outputSourceThumbDir)

        try {
            serializerHelper.startElement("patterns")
            for (pattern in patterns) {
                // Pattern info is queried from the database once for each pattern.
                val patternInfo = PeltaRelCatalog.getPatternInfo(DatabaseHelper.getDatabase(data.context), pattern.getGuid())
                serializerHelper.startElement("pattern")
                serializerHelper.writeStringAttribute("guid", pattern.getGuid())
                serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toOutputPath(featureName, pattern.getThumbnail()))
                val skuGuid = pattern.getSkuGuid()
                if (!StringUtils.isEmpty(skuGuid))
                    serializerHelper.writeStringAttribute("sku_guid", skuGuid)
                // copy the template thumbnail
                TemplateUtils.copyToFolder(pattern.getThumbnail(), outputSourceThumbDir)

                serializerHelper.writeStringAttribute("texture_supported_mode", pattern.getTextureSupportedMode().getValue())
                serializerHelper.writeStringAttribute("hidden_in_room", pattern.getHiddenInRoom().getValue())
                // is_premium is written only when the info exists and isPremium is true, so its
                // value is always "true". Its absence means the pattern is not premium or has no
                // info.
                if (patternInfo != null) {
                    if (patternInfo.isPremium()) {
                        serializerHelper.writeStringAttribute("is_premium", patternInfo.isPremium().toString())
                    }
                }

                // Mask files are copied into outputSourceDir, the export-name folder, while their
                // XML paths are built with featureName.
                serializePatternData(serializerHelper, pattern.getGuid(), featureName, outputSourceDir)
                serializePatternPalettes(serializerHelper, pattern)

                serializerHelper.endElement("pattern")
            }
            serializerHelper.endElement("patterns")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    @Throws(IOException::class)
    private fun serializePatternMasks(serializerHelper: XmlSerializerHelper, templateId: String, featureName: String, featureSubfolder: String) {
        // No pattern_mask node is written when the template has no masks.
        val maskVectorDrawables = PanelDataCenter.getMasksByTemplate(templateId, data.context)
        if (CollectionUtils.isCollectionEmpty(maskVectorDrawables)) {
            return
        }

        serializerHelper.startElement("pattern_mask")
        for (pattern in maskVectorDrawables) {
            serializerHelper.startElement("mask")
            val maskPath = pattern.getImagePath()
            // Each mask image is copied without an emptiness check and referenced through
            // toOutputPath; the thumbnail attribute below is written exactly as returned.
            TemplateUtils.copyToFolder(maskPath, featureSubfolder)
            serializerHelper.writeStringAttribute("src", TemplateUtils.toOutputPath(featureName, maskPath))

            serializerHelper.writeIntAttribute("eyewearwidth", pattern.getEyewearWidth())
            serializerHelper.writePointAttribute("modelanchorleft", pattern.getModelAnchorLeft())
            serializerHelper.writePointAttribute("modelanchorlefttop", pattern.getModelAnchorLeftTop())
            serializerHelper.writePointAttribute("modelanchorleftbottom", pattern.getModelAnchorLeftBottom())
            serializerHelper.writePointAttribute("modelanchorright", pattern.getModelAnchorRight())
            serializerHelper.writePointAttribute("modelanchorrighttop", pattern.getModelAnchorRightTop())
            serializerHelper.writePointAttribute("modelanchorrightbottom", pattern.getModelAnchorRightBottom())
            serializerHelper.writeStringAttribute("thumbnail", pattern.getThumbnail())
            serializerHelper.writeIntAttribute("hair_warping_strength", pattern.getHairWarpingStrength())

            serializerHelper.endElement("mask")
        }
        serializerHelper.endElement("pattern_mask")
    }

    private fun serializeStyles(serializerHelper: XmlSerializerHelper, paletteID: String) {
        // No styles node is written when the palette has no stored style.
        val styleData = PaletteStyleDao.getStyle(DatabaseHelper.getDatabase(data.context), paletteID) ?: return

        try {
            serializerHelper.startElement("styles")
            // A single style_guid child is written, with the two ratios as int attributes and the
            // style guid as text.
            serializerHelper.startElement("style_guid")

            serializerHelper.writeIntAttribute("inner_ratio", styleData.getInnerRatio())
            serializerHelper.writeIntAttribute("feather_strength", styleData.getFeatherStrength())

            serializerHelper.writeText(styleData.getStyleGuid())
            serializerHelper.endElement("style_guid")
            serializerHelper.endElement("styles")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }

    private fun serializeTattooMasks(serializerHelper: XmlSerializerHelper, templateId: String) {
        val tattooMaskMap = PanelDataCenter.getTattooMasks(templateId, data.context)
        // No tattoo_mask node is written when the map is empty; otherwise one mask element with no
        // attributes is written for each entry.
        if (CollectionUtils.isCollectionEmpty(tattooMaskMap)) return

        try {
            serializerHelper.startElement("tattoo_mask")
            for (maskItem in tattooMaskMap) {
                serializerHelper.startElement("mask")
                serializerHelper.endElement("mask")
            }
            serializerHelper.endElement("tattoo_mask")
        } catch (e: Throwable) {
            throw ExceptionUtils.unchecked(e)
        }
    }
}
