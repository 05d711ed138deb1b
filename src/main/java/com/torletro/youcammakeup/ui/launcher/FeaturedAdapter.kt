/*
 * Shows featured banners in a RecyclerView, binding each row with data binding and connecting it
 * to a shared LauncherPlayerController for video. Rows are diffed with
 * LauncherBannerItem.diffCallback. Each view holder builds one PlayerHolder when it is created,
 * registers it with the controller on every bind and removes it when the row is recycled. The
 * premium badge appears only for premium items when canShowAd holds.
 */
package com.torletro.youcammakeup.ui.launcher

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemLauncherFeaturedBinding
import com.torletro.youcammakeup.domain.launcher.LauncherViewItem
import launcher.LauncherBannerItem
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.DomainClickHandler
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

class FeaturedAdapter(
    private val clickListener: DomainClickHandler<LauncherBannerItem>,
    private val playerController: LauncherPlayerController
) : ListAdapter<LauncherBannerItem, FeaturedAdapter.FeaturedViewHolder>(LauncherBannerItem.diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        return FeaturedViewHolder.create(parent, playerController)
    }

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        holder.bind(position, getItem(position), clickListener)
    }

    /**
     * Unregisters the holder's media so the controller no longer tracks a row whose view is about
     * to be reused.
     */
    override fun onViewRecycled(holder: FeaturedViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    class FeaturedViewHolder private constructor(
        private val binding: ItemLauncherFeaturedBinding,
        private val playerController: LauncherPlayerController
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Built once per view holder, so the low-memory restriction flag is read only at creation
         * and later changes do not reach this holder.
         */
        private val mediaBinder = PlayerHolder(
            LauncherViewItem.FEATURE,
            binding.root,
            LowMemoryRestriction.isFeaturedVideoPlaybackRestricted(),
            playerController
        )
        fun recycle() {
            playerController.removePlayerHolder(mediaBinder)
        }

        fun bind(
            position: Int,
            item: LauncherBannerItem,
            clickListener: DomainClickHandler<LauncherBannerItem>
        ) {
            binding.setFeaturedItem(item)
            binding.clickHandler = clickListener
            // check IAP purchase status and hide premium icon if purchased
            binding.premiumIcon.visibility =
                if (item.isPremium && canShowAd())
                    View.VISIBLE
                else View.GONE
            // Applies the bound values now rather than on the next frame.
            binding.executePendingBindings()
            mediaBinder.position = position
            // When bannerImageList or its videoUrl is null, an empty string is parsed instead.
            val mediaUri = Uri.parse(item.bannerImageList?.videoUrl ?: "")
            mediaBinder.setMediaUri(mediaUri)
            mediaBinder.setPlayerView(binding.videoPlayer)
            mediaBinder.setStaticImage(binding.cardImage)
            // Registered last, after the uri, player view and static image are set, so the
            // controller receives a fully configured holder.
            playerController.addPlayerHolder(mediaBinder)
        }

        /**
         * True only when nothing is purchased, the package is Ymk and the store is not China.
         */
        private fun canShowAd() = !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() && !(StoreProvider.CURRENT.isChina())

        companion object ViewHolderFactory {
            fun create(
                parent: ViewGroup,
                playerController: LauncherPlayerController
            ): FeaturedViewHolder {
                // attachToParent is false because RecyclerView attaches item views itself.
                val binding = ItemLauncherFeaturedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                return FeaturedViewHolder(binding, playerController)
            }
        }
    }
}
