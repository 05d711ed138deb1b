/*
 * Ties one launcher view to a pooled video player borrowed from LauncherPlayerController. The
 * controller ranks holders by priority and calls play, pause and recycle on them. On first need,
 * play borrows a LauncherExoPlayer from the pool, binds it to the PlayerView and mediaUri set
 * earlier, and starts it. recycle returns the player to the pool and shows the static image again.
 * The listener hides that image once playback is running and restores it on errors. When
 * isDisablePlayback is true, play, pause and recycle do nothing.
 */
package com.torletro.youcammakeup.ui.launcher

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.torletro.youcammakeup.domain.launcher.LauncherViewItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pf.common.utility.Log

class PlayerHolder(val contentType: LauncherViewItem,
                   val rootView: View,
                   private val isDisablePlayback: Boolean,
                   private val playerController: LauncherPlayerController) {
    var position = 0
    // Use the coverage area of the view on the screen as its priority
    var priority: Int = 0

    private var playerView: PlayerView? = null
    private var staticImage: ImageView? = null
    private var mediaUri: Uri? = null
    private var exoPlayerResource: LauncherExoPlayer? = null

    private val playerListener = object : Player.Listener {

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Log.warn(TAG, "$contentType $position onIsPlayingChanged isPlaying: $isPlaying")
            // Only the start of playback hides the image. When playback stops, the image stays
            // hidden over the paused player.
            if (isPlaying) {
                setStaticImageVisibility(View.GONE)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.error(TAG, "$contentType $position onPlayerError ${error.message}")
            setStaticImageVisibility(View.VISIBLE)
        }
    }

    // Trace hook for playback actions; produces no output
    private fun logAction(caller: String) {
    }

    companion object {
        private const val TAG = "PlayerHolder"
    }

    fun hasPlayer() = exoPlayerResource != null

    fun pause() {
        if (isDisablePlayback) return

        // Pause playback
        exoPlayerResource?.pausePlayback()
        logAction("pause")
    }

    fun play() {
        if (isDisablePlayback) return

        // If the player is already prepared, start playback
        exoPlayerResource?.let {
            // A prepared player only needs to be resumed. Returning here skips attaching the view
            // and loading the video again.
            if (it.isPrepared()) {
                if (!it.isPlaying()) {
                    it.startPlayback()
                }
                logAction("play1")
                return
            }
        }

        // Acquire resource
        exoPlayerResource ?: run {
            val poolResource = playerController.acquireResource()
            // If the pool has no free resource, this holder stays without a player. The setup
            // block below is then skipped, and the static image keeps showing.
            if (poolResource.isPresent) {
                // The cast assumes the pool's factory only produces LauncherExoPlayer.
                exoPlayerResource = poolResource.get() as LauncherExoPlayer
            }
        }

        // Configure the player and start playback
        exoPlayerResource?.let {
            it.setPlayerListener(playerListener)
            it.attachPlayerView(playerView)
            it.loadVideo(mediaUri)
            it.startPlayback()
        }

        logAction("play2")
    }

    fun recycle() {
        if (isDisablePlayback) return

        // The static image comes back before the player is released, so the view does not show an
        // empty PlayerView after its player passes to another holder.
        setStaticImageVisibility(View.VISIBLE)

        // Release resource
        exoPlayerResource?.let {
            playerController.releaseResource(it)
            exoPlayerResource = null
        }
        logAction("recycle")
    }

    fun setStaticImage(staticImage: ImageView) {
        this.staticImage = staticImage
    }

    fun setStaticImageVisibility(visibility: Int) {
        staticImage?.visibility = visibility
    }

    fun setMediaUri(uri: Uri) {
        mediaUri = uri
    }

    fun setPlayerView(playerView: PlayerView) {
        this.playerView = playerView
    }
}
