/*
 * Returns the shown media id to the calling activity as a result, with code 543, then closes it.
 */
package com.torletro.youcammakeup.pages.librarypicker.photozoompage

import android.content.Intent
import android.view.View

class BackgroundPhotoZoomFragment: PhotoZoomFragment() {
    override fun getMakeupClickListener(): View.OnClickListener {
        return View.OnClickListener {
            val intent = Intent()
            intent.putExtra("CUSTOM_IMAGE_ID", getCurrentMediaId())
            // If the fragment is detached, activity is null and neither call runs.
            activity?.setResult(543, intent)
            activity?.finish()
        }
    }

    /**
     * Incoming album ids are ignored, leaving selection unchanged.
     */
    override fun setSelectedMediaId(albumID: Long) { /* no-op */ }
}
