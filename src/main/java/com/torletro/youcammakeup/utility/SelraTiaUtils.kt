package com.torletro.youcammakeup.utility

import android.hardware.Camera
import androidx.core.graphics.ColorUtils
import com.torletro.youcammakeup.debug.shade.ShadeItem
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import selratia.PaletteData

class SelraTiaUtils {
    /** How a shade finder result matched a palette; its name as the apply event logs it ("color_matched"). */
    enum class SelraTiaCategory(val eventName: String) {
        /** Unset: empty. */
        NONE(""),
        /** Unset: empty. */
        BEST_MATCH("")
    }

    class Comparators {
        /**
         * Sorts palettes by ascending distance; compareValues orders a null before any value.
         */
        internal class DistanceComparator : Comparator<PaletteData> {
            override fun compare(o1: PaletteData, o2: PaletteData): Int {
                return compareValues(o1.distance, o2.distance)
            }
        }

        /**
         * Sorts palettes by their order field, ascending.
         */
        internal class OrderComparator : Comparator<PaletteData> {
            override fun compare(o1: PaletteData, o2: PaletteData): Int {
                return compareValues(o1.order, o2.order)
            }
        }
    }

    /** The shade group finder's steps: a palette's colours as items, then their distance to a colour. */
    object Grouping {
        /** One item per colour of each palette, in palette order. */
        @JvmStatic
        fun toShadeItems(palettes: List<YMKPrimitiveData.Palette>): List<ShadeItem> =
            palettes.flatMap { palette ->
                PanelDataCenter.getPaletteColors(palette).indices.map { index -> ShadeItem(palette, index) }
            }

        /** Sets each item's CIE76 colour difference (delta E in Lab) to mainColor; nearest first. */
        @JvmStatic
        fun calculateDistances(mainColor: Int, items: List<ShadeItem>): List<ShadeItem> {
            val target = DoubleArray(3)
            ColorUtils.colorToLAB(mainColor or -0x1000000, target)
            val lab = DoubleArray(3)
            for (item in items) {
                val color = PanelDataCenter.getPaletteColors(item.palette)[item.color].getColor()
                ColorUtils.colorToLAB(color or -0x1000000, lab)
                item.distance = ColorUtils.distanceEuclidean(target, lab).toFloat()
            }
            return items.sortedBy { it.distance }
        }
    }

    companion object {
        /**
         * Whether the shade finder can run (LiveCategoryCtrl picks its foundation panel only then): its camera,
         * SelraTiaCameraActivity, needs a camera on the device.
         */
        @JvmStatic
        fun isSelraTiaAvailable(): Boolean = Camera.getNumberOfCameras() > 0

        /**
         * The foundation SKU and palette whose shade is nearest (CIE76) to the shade finder's pantone colour, as
         * (SKU guid, palette guid); ("", "") when no SKU's foundation palette is stored.
         */
        @JvmStatic
        fun findSkuByPantoneColor(pantoneColor: Int): Single<Pair<String, String>> = Single.fromCallable {
            val palettes = PanelDataCenter.getPaletteIds(BeautyMode.SKIN_TONER)
                .mapNotNull { PanelDataCenter.getPalette(it) }
                .filter { !it.skuGuid.isNullOrEmpty() }
            Grouping.calculateDistances(pantoneColor, Grouping.toShadeItems(palettes)).firstOrNull()
                ?.let { Pair(it.palette.skuGuid, it.palette.guid) } ?: Pair("", "")
        }.subscribeOn(Schedulers.io())

        /** Ends a shade finder session: it keeps nothing between sessions, so there is nothing to clear. */
        @JvmStatic
        fun reset() {
        }

        /**
         * The shade finder categories of the SKU's palette. The SKU data keeps no shade category for a
         * palette, so there are none.
         */
        @JvmStatic
        fun getSelraTiaCategories(skuGuid: String, paletteGuid: String): List<SelraTiaCategory> = emptyList()
    }
}
