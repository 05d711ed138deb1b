/*
 * Shows LauncherSocialKitItem entries in a RecyclerView through a ListAdapter, which diffs each
 * submitted list with LauncherSocialKitItem.diffCallback. from() inflates a separate
 * ItemLauncherSocialKitBinding for each row. bind() only passes the item and the shared click
 * handler to the layout, and the binding expressions handle all display and click wiring.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemLauncherSocialKitBinding
import com.torletro.youcammakeup.utility.ClickHandler
import launcher.LauncherSocialKitItem

class LauncherSectionAdapter(private val clickListener: ClickHandler<LauncherSocialKitItem>) :
    ListAdapter<LauncherSocialKitItem, LauncherSectionAdapter.LauncherSectionViewHolder>(LauncherSocialKitItem.diffCallback) {

    override fun onBindViewHolder(holder: LauncherSectionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LauncherSectionViewHolder {
        return LauncherSectionViewHolder.from(parent)
    }

    class LauncherSectionViewHolder(private val binding: ItemLauncherSocialKitBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LauncherSocialKitItem, clickListener: ClickHandler<LauncherSocialKitItem>) {
            binding.item = item
            binding.clickHandler = clickListener
        }

        companion object {
            fun from(parent: ViewGroup): LauncherSectionViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView attaches the row itself. Passing
                // parent still lets the item layout's layout params resolve against it.
                val binding = ItemLauncherSocialKitBinding.inflate(
                    layoutInflater, parent, false
                )
                return LauncherSectionViewHolder(
                    binding
                )
            }
        }
    }
}
