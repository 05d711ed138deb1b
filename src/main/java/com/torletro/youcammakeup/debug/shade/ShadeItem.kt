package com.torletro.youcammakeup.debug.shade

import com.pf.ymk.model.YMKPrimitiveData

/**
 * One colour of a palette in the shade group finder: the palette, the colour's index in it, and
 * the colour distance to the colour the user typed (set once the distances are computed).
 */
class ShadeItem(val palette: YMKPrimitiveData.Palette, val color: Int) {
    @Volatile
    var distance: Float = 0f
}
