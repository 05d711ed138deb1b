/*
 * Reporting interface for the player; EventChannelSink implements it by queueing each call, with
 * sendError taking the queue's error path and every other method sending an event.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugins.videoplayer.PlatformPlaybackState;

public interface EventSink {
    void sendErrorMessage(@Nullable String errorMessage);
    void sendIsPlaying(boolean isPlaying);

    void sendError(
            @NonNull String code,
            @Nullable String message,
            @Nullable Object details);

    void sendPlaybackState(
            @NonNull PlatformPlaybackState platformPlaybackState);

    void sendBufferingUpdate(
            int bufferPosition,
            int streamPosition,
            long cumulativeBufferedBitrate,
            int rebufferCount
    );
}
