/*
 * Displays LauncherLookItem entries through a ListAdapter diffed by LauncherLookItem.diffCallback,
 * and inflates one ItemLauncherLookBinding per row. getItemViewType splits the items into two view
 * types, but onCreateViewHolder builds the same holder for both. The split therefore only stops
 * RecyclerView from reusing rows across the two groups. Binding passes the item and the
 * DomainClickHandler to the layout and turns the thumbnail view on or off as a badge.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemLauncherLookBinding
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.DomainClickHandler
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import launcher.LauncherLookItem

class LauncherItemAdapter(val clickListener: DomainClickHandler<LauncherLookItem>) :
    ListAdapter<LauncherLookItem, RecyclerView.ViewHolder>(LauncherLookItem.diffCallback) {

    override fun getItemViewType(position: Int): Int {
        val lookItem = getItem(position)

        // An item whose type is exactly "Look" gets 0, and any other type value gets 1.
        return if (lookItem.type == "Look") 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val lookItem = getItem(position)
        (holder as LauncherItemViewHolder).bind(lookItem, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LauncherItemViewHolder.from(parent)
    }

    class LauncherItemViewHolder(val binding: ItemLauncherLookBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherLookItem, clickListener: DomainClickHandler<LauncherLookItem>) {
            binding.setLookItem(item)
            binding.clickHandler = clickListener
            // Items of type "MakeupCollection" or "Premium" count as badged. The thumbnail
            // visibility is set in both branches, so a reused row drops the badge of its previous
            // item.
            val hasBadge = item.type == "MakeupCollection" || item.type == "Premium"
            binding.thumbnail.visibility = if (hasBadge && shouldShowBadge())
                View.VISIBLE else View.GONE
            // Applies the new binding variables right away instead of waiting for the next frame,
            // so the row shows its current item when RecyclerView lays it out.
            binding.executePendingBindings()
        }

        private fun shouldShowBadge(): Boolean {
            return !IAPInfo.getInstance().hasPurchased()
                    && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()
        }

        companion object {
            fun from(parent: ViewGroup): LauncherItemViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ItemLauncherLookBinding.inflate(
                    layoutInflater, parent, false
                )

                return LauncherItemViewHolder(
                    binding
                )
            }
        }
    }
}
