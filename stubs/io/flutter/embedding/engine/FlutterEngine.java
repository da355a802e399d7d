// Stand-in for Flutter's engine (not to be had here): holds the plugins and the messenger that joins
// the app's channels to the Dart side, which the start and the tests play.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public class Plugins {
        public final List<FlutterPlugin> added = new ArrayList<>();

        /** Attaches the plugin to this engine, as Flutter does on add. */
        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor.getBinaryMessenger()));
        }

        /** Detaches every plugin, as Flutter does when the activity's engine is destroyed. */
        public void detachAll() {
            // Unlike Flutter's engine, detached plugins stay listed in added.
            for (FlutterPlugin plugin : added) plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor.getBinaryMessenger()));
        }
    }
}
