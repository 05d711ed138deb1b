// Stand-in for the Flutter engine's BinaryMessenger: not served by a registry. It is the app's in-tree copy in app.channel under the engine's name.
package io.flutter.plugin.common;

public interface BinaryMessenger extends app.channel.BinaryMessenger {
}
