/*
 * Shows a list of pattern thumbnails, all in a single view type. The constructor passes the items
 * to ItemListAdapter, and every position maps to the PATTERN type, whose factory inflates
 * item_pattern into a PatternViewHolder. On bind, the adapter sets the row's activated and
 * selected flags from the base selection state, then the holder loads the thumbnail with Glide
 * from either an asset or a file.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.signature.ObjectKey
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter
import com.pf.common.utility.AssetUtils
import com.pf.common.utility.ViewGroupSwitch
import com.pf.ymk.model.YMKPrimitiveData

import java.io.File

class AIPatternAdapter(
    activity: Activity,
    items: List<PatternItem>
) : ItemListAdapter<AIPatternAdapter.PatternItem, AIPatternAdapter.PatternViewHolder>(activity, ViewType.values().toList())  {

    init {
        // The items are set in init, so the list is already filled when construction finishes.
        setItems(items)
    }

    override fun getItemViewType(position: Int): Int {
        // Every position uses the same type; the returned ordinal, 0, must match PATTERN's index
        // in the values list passed to the superclass.
        return ViewType.PATTERN.ordinal
    }

    override fun bindHolder(holder: PatternViewHolder, position: Int) {
        super.bindHolder(holder, position)
        // Both flags are set from the same selection check, so state drawables keyed on either one
        // follow the selection.
        holder.itemView.isActivated = isItemSelected(position)
        holder.itemView.isSelected = isItemSelected(position)
        val item = getItem(position)
        holder.bindItem(item)
    }

    // ViewHolder showing a single pattern thumbnail
    class PatternViewHolder(itemView: View) : AdapterTypes.AdapterItemHolder(itemView) {

        private val templateButtonImage: ImageView = itemView.findViewById(R.id.panel_beautify_template_button_image)
        private val newIcon: ImageView = itemView.findViewById(R.id.panel_beautify_template_new_icon)
        private val closeIcon: ImageView = itemView.findViewById(R.id.panel_beautify_template_close_icon)
        private val buttonContainer: View = itemView.findViewById(R.id.item_button_container)

        fun bindItem(item: PatternItem) {
            // These three views are hidden on every bind, so none of them shows for a pattern
            // item, whatever state a reused view had.
            ViewGroupSwitch.of(
                newIcon,
                closeIcon,
                buttonContainer
            ).setVisibility(View.GONE)

            val requestManager: RequestManager = Glide.with(itemView)
            val thumbnail = item.pattern.thumbnail
            // Asset thumbnails are turned into a file URI; any other string is read as a plain
            // file path.
            val requestBuilder: RequestBuilder<Drawable> = if (AssetUtils.isAssetUri(thumbnail)) {
                requestManager.load(Uri.parse(AssetUtils.assetsToFileUri(thumbnail)))
            } else {
                val file = File(thumbnail)
                // Key the cache on the modification time so an updated file is reloaded
                requestManager.load(file)
                    .signature(ObjectKey(file.lastModified()))
            }
            requestBuilder.into(templateButtonImage)
        }
    }

    class PatternItem(
        val pattern: YMKPrimitiveData.Pattern
    ) : ItemListAdapter.ItemModel

    enum class ViewType : AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        PATTERN {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PatternViewHolder {
                // The parent's context is used rather than the supplied inflater; passing false
                // leaves attaching the view to the caller while still applying the parent's layout
                // params.
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pattern, parent, false)
                return PatternViewHolder(itemView)
            }
        }
    }
}
