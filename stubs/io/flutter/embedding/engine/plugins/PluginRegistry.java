// Stand-in for the Flutter engine's PluginRegistry: not served by a registry. Attaches each added plug-in to its engine and detaches them all.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    /** Detaches every added plug-in from its engine. */
    void removeAll();
}
