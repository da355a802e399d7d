package app.plugins;

import android.app.Activity;

import com.umeng.message.PushAgent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges "PushChannel": "register" registers the device for push and answers with its device
 * token.
 */
public class PushPlugin implements FlutterPlugin {
    Activity activity;
    /**
     * The app's channel to Dart as it stood when the engine was configured.
     */
    MethodChannel channel;

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "register":
                // Answered only when the push SDK calls back with the token, not on return from
                // register.
                PushAgent.getInstance(activity.getApplicationContext()).register(result::success);
                break;
            default:
                result.notImplemented();
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    public void setChannel(MethodChannel c) {
        channel = c;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Kept in a local, not in the channel field, which only setChannel sets.
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "PushChannel");
        channel.setMethodCallHandler(this::handleCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
