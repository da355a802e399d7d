// Stand-in for Flutter's engine (not to be had here; no Dart runs). It joins the app's method
// channels to a Dart side that the start and the tests play: callApp sends a Dart call to a
// channel's handler; the app's calls to Dart are printed, kept in toDart and answered by the
// handler set in dart for that channel, or with notImplemented() where none is set, as Flutter does.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> dart = new HashMap<>();
    /** "channel method arguments" of each call that reached Dart. */
    public final List<String> toDart = new ArrayList<>();
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void callApp(String channel, String method, Object arguments, MethodChannel.Result result) {
        // A channel with no handler set throws NullPointerException here, while Flutter answers
        // such calls empty.
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }

    void callDart(String channel, MethodCall call, MethodChannel.Result result) {
        String line = channel + " " + call.method + " " + call.arguments;
        System.out.println("to Dart: " + line);
        toDart.add(line);
        MethodChannel.MethodCallHandler handler = dart.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
