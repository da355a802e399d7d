/*
 * Hosts the Flutter UI and links it to native features. It registers native plugins on the engine,
 * opens a shared method channel, and passes launch requests and lifecycle events on to Dart. The
 * static channel is the bridge other classes, such as the widget providers, use to call into Dart,
 * so it works only after configureFlutterEngine has run. Widget taps arrive as intents with an
 * action extra, which onResume forwards as a channel call and then clears. onPause and onResume
 * record in private preferences whether the activity is in the foreground.
 */
package com.bratezo.doing;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratezo.doing.channel.scene.ForegroundNotificationPlugin;
import com.bratezo.doing.channel.scene.StrictModePlugin;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import receiver.DoneReceiver;

import bridge.UmengPlugin;

import app.plugins.PermissionPlugin;
import app.plugins.PushPlugin;
import app.plugins.ToastPlugin;
import app.plugins.WidgetPlugin;

public class MainActivity extends FlutterActivity {

    /**
     * Static so that widget providers can reach Dart without an activity reference. It is null
     * until the first engine is configured, and each new activity instance replaces it.
     */
    public static MethodChannel channel ;
    /**
     * Registered in onCreate and unregistered in onDestroy, so done broadcasts are handled only
     * while this activity exists.
     */
    DoneReceiver doneReceiver;

    /**
     * Serves calls that Dart makes on the channel. Only login is handled; any other method name is
     * answered with notImplemented.
     */
    private void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "login": {

                // The argument must be a String user id, which is added as a push alias of type
                // uid; a non-String argument throws ClassCastException here.
                PushAgent.getInstance(getApplicationContext()).addAlias((String) methodCall.arguments, "uid", (isSuccess, message) -> {
                    onAliasResult(isSuccess, message);
                });
                // Dart is answered at once, before the alias callback runs, so success here does
                // not mean the alias was added.
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Each plugin gets this activity before it is added to the engine, and the push plugin also
     * gets the channel before it is attached. super runs last, after these registrations.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        ForegroundNotificationPlugin foregroundNotificationPlugin = new ForegroundNotificationPlugin();
        foregroundNotificationPlugin.setActivity(this);
        StrictModePlugin strictModePlugin = new StrictModePlugin();
        strictModePlugin.setActivity(this);
        PermissionPlugin permissionPlugin = new PermissionPlugin();
        permissionPlugin.setActivity(this);
        WidgetPlugin widgetPlugin = new WidgetPlugin();
        widgetPlugin.setActivity(this);
        UmengPlugin umengPlugin = new UmengPlugin();
        umengPlugin.setActivity(this);
        PushPlugin pushPlugin = new PushPlugin();
        pushPlugin.setActivity(this);
        // The channel name must match the one used on the Dart side. It is made here, inside
        // super.onCreate, so that the push plugin gets this activity's channel.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "methodChannel");
        pushPlugin.setChannel(channel);
        ToastPlugin toastPlugin = new ToastPlugin();
        toastPlugin.setActivity(this);
        flutterEngine.getPlugins().add(foregroundNotificationPlugin);
        flutterEngine.getPlugins().add(strictModePlugin);
        flutterEngine.getPlugins().add(permissionPlugin);
        flutterEngine.getPlugins().add(widgetPlugin);
        flutterEngine.getPlugins().add(umengPlugin);
        flutterEngine.getPlugins().add(pushPlugin);
        flutterEngine.getPlugins().add(toastPlugin);
        super.configureFlutterEngine(flutterEngine);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        Log.d("ddddddd", "onCreate");
        // The push agent is pre-initialized on every activity creation, so it is ready before a
        // later login call adds an alias.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "Official");
        channel.setMethodCallHandler((methodCall, result) -> {
            handleMethodCall(methodCall, result);
        });
        IntentFilter doneFilter = new IntentFilter();
        doneFilter.addAction("com.bratezo.doing.widget.todo.done");
        //注册动态广播接收器
        doneReceiver = new DoneReceiver();
        registerReceiver(doneReceiver, doneFilter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before Dart is told, so no done broadcast is handled past
        // this point.
        super.onDestroy();
        Log.e("onDestoryyyyyyyy", "hhhhhhhhhhh");
        unregisterReceiver(doneReceiver);
        // The destroy call is fire and forget: all three result callbacks are empty, and any
        // exception from the channel is swallowed.
        try {
            channel.invokeMethod("destroy", "", new MethodChannel.Result(){
                @Override
                public void success(@Nullable Object result) {

                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after this, read the action extra
        // of the newest launch rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // isForeground lives in the private data preferences file. apply writes asynchronously, so
        // a reader right after may still see the old value.
        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isForeground", false);
        editor.apply();
        Log.d("onPauseeeeee", "");
        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isForeground", true);
        editor.apply();
        Log.d("onResumeeeeee", "");
        try {
            // The action extra picks which Dart method to call. When the extra is absent,
            // switching on null throws NullPointerException, which the empty catch absorbs, so
            // nothing is sent. Unknown values match no case.
            switch (getIntent().getStringExtra("action")) {
                case "showTodo": {
                    channel.invokeMethod("showTodo", "", new MethodChannel.Result() {
                        @Override
                        public void success(@Nullable Object result) {
                            Log.d("methodChannelSuccess", "");

                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            Log.e("methodChannelError", errorCode + errorMessage);
                        }

                        @Override
                        public void notImplemented() {

                        }
                    });
                    break;
                }
                case "addTodo": {
                    channel.invokeMethod("addTodo", "", new MethodChannel.Result() {
                        @Override
                        public void success(@Nullable Object result) {
                            Log.d("methodChannelSuccess", "");

                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            Log.e("methodChannelError", errorCode + errorMessage);
                        }

                        @Override
                        public void notImplemented() {

                        }
                    });
                    break;
                }
                case "fastStart": {
                    channel.invokeMethod("fastStart", "", new MethodChannel.Result() {
                        @Override
                        public void success(@Nullable Object result) {
                            Log.d("methodChannelSuccess", "");

                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            Log.e("methodChannelError", errorCode + errorMessage);
                        }

                        @Override
                        public void notImplemented() {

                        }
                    });
                    break;
                }
            }
        } catch (Exception e) {

        }
        // Clearing the extra to an empty string keeps the same request from being sent again on
        // the next resume, for example after returning from the background; an empty string
        // matches no case above.
        setIntent(getIntent().putExtra("action", ""));
        super.onResume();

    }

    /**
     * Callback for the alias request made in login; it takes no action on the outcome.
     */
    private static void onAliasResult(boolean isSuccess, String s) {
    }


}
