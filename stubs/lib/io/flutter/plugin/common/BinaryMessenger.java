// Stand-in for the Flutter embedding (not served by any registry): no Dart runs, so this messenger is
// where the app's method channels meet whoever plays the Dart page (a run or a test). It keeps the
// handler each MethodChannel sets, by channel name, and records what the app sends to Dart.
//
// Hooks for the Dart side (reach the messenger with
// FlutterEngineCache.getInstance().get(id).getDartExecutor().getBinaryMessenger()):
//   void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result)
//       Calls the app's handler on that channel at once, on the calling thread, as Dart's
//       invokeMethod would; the handler's reply goes to result. No handler set -> result.notImplemented().
//       A RuntimeException thrown by the handler -> result.error("error", message, stack trace), as the
//       real channel answers Dart.
//   List<MethodCall> sentToDart(String channel)
//       The app's invokeMethod calls on that channel so far, oldest first (method and arguments). Their
//       Result callbacks are never answered: no Dart is there to reply.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sentCalls = new HashMap<>();

    /** MethodChannel.setMethodCallHandler: a null handler unregisters the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** MethodChannel.invokeMethod: records the call for sentToDart. */
    void send(String channel, MethodCall call) {
        List<MethodCall> calls = sentCalls.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            sentCalls.put(channel, calls);
        }
        calls.add(call);
    }

    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    public List<MethodCall> sentToDart(String channel) {
        List<MethodCall> calls = sentCalls.get(channel);
        if (calls == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(calls));
    }
}
