/*
 * Helpers for the hair-dye color panels. They convert slider values to render values and back, map
 * color-picker GUIDs (the prefix peltarel_colorPicker_ plus six hex digits) to colors and
 * palettes, and sort SKUs and patterns by PeltaRelPatternType. They also load and save palettes
 * through RxJava Singles whose database work runs on DatabaseHelper.scheduler. recentGuids is the
 * only shared state: addRecentGuidAsync fills it, isRecentGuid and getRecentGuidsExcluding read
 * it, and clearRecentGuids (also reached through reset) empties it.
 */
package peltarel

import android.text.TextUtils
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.unit.BeautyModeSkus
import com.torletro.youcammakeup.unit.sku.SkuUnit
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo
import com.pf.ymk.model.YMKPrimitiveData.PaletteData
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPattern
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor
import com.pf.ymk.model.YMKPrimitiveData.Palette
import com.pf.ymk.model.YMKPrimitiveData.SourceType
import com.pf.ymk.template.LocalizedString
import app.multilayer.DatabaseHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections
import java.util.Locale
import java.util.stream.Collectors

/**
 * Shared mutable list, synchronized on itself. addRecentGuidAsync adds to it on the database
 * scheduler, while the other helpers can read it from any thread.
 */
@JvmField
val recentGuids: MutableList<String> = Collections.synchronizedList(mutableListOf())

/**
 * Keeps the list free of duplicates: contains and add run under one lock, so two threads can't
 * both add the same GUID. Empty GUIDs are ignored.
 */
fun addRecentGuid(guid: String) {
    if (!TextUtils.isEmpty(guid)) {
        val list = recentGuids
        synchronized(list) {
            if (list.contains(guid).not()) {
                list.add(guid)
            }
        }
    }
}

fun clearRecentGuids() = recentGuids.clear()

/**
 * 50 gives 0.5, and ombreRangeToPercent turns 0.5 back into 50.
 */
fun blendToFraction(blend: Int) = blend.toFloat() / 100F

/**
 * Maps 0..100 linearly onto 64..255: 0 gives 64, 100 gives 255, and 50 gives 159 (159.5
 * truncated).
 */
fun brightnessToRgb(brightness: Int) = (brightness.toFloat() * 191F / 100F + 64F).toInt()

/**
 * Coverage 0 gives 1.0, 25 gives 0.5 and 50 gives 0.0, and values above 50 give negative offsets.
 * ombreOffsetToCoverage is the inverse.
 */
fun coverageToOmbreOffset(coverage: Int) = 1.0f - coverage.toFloat() / 50

/**
 * Returns the hex after the prefix, so peltarel_colorPicker_ff8800 gives ff8800. Any GUID that
 * fails isColorPickerGuid gives 000000.
 */
fun guidToColorHex(guid: String): String {
    return if (isColorPickerGuid(guid)) guid.substring("peltarel_colorPicker_".length) else "000000"
}

/**
 * Runs the same check as isColorPickerGuid and then parses base 16: the suffix ff8800 gives
 * 0xFF8800 (16746496). A GUID that doesn't match gives 0, the same value as black.
 */
fun guidToRgb(guid: String) =
    if (guid.startsWith("peltarel_colorPicker_")
        && guid.substring("peltarel_colorPicker_".length).matches(Regex("[0-9A-Fa-f]{6}"))
    ) {
        guid.substring("peltarel_colorPicker_".length).toInt(16)
    } else {
        0
    }

fun intColorToGuid(color: Int): String? {
    return try {
        // The mask drops alpha, so 0xFFFF8800 and 0x00FF8800 both give
        // peltarel_colorPicker_ff8800. The digits are always lowercase.
        val guid = "peltarel_colorPicker_" + String.format("%06X", color and 0xffffff).lowercase(Locale.ROOT)
        Log.d("PeltaRelUtils", "intColorPickerToGuid: $guid")
        guid
    } catch (e: Throwable) {
        Log.e("PeltaRelUtils", "intColorToGuid", e)
        ""
    }
}

/**
 * matches needs the whole suffix to be exactly six hex digits, in either case. A longer or shorter
 * suffix fails.
 */
fun isColorPickerGuid(guid: String) =
        guid.startsWith("peltarel_colorPicker_")
                && guid.substring("peltarel_colorPicker_".length).matches(Regex("[0-9A-Fa-f]{6}"))

fun isFullColorsPattern(pattern: PeltaRelPattern) = pattern.patternType ==  FULL_COLORS

fun isFullColorsSku(skuUnit: SkuUnit?) = FULL_COLORS == getPeltaRelPatternType(skuUnit)

/**
 * ONE_COLOR, ONE_COLOR_OMBRE and any other type count as single-color.
 */
fun isMultiColorType(type: PeltaRelPatternType) =
    when (type) {
        TWO_COLOR_PIGMENT, FULL_COLORS, UPPER_LOWER -> true
        else -> false
    }

/**
 * Both UPPER_LOWER and ONE_COLOR_OMBRE count as ombre.
 */
fun isOmbreSku(skuUnit: SkuUnit?) =
    isUpperLowerSku(skuUnit) || isOneColorOmbreSku(skuUnit)

fun isRecentGuid(guid: String) = !TextUtils.isEmpty(guid) && recentGuids.contains(guid)

fun isTwoColorPigmentSku(skuUnit: SkuUnit?) =
    TWO_COLOR_PIGMENT == getPeltaRelPatternType(skuUnit)

fun isOneColorOmbreSku(skuUnit: SkuUnit?) =
    ONE_COLOR_OMBRE == getPeltaRelPatternType(skuUnit)

fun isUpperLowerSku(skuUnit: SkuUnit?) =
    UPPER_LOWER == getPeltaRelPatternType(skuUnit)

/**
 * This compare is case-sensitive, unlike the two one-color id checks below, which ignore case.
 */
fun isTwoColorPigmentPatternId(patternId: String): Boolean {
    return TextUtils.equals(patternId, "peltarel_pattern_two_colors_pigment")
}

fun isOneColorFullPatternId(patternId: String) =
    "peltarel_pattern_one_color_full".equals(patternId, true)

fun isOneColorOmbrePatternId(patternId: String) =
    "peltarel_pattern_one_color_ombre".equals(patternId, true)

fun isOneColorOmbrePattern(pattern: ItemInfo) = pattern.patternType == ONE_COLOR_OMBRE

/**
 * True for a one-color palette unless the pattern is ombre or full-colors, as with a ONE_COLOR
 * pattern.
 */
fun isOneColorPaletteCustomPattern(palette: PaletteData, pattern: ItemInfo) =
    palette.colorCount == 1 && pattern.patternType != ONE_COLOR_OMBRE && pattern.patternType != FULL_COLORS

fun isTwoColorsPalette(palette: PaletteData) = palette.colorCount == 2

/**
 * The inverse of coverageToOmbreOffset: 0.5 gives 25, and 0.49 gives 25 because 25.5 is truncated.
 */
fun ombreOffsetToCoverage(ombreLineOffset: Float) = ((1F - ombreLineOffset) * 50).toInt()

/**
 * 0.5 gives 50; any fraction of a percent is dropped.
 */
fun ombreRangeToPercent(ombreRange: Float) = (ombreRange * 100).toInt()

/**
 * 255 gives 100 and 64 gives 0. 159 gives 49, because integer division truncates 95*100/191.
 */
fun rgbToBrightness(rgb: Int) = (rgb - 64) * 100 / 191

fun makeupColorFromGuid(guid: String): MakeupColor {
    MakeupColor(guidToRgb(guid), 50, "", 0, 0, false, -1, null, 50, "")
    // Only the RGB from guidToRgb is kept, so a GUID that isn't from the color picker gives color
    // 0.
    return MakeupColor(guidToRgb(guid))
}

/**
 * Builds a one-color CUSTOM hair-dye palette keyed by the GUID, with its hex taken from
 * guidToColorHex.
 */
fun paletteFromGuid(guid: String): Palette =
    Palette(guid, "", 1, LocalizedString(), "", guidToColorHex(guid),
        SourceType.CUSTOM, 1.0F, false, "", null, BeautyMode.HAIR_DYE)

/**
 * The filtered copy is made under the list's lock, and later changes to recentGuids don't reach
 * it.
 */
fun getRecentGuidsExcluding(excludeList: List<String>): List<String> =
    synchronized(recentGuids) { recentGuids.filterNot { excludeList.contains(it) }.toList() }

fun loadSkuListAsync(
    skuUnit: SkuUnit,
    selectedSku: SkuMetadata?,
    isPerfectFullColor: Boolean,
    isPerfectTwoColors: Boolean,
    isPerfectOmbreColor: Boolean,
    isSkuOmbreTab: Boolean
): Single<List<SkuUnit.PaletteHolder>> {
    // No observeOn is applied here, so the caller picks the thread that receives the list.
    // isSkuOmbreTab fills loadSkuList's isUpperLower slot.
    return Single.fromCallable {
        val paletteList = loadSkuList(selectedSku, skuUnit, isPerfectFullColor, isPerfectTwoColors, isPerfectOmbreColor, isSkuOmbreTab)

        paletteList
    }.subscribeOn(DatabaseHelper.scheduler)
}

fun createFullColorPatternTask(channelId: ChannelUnit.ChannelId) =
    SkuUnit.PatternHolder(SkuManager.perfectSkuInfo, "peltarel_pattern_one_color_full",
        BeautyMode.HAIR_DYE, channelId)

fun createOmbrePatternTask(channelId: ChannelUnit.ChannelId) =
    SkuUnit.PatternHolder(SkuManager.perfectSkuInfo, "peltarel_pattern_one_color_ombre",
        BeautyMode.HAIR_DYE, channelId)

fun addCustomTemplateAsync(paletteGuid: String, makeupColors: List<MakeupColor>): Single<Boolean> {
    return Single.fromCallable {
        // Emits true when addCustomTemplate returns a non-null value. The result arrives on the
        // main thread.
        PanelDataCenter.addCustomTemplate(DatabaseHelper.getDatabase(), paletteGuid, makeupColors) != null
    }.subscribeOn(DatabaseHelper.scheduler).observeOn(AndroidSchedulers.mainThread())
}

fun addPeltaRelSettingTemplateAsync(peltaRelSetting: AbstractMakeupState.PatternMakeupState): Single<Boolean> {
    // Only firstColor is saved, as a one-element list.
    return addCustomTemplateAsync(peltaRelSetting.paletteId, Collections.singletonList(peltaRelSetting.firstColor))
}

fun addRecentGuidAsync(paletteGuid: String): Single<Boolean> {
    return Single.fromCallable {
        // For any other GUID, nothing is recorded or removed and the Single emits false. For a
        // picker GUID it emits whatever removeCustomTemplate returns.
        val result = if (isColorPickerGuid(paletteGuid)) {
            addRecentGuid(paletteGuid)
            PanelDataCenter.removeCustomTemplate(DatabaseHelper.getDatabase(), paletteGuid)
        } else {
            false
        }

        result
    }.subscribeOn(DatabaseHelper.scheduler).observeOn(AndroidSchedulers.mainThread())
}

fun getPeltaRelPatternType(skuUnit: SkuUnit?): PeltaRelPatternType {
    // Gives NONE unless the unit exists, is built-in selected and has a default pattern. A default
    // pattern with no pattern data also gives NONE. Every is*Sku helper calls this, so a null unit
    // answers false to each.
    return if (skuUnit != null && skuUnit.isBuiltinSelected && skuUnit.defaultPattern != null)
        skuUnit.defaultPattern.pattern?.patternType ?: PeltaRelPatternType.NONE
    else
        PeltaRelPatternType.NONE
}

private fun loadSkuList(
    skuMetadata: SkuMetadata?,
    skuUnit: SkuUnit,
    isFullColors: Boolean,
    isTwoColorPigment: Boolean,
    isOneColorOmbre: Boolean,
    isUpperLower: Boolean
): List<SkuUnit.PaletteHolder> {
    // A selected SKU wins first. Next, a unit that isn't built-in, or a built-in one with neither
    // the full-colors nor the two-color flag, gets one-color palettes. Otherwise full-colors
    // palettes come first and two-color pigment ones follow.
    val result = if (skuMetadata != null) {
        skuUnit.getPalettesByMetadata(skuMetadata, 1)
    } else if (!skuUnit.isBuiltinSelected || (!isFullColors && !isTwoColorPigment)) {
        // If either ombre flag is set, the ONE_COLOR_OMBRE prefix is used; with both flags false,
        // the ONE_COLOR prefix is used.
        val holderType = if (isOneColorOmbre || isUpperLower)
            ONE_COLOR_OMBRE.value
        else
            ONE_COLOR.value
        skuUnit.getPalettesByPrefix(1, holderType)
    } else {
        BeautyModeSkus.mergePeltaRelSkus(
            BeautyMode.HAIR_DYE,
            skuUnit.getPalettesByPrefix(1, FULL_COLORS.value)
        ).also {
            // Two-color pigment palettes are only kept when their pattern has a thumbnail
            it.addAll(
                skuUnit.getPalettesByPrefix(
                    2,
                    TWO_COLOR_PIGMENT.value
                ).stream()
                    .filter { holder -> !TextUtils.isEmpty(holder.pattern.thumbnail) }
                    .collect(Collectors.toList()))
        }
    }

    return result
}

// The panels call these helpers under the names below; each hands on to the one above.
fun reset() = clearRecentGuids()

fun toOmbreRange(blend: Int) = blendToFraction(blend)

fun toOmbreLineOffset(coverage: Int) = coverageToOmbreOffset(coverage)

fun toCoverage(ombreLineOffset: Float) = ombreOffsetToCoverage(ombreLineOffset)

fun toBlend(ombreRange: Float) = ombreRangeToPercent(ombreRange)

/**
 * UPPER_LOWER counts as multi-color here, and isOmbre is also true for it.
 */
fun isMultiColor(skuUnit: SkuUnit?) = isMultiColorType(getPeltaRelPatternType(skuUnit))

fun isFullColor(skuUnit: SkuUnit?) = isFullColorsSku(skuUnit)

fun isTwoColor(skuUnit: SkuUnit?) = isTwoColorPigmentSku(skuUnit)

fun isOmbre(skuUnit: SkuUnit?) = isOmbreSku(skuUnit)

/**
 * Only ONE_COLOR matches, so a ONE_COLOR_OMBRE SKU answers false here but true to isOmbre.
 */
fun isOneColor(skuUnit: SkuUnit?) = ONE_COLOR == getPeltaRelPatternType(skuUnit)

fun isOmbrePattern(pattern: ItemInfo) = isOneColorOmbrePattern(pattern)

fun isOneColorPattern(palette: PaletteData, pattern: ItemInfo) = isOneColorPaletteCustomPattern(palette, pattern)

fun isMultiColorPattern(pattern: ItemInfo) = isMultiColorType(pattern.patternType)

/**
 * A palette counts as multi-color only with exactly two colors, so three or more answer false.
 */
fun isMultiColorPalette(palette: PaletteData) = isTwoColorsPalette(palette)

fun getDefaultOmbrePattern(channelId: ChannelUnit.ChannelId) = createOmbrePatternTask(channelId)

/**
 * The default one-color pattern is the one_color_full pattern id.
 */
fun getDefaultOneColorPattern(channelId: ChannelUnit.ChannelId) = createFullColorPatternTask(channelId)

fun loadPalettes(
    skuUnit: SkuUnit,
    selectedSku: SkuMetadata?,
    isPerfectFullColor: Boolean,
    isPerfectTwoColors: Boolean,
    isPerfectOmbreColor: Boolean,
    isSkuOmbreTab: Boolean
) = loadSkuListAsync(skuUnit, selectedSku, isPerfectFullColor, isPerfectTwoColors, isPerfectOmbreColor, isSkuOmbreTab)

fun saveColorsAsync(paletteGuid: String, makeupColors: List<MakeupColor>) = addCustomTemplateAsync(paletteGuid, makeupColors)

/**
 * Selecting a picker color records it in recentGuids and removes its custom template. Other GUIDs
 * emit false.
 */
fun selectPaletteAsync(paletteGuid: String) = addRecentGuidAsync(paletteGuid)

fun isPeltaRelPalette(guid: String) = isColorPickerGuid(guid)

fun isPeltaRelColor(guid: String) = isColorPickerGuid(guid)

fun toMakeupColor(guid: String) = makeupColorFromGuid(guid)

fun toPalette(guid: String) = paletteFromGuid(guid)
