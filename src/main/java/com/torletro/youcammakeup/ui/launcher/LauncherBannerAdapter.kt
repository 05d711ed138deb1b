/*
 * Feeds LauncherBannerItem entries into a RecyclerView through a ListAdapter, which uses
 * LauncherBannerItem.diffCallback to work out the changes when a new list is submitted. Each row
 * inflates a RetouchItemBinding and receives its item and the shared click handler through data
 * binding. The row's overlay image appears only for premium items, and only when the badge
 * conditions hold.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RetouchItemBinding
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.ClickHandler
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import launcher.LauncherBannerItem

class LauncherBannerAdapter(private val clickListener: ClickHandler<LauncherBannerItem>) :
    ListAdapter<LauncherBannerItem, LauncherBannerAdapter.LauncherBannerViewHolder>(LauncherBannerItem.diffCallback) {

    override fun onBindViewHolder(holder: LauncherBannerViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LauncherBannerViewHolder {
        return LauncherBannerViewHolder.from(parent)
    }

    class LauncherBannerViewHolder(val binding: RetouchItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherBannerItem, clickListener: ClickHandler<LauncherBannerItem>) {
            binding.item = item
            binding.handler = clickListener
            // The overlay shows only when item.isPremium is true and shouldShowBadge() also
            // returns true. Both branches set the visibility, so a reused row never keeps the
            // overlay of the item it showed before.
            binding.overlayImage.visibility = if (item.isPremium && shouldShowBadge())
                View.VISIBLE else View.GONE
        }

        /**
         * True only when hasPurchased() returns false, isYmk() returns true and the current store
         * is not China. It is checked on every bind, so a change in these values reaches a row
         * when that row is next bound.
         */
        private fun shouldShowBadge(): Boolean {
            return !IAPInfo.getInstance().hasPurchased()
                    && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()
        }

        companion object {
            fun from(parent: ViewGroup): LauncherBannerViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = RetouchItemBinding.inflate(layoutInflater, parent, false)
                return LauncherBannerViewHolder(
                    binding
                )
            }
        }
    }
}
