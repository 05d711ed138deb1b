/*
 * Configures the text-to-image room for group photos: it sets the group-photo icon and tile
 * preferences and supplies its engine base name and fragment tag.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import app.preferences.AppSettings

class AiGroupPhotoActivity : TextToImageActivity() {

    override fun initPreferences() {
        PreferenceHelper.setEditPageAiGroupPhotoNewIconShown(true)
        AppSettings.markAiGroupPhotoTileNew()
    }

    override fun getEngineBaseName() = "aiGroupPhotoMain"

    override fun getFragmentTag() = "AI_GROUP_PHOTO_FRAGMENT"

    companion object
}
