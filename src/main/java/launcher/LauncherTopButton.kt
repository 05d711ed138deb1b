/*
 * Models one top-bar launcher button whose visible flag maps to a View visibility constant, with a
 * DiffUtil callback matching buttons by id.
 */
package launcher

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DiffUtil

data class LauncherTopButton(
    val id: Long,
    val buttonName: String,
    @DrawableRes val src: Int,
    val accessibilityLabel: String,
    var isVisible: Boolean
) {
    /**
     * Recomputed on every read; false gives GONE, so a hidden button takes no layout space.
     */
    val visibility
        get() = if (isVisible) View.VISIBLE else View.GONE

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<LauncherTopButton>() {
            override fun areItemsTheSame(oldItem: LauncherTopButton, newItem: LauncherTopButton) = (oldItem.id == newItem.id)
            override fun areContentsTheSame(oldItem: LauncherTopButton, newItem: LauncherTopButton) = (oldItem == newItem)
        }
    }
}
