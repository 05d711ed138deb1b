/*
 * Palette entry with the transparent layout; its binding adds clickability from isRestricted after
 * the base sets selection and touch handling.
 */
package color.items

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class TransparentItem : ColorItemBase() {
    override fun getLayoutRes(): Int {
        return R.layout.item_color_feature_transparent
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ColorItemViewHolder,
        position: Int,
        payloads: List<Any?>,
    ) {
        // Must run first so the base's touch listener and selection are set.
        super.bindViewHolder(adapter, holder, position, payloads)
        holder.setClickable(!isRestricted())
    }

}
