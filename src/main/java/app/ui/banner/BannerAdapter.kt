/*
 * Shows BannerItem rows in a RecyclerView, each inflated from FeatureItemBinding; ListAdapter
 * diffs each submitted list using BannerItem's callback, and every bound row receives the
 * adapter's current clickListener through data binding.
 */
package app.ui.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FeatureItemBinding
import app.pattern.BannerItem
import com.torletro.youcammakeup.utility.DomainClickHandler

class BannerAdapter : ListAdapter<BannerItem, BannerAdapter.BannerViewHolder>(BannerItem.DIFF_CALLBACK.create()) {

    companion object

    class BannerViewHolder(val binding:  FeatureItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, banner: BannerItem, clickListener: DomainClickHandler<BannerItem>) {
            binding.feature = banner
            binding.tool = clickListener
            // Applies both variables now rather than on the next frame, so a recycled row never
            // briefly shows the previous banner.
            binding.executePendingBindings()
        }
        companion object {
            fun create(parent: ViewGroup): BannerViewHolder {
                return BannerViewHolder(
                    FeatureItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
        }
    }

    /**
     * Defaults to a no-op; rows that are already bound keep the old listener until they are
     * rebound, so set it before submitting a list.
     */
    var clickListener = DomainClickHandler<BannerItem> { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(position, item, clickListener)
    }
}
