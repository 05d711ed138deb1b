/*
 * Gives the photo zoom screen its own layout and sends the shown media id to the hosting
 * AgingPickerActivity's edit view on makeup click.
 */
package com.torletro.youcammakeup.pages.librarypicker.photozoompage

import android.view.View
import com.torletro.youcammakeup.activity.AgingPickerActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class AgingPhotoZoomFragment : PhotoZoomFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_aging_photo_zoom
    }

    override fun getMakeupClickListener(): View.OnClickListener {
        // The cast throws if the host activity is not an AgingPickerActivity.
        return View.OnClickListener {
            (activity as AgingPickerActivity).launchEditView(getCurrentMediaId())
        }
    }
}
