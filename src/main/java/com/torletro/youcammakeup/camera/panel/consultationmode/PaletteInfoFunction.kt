/*
 * Fetches the holographic lipstick palette options for a palette id from PanelDataCenter, acting
 * as the loader behind the adapter's per-holder LoadingCache.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import com.google.common.base.Function
import pattern.palette.db.PatternPaletteInfo
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.ymk.model.YMKPrimitiveData

internal object PaletteInfoFunction : Function<String, PatternPaletteInfo.Options> {
    override fun apply(paletteId: String?): PatternPaletteInfo.Options {
        return PanelDataCenter.getPatternPaletteOptions(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), paletteId)
    }
}
