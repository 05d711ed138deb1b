/*
 * A premium promotion dialog whose layout comes from the caller and must contain the
 * no_thanks_button, start_trial_button, description and image views. onCreate wires the two
 * buttons. No thanks reports to the Callback and closes. Start trial opens the stored URL in a
 * store or web view, reports, then closes. The setters fill in the text, URL and image, so a
 * factory can prepare the dialog before it is shown.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog.BaseDialog
import app.multilayer.IntentLauncher
import com.bumptech.glide.Glide
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log

class PromotePremiumFeatureDialog(activity: Activity, layoutResId: Int) : BaseDialog(activity, layoutResId) {
    private var callback: Callback? = null
    /**
     * This stays empty unless setStoreUrl receives a non-null value; a null argument keeps the
     * previous URL.
     */
    private var storeUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.no_thanks_button).run {
            setOnClickListener(this@PromotePremiumFeatureDialog::onNoThanksClick)
        }
        findViewById<TextView>(R.id.start_trial_button).run {
            setOnClickListener(this@PromotePremiumFeatureDialog::onStartTrialClick)
        }
    }

    private fun onNoThanksClick(view: View) {
        callback?.onNoThanks()
        dismiss()
    }

    private fun onStartTrialClick(view: View) {
        Log.debug("PromotePremiumFeatureDialog", "startIAPWebViewActivity")
        // The store is opened before the callback runs, and the dialog closes last.
        IntentLauncher.openStoreOrWebView(activity!!, storeUrl)
        callback?.onStartTrial()
        dismiss()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setMessage(msg: Spanned) {
        findViewById<TextView>(R.id.description).text = msg
    }

    fun setStoreUrl(iapStoreUrl: String?) {
        iapStoreUrl?.let { storeUrl = it }
    }

    fun loadImage(imagePath: String) {
        Glide.with(activity)
            .load(imagePath)
            .into(findViewById<ImageView>(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.image))
    }

    fun setStartTrialText(msg: String?) {
        msg?.let { findViewById<TextView>(R.id.start_trial_button).text = it }
    }

    /**
     * An open class with empty default methods, so callers override only the events they need.
     */
    open class Callback {
        open fun onNoThanks() {

        }

        open fun onStartTrial() {

        }
    }

}
