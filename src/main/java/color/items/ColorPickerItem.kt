/*
 * Palette entry using the picker layout, with binding inherited from the base.
 */
package color.items

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class ColorPickerItem : ColorItemBase() {
    override fun getLayoutRes(): Int {
        return R.layout.item_color_feature_palette
    }

}
