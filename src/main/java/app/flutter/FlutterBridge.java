/*
 * Contract for a Flutter engine bridge: configure from settings, pass string messages and flags
 * per numeric channel, attach a FlutterJNI, and destroy.
 */
package app.flutter;

import app.engine.EngineSettings;

import io.flutter.embedding.engine.FlutterJNI;

public interface FlutterBridge {
    void configure(EngineSettings settings);
    void sendMessage(int channel, String message);
    String getMessage(int channel, String key);
    boolean isEnabled(int channel, String key);
    void destroy();
    void attachJni(FlutterJNI jni);
}
