/*
 * Shows a list of palette matches: each row has a palette GUID, a swatch of one chosen color, that
 * color as hex and decimal RGB, the color's index and a distance value. The factory inflates each
 * row, and the holder looks up its views once. onBindViewHolder then fills those views from a
 * PaletteItem and makes a tap copy the GUID. DividerDecoration reserves space under each row and
 * paints lines there.
 */
package selratia

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pattern.ItemAdapter
import app.pattern.SelectableAdapter
import com.torletro.youcammakeup.template.PanelDataCenter
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import com.pf.ymk.model.YMKPrimitiveData
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import w.RoundedColorView

internal class PaletteAdapter(
    activity: Activity,
    items: MutableList<PaletteItem>
) : ItemAdapter<PaletteAdapter.PaletteItem, PaletteAdapter.PaletteViewHolder>(activity, listOf(PaletteAdapter.PaletteViewHolderFactory()), items) {

    /**
     * Draws divider lines with the RecyclerView's left and right padding taken off.
     */
    internal class DividerDecoration : RecyclerView.ItemDecoration() {
        /**
         * Only half of this value is used, with integer division. For example, an odd height of 3
         * px gives a 1 px band.
         */
        private val dividerHeight = ResourceUtils.getDimensionPixels(R.dimen.t1dp)
        private val paint = Paint()

        init {
            paint.color = ResourceUtils.getColor(R.color.main_top_divider_line_color)
        }

        /**
         * Paints into the gap that getItemOffsets leaves below each visible child, plus a band at
         * the top of the first visible child.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            // divider along the top of the first item, then one below every item
            val endIndex = Math.min(childCount, 1)
            for (i in 0 until endIndex) {
                val child = parent.getChildAt(i)
                canvas.drawRect(left.toFloat(), (child.top + dividerHeight / 2).toFloat(), right.toFloat(), child.top.toFloat(), paint)
            }
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                canvas.drawRect(left.toFloat(), child.bottom.toFloat(), right.toFloat(), (child.bottom + dividerHeight / 2).toFloat(), paint)
            }
        }

        /**
         * Only the bottom offset is set, so rows get no extra space above or at the sides.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = dividerHeight / 2
        }
    }

    class PaletteViewHolderFactory : SelectableAdapter.ViewHolderFactory<PaletteViewHolder> {
        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PaletteViewHolder {
            // Inflates from the parent's context and leaves the supplied inflater unused. Passing
            // false lets the RecyclerView attach the row itself.
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_shade_group_finder_palette, parent, false)
            return PaletteViewHolder(view)
        }
    }

    class PaletteViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val paletteIdTextView: TextView = itemView.findViewById<View>(R.id.paletteIdTextView) as TextView
        val colorView: RoundedColorView = itemView.findViewById<View>(R.id.paletteColorView) as RoundedColorView
        val hexTextView: TextView = itemView.findViewById<View>(R.id.paletteHexTextView) as TextView
        val colorIndexTextView: TextView = itemView.findViewById<View>(R.id.colorIndexTextView) as TextView
        val distanceTextView: TextView = itemView.findViewById<View>(R.id.distanceTextView) as TextView

        companion object {
            /**
             * One formatter is shared by all holders. Locale.US keeps a dot as the decimal mark,
             * so 12.36 shows as "12.4".
             */
            val decimalFormat = DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US))
        }
    }

    /**
     * colorIndex selects one entry from the palette's color list, and distance is shown as given.
     */
    class PaletteItem(val palette: YMKPrimitiveData.Palette, val colorIndex: Int, val distance: Float) : ItemAdapter.Item

    override fun onBindViewHolder(holder: PaletteViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.paletteIdTextView.text = item.palette.guid
        // Takes the colorIndex-th entry of the palette's colors and casts it to MakeupColor to get
        // its int color.
        val color = (PanelDataCenter.getPaletteColors(item.palette)[item.colorIndex] as YMKPrimitiveData.MakeupColor).getColor()
        // ORing with 0xFF000000 forces full alpha. For example, 0x00FF8040 is drawn as the opaque
        // 0xFFFF8040.
        holder.colorView.setColor(-0x1000000 or color)

        var red: Int
        var green: Int
        var blue: Int
        red = Color.red(color)
        green = Color.green(color)
        blue = Color.blue(color)
        // The first three fields print each channel as two hex digits. The %1$, %2$ and %3$ fields
        // reuse the same arguments as decimals padded to width 3. For example, 255,128,64 gives
        // "#FF8040 (255,128, 64)".
        holder.hexTextView.text = String.format("#%02X%02X%02X (%1$3d,%2$3d,%3$3d)", red, green, blue)
        holder.colorIndexTextView.text = item.colorIndex.toString()
        holder.distanceTextView.text = PaletteViewHolder.decimalFormat.format(item.distance)
        holder.itemView.setOnClickListener { view: View? ->
            // copy the palette GUID to the clipboard
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val paletteGuid = item.palette.guid
            // The GUID is both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(paletteGuid, paletteGuid))
        }
    }
}
