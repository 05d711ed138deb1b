/*
 * Library picker variant for choosing a background photo: it keeps no album id, opens on the album
 * view, and on back steps from zoom view to photo view to album view, finishing the activity at
 * any other view.
 */
package com.torletro.youcammakeup.pages.librarypicker

import com.torletro.youcammakeup.activity.LibraryPickerActivity
import com.torletro.youcammakeup.clflurry.YMKLivePhotoEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ActivityState

class BackgroundViewFragment : LibraryViewFragment() {

    override fun getLayoutId(): Int {
        return R.layout.background_fragment_library_view
    }

    override fun initQueryType() {
        mQueryType = LibraryPickerActivity.QueryType.PHOTO
    }

    override fun setGlobalAlbumId(albumID: Long) {
        // The background picker does not keep an album id
    }

    /**
     * Ignores sendEvent and shows the album view with false, while restoreSelection passes true.
     */
    override fun show(sendEvent: Boolean) {
        showAlbumView(false)
    }

    override fun handleBack() {
        val activity = getActivity() as LibraryPickerActivity?
        if (!ActivityState.isActivityAlive(activity))
            return
        if (mStatus.getViewType() === LibraryViewFragment.ViewType.PHOTO_ZOOM_VIEW) {
            YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Album).send()
            // Leaving zoom logs an album event and returns to the photo view at the selected
            // position.
            showPhotoView(StatusManager.getSharedInstance().getActiveId(), mPhotoView.getSelectedItemPosition(), true)
        } else if (mStatus.getViewType() === LibraryViewFragment.ViewType.PHOTO_VIEW) {
            mPhotoView.clearSelection()
            // Album view is shown on a later pass of the view's queue, after the cleared selection
            // is applied.
            mPhotoView.post { restoreSelection(this@BackgroundViewFragment) }
            activity!!.setNavigateBack(true)
        } else {
            activity!!.finish()
        }
    }

    companion object {
        fun restoreSelection(fragment: BackgroundViewFragment) {
            fragment.showAlbumView(true)
        }
    }
}
