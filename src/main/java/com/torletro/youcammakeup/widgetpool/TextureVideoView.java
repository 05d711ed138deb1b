/*
 * Plays a local video on a TextureView with a MediaPlayer that openVideo builds only once both the
 * Surface (from onSurfaceTextureAvailable) and the uri (from setVideoUri) are set. Preparation is
 * asynchronous. The listener hears onPrepared, after which start and pausePlayback take effect.
 * Destroying the surface releases the player and the Surface together.
 */
package com.torletro.youcammakeup.widgetpool;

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
 * The opening tutorial's video: a TextureView that plays a local video with a MediaPlayer, prepared
 * once both the surface and the uri are there. The page starts it when it is prepared and shown;
 * the pager pauses the pages that are not shown.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    public interface VideoListener {
        void onPrepared();

        void onCompletion();

        void onSeekComplete();

        void onError();
    }

    @Nullable
    private MediaPlayer player;
    @Nullable
    private Surface surface;
    @Nullable
    private Uri videoUri;
    @Nullable
    private VideoListener listener;
    /**
     * True only for the current player once it is prepared; start and pausePlayback do nothing
     * while it is false.
     */
    private boolean prepared;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(@Nullable VideoListener listener) {
        this.listener = listener;
    }

    /** Plays the uri; callable from any thread, the player is opened on the view's thread. */
    public void setVideoUri(Context context, Uri uri) {
        // Posting makes the uri and the player change on the view's thread, the same thread the
        // surface callbacks run on.
        post(() -> {
            videoUri = uri;
            openVideo(context);
        });
    }

    public void start() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void startPlayback() {
        start();
    }

    public void pausePlayback() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Called only from onSurfaceTextureDestroyed; afterwards there is no player until a new
     * surface arrives and openVideo runs with the stored uri.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void openVideo(Context context) {
        if (videoUri == null || surface == null) {
            return; // opened again once the other one arrives
        }
        // The earlier player is released without a stop call. Prepared is cleared so that the
        // controls wait for the new player.
        if (player != null) {
            player.release();
        }
        prepared = false;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(mp -> {
            // A player replaced since it began preparing may still report, and that report is
            // ignored.
            if (mp != player) {
                return;
            }
            prepared = true;
            if (listener != null) {
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.error(TAG, "video error " + what + "/" + extra);
            if (listener != null) {
                listener.onError();
            }
            // True marks the error as handled, so the completion listener isn't called for it; the
            // player is kept until the surface goes or another uri is opened.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.error(TAG, "can't open " + videoUri);
            if (listener != null) {
                listener.onError();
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
        // True lets the system release the SurfaceTexture after the player and Surface are gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
