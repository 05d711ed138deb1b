package com.torletro.youcammakeup.camera.panel.consultationmode

import com.torletro.youcammakeup.template.PanelDataCenter

/**
 * What the AI product rows look up about a product's colours: the hex digits of a colour code and
 * the pattern its palette is laid with (a lipstick pattern's id is its lipstick type's value, such
 * as "holographic").
 */
enum class PaletteColors {
    LOOKUP;

    /** The code's hex digits without the leading '#', which the rows add; "#ff0000" gives "FF0000". */
    fun hexFor(code: String): String {
        return code.trim().removePrefix("#").uppercase()
    }

    /** The first pattern of the first product's palette, or "" when there is none (a database read). */
    fun patternIdFor(items: List<AIProductAdapter.ProductItem>): String {
        val paletteId = items.firstOrNull()?.paletteId ?: return ""
        return PanelDataCenter.listPatternIds(paletteId, null).firstOrNull() ?: ""
    }
}
