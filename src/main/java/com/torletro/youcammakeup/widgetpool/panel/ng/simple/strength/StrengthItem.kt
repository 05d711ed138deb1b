/*
 * Sealed model for the rows of the strength list: named entries backed by a drawable or a
 * thumbnail path, plus one shared divider object. isSelected is mutable, and the adapter flips it
 * when selection changes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import com.pf.ymk.model.ItemSubType

sealed class StrengthItem {
    data class ValsavelFeatureItem(
        val nameRes: Int,
        val imageRes: Int,
        val subType: ItemSubType,
        var isSelected: Boolean = false,
    ) : StrengthItem()

    data class CustomItem(
        val nameRes: Int,
        val thumbnailPath: String,
        val subType: ItemSubType,
        var isSelected: Boolean = false,
    ) : StrengthItem()

    object DividerItem : StrengthItem()
}
