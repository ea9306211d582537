// Stand-in for the Flutter embedding (not served by any registry): the engine's side of Dart, reduced
// to its messenger (see BinaryMessenger for the hooks that play the Dart side).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    /** Where a Dart program would start (bundle path, entry function); no Dart runs here, so nothing keeps them. */
    public static class DartEntrypoint {
        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
        }
    }
}
