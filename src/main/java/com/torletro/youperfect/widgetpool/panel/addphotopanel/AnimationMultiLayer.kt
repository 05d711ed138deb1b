package com.torletro.youperfect.widgetpool.panel.addphotopanel

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import java.io.File

/**
 * Folders of the animation layers: downloaded animated templates (one sub-folder per guid) and
 * the preset stickers that the list always shows first, bundled with the app.
 */
object AnimationMultiLayer {
    /** Where animated templates are downloaded and unzipped, with a trailing separator. */
    @JvmStatic
    fun getQuaviRioFolder(): String = AnimatedHelper.getBaseDirectory() + "Animation" + File.separator

    /** The sticker picker's download folder: the same folder as the other animated templates. */
    @JvmStatic
    fun getDownloadFolder(): String = getQuaviRioFolder()

    /** The bundled preset stickers' folder (the app's assets, animation/preset), with a trailing separator. */
    @JvmStatic
    fun getPresetFolder(): String = "file:///android_asset/animation/preset/"
}
