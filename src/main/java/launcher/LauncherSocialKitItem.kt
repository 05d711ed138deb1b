/*
 * Describes a social-kit app entry for the launcher list: its drawable and string resources,
 * install state and deeplink, plus a DiffUtil callback keyed on id.
 */
package launcher

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import com.torletro.youcammakeup.ui.launcher.LauncherCounltyStatus
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

data class LauncherSocialKitItem(
    val id: Long,
    val appName: String,
    @DrawableRes val src: Int,
    @StringRes val title: Int,
    @StringRes val description: Int,
    var hasInstalled: Boolean = false,
    val deeplink: String,
    val minerixShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val minerixClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    /**
     * Computed once at construction, so assigning hasInstalled later leaves it unchanged until
     * copy() builds a new item; as a body property it is outside equals.
     */
    @StringRes val buttonTextRes: Int = if (hasInstalled) R.string.launcher_open else R.string.launcher_get

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<LauncherSocialKitItem>() {
            override fun areItemsTheSame(oldItem: LauncherSocialKitItem, newItem: LauncherSocialKitItem) = (oldItem.id == newItem.id)
            // Constructor fields drive equality, so a different hasInstalled marks the contents as
            // changed.
            override fun areContentsTheSame(oldItem: LauncherSocialKitItem, newItem: LauncherSocialKitItem) = (oldItem == newItem)
        }
    }
}
