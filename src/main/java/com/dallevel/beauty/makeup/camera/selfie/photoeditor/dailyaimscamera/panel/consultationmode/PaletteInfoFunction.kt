package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel.consultationmode

import com.google.common.base.Function
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.database.ymk.pattern.PatternPaletteInfo.PaletteInfo
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.template.PanelDataCenter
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
