// Stand-in for the Flutter engine's deferred-component channel, under the name app.flutter.FlutterBridge gives it: not served by a registry. Nothing is sent through it.
package app.engine;

public final class EngineSettings {
}
