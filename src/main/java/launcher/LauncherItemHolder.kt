/*
 * Wraps a launcher view with its LauncherViewItem. A sealed subtype adds either the list's
 * LinearLayoutManager or a range of completely visible positions.
 */
package launcher

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torletro.youcammakeup.domain.launcher.LauncherViewItem

sealed class LauncherItemHolder(val view: View, val item: LauncherViewItem) {

    class LinearLayoutHolder(view: View, contentType: LauncherViewItem, val layoutManager: LinearLayoutManager) : LauncherItemHolder(view, contentType)

    /**
     * Both positions are copied in when the holder is built and are not updated afterwards.
     */
    class VisibleRangeHolder(view: View, contentType: LauncherViewItem, val firstCompletelyVisibleItemPosition: Int, val lastCompletelyVisibleItemPosition: Int) : LauncherItemHolder(view, contentType)

}
