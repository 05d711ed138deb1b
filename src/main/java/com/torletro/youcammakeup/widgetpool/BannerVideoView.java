package com.torletro.youcammakeup.widgetpool;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

/**
 * The promotion banner's video (interstitial.InterstitialNativePlayer): a VideoView that knows the
 * video's size before the player is prepared (read from the local file), so the layout keeps the
 * video's aspect ratio from the first pass instead of jumping once playback starts.
 */
public class BannerVideoView extends VideoView {
    private static final String TAG = "BannerVideoView";

    public enum VideoAction {
        PLAY,
        PAUSE
    }

    private int videoWidth;
    private int videoHeight;

    public BannerVideoView(Context context) {
        super(context);
    }

    public BannerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void runVideoAction(VideoAction action) {
        if (action == VideoAction.PLAY) {
            if (!isPlaying()) {
                start();
            }
        } else if (isPlaying()) {
            pause();
        }
    }

    /** Reads the width and height of a local video; an unreadable file leaves the size unknown. */
    public void setVideoSizeByVideoFile(@Nullable String path) {
        videoWidth = 0;
        videoHeight = 0;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            Log.errorWithThrowable(TAG, "setVideoSizeByVideoFile", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The size the prepared player reports. */
    public void updateVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        adjustVideoLayout();
    }

    public void adjustVideoLayout() {
        requestLayout();
    }

    /** Stops the current video before another source is set. */
    public void resetVideoState() {
        stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Fit inside the given area with the video's aspect ratio.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        setMeasuredDimension(width, height);
    }

    private static int parse(@Nullable String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
