/*
 * Builds the background-photo premium promotion dialog. It sets the HTML message and the store
 * URL, switches the trial button to a subscribe label once the trial is exhausted, and loads an
 * image only when a path is given.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import kotlin.jvm.JvmStatic

class PromotePremiumDialogFactory {
    companion object {
        @JvmStatic
        fun create(activity: Activity, imagePath: String): PromotePremiumFeatureDialog {
            return PromotePremiumFeatureDialog(
                activity,
                R.layout.promote_premium_background_dialog
            ).also {
                // Html.fromHtml parses the markup in the string resource into styled text for the
                // description view.
                val spanned: Spanned = Html.fromHtml(ResourceUtils.getString(R.string.background_dialog_message))
                it.setMessage(spanned)
                it.setStoreUrl(IAPWebStoreHelper.getIapStoreUrl("photoedit_background_photo_popup"))
                if (IAPUtils.isTrialExhausted()) {
                    it.setStartTrialText(ResourceUtils.getString(R.string.iap_subscribe_now))
                }

                // With an empty path, the image view keeps whatever the layout provides.
                if (!TextUtils.isEmpty(imagePath)) {
                    it.loadImage(imagePath)
                }
            }
        }
    }
}
