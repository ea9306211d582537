// Stand-in for the Flutter embedding (not served by any registry): the process-wide map of engines
// by ID, so that a FlutterFragment and its host can share one engine.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    /** The engine stored under engineId, or null. */
    public FlutterEngine get(String engineId) {
        return cachedEngines.get(engineId);
    }

    /** Stores engine under engineId; a null engine removes the entry. */
    public void put(String engineId, FlutterEngine engine) {
        if (engine != null) {
            cachedEngines.put(engineId, engine);
        } else {
            cachedEngines.remove(engineId);
        }
    }

    /** Forgets every engine (they are not destroyed). */
    public void clear() {
        cachedEngines.clear();
    }
}
