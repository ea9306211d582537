// Stand-in for the Flutter embedding (not served by any registry): an engine that runs no Dart. It
// owns one DartExecutor, whose messenger keeps the channels the app registers so that whoever plays
// the Dart page (a run or a test) can talk to them (see BinaryMessenger).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
