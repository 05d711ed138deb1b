package color.items

import android.graphics.Color
import android.view.View
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A cell of the background colour palette (ColorItemBase and its items): shows the colour, and
 * the selected, clickable and custom states of the cell.
 */
class ColorItemViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter) {
    private val colorView: View? = view.findViewById(R.id.colorItemColor)

    fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
    }

    /** A colour string such as "#FFFFFFFF"; an empty one leaves the cell as it is. */
    fun setColorCode(colorCode: String) {
        if (colorCode.isNotEmpty()) {
            (colorView ?: itemView).setBackgroundColor(Color.parseColor(colorCode))
        }
    }

    fun setClickable(clickable: Boolean) {
        itemView.isClickable = clickable
    }

    /** A colour the user added (the palette adapter's custom positions). */
    fun setCustom(custom: Boolean) {
        itemView.isActivated = custom
    }
}
