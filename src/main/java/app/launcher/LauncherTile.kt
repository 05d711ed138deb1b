package app.launcher

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.torletro.youcammakeup.launchertile.TileType

/**
 * Data of a single tile on the launcher.
 */
class LauncherTile(
        val tileType: TileType,
        val tileName: String,
        val imageResource: Int,
        /**
         * For view's on click listener.
         */
        val onClickListener: View.OnClickListener,
        val drawable: Drawable? = null,
        val actionUrl: Uri? = null,
        /**
         * true: if the feature need to show ads
         * false: if the feature that no need to show ads
         * default: false
         */
        val showAD: Boolean = false
)
