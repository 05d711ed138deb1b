/*
 * Subclasses AIClothingHelper and passes every constructor argument through unchanged. Its only
 * change is the tag it returns for logging, and its companion object is empty.
 */
package com.torletro.youcammakeup.utility

import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper

class AIWardrobeHelper(imageBufferWrapper: ImageBufferWrapper?,
                       entrySource: AIHelper.EntrySource,
                       activity: FragmentActivity,
                       afterInit: Runnable?,
                       deeplink: String?,
                       uiAction: AIClothingHelper.UiActionListener?,
                       imageToVideoUIAction: AIImageToVideoHelper.UiActions?) :
    AIClothingHelper(imageBufferWrapper, entrySource, activity, afterInit, deeplink, uiAction, imageToVideoUIAction){

    /**
     * Overrides the base tag so this subclass reports under its own class name.
     */
    override fun getLogTag(): String {
        return "AIWardrobeHelper"
    }
    companion object{
    }
}
