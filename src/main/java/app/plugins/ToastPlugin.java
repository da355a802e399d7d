/*
 * Once attached, routes each call on the channel to handleCall, which shows the toast on the
 * activity given through setActivity. Calls other than "show" answer not implemented.
 */
package app.plugins;

import android.app.Activity;
import android.widget.Toast;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges "ToastChannel": "show" shows the text argument as a short toast.
 */
public class ToastPlugin implements FlutterPlugin {
    Activity activity;

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "show":
                // The call's arguments must be a String; the activity must already be set.
                Toast.makeText(activity, (String) call.arguments(), Toast.LENGTH_SHORT).show();
                // Answers true right after the toast is asked to show.
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ToastChannel");
        channel.setMethodCallHandler(this::handleCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
