// Stand-in for the Flutter embedding (not served by any registry): one method call over a channel,
// either way (see BinaryMessenger).
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return "MethodCall{method='" + method + "', arguments=" + arguments + "}";
    }
}
