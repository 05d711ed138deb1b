/*
 * Shows a mixed list of strength entries in a RecyclerView: picture-and-name cells for feature and
 * custom entries, and plain divider rows. A full bind fills the name, image, activated state, red
 * dot and click handler. Partial binds keyed by the "INTENSITY_UPDATE" and "SELECTION_UPDATE"
 * payload strings refresh only the red dot or the activated state. setSelectedItem flips
 * isSelected on the items themselves and notifies the old and new rows with the selection payload.
 * The red dot asks intensityQuery for a fresh value each time it is drawn.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.ymk.model.ItemSubType
import w.TintableImageView

class StrengthAdapter(
    private val activity: Activity,
    val items: List<StrengthItem>,
    private val intensityQuery: (ItemSubType) -> Int,
    private val onItemClick: (StrengthItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; each
     * StrengthItem subclass maps to one code.
     */
    private val featureViewType = 0
    private val customViewType = 1
    private val dividerViewType = 2
    /**
     * Index of the row last marked selected, or -1 for none, so the old row can be cleared without
     * searching the list.
     */
    private var selectedPosition = -1
    var selectedItem: StrengthItem? = null
        private set

    override fun getItemViewType(position: Int): Int {
        // The when covers every subclass of the sealed class, so adding a new StrengthItem
        // subclass will not compile until it gets a view type here.
        return when (items[position]) {
            is StrengthItem.ValsavelFeatureItem -> featureViewType
            is StrengthItem.CustomItem -> customViewType
            is StrengthItem.DividerItem -> dividerViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Both kinds use the valsavel cell; they differ only in how the image is filled when
            // bound.
            featureViewType, customViewType -> {
                val view = layoutInflater.inflate(R.layout.list_item_valsavel, parent, false)
                FeatureViewHolder(view)
            }
            dividerViewType -> {
                val view = layoutInflater.inflate(R.layout.list_item_valsavel_divider, parent, false)
                DividerViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold because onCreateViewHolder builds a FeatureViewHolder for both feature
        // and custom types.
        when (val item = items[position]) {
            is StrengthItem.ValsavelFeatureItem -> (holder as FeatureViewHolder).bindFeatureItem(item)
            is StrengthItem.CustomItem -> (holder as FeatureViewHolder).bindCustomItem(item)
            is StrengthItem.DividerItem -> {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads, the base adapter hands off to the two-argument onBindViewHolder, which
        // does a full rebind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is FeatureViewHolder) {
                val item = items[position]
                // RecyclerView can merge several notifications into one payload list, so each key
                // is checked on its own and both may apply.
                if (payloads.contains("INTENSITY_UPDATE")) {
                    val subType = when (item) {
                        is StrengthItem.ValsavelFeatureItem -> item.subType
                        is StrengthItem.CustomItem -> item.subType
                        else -> return
                    }
                    holder.updateRedDot(subType)
                }
                if (payloads.contains("SELECTION_UPDATE")) {
                    holder.itemView.isActivated = when (item) {
                        is StrengthItem.ValsavelFeatureItem -> item.isSelected
                        is StrengthItem.CustomItem -> item.isSelected
                        else -> false
                    }
                }
            }
        }
    }

    fun setSelectedItem(newSelectedItem: StrengthItem?) {
        // Data-class equality compares every constructor field, including isSelected, so an equal
        // but separate instance counts as no change.
        if (selectedItem == newSelectedItem) return
        selectedItem = newSelectedItem
        // Clears the old row first. The bounds check skips a stored index that now lies past the
        // end of items.
        if (selectedPosition != -1 && selectedPosition < items.size) {
            when (val oldItem = items[selectedPosition]) {
                is StrengthItem.ValsavelFeatureItem -> oldItem.isSelected = false
                is StrengthItem.CustomItem -> oldItem.isSelected = false
                else -> {}
            }
            notifyItemChanged(selectedPosition, "SELECTION_UPDATE")
        }

        if (newSelectedItem == null) {
            selectedPosition = -1
            return
        }

        // Example: selectedPosition 2 and the new item at index 5. Row 2 is cleared and notified,
        // row 5 is set and notified, and selectedPosition becomes 5.
        val newPosition = items.indexOf(newSelectedItem)
        if (newPosition != -1) {
            when (val newItem = items[newPosition]) {
                is StrengthItem.ValsavelFeatureItem -> newItem.isSelected = true
                is StrengthItem.CustomItem -> newItem.isSelected = true
                else -> {}
            }
            notifyItemChanged(newPosition, "SELECTION_UPDATE")
            selectedPosition = newPosition
        } else {
            // If the item is not in the list, no row is highlighted, but selectedItem still holds
            // that item.
            selectedPosition = -1
        }
    }

    override fun getItemCount() = items.size

    inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: TintableImageView = itemView.findViewById(R.id.item_image)
        private val nameText: TextView = itemView.findViewById(R.id.item_name)
        private val redDot: View = itemView.findViewById(R.id.item_red_dot)

        /**
         * Shared by both bind paths. Each caller sets the image itself after this runs.
         */
        fun bindItem(item: StrengthItem) {
            nameText.setText(
                when (item) {
                    is StrengthItem.ValsavelFeatureItem -> item.nameRes
                    is StrengthItem.CustomItem -> item.nameRes
                    else -> 0
                }
            )
            itemView.isActivated = when (item) {
                is StrengthItem.ValsavelFeatureItem -> item.isSelected
                is StrengthItem.CustomItem -> item.isSelected
                else -> false
            }
            // Only feature and custom items reach this holder, so the throw guards against a wrong
            // item being bound.
            val subType = when (item) {
                is StrengthItem.ValsavelFeatureItem -> item.subType
                is StrengthItem.CustomItem -> item.subType
                else -> throw IllegalArgumentException("Unsupported item type for FeatureViewHolder")
            }
            updateRedDot(subType)
            // The listener is set again on every bind so that a recycled view reports the item it
            // shows now.
            itemView.setOnClickListener { onItemClick(item) }
        }

        fun bindCustomItem(item: StrengthItem.CustomItem) {
            bindItem(item)
            // Shows the placeholder drawable until the thumbnail at thumbnailPath loads, and keeps
            // it if the load fails.
            Glide.with(activity)
                .load(item.thumbnailPath)
                .placeholder(R.drawable.thumb_valsavel_nonephoto)
                .into(imageView)
        }

        fun bindFeatureItem(item: StrengthItem.ValsavelFeatureItem) {
            bindItem(item)
            imageView.setImageResource(item.imageRes)
        }

        /**
         * Example: an intensity of 30 on a plain feature sub-type shows the dot. An intensity of
         * 0, or any intensity on the custom or auto sub-type, hides it.
         */
        fun updateRedDot(subType: ItemSubType) {
            val intensity = intensityQuery(subType)
            // The custom and auto entries never show the red dot
            val shouldShow = intensity > 0 &&
                subType != ItemSubType.VALSAVEL_CUSTOM &&
                subType != ItemSubType.VALSAVEL_AUTO
            redDot.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }
}
