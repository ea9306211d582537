// Stand-in for the registrant Flutter generates from the Dart app's plugins (not served by any
// registry): the Dart app is not rebuilt, so it has no plugins to register on the engine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
