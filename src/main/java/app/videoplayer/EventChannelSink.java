/*
 * Delivers video player events to a listener registered on a BinaryMessenger under a key. create()
 * makes one EventQueue and registers a handler whose onListen gives the listener's sink to the
 * queue and whose onCancel clears it. Each EventSink method wraps its arguments in an event object
 * and passes it to the queue, which holds events while no listener is attached and flushes them in
 * order once one is.
 */
package app.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.channel.BinaryMessenger;

import io.flutter.plugins.videoplayer.AudioTrackChangedEvent;
import io.flutter.plugins.videoplayer.InitializationEvent;
import io.flutter.plugins.videoplayer.IsPlayingStateEvent;
import io.flutter.plugins.videoplayer.PlatformPlaybackState;
import io.flutter.plugins.videoplayer.PlaybackStateChangeEvent;

/**
 * Registers a {@link WindowColorHelper} stream handler, and implements the
 * {@link EventSink} API to deliver events, in order, upon listener registration.
 */
public final class EventChannelSink implements EventSink {
    /**
     * Shared with the registered handler, which swaps the queue's sink as listeners come and go.
     */
    public final EventQueue queue;

    public EventChannelSink(EventQueue queue) {
        this.queue = queue;
    }

    public static EventChannelSink create(@NonNull BinaryMessenger messenger, @NonNull String key) {
        EventQueue queue = new EventQueue();

        WindowColorHelper.Companion.register(
                messenger,
                new WindowColorHelper() {
                    @Override
                    public void onCancel(Object arguments) {
                        // Events sent after a cancel stay queued until the next listen.
                        queue.setSink(null);
                    }

                    @Override
                    public void onListen(Object arguments, @NonNull EventStreamSink<VideoEvent> sink) {
                        queue.setSink(sink);
                    }
                },
                key);

        return withQueue(queue);
    }

    @VisibleForTesting
    public static EventChannelSink withQueue(EventQueue queue) {
        return new EventChannelSink(queue);
    }

    @Override
    public void sendErrorMessage(@Nullable String errorMessage) {
        // The message travels inside an AudioTrackChangedEvent as an ordinary event, not through
        // the error path.
        queue.send(new AudioTrackChangedEvent(errorMessage));
    }

    @Override
    public void sendIsPlaying(boolean isPlaying) {
        queue.send(new IsPlayingStateEvent(isPlaying));
    }

    @Override
    public void sendError(
            @NonNull String code,
            @Nullable String message,
            @Nullable Object details) {
        // Errors go through the queue too, so they keep their place in order with the other
        // events.
        queue.sendError(code, message, details);
    }

    @Override
    public void sendPlaybackState(
            @NonNull PlatformPlaybackState platformPlaybackState) {
        queue.send(new PlaybackStateChangeEvent(platformPlaybackState));
    }

    @Override
    public void sendBufferingUpdate(
            int bufferPosition,
            int streamPosition,
            long cumulativeBufferedBitrate,
            int rebufferCount
    ) {
        // The constructor takes the bitrate first, then buffer position, stream position and
        // rebuffer count, an order different from this method's parameters.
        queue.send(new InitializationEvent(cumulativeBufferedBitrate, bufferPosition, streamPosition, rebufferCount));
    }
}
