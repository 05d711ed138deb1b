package com.torletro.youcammakeup.utility

import selratia.PaletteData

class SelraTiaUtils {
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
}
