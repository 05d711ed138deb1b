/*
 * Defines a palette entry for one color code string. Binding goes through the base class for
 * selection and touch handling, then shows the color, sets clickability and, in a palette adapter,
 * marks custom positions. The color string also maps to a key through BackgroundColors, and the
 * companion holds two shared instances.
 */
package color.items

import app.background.BackgroundColorPaletteAdapter
import com.torletro.youcammakeup.camera.panel.paging.BackgroundItem
import com.torletro.youcammakeup.utility.BackgroundColors
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ColorItem(val colorHashCode: String) : ColorItemBase() {
    val type: BackgroundItem.Type = BackgroundItem.Type.BUILD_IN

    override fun getLayoutRes(): Int {
        return R.layout.background_color_item
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ColorItemViewHolder,
        position: Int,
        payloads: List<Any?>,
    ) {
        // Runs first so that selection and the touch listener are in place before the
        // color-specific state is set.
        super.bindViewHolder(adapter, holder, position, payloads)
        holder.setColorCode(colorHashCode)
        holder.setClickable(!isRestricted())
        if (adapter is BackgroundColorPaletteAdapter<*>) {
            holder.setCustom(adapter.isCustomPosition(position))
        }
    }

    fun getColorCode(): String {
        return colorHashCode
    }

    fun toGuid(): String {
        return BackgroundColors.toKey(colorHashCode)
    }

    companion object {
        @JvmField
        var WHITE: ColorItem = ColorItem("#FFFFFFFF")

        /** Stands for no item (an unknown or unreadable position). */
        @JvmField
        val EMPTY: ColorItem = ColorItem("")
    }

}
