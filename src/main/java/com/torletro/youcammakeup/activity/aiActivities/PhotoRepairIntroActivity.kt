/*
 * Shows a one-time photo repair intro screen with a looping video and a placeholder image; the
 * placeholder stays in view until playback is ready, and again after any error. The intro button
 * opens photo picking through a deep link and closes the screen. The player is built and released
 * at lifecycle points that depend on the API level. Starting the screen records the intro as
 * shown.
 */
package com.torletro.youcammakeup.activity.aiActivities

import com.google.android.exoplayer2.util.Util
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.LauncherUtility
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log

class PhotoRepairIntroActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "PhotoRepairIntroActivity"

        /**
         * This is true until onStart sets the preference, so after the screen's first start it
         * returns false.
         */
        fun shouldShowIntro(): Boolean = !PreferenceHelper.isEditPagePhotoRepairIntroShown()
    }

    /**
     * The player is null whenever none is active; releasePlayer resets it, so onResume can tell
     * that a new one is needed.
     */
    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var placeholder: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_repair_intro)

        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        findViewById<ImageButton>(R.id.back_button).let {
            it.setOnClickListener {
                finish()
            }
        }

        playerView = findViewById(R.id.video_view)
        placeholder = findViewById(R.id.video_placeholder)

        findViewById<Button>(R.id.intro_button).let {
            it.setOnClickListener {
                // Go to your photo
                LauncherUtility.launchDeepLink(
                    this,
                    "ymk://action/pickphoto/photo_repair"
                )
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Below API 24 the player lives from onResume to onPause, and from 24 up it lives from
        // onStart to onStop; each release here pairs with the matching init.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // On API 24 and up, onStart has usually built the player, so this skips a second build. If
        // building threw in onStart before the player was assigned, the player is still null and
        // resume retries the build.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            initPlayer()
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initPlayer()
        }

        // This marks the intro shown on the first start, so later calls to shouldShowIntro return
        // false.
        if (shouldShowIntro()) {
            PreferenceHelper.setEditPagePhotoRepairIntroShown(true)
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    private fun initPlayer() {
        try {
            // Decoder fallback lets the renderers try another decoder if the first one fails to
            // initialize.
            val trackSelector = DefaultRenderersFactory(this).setEnableDecoderFallback(true)
            player = ExoPlayer.Builder(this, trackSelector).build()
            playerView.setPlayer(player)

            // The URI points at a video bundled in this app's package, and REPEAT_MODE_ONE loops
            // it.
            val mediaItem = MediaItem.fromUri(Uri.parse("android.resource://$packageName/2131755016"))
            player?.setMediaItem(mediaItem)
            player?.setRepeatMode(Player.REPEAT_MODE_ONE)
            player?.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    Log.errorWithThrowable(TAG, "Player error: ", error)
                    // On a playback error the placeholder replaces the video view, so a still
                    // image shows instead of a failed video.
                    placeholder.visibility = View.VISIBLE
                    playerView.visibility = View.GONE
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Only STATE_READY swaps in the video; other states leave visibility
                    // unchanged.
                    if (playbackState == Player.STATE_READY) {
                        placeholder.visibility = View.GONE
                        playerView.visibility = View.VISIBLE
                    }
                }
            })
            player?.setPlayWhenReady(true)
            player?.prepare()
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "Error initializing player: ", e)
            placeholder.visibility = View.VISIBLE
            playerView.visibility = View.GONE
        }
    }

    private fun releasePlayer() {
        try {
            player?.release()
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "Error releasing player: ", e)
        } finally {
            // Clearing the field in finally leaves the player null even when release throws, so
            // the next init builds a fresh one.
            player = null
        }
    }
}
