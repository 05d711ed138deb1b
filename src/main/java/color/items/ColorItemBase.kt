/*
 * Base for every palette entry. It builds a ColorItemViewHolder for each subclass, binds selection
 * and touch forwarding when the adapter is a BackgroundColorPaletteAdapter, and compares items by
 * identity. Subclasses mostly just swap the layout, and those that override binding call this one
 * first.
 */
package color.items

import android.view.View
import app.background.BackgroundColorPaletteAdapter
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

abstract class ColorItemBase : AbstractFlexibleItem<ColorItemViewHolder>() {
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ColorItemViewHolder,
        position: Int,
        payloads: List<Any?>,
    ) {
        if (adapter is BackgroundColorPaletteAdapter<*>) {
            holder.setSelected(adapter.isSelected(position))
            // The listener captures position at bind time, so touches report that position until
            // the item is bound again.
            holder.itemView.setOnTouchListener { v, event ->
                adapter.touchHandler.onTouch(v, event, position)
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>?,
    ): ColorItemViewHolder {
        return ColorItemViewHolder(view, adapter)
    }

    /**
     * Equality is by identity, so two items with the same color stay distinct; this matches the
     * inherited identity hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_color_feature
    }

    fun isRestricted(): Boolean {
        return isStoreRestricted
    }

    val isStoreRestricted: Boolean
        get() = (IAPInfo.getInstance().hasPurchased()
                || !PackageUtils.isYmk()
                || StoreProvider.CURRENT.isChina())

    companion object
}
