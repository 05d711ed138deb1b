/*
 * Holds one launcher look for list display, with two LiveData statuses for show and click events,
 * and a DiffUtil callback.
 */
package launcher

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import com.torletro.youcammakeup.ui.launcher.LauncherCounltyStatus

data class LauncherLookItem(
    val id: Long,
    val type: String,
    val guid: String,
    val name: String,
    val description: String,
    val thumbnailURL: String,
    val editMode: Boolean,
    val liveMode: Boolean,
    val minerixShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val minerixClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<LauncherLookItem>() {
            // Identity is the guid, not id, so entries with the same guid are treated as one item.
            override fun areItemsTheSame(oldItem: LauncherLookItem, newItem: LauncherLookItem) = (oldItem.guid == newItem.guid)
            // Data-class equality covers every constructor field, including both MutableLiveData
            // objects, which compare by reference; copy() shares them.
            override fun areContentsTheSame(oldItem: LauncherLookItem, newItem: LauncherLookItem) = (oldItem == newItem)
        }
    }
}
