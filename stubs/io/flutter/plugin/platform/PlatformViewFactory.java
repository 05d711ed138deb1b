// Stand-in for the Flutter engine's PlatformViewFactory: not served by a registry.
package io.flutter.plugin.platform;

import android.content.Context;

import app.channel.MessageCodec;

public abstract class PlatformViewFactory {
    /** No platform view is created over a channel here, so the arguments' codec is not kept. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
