/*
 * Once attached, routes each call on the channel to handleCall, which uses the activity given
 * through setActivity. For "update" it asks each of the two widget providers to redraw all its
 * placed widgets, then answers true.
 */
package app.plugins;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.bratezo.doing.TodayFocusTimeWidgetProvider;
import com.bratezo.doing.TodoWidgetProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges "WidgetChannel": "update" redraws both home-screen widgets after Dart saved their data.
 */
public class WidgetPlugin implements FlutterPlugin {
    Activity activity;

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "update":
                // Each provider class gets its own list of ids and its own broadcast.
                for (Class<?> provider : new Class<?>[]{TodoWidgetProvider.class, TodayFocusTimeWidgetProvider.class}) {
                    // Ids of every widget of this provider on the home screen; empty when none is
                    // placed.
                    int[] ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, provider));
                    // The intent names the provider class, so only that provider receives the
                    // update for these ids.
                    activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, activity, provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
                }
                // Sent after the broadcasts go out, not after the widgets have redrawn.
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
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "WidgetChannel");
        channel.setMethodCallHandler(this::handleCall);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
