/*
 * Plays a video from the URL held by VideoAsset: the media item carries only that URI, and
 * Media3's DefaultMediaSourceFactory chooses how to load it.
 */
package app.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import io.flutter.plugins.videoplayer.VideoAsset;

public final class LocalVideoAsset extends VideoAsset {

    public LocalVideoAsset(@NonNull String url) {
        super(url);
    }

    @NonNull
    @Override
    public MediaItem getMediaItem() {
        return new MediaItem.Builder().setUri(assetUrl).build();
    }

    @NonNull
    @Override
    public MediaSource.Factory getMediaSourceFactory(@NonNull Context context) {
        return new DefaultMediaSourceFactory(context);
    }
}
