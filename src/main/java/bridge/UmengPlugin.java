/*
 * Once attached, routes each call on the channel to handleCall, which starts the SDK with the
 * activity given through setActivity. Calls other than "init" answer not implemented.
 */
package bridge;

import android.app.Activity;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges "UmengChannel": "init" starts the analytics SDK once the user has agreed; preInit
 * already ran at launch.
 */
public class UmengPlugin implements FlutterPlugin {
    Activity activity;

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                // Passes the activity, a fixed app key, the channel name "Official", a device type
                // and an empty last argument.
                UMConfigure.init(activity, "YOUR_UMENG_APPKEY", "Official", 1, "");
                // Answers true right after init is called; the SDK's own startup result is not
                // reported.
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
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "UmengChannel");
        channel.setMethodCallHandler(this::handleCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
