package bodytools

import androidx.recyclerview.widget.DiffUtil
import java.util.Locale

/**
 * One tool of the body tuner's tool list: the body part it reshapes, its value on the seek bar's 0..100 range (0 = no
 * reshape) and whether it is the selected one. A tool's id is its part's position in the list.
 */
class EditTool(val type: BodyPartType) {
    val id: Int
        get() = type.ordinal

    /** The tool's place in the list. */
    val index: Int
        get() = type.ordinal

    var progress: Int = 0
    val min: Int = 0
    val max: Int = 100
    var isSelected: Boolean = false

    /** The tool's label is always shown. */
    val isVisible: Boolean
        get() = true

    /** The list row's tag: the tool's id. */
    val tagId: Long
        get() = id.toLong()

    /** The number the row's sub label shows: the tool's value. */
    val count: Int
        get() = progress

    /** The tool's name in the sub-tab click event: its part's name, lower-cased. */
    fun getAdjustmentName(): String = type.name.lowercase(Locale.US)

    companion object {
        /**
         * Rows are the same tool by id; a row is redrawn when the list holds a new item for it (a tool's value and
         * selection change on the item itself, so the old list's item already reads them).
         */
        @JvmStatic
        fun diffCallback(): DiffUtil.ItemCallback<EditTool> = object : DiffUtil.ItemCallback<EditTool>() {
            override fun areItemsTheSame(oldItem: EditTool, newItem: EditTool): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: EditTool, newItem: EditTool): Boolean = oldItem === newItem
        }
    }
}
