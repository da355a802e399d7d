/*
 * Once attached, routes each call on the channel to handleCall, which works with the activity
 * given through setActivity. The result is sent back through the MethodChannel.Result for that
 * call.
 */
package app.plugins;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges "PermissionChannel" for usage access, which strict mode needs to see the app in front:
 * "hasUsageAccess" answers whether it is granted, "requestUsageAccess" opens its settings.
 */
public class PermissionPlugin implements FlutterPlugin {
    Activity activity;

    /**
     * setActivity must have been called first, since both calls use the activity.
     */
    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "hasUsageAccess":
                AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as
                // granted, so a default or denied mode answers false.
                result.success(appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED);
                break;
            case "requestUsageAccess":
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                // Answers true once the settings screen is started, not once access is granted;
                // Dart must ask hasUsageAccess again to learn the outcome.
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
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "PermissionChannel");
        // The messenger keeps the handler, so the local channel need not be stored.
        channel.setMethodCallHandler(this::handleCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
