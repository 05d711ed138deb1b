package com.torletro.youcammakeup.flutter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import io.flutter.plugin.platform.PlatformView

/**
 * A native row of the settings page that Flutter embeds (premium status, credit summary, credit
 * account). Flutter names the row's item in the creation arguments ("id", with an optional
 * "payload" map); SettingsHostApi pushes later payloads through the row's Controller and sizes the
 * embedding with measureItemHeight / measureRenewBannerHeight. The row shows the payload's text and
 * number values, one line each; a payload with "hidden" = true hides it.
 */
class SettingsNativeView internal constructor(
    context: Context,
    private val viewId: Int,
    args: Any?,
    private val hostApi: SettingsHostApi,
) : PlatformView {

    /** A new payload for a row; null keeps the row's text as it is. */
    class ItemUpdate(val payload: Map<*, *>?)

    /** What SettingsHostApi holds of a shown row: its item id, and how to update or drop it. */
    inner class Controller(val itemId: String) {
        fun update(update: ItemUpdate) {
            update.payload?.let { bind(row, it) }
        }

        fun dispose() {
            row.removeAllViews()
        }
    }

    private val row: LinearLayout = createRow(context)
    private val controller: Controller

    init {
        val arguments = args as? Map<*, *>
        controller = Controller(arguments?.get("id") as? String ?: "")
        (arguments?.get("payload") as? Map<*, *>)?.let { bind(row, it) }
        hostApi.registerItemController(viewId, controller)
    }

    override fun getView(): View = row

    override fun dispose() {
        hostApi.unregisterItemController(viewId, controller)
        controller.dispose()
    }

    companion object {
        private const val MIN_HEIGHT_DP = 56
        private const val PADDING_DP = 16

        private fun createRow(context: Context): LinearLayout {
            val density = context.resources.displayMetrics.density
            val padding = (PADDING_DP * density).toInt()
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                minimumHeight = (MIN_HEIGHT_DP * density).toInt()
                setPadding(padding, padding, padding, padding)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        private fun bind(row: LinearLayout, payload: Map<*, *>) {
            row.removeAllViews()
            row.visibility = if (payload["hidden"] == true) View.GONE else View.VISIBLE
            for (value in payload.values) {
                if (value is String || value is Number) {
                    row.addView(TextView(row.context).apply { text = value.toString() })
                }
            }
        }

        /** The row's height in pixels when laid out at the given width. */
        private fun measure(row: View, width: Int): Double {
            row.measure(
                View.MeasureSpec.makeMeasureSpec(width.coerceAtLeast(1), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            return row.measuredHeight.toDouble()
        }

        /** Height in pixels of the item's row (no payload yet) at the given width. */
        fun measureItemHeight(context: Context, itemId: String, width: Int): Double =
            measure(createRow(context), width)

        /** Height in pixels of the premium status row showing the renew banner's payload. */
        fun measureRenewBannerHeight(context: Context, width: Int, payload: Map<String, Any?>): Double =
            measure(createRow(context).also { bind(it, payload) }, width)
    }
}
