/*
 * Passes each AITextToImageHelper.UiActions call straight to the wrapped delegate, except
 * openImageEditor. AiAgingActivity builds it from its parent's helperCallback and returns it as
 * its own helperCallback, so the aging helper's calls go through here. For entries other than
 * history, openImageEditor hands the image to the activity. The activity builds a result image
 * path, starts EditViewActivity with the aging settings and then finishes.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.torletro.youcammakeup.flutter.PigeonAITextToImage
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AITextToImageHelper

/**
 * Wrap delegate and return the result image to the editor for the Aging feature.
 */
class AgingCallbackWrapper(
    private val delegate: AITextToImageHelper.UiActions,
    private val activity: AiAgingActivity
) : AITextToImageHelper.UiActions {

    override fun getLobbyTab(): String = delegate.getLobbyTab()

    override fun runWhenReady(callback: (Void?) -> Unit) {
        delegate.runWhenReady(callback)
    }

    override fun fetchFlag(callback: (Boolean) -> Unit) {
        delegate.fetchFlag(callback)
    }

    override fun fetchString(callback: (String?) -> Unit) {
        delegate.fetchString(callback)
    }

    override fun clearState() {
        delegate.clearState()
    }

    override fun runOnSuccess(successCallback: () -> Unit) {
        delegate.runOnSuccess(successCallback)
    }

    override fun markFeatureUsed(feature: String?) {
        delegate.markFeatureUsed(feature)
    }

    override fun logFeatureEvent(feature: String, guid: String?, dic: Map<String, Any>?) {
        delegate.logFeatureEvent(feature, guid, dic)
    }

    override fun logFeatureEnd(feature: String, guid: String?, dic: Map<String, Any>?) {
        delegate.logFeatureEnd(feature, guid, dic)
    }

    override fun openImageEditor(imgPath: String, params: Map<String, Any>?) {
        // When launched from history, leave it to the delegate; otherwise return the image to the editor.
        if (activity.entrySource != AIHelper.EntrySource.history) {
            // Goes through applyAndBackToPhotoEdit, which starts EditViewActivity with CLEAR_TOP
            // and SINGLE_TOP and carries over any back-target extras from the launching intent.
            AiAgingActivity.applyFromHelper(activity, imgPath, params)
        } else {
            delegate.openImageEditor(imgPath, params)
        }
    }

    override fun saveImage(src: String, result: PigeonAITextToImage.VoidCallback) {
        delegate.saveImage(src, result)
    }

    override fun onImageImported(filePath: String?, fromSource: String?) {
        delegate.onImageImported(filePath, fromSource)
    }
}
