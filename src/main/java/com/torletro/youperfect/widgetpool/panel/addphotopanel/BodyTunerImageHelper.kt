package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.graphics.Bitmap
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import com.torletro.youcammakeup.activity.EditViewActivity

/**
 * The body-tuner room's image helper: LayerImageHelper for the room's photo view, which also hands
 * the panel its preview (the current photo's cover image at the preview size).
 */
class BodyTunerImageHelper(activity: EditViewActivity, view: GLPhotoEditView, previewMaxSize: Int) :
    LayerImageHelper(activity, view, previewMaxSize) {

    /** Loads the preview on the calling thread (the panel calls it off the main thread). */
    fun getPreviewBitmap(): Bitmap? = loadPreviewImage(null).blockingGet()
}
