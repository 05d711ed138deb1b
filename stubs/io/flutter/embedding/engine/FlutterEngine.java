// Stand-in for the Flutter engine's FlutterEngine: not served by a registry. No Dart VM or renderer runs: it holds an
// in-process DartExecutor, a texture registry, the platform view registry and the plug-ins attached to it.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private long nextTextureId = 0;

    private final TextureRegistry renderer = () -> {
        // Ids come from a plain counter here, whereas Flutter's renderer draws them from an
        // AtomicLong.
        final long id = nextTextureId++;
        final SurfaceTexture texture = new SurfaceTexture((int) id);
        return new TextureRegistry.SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                texture.release();
            }
        };
    };

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            // Duplicates are checked by object equality, so a second instance of a plug-in class
            // that is already added is attached too; Flutter's registry skips any plug-in whose
            // class it already holds.
            if (!plugins.contains(plugin)) {
                plugins.add(plugin);
                plugin.onAttachedToEngine(getPluginBinding());
            }
        }

        @Override
        public void removeAll() {
            for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
                plugin.onDetachedFromEngine(getPluginBinding());
            }
            plugins.clear();
        }
    };

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor, renderer,
                assetFileName -> "flutter_assets/" + assetFileName);
    }

    private FlutterPlugin.FlutterPluginBinding getPluginBinding() {
        return pluginBinding;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches the plug-ins and drops the channel handlers. */
    public void destroy() {
        for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
