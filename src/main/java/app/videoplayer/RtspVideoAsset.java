/*
 * Plays an RTSP stream from the URL held by VideoAsset: the media item carries only the URI, and
 * loading goes through Media3's RtspMediaSource.Factory.
 */
package app.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import io.flutter.plugins.videoplayer.VideoAsset;

public final class RtspVideoAsset extends VideoAsset {

    public RtspVideoAsset(@NonNull String url) {
        super(url);
    }

    @NonNull
    @Override
    public MediaItem getMediaItem() {
        return new MediaItem.Builder().setUri(assetUrl).build();
    }

    @NonNull
    @OptIn(markerClass = UnstableApi.class)
    @Override
    public MediaSource.Factory getMediaSourceFactory(@NonNull Context context) {
        return new RtspMediaSource.Factory();
    }
}
