/*
 * A pool resource that wraps one ExoPlayer and plays a single video, muted and on repeat, into an
 * attached PlayerView. The pool calls onRecycle, which only pauses, and onRelease, which stops
 * playback, detaches the view and removes the listener. The prepared flag is set by loadVideo and
 * cleared by stopPlayback. Callers can read it to avoid preparing the same player twice.
 */
package com.torletro.youcammakeup.ui.launcher

import android.content.Context
import android.net.Uri
import com.torletro.youcammakeup.ui.launcher.ResourcePool.PoolResource
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pf.common.utility.StringUtils

class LauncherExoPlayer(context: Context) : PoolResource {
    private val tag = "ExoplayerResource"
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private var playerView: PlayerView? = null
    private var videoUri: Uri? = null
    private var prepared = false
    private var playerListener: Player.Listener? = null

    override fun onRecycle() {
        pausePlayback()
    }

    override fun onRelease() {
        stopPlayback()
        detachPlayerView()
        removePlayerListener()
    }

    /**
     * Only the latest listener is remembered, and removePlayerListener removes only that one.
     */
    fun setPlayerListener(listener: Player.Listener?) {
        playerListener = listener
        listener?.let { player.addListener(it) }
    }

    fun attachPlayerView(playerView: PlayerView?) {
        this.playerView = playerView
        // Points the PlayerView at this player so frames render there.
        playerView?.player = player
    }

    fun detachPlayerView() {
        playerView?.player = null
        playerView = null
    }

    fun isPlaying(): Boolean = player.isPlaying

    fun isPrepared(): Boolean = prepared

    fun pausePlayback() {
        player.pause()
    }

    fun startPlayback() {
        player.play()
    }

    /**
     * A null or empty uri is stored, but the player and the prepared flag stay unchanged.
     */
    fun loadVideo(uri: Uri?) {
        videoUri = uri
        if (uri != null && !StringUtils.isNullOrEmpty(uri.toString())) {
            // Repeats the one item and plays it at zero volume.
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.setMediaItem(MediaItem.fromUri(uri))
            player.prepare()
            player.volume = 0f
            prepared = true
        }
    }

    fun removePlayerListener() {
        playerListener?.let { player.removeListener(it) }
        playerListener = null
    }

    fun stopPlayback() {
        // Cleared first so the next loadVideo prepares the player again.
        prepared = false
        player.stop()
    }

}
