// Stand-in for the Flutter engine's FlutterLoader: not served by a registry. It names the default bundle folder; nothing is loaded.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public class FlutterLoader {
    private final FlutterJNI flutterJNI;
    private final ExecutorService executorService;

    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executorService) {
        this.flutterJNI = flutterJNI;
        this.executorService = executorService;
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
