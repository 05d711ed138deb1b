/*
 * Shows a promotion dialog with a top title and subtitle, an HTML title and description, an
 * optional image or looping video, and an optional try button. The setters only store values in
 * fields. onCreate reads those fields once to bind the views, so the setters take effect only when
 * called before the dialog is created on first show. Tapping the close view or the background
 * dismisses the dialog. The try button passes the stored deeplink to the listener and then
 * dismisses.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.StringUtils
import app.dialog.BaseDialog
import app.context.PfCommon

class PromoteNoticeDialog(activity: Activity) : BaseDialog(activity, R.layout.promote_notice_dialog, R.style.AppThemeNoAnim) {
    private var spannedTitle: Spanned? = null
    private var spannedDescription: Spanned? = null
    /**
     * The lookup is lazy, so findViewById runs on the first read of closeView rather than at
     * construction.
     */
    private val closeButton: Lazy<View> = lazy { findViewById<View>(R.id.close) }
    /**
     * These start as empty strings rather than null. bindTexts skips only null, so an unset top
     * title or subtitle still replaces the layout's text with an empty string.
     */
    private var topTitle: String? = ""
    private var topSubTitle: String? = ""
    private var tryText: String? = ""
    private var deeplink: String? = ""

    private var tryClickListener: OnTryClickListener? = null

    private var imagePath: String? = ""
    private var videoPath: String? = ""

    /**
     * Binding happens here, after the content view exists, and reads whatever the setters stored
     * beforehand.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindTexts()

        loadMedia()
        bindTryButton()
        closeView.setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.background).setOnClickListener {
            dismiss()
        }
    }

    fun setTopTitle(text: String?) {
        topTitle = text
    }

    fun setTopSubTitle(text: String?) {
        topSubTitle = text
    }

    fun setTitles(title: String?, description: String?) {
        // A null or empty title or description becomes null, which makes bindTexts leave that
        // layout text untouched. Any other value is parsed as HTML markup.
        spannedTitle = if (StringUtils.isEmpty(title)) {
            null
        } else {
            Html.fromHtml(title)
        }
        spannedDescription = if (StringUtils.isEmpty(description)) {
            null
        } else {
            Html.fromHtml(description)
        }
    }

    fun setCloseVisible(visible: Boolean) {
        closeView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun bindTexts() {
        // Only a null topTitle keeps the layout's text. For example, setTopTitle(null) leaves it,
        // while the default empty string clears it.
        if (topTitle != null) {
            findViewById<TextView>(R.id.topTitle).text = topTitle
        }

        if (topSubTitle != null) {
            findViewById<TextView>(R.id.topSubTitle).text = topSubTitle
        }

        spannedTitle?.let {
            findViewById<TextView>(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.title).text = it
        }

        spannedDescription?.let {
            findViewById<TextView>(R.id.description).text = it
        }
    }

    fun setVideoPath(path: String) {
        videoPath = path
    }

    fun setImagePath(path: String) {
        imagePath = path
    }

    private fun loadMedia() {
        // With neither path set, the media container, video and image keep the visibility they
        // have in the layout.
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(videoPath)) return
        val mediaContentView = findViewById<View>(R.id.mediaContent)
        val videoView = findViewById<VideoView>(R.id.video)
        val imageView = findViewById<ImageView>(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.image)

        // An image shows the container at once and is loaded asynchronously by Glide.
        if (!TextUtils.isEmpty(imagePath)) {
            mediaContentView.visibility = View.VISIBLE
            imageView.visibility = View.VISIBLE
            Glide.with(activity).load(imagePath).into(imageView)
        }

        // A video takes precedence over the image by hiding it. Even when an image was set, the
        // container becomes visible only once the player is prepared, through a post to the main
        // thread, and playback then loops.
        if (!TextUtils.isEmpty(videoPath)) {
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            videoView.setVideoPath(videoPath)
            videoView.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
                videoView.start()
                mp.isLooping = true
                PfCommon.postToMainThread {
                    mediaContentView.visibility = View.VISIBLE
                }
            })
        }
    }

    private val closeView: View get() = closeButton.value

    fun setTryButton(tryText: String, deeplink: String, tryButtonClick : OnTryClickListener) {
        this.tryText = tryText
        this.deeplink = deeplink
        this.tryClickListener = tryButtonClick
    }

    private fun bindTryButton() {
        // The button is shown and wired only when both the try text and the deeplink are
        // non-empty. Otherwise it stays as the layout defines it.
        if (!StringUtils.isEmpty(this.tryText) && !StringUtils.isEmpty(this.deeplink)) {
            val btnTry = findViewById<TextView>(R.id.tryIt)
            btnTry.visibility = View.VISIBLE
            btnTry.setOnClickListener {
                this.tryClickListener?.onTryClick(deeplink!!)
                dismiss()
            }
            btnTry.text = this.tryText
        }
    }

    /**
     * Because this is a fun interface, callers can pass a lambda to setTryButton.
     */
    fun interface OnTryClickListener {
        fun onTryClick(deeplink: String)
    }
}
