// Stand-in for the Flutter engine's TransparencyMode: not served by a registry.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
