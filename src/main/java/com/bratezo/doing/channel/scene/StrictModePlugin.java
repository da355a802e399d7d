/*
 * Bridges the Flutter channel StrictModeChannel to StrictModeService. transmitStrictModeData
 * stores a JSON config and starts and binds the service, modeChange toggles monitoring on the
 * bound service, and finish stops it. The config is handed to the service only in
 * onServiceConnected, together with the activity, so the service receives whatever config was
 * stored last when the connection arrives.
 */
package com.bratezo.doing.channel.scene;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class StrictModePlugin implements FlutterPlugin {
    /**
     * Static, so it is shared by all instances of this plugin; finish leaves it set.
     */
    private static StrictModeService.StrictModeBinder binder;
    Activity activity;
    boolean bound = false;
    //ServiceConnection用于连接本地服务来获取中间人binder对象
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                binder = (StrictModeService.StrictModeBinder) service;
                binder.setActivity(activity);
                // config is read only when the connection arrives, so a second
                // transmitStrictModeData before then overrides the first.
                binder.setConfig(config);
                bound = true;
            } catch (NullPointerException e) {
                Log.e("error", e.toString());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("onServiceDisconnected1", "");
            bound = false;
            Log.d("onServiceDisconnected2", "");
        }

    };
    private JSONObject config;

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "transmitStrictModeData":
                try {
                    // Once the service is bound, a new config only replaces this field; the
                    // service keeps the config it received when it connected.
                    config = new JSONObject((String) call.arguments());
                    if (!bound) {
                        Intent i = new Intent(activity, StrictModeService.class);
                        // A plain startService keeps the service in the started state, so
                        // unbinding alone does not end it.
                        activity.startService(i);
                        try {
                            i = new Intent(activity, StrictModeService.class);
                            activity.bindService(i, connection, Context.BIND_ABOVE_CLIENT);
                        } catch (Exception e) {
                            Log.e("error", e.toString());
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.toString(), "");
                }
                result.success(true);
                break;
            case "modeChange":
                try {
                    config = new JSONObject((String) call.arguments());
                    // Updates only the monitoring flag; it fails harmlessly if the service was
                    // never bound.
                    binder.setMonitoring(config.getString("monitor").equals("true"));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                result.success(true);
                break;
            case "finish":
                try {
                    // stop is called on the binder before unbinding and stopping the service;
                    // bound is reset only when none of these calls throws.
                    if (binder != null) binder.stop();
                    activity.unbindService(connection);
                    activity.stopService(new Intent(activity, StrictModeService.class));
                    bound = false;
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                result.success(true);
                break;
            default:
                result.error("错误码", "错误信息", "错误详情");
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "StrictModeChannel");
        channel.setMethodCallHandler(this::handleCall);

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only unbinds; the started service keeps running until finish stops it.
        if (bound) activity.unbindService(connection);
    }
}
