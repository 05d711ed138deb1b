// Stand-in for the Flutter engine's FlutterJNI: not served by a registry. The native engine is not rebuilt: nothing is attached.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
