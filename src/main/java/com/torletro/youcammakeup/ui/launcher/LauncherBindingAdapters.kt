/*
 * Data binding adapters for the launcher screen: they load images with Glide, pass lists into
 * RecyclerView adapters, hide empty text and set accessibility traversal order. Each list adapter
 * casts view.adapter to one specific type. The RecyclerView must therefore already have that
 * adapter set when binding runs, or the cast throws.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import launcher.LauncherBannerItem
import launcher.LauncherLookItem
import launcher.LauncherSocialKitItem
import com.torletro.youcammakeup.setting.StoreProvider
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import java.util.Locale

@BindingAdapter(value = ["imgUrl"], requireAll = true)
fun loadImage(view: ImageView, imgUrl: String?) {
    // A null url leaves the view as it is, while an empty url loads the transparent background.
    if (imgUrl != null) {
        if (imgUrl.isEmpty()) {
            Glide.with(view.context)
                .load(R.drawable.launcher_transparent_background)
                .into(view)
        } else {
            // The suffix check ignores case and needs no dot, so "a.GIF" loads as a GIF.
            if (imgUrl.lowercase(Locale.US).endsWith("gif")) {
                Glide.with(view.context)
                    .asGif()
                    .load(imgUrl)
                    .placeholder(R.drawable.launcher_bc_item_placeholder)
                    .into(view)
            } else {
                Glide.with(view.context)
                    .load(imgUrl)
                    .placeholder(R.drawable.launcher_bc_item_placeholder)
                    .dontAnimate()
                    .into(view)
            }
        }
    }
}

@BindingAdapter("featuredItems")
fun setFeaturedItems(view: RecyclerView, adUnitItems: List<LauncherBannerItem>?) {
    // A null list keeps the adapter's current contents.
    adUnitItems?.let {
        (view.adapter as FeaturedAdapter).submitList(adUnitItems)
    }
}

@BindingAdapter("launcherLookItems")
fun setLauncherLookItems(view: RecyclerView, launcherLookItems: List<LauncherLookItem>?) {
    val adapter = (view.adapter as LauncherItemAdapter)
    adapter.submitList(
        when {
            // The China store drops MakeupCollection items. Unlike the other list adapters here, a
            // null list is still submitted.
            StoreProvider.CURRENT.isChina() -> {
                launcherLookItems?.filter { it.type != "MakeupCollection" }
            }
            else -> launcherLookItems
        }
    )
}

@BindingAdapter("retouchItems")
fun setRetouchItems(view: RecyclerView, adUnitItems: List<LauncherBannerItem>?) {
    adUnitItems?.let {
        (view.adapter as LauncherBannerAdapter).submitList(adUnitItems)
    }
}

@BindingAdapter("socialKitItems")
fun setSocialKitItems(view: RecyclerView, socialKitItems: List<LauncherSocialKitItem>?) {
    socialKitItems?.let {
        (view.adapter as LauncherSectionAdapter).submitList(socialKitItems)
    }
}

@BindingAdapter("textOrHide")
fun setTextOrHide(view: TextView, text: String?) {
    // Only visibility changes here; the text itself is not set.
    view.visibility =
        when {
            text.isNullOrEmpty() -> View.GONE
            else -> View.VISIBLE
        }
}

@BindingAdapter("accessibilityTraversal")
fun setAccessibilityTraversal(view: View, enabled: Boolean) {
    // False leaves any earlier traversal setting in place.
    if (!enabled) return

    // The search starts from the root view, so the targets may sit outside this binding's layout.
    val rootView = view.rootView
    val premiumView = rootView.findViewById<View>(R.id.premium_button)
    val countDownButton = rootView.findViewById<View>(R.id.discountCountDownButton)

    // If both are visible, the premium button wins over the countdown button.
    val targetId = when {
        premiumView?.visibility == View.VISIBLE -> R.id.premium_button
        countDownButton?.visibility == View.VISIBLE -> R.id.discountCountDownButton
        else -> return  // no valid view to traverse to
    }

    view.accessibilityTraversalAfter = targetId
}
