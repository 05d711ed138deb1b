/*
 * Palette entry using the none layout, with the base binding unchanged.
 */
package color.items

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class NoneItem : ColorItemBase() {
    override fun getLayoutRes(): Int {
        return R.layout.item_color_feature_none
    }

}
