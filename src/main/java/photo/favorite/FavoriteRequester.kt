/*
 * Asks the user, through the MediaStore consent screen, to set or clear the favorite flag on one
 * media item, then reports the yes/no outcome to a handler supplied by the caller.
 */
package photo.favorite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import handler.ProgressDialog
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener

class FavoriteRequester(val context: Context) : ActivityResultListener {
    var activity: Activity? = null
    private val requestCode = 40071
    private var resultHandler: ProgressDialog? = null
    @RequiresApi(Build.VERSION_CODES.R)
    @Throws(IntentSender.SendIntentException::class)
    fun requestFavorite(assetUri: Uri, isFavorite: Boolean, resultHandler: ProgressDialog) {
        // Stored before launch so onActivityResult can reach it; a second request before the
        // result replaces the first handler.
        this.resultHandler = resultHandler
        MediaStore.createFavoriteRequest(context.contentResolver, listOf(assetUri), isFavorite).let {
            // When activity is null nothing is launched and the stored handler is never called.
            activity?.startIntentSenderForResult(it.intentSender, requestCode, null, 0, 0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        return if (requestCode == this.requestCode) {
            // Reports true only for RESULT_OK; clearing afterwards stops a repeated result from
            // reaching the same handler.
            resultHandler?.onResult(resultCode == Activity.RESULT_OK)
            resultHandler = null
            true
        } else {
            // Returning false leaves results with other request codes for other listeners.
            false
        }
    }

}
