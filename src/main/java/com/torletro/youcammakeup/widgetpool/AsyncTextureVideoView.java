/*
 * Plays a local video on a TextureView through a MediaPlayer that openVideo builds only once both
 * a Surface (from onSurfaceTextureAvailable) and a uri (from setVideoUri) are present, so
 * whichever arrives last starts it. Preparation is asynchronous: onPrepared marks the player
 * usable, tells the listener, and starts playback if playVideoAfterPrepare is set. Before that,
 * seekTo and pause do nothing, and play only sets the flag. Destroying the surface releases the
 * player and the Surface together.
 */
package com.torletro.youcammakeup.widgetpool;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

/**
 * The launcher banner's video: a TextureView that plays a local video with a MediaPlayer, prepared
 * asynchronously once both the surface and the uri are there. The listener hears prepare, start, end,
 * error and the video's size (the banner crops it with setTransform).
 */
public class AsyncTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "AsyncTextureVideoView";

    public interface VideoListener {
        void onVideoStart();

        void onVideoPrepared();

        void onVideoError();

        void onVideoEnd();

        /** Hands the view's play-after-prepare flag on once the video is prepared. */
        void onPlayVideoAfterPrepare(boolean playVideo);

        void onVideoSizeChanged(float videoWidth, float videoHeight);
    }

    @Nullable
    private MediaPlayer player;
    @Nullable
    private Surface surface;
    @Nullable
    private Uri videoUri;
    @Nullable
    private VideoListener listener;
    private String bannerId;
    /**
     * Read in onPrepared, where true starts the video as soon as it is prepared; play() sets it
     * back to true, so a play() made before preparing finishes still takes effect.
     */
    private boolean playVideoAfterPrepare = true;
    /**
     * True only from onPrepared of the current player until the next stopPlayback; seekTo, play
     * and pause leave the player alone while it is false.
     */
    private boolean prepared;

    public AsyncTextureVideoView(Context context) {
        this(context, null);
    }

    public AsyncTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(@Nullable VideoListener listener) {
        this.listener = listener;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public boolean isPlayVideoAfterPrepare() {
        return playVideoAfterPrepare;
    }

    public void setPlayVideoAfterPrepare(boolean playVideoAfterPrepare) {
        this.playVideoAfterPrepare = playVideoAfterPrepare;
    }

    /** Plays the uri; an earlier video is dropped. */
    public void setVideoUri(Activity activity, Uri uri) {
        videoUri = uri;
        // Without a surface this returns with no player; onSurfaceTextureAvailable later opens the
        // stored uri using getContext().
        openVideo(activity);
    }

    public void seekTo(int millis) {
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    /** Starts the prepared video, or lets it start once prepared. */
    public void play() {
        // Set even when the player is missing or still preparing, so onPrepared starts the video
        // then.
        playVideoAfterPrepare = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            if (listener != null) {
                listener.onVideoStart();
            }
        }
    }

    /** Pauses at the current frame; the player stays prepared. */
    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Pauses and goes back to the first frame. */
    public void stop() {
        pause();
        // Both steps need a prepared player, so before preparing finishes stop() changes nothing.
        seekTo(0);
    }

    /** Stops and drops the player; setVideoUri starts again. */
    public void stopPlayback() {
        if (player != null) {
            // MediaPlayer.stop can throw IllegalStateException when the player hasn't reached a
            // prepared state; the exception is only logged, and release still runs.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.warn(TAG, "stop before prepare, banner " + bannerId);
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Drops the player and the surface. */
    public void release() {
        stopPlayback();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void openVideo(Context context) {
        if (videoUri == null || surface == null) {
            return; // opened again once the other one arrives
        }
        // The earlier player is dropped first, so one view holds at most one player.
        stopPlayback();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onVideoEnd();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // MediaPlayer reports 0 while the size is not yet known; such reports are not passed
            // on, which keeps zero out of the listener's crop math.
            if (listener != null && width > 0 && height > 0) {
                listener.onVideoSizeChanged(width, height);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.error(TAG, "video error " + what + "/" + extra + ", banner " + bannerId);
            stopPlayback();
            if (listener != null) {
                listener.onVideoError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and onVideoEnd doesn't follow onVideoError.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.error(TAG, "can't open " + videoUri + ", banner " + bannerId);
            stopPlayback();
            if (listener != null) {
                listener.onVideoError();
            }
        }
    }

    private void onPrepared(MediaPlayer mp) {
        // A player replaced by a later openVideo may still report being prepared; only the current
        // player is marked prepared and started.
        if (mp != player) {
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.onVideoPrepared();
            // The listener hears prepared first, then the flag, then the start, so it can set up
            // the view before playback begins.
            listener.onPlayVideoAfterPrepare(playVideoAfterPrepare);
        }
        if (playVideoAfterPrepare) {
            mp.start();
            if (listener != null) {
                listener.onVideoStart();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo(getContext());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        // True lets the system release the SurfaceTexture; the stored uri stays, so a new surface
        // opens it again.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
