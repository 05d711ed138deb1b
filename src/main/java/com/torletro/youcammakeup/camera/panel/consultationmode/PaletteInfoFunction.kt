package com.torletro.youcammakeup.camera.panel.consultationmode

import com.google.common.base.Function
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo.PaletteInfo
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.ymk.model.YMKPrimitiveData

/**
 * Loader for the palette cache: asks for the palette's extra data as the holographic lipstick
 * type.
 */
internal object PaletteInfoFunction : Function<String, PaletteInfo> {
    override fun apply(paletteId: String?): PaletteInfo {
        return PanelDataCenter.getPaletteExtra(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getTypeId(), paletteId)
    }
}
