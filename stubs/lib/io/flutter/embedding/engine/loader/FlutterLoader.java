// Stand-in for the Flutter embedding (not served by any registry): names the folder the Dart bundle
// would be loaded from; no bundle is shipped, so nothing is read from it.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** The assets folder of a Flutter app's bundle, as the real loader names it by default. */
    private static final String DEFAULT_FLUTTER_ASSETS_DIR = "flutter_assets";

    public String findAppBundlePath() {
        return DEFAULT_FLUTTER_ASSETS_DIR;
    }
}
