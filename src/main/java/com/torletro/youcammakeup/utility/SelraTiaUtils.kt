package com.torletro.youcammakeup.utility

import androidx.core.graphics.ColorUtils
import com.torletro.youcammakeup.debug.shade.ShadeItem
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.ymk.model.YMKPrimitiveData
import selratia.PaletteData

class SelraTiaUtils {
    /** How a shade finder result matched a palette; its name as the apply event logs it ("color_matched"). */
    enum class SelraTiaCategory(val eventName: String) {
        /** Value given nowhere in the tree. */
        NONE(""),
        /** Value given nowhere in the tree. */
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
         * Whether the shade finder can run (LiveCategoryCtrl picks its foundation panel only then).
         * Its camera, SelraTiaCameraActivity, is in no manifest and nothing starts it: false.
         */
        @JvmStatic
        fun isSelraTiaAvailable(): Boolean = false

        /**
         * The shade finder categories of the SKU's palette. This version's SKU data keeps no shade category for a
         * palette, so there are none.
         */
        @JvmStatic
        fun getSelraTiaCategories(skuGuid: String, paletteGuid: String): List<SelraTiaCategory> = emptyList()
    }
}
