/*
 * A full-screen dialog fragment that shows a survey prompt over a looping video. onCreateView
 * inflates the binding and applies immersive window flags. onActivityCreated then fills in the
 * texts, wires the close, action and background taps, and loads the video passed in earlier
 * through setVideoUri. A placeholder image from the same URI covers the video until the player
 * reports rendering start. Subclasses react through onConfirmAction and onSurveyAction.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import app.databinding.DialogLauncherVideoIntroBinding
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * 带视频的问卷弹窗
 */
open class LauncherPopupDialog : DialogFragment() {

    private var binding: DialogLauncherVideoIntroBinding? = null
    /**
     * Non-null accessor; it throws if used before onCreateView or after onDestroy, when binding is
     * null.
     */
    val requireBinding: DialogLauncherVideoIntroBinding
        get() = binding!!

    private var videoUri: Uri? = null

    private var videoView: VideoView? = null
    /**
     * When true, the next onResume dismisses the dialog instead of restarting the video.
     */
    var dismissPending = false
    /**
     * When true, a background tap calls onConfirmAction before dismissing; otherwise the tap only
     * dismisses.
     */
    var confirmOnSkip = true

    override fun getTheme() = R.style.NoMarginsDialog

    /**
     * This runs after onCreateView, so the binding exists here. setVideoUri must be called before
     * this point, or no video is set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        setupMedia()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogLauncherVideoIntroBinding.inflate(inflater, container, false)
        setupWindow()
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The prepared listener is cleared before playback stops, and the binding is dropped last.
        videoView?.setOnPreparedListener(null)
        videoView?.stopPlayback()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
        // The placeholder covers the paused video until onVideoInfo hides it on a rendering-start
        // event.
        requireBinding.videoPlaceholder.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        if (dismissPending) {
            dismiss()
        } else {
            videoView?.start()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }

    open fun setupWindow() {
        dialog?.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(context, R.color.subscription_churn_recovery_background_alpha)
        }
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    open fun setupViews() {
        requireBinding.titleText.setText(R.string.launcher_popup_survey_title)
        requireBinding.descriptionText.setText(R.string.launcher_popup_survey_desc)
        requireBinding.actionButton.setText(R.string.launcher_intro_survey_button)

        requireBinding.closeButton.setOnClickListener {
            onCloseClick(it)
        }
        requireBinding.actionButton.setOnClickListener {
            onSurveyClick(it)
        }
        requireBinding.rootLayout.setOnClickListener {
            onSkipClick(it)
        }
    }

    fun setupMedia() {
        val videoUri = videoUri
        // A null or empty URI skips all setup and leaves videoView null, so the pause, resume and
        // destroy calls on it do nothing.
        if (videoUri != null && videoUri.toString().isNotEmpty()) {
            videoView = requireBinding.videoView?.apply {
                setOnPreparedListener {
                    onVideoPrepared(it)
                }
                setVideoURI(videoUri)
            }

            // Glide draws an image from the same URI into the placeholder, showing white while it
            // loads and skipping the disk cache; exceptions thrown here are ignored.
            try {
                with(requireBinding.videoPlaceholder) {
                    Glide.with(context)
                            .load(videoUri)
                            .placeholder(ColorDrawable(Color.WHITE))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(this)
                }
            } catch (e: Exception) {
                // 加载失败时忽略
            }
        }
    }

    fun setVideoUri(videoUri: Uri) {
        this.videoUri = videoUri
    }

    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        // The info listener is attached to the prepared MediaPlayer so that the rendering-start
        // event can hide the placeholder, and looping keeps the video repeating.
        mediaPlayer.setOnInfoListener { player, what, extra ->
            onVideoInfo(player, what, extra)
        }
        mediaPlayer.isLooping = true
    }

    private fun onVideoInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the rendering-start event as handled; every other event returns
        // false.
        return if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            requireBinding.videoPlaceholder.visibility = View.GONE
            true
        } else {
            false
        }
    }

    private fun onSkipClick(it: View) {
        if (confirmOnSkip) {
            onConfirmAction()
        }
        dismiss()
    }

    private fun onSurveyClick(it: View) {
        onSurveyAction()
    }

    private fun onCloseClick(it: View) {
        dismiss()
    }

    open fun onConfirmAction() {}

    open fun onSurveyAction() {}

}
