/*
 * Shows a debug list of recorded events and copies the adapter's event text to the clipboard when
 * the action button is tapped. recordEvent may be called from any thread because it posts the
 * append and the scroll to the main thread.
 */
package com.torletro.youcammakeup.widgetpool.minerix

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import app.databinding.MinerixEventBinding
import eventlog.EventLogAdapter
import app.context.PfCommon

class MinerixEventDebugView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: MinerixEventBinding

    private val adapter = EventLogAdapter()

    init {
        binding = MinerixEventBinding.inflate(LayoutInflater.from(context), this, true)
        binding.itemList.layoutManager = LinearLayoutManager(context)
        binding.itemList.adapter = adapter

        binding.actionButton.setOnClickListener {
            // When getEventText returns null, nothing is copied and no snackbar appears.
            adapter.getEventText()?.let {
                copyToClipboard(it)
                Snackbar.make(this, "Event copied to clipboard", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each entry is the name, a newline, then the map's toString. For example, "open" with a=1
     * becomes "open\n{a=1}". The list then scrolls to itemCount - 1, the last position at that
     * moment.
     */
    fun recordEvent(name: String, params: Map<String, String>) {
        PfCommon.runOnMainThread {
            adapter.addEvent("$name\n${params}")
            binding.itemList.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun copyToClipboard(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Minerix Event", text)
        clipboard.setPrimaryClip(clip)
    }
}
