// Stand-in for the Flutter embedding (not served by any registry): creates engines. No Dart runs, so
// the entrypoint is not executed; each engine only carries the channels the app sets up on it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {

    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint dartEntrypoint) {
        return new FlutterEngine(context);
    }
}
