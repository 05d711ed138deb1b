/*
 * Binds a list of product items into rows that show a name, a Glide-loaded thumbnail and either
 * one to three color swatches or a lipstick texture preview. getItemViewType asks each ProductItem
 * for a layout, and the matching ViewType entry inflates that layout into a ViewHolder.
 * onBindViewHolder derives a background shape from the selection state of the neighbouring rows.
 * It then passes the item, the shared colorMap and an activity DrawableCache to ViewHolder.bind.
 * Holographic lipstick rows tint a mask with palette options fetched through a per-holder cache
 * whose loader is PaletteInfoFunction.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.DrawableCache
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.pf.common.glide.transformation.ThumbnailTransformation
import com.pf.common.utility.ColorResolver
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData

import java.util.HashMap

import pattern.palette.db.PatternPaletteInfo

import w.RoundedColorView
import w.TintableImageView

/**
 * colorMap is keyed by the hex strings that PaletteColors.LOOKUP.hexFor returns, and it is only
 * read, in bindColor, to decide whether a swatch shows its shimmer overlay.
 */
class AIProductAdapter(activity: Activity, items: List<ProductItem>, private val colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>) :
    ItemListAdapter<AIProductAdapter.ProductItem, AIProductAdapter.ViewHolder>(activity, ViewType.values().toList()) {

    init {
        // This runs after the base constructor has finished, so the base class is ready to take
        // the list.
        setItems(items)
    }

    override fun getItemViewType(position: Int): Int {
        // The layout is chosen per item, so an eye-shadow product with two codes gets
        // MULTI_COLOR_2, while every other beauty mode gets ONE_COLOR.
        return getItem(position).viewType()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both states are set from the same selection flag, so background selectors keyed on
        // either state follow the selection.
        holder.itemView.isActivated = isSelected(position)
        holder.itemView.isSelected = isSelected(position)
        val backgroundType = backgroundType(position)
        val item = getItem(position)
        // A DrawableCache for the activity is fetched on each bind; bind uses it only to load the
        // lipstick texture mask.
        holder.bind(item, backgroundType, colorMap, DrawableCache.forActivity(activity))
    }

    /**
     * Picks the background shape from whether the neighbouring rows are selected. Example: with
     * positions 3, 4 and 5 selected, 3 gets LEFT, 4 gets MIDDLE and 5 gets RIGHT. A selected row
     * whose neighbours are both unselected falls to the else branch and gets SINGLE, as does every
     * unselected row.
     */
    private fun backgroundType(position: Int): BackgroundType {
        val prev = position - 1
        val next = position + 1
        return when {
            !isSelected(position) -> BackgroundType.SINGLE
            isSelected(prev) && isSelected(next) -> BackgroundType.MIDDLE
            isSelected(prev) && !isSelected(next) -> BackgroundType.RIGHT
            !isSelected(prev) && isSelected(next) -> BackgroundType.LEFT
            else -> BackgroundType.SINGLE
        }
    }

    class ProductItem(val paletteId: String, val productName: String, val imagePath: String, val colorCodes: List<String>, val beautyMode: BeautyMode) :
        ItemListAdapter.ItemModel {

        /**
         * Returns an enum ordinal, which equals the entry's index in ViewType.values(), the list
         * given to the base class. Eye shadow with no codes or with more than three codes falls
         * back to MULTI_COLOR_1, matching bind, which then fills no swatch or only the first one.
         */
        fun viewType(): Int {
            return if (beautyMode == BeautyMode.EYE_SHADOW) {
                when (colorCodes.size) {
                    1 -> ViewType.MULTI_COLOR_1.ordinal
                    2 -> ViewType.MULTI_COLOR_2.ordinal
                    3 -> ViewType.MULTI_COLOR_3.ordinal
                    else -> ViewType.MULTI_COLOR_1.ordinal
                }
            } else {
                ViewType.ONE_COLOR.ordinal
            }
        }
    }

    class ViewHolder(itemView: View) : AdapterTypes.AdapterItemHolder(itemView) {
        private val seriesText: TextView = itemView.findViewById(R.id.sku_series_text)
        private val seriesThumbnail: ImageView = itemView.findViewById(R.id.sku_series_thumbnail_image)
        private val productItem: View = itemView.findViewById(R.id.productItem)
        private val colorItemMask: TintableImageView = itemView.findViewById(R.id.colorItemMask)
        private val colorGlossMask: View = itemView.findViewById(R.id.colorGlossMask)

        /**
         * Each holder builds its own cache, so loaded palette options are reused only when this
         * same holder is bound again to a palette id it has already seen.
         */
        private val paletteExtraCache: LoadingCache<String, PatternPaletteInfo.Options> = CacheBuilder.newBuilder().build(CacheLoader.from(PaletteInfoFunction))
        fun bind(item: ProductItem, backgroundType: BackgroundType, colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>, worker: DrawableCache) {
            // The background is replaced on every bind, so a recycled row never keeps the shape it
            // had for a previous item.
            when (backgroundType) {
                BackgroundType.SINGLE -> productItem.background = ColorResolver.getDrawable(R.drawable.image_selector_multi_select_1)
                BackgroundType.LEFT -> productItem.background = ColorResolver.getDrawable(R.drawable.image_selector_multi_select_2)
                BackgroundType.RIGHT -> productItem.background = ColorResolver.getDrawable(R.drawable.image_selector_multi_select_3)
                BackgroundType.MIDDLE -> productItem.background = ColorResolver.getDrawable(R.drawable.image_selector_multi_select_4)
            }
            seriesText.text = item.productName
            // The thumbnail is decoded as ARGB_8888 and transformed with the value from
            // colorAlpha, which is 0.7 for eye shadow and 0.75 otherwise.
            Glide.with(itemView)
                .load(item.imagePath)
                .apply(RequestOptions()
                    .transform(ThumbnailTransformation(colorAlpha(item)))
                    .format(DecodeFormat.PREFER_ARGB_8888))
                .into(seriesThumbnail)

            // With no color codes, only the background, name and thumbnail are set; the swatch
            // code below reads colorCodes[0] and needs at least one entry.
            if (item.colorCodes.size <= 0) {
                return
            }

            when (item.beautyMode) {
                BeautyMode.EYE_SHADOW -> {
                    // The number of swatches bound matches the layout that viewType picked, and
                    // the color views are filled in order from colorCodes.
                    when (item.colorCodes.size) {
                        1 -> bindColor1(PaletteColors.LOOKUP.hexFor(item.colorCodes[0]), colorMap)
                        2 -> {
                            bindColor1(PaletteColors.LOOKUP.hexFor(item.colorCodes[0]), colorMap)
                            bindColor2(PaletteColors.LOOKUP.hexFor(item.colorCodes[1]), colorMap)
                        }
                        3 -> {
                            bindColor1(PaletteColors.LOOKUP.hexFor(item.colorCodes[0]), colorMap)
                            bindColor2(PaletteColors.LOOKUP.hexFor(item.colorCodes[1]), colorMap)
                            bindColor3(PaletteColors.LOOKUP.hexFor(item.colorCodes[2]), colorMap)
                        }
                        else -> {
                            // With more than three codes, viewType already chose the one-swatch
                            // eye-shadow layout, so only the first color is bound.
                            Log.e(TAG, "color size is unexpected!")
                            bindColor1(PaletteColors.LOOKUP.hexFor(item.colorCodes[0]), colorMap)
                        }
                    }
                }
                BeautyMode.LIP_STICK -> {
                    // Color.parseColor throws IllegalArgumentException if "#" plus the looked-up
                    // value is not a valid color string.
                    itemView.findViewById<View>(R.id.colorItemColor).setBackgroundColor(Color.parseColor("#" + PaletteColors.LOOKUP.hexFor(item.colorCodes[0])))

                    // With an empty pattern id, both type and mask stay null, which sends the row
                    // to the non-holographic branch.
                    val patternId = PaletteColors.LOOKUP.patternIdFor(listOf(item))
                    val type = if (!TextUtils.isEmpty(patternId)) YMKPrimitiveData.LipstickType.fromString(patternId).getTexturePath() else null

                    val mask = if (!TextUtils.isEmpty(type)) worker.getDrawable(type) else null
                    // The holographic preview needs both a holographic pattern and a loaded mask;
                    // the mask is tinted with the palette's color, or with DEFAULT_COLOR when the
                    // options come back EMPTY.
                    if (YMKPrimitiveData.isHolographic(patternId) && mask != null) {
                        val paletteId = item.paletteId
                        val paletteInfo = loadPaletteInfo(paletteId, paletteExtraCache)
                        val argbList = if (paletteInfo != PatternPaletteInfo.EMPTY) {
                            paletteInfo.getColor()
                        } else {
                            YMKPrimitiveData.DEFAULT_COLOR
                        }

                        colorItemMask.setImageBitmap(mask.bitmap)
                        colorItemMask.setColorFilter(ColorStateList.valueOf(argbList))

                        // The gloss image comes from a DrawableCache for the view itself; if it is
                        // null, the BitmapDrawable wraps a null bitmap.
                        val alphaGlossImage = DrawableCache.forView(colorGlossMask).getDrawable(YMKPrimitiveData.getGlossMaskUrl())
                        colorGlossMask.background = BitmapDrawable(colorGlossMask.context.resources, alphaGlossImage?.bitmap)
                        colorGlossMask.visibility = View.VISIBLE
                    } else {
                        // Hiding the gloss here keeps a recycled holder that last showed a
                        // holographic item from keeping its overlay.
                        colorGlossMask.visibility = View.GONE
                        colorItemMask.setImageDrawable(BitmapDrawable(colorItemMask.context.resources, mask?.bitmap))
                        colorItemMask.updateTint()
                    }
                }
                else -> {
                    itemView.findViewById<View>(R.id.colorItemColor)
                        .setBackgroundColor(Color.parseColor("#" + PaletteColors.LOOKUP.hexFor(item.colorCodes[0])))
                }
            }
        }

        /**
         * Any Throwable from the cache, including a failure in the loader, is swallowed and EMPTY
         * is returned, which bind answers with DEFAULT_COLOR.
         */
        private fun loadPaletteInfo(paletteId: String, cache: LoadingCache<String, PatternPaletteInfo.Options>): PatternPaletteInfo.Options {
            var result = PatternPaletteInfo.EMPTY
            try {
                result = cache.get(paletteId)
            } catch (e: Throwable) {
                // fall back to NONE when the palette can't be loaded
            }
            return result
        }

        private fun colorAlpha(item: ProductItem): Double {
            return when (item.beautyMode) {
                BeautyMode.EYE_SHADOW -> 0.7
                else -> 0.75
            }
        }

        /**
         * colorView is a swatch container that holds both the color view and the shimmer overlay.
         * The overlay shows only when colorMap has an entry for this exact hex string and that
         * entry reports shimmer; a missing key hides it.
         */
        private fun bindColor(code: String, colorView: View, colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>) {
            val color = colorView.findViewById<RoundedColorView>(R.id.colorView)
            val mask = colorView.findViewById<RoundedImageView>(R.id.textureShimmerImageView)
            mask.visibility = if (colorMap[code]?.isShimmer() == true) View.VISIBLE else View.GONE
            color.setColor(Color.parseColor("#$code"))
        }

        private fun bindColor1(code: String, colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>) {
            val colorView1 = itemView.findViewById<View>(R.id.color1)
            bindColor(code, colorView1, colorMap)
        }

        private fun bindColor2(code: String, colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>) {
            val colorView2 = itemView.findViewById<View>(R.id.color2)
            bindColor(code, colorView2, colorMap)
        }

        private fun bindColor3(code: String, colorMap: HashMap<String, YMKPrimitiveData.MakeupColor>) {
            val colorView3 = itemView.findViewById<View>(R.id.color3)
            bindColor(code, colorView3, colorMap)
        }
    }

    enum class ViewType : AdapterTypes.ViewTypeFactory<ViewHolder> {
        ONE_COLOR {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                // Each factory inflates with the parent's context rather than the inflater
                // argument, and does not attach the view to the parent.
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color, parent, false))
            }
        },
        MULTI_COLOR_1 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_1_color, parent, false))
            }
        },
        MULTI_COLOR_2 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_2_color, parent, false))
            }
        },
        MULTI_COLOR_3 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_3_color, parent, false))
            }
        }
    }

    enum class BackgroundType {
        SINGLE,
        LEFT,
        RIGHT,
        MIDDLE
    }

    companion object {
        private const val TAG = "AIProductAdapter"
    }
}
