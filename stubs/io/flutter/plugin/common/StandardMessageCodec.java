// Stand-in for the Flutter engine's StandardMessageCodec: not served by a registry. It hands on to app.channel.StandardMessageCodec.
package io.flutter.plugin.common;

public class StandardMessageCodec extends app.channel.StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
