/*
 * Bridges a Flutter method channel named ForegroundNotificationChannel to
 * ForegroundNotificationService and to the system Do Not Disturb filter. start and finish either
 * start and bind the service, or unbind and stop it. When the connection arrives, the service's
 * binder is kept in a static field and handed the current activity. transmitNotificationData
 * either posts a separate one-off notification or, for ongoing data, makes sure the service runs
 * and forwards the JSON to it through the binder. setActivity must be called before calls arrive,
 * since the service, notification and settings branches all dereference the activity.
 */
package com.bratezo.doing.channel.scene;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bratezo.doing.MainActivity;
import com.bratezo.doing.R;
import com.umeng.pagesdk.PageManger;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundNotificationPlugin implements FlutterPlugin {
    /**
     * Static, so it is shared by all instances of this plugin; it is set only in
     * onServiceConnected and cleared by finish.
     */
    private static ForegroundNotificationService.LocalBinder binder;
    Activity activity;
    /**
     * True only between onServiceConnected and a disconnect or finish. Binding is asynchronous, so
     * it is still false right after bindService returns.
     */
    boolean bound = false;
    //ServiceConnection用于连接本地服务来获取中间人binder对象
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The cast holds because the service's onBind returns its LocalBinder. Handing
                // over the activity is what lets the service post its ticks on that activity's UI
                // thread.
                binder = (ForegroundNotificationService.LocalBinder) service;
                binder.setActivity(activity);
                bound = true;
            } catch (NullPointerException e) {
                Log.e("error", e.toString());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("onServiceDisconnected1", "");
            // Runs when the service's process dies unexpectedly, not on unbindService; clearing
            // bound lets the next start bind again.
            bound = false;
            Log.d("onServiceDisconnected2", "");
        }
    };

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "start":
                if (!bound) {
                    Intent i = new Intent(activity, ForegroundNotificationService.class);
                    // startForegroundService obliges the service to call startForeground shortly
                    // after starting, which its onStartCommand does; binding afterwards gives
                    // access to the LocalBinder.
                    ContextCompat.startForegroundService(activity, i);
                    try {
                        i = new Intent(activity, ForegroundNotificationService.class);
                        // BIND_ABOVE_CLIENT asks the system to treat the service as more important
                        // than the activity when memory is short.
                        activity.bindService(i, connection, Context.BIND_ABOVE_CLIENT);
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }
                }
                result.success(true);
                break;
            case "finish":
                // A later start binds anew; the stopped service's binder is not used again.
                binder = null;
                try {
                    activity.unbindService(connection);
                    activity.stopService(new Intent(activity, ForegroundNotificationService.class));
                    bound = false;
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                result.success(true);
                break;
            case "dndOn":
                // Notification policy access and interruption filters exist only from API 23;
                // older systems just get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The argument is compared with the string "true". When it is true and policy
                    // access is missing, the screen for granting access opens instead of the
                    // filter changing.
                    setDoNotDisturb(true, call.arguments.equals("true"));
                } else {
                    Toast.makeText(PageManger.getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
                }
                result.success(true);
                break;
            case "dndOff":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setDoNotDisturb(false, call.arguments.equals("true"));
                } else {
                    Toast.makeText(PageManger.getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
                }
                result.success(true);
                break;
            case "transmitNotificationData":
                try {
                    JSONObject data = new JSONObject((String) call.arguments());
                    // ongoing arrives as a string; anything other than a case-insensitive "true"
                    // takes the one-off notification branch.
                    if (!Boolean.parseBoolean(data.getString("ongoing"))) {
                        Intent intent;
                        intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Notification.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Creating a channel that already exists is a no-op, so doing it on
                            // every call is harmless.
                            activity.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("scene_mode_change", "模式切换", NotificationManager.IMPORTANCE_DEFAULT));
                            builder = new Notification.Builder(activity, "scene_mode_change")
                                    .setColor(Color.parseColor(data.getString("color")))
                                    .setSmallIcon(R.drawable.logo_circle)
                                    .setSubText(data.getString("title")).setContentTitle(data.getString("contentTitle")).setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                            PendingIntent.getActivity(activity, 0, intent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        } else {
                            builder = new Notification.Builder(activity)
                                    .setSmallIcon(R.drawable.logo_circle)
                                    .setSubText(data.getString("title")).setSound(null).setContentTitle(data.getString("contentTitle")).setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                            PendingIntent.getActivity(activity, 0, intent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0 : PendingIntent.FLAG_IMMUTABLE)));
                        }
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 2 keeps this mode-change notice apart from the service's foreground
                        // notification, which uses id 10; a later call replaces this one in place.
                        notificationManager.notify(2, builder.build());
                    } else {
                        if (!bound) {
                            Intent i = new Intent(activity, ForegroundNotificationService.class);
                            ContextCompat.startForegroundService(activity, i);
                            try {
                                i = new Intent(activity, ForegroundNotificationService.class);
                                activity.bindService(i, connection, Context.BIND_ABOVE_CLIENT);
                            } catch (Exception e) {
                                Log.e("error", e.toString());
                            }
                        }
                        try {
                            // Binding completes asynchronously, so on the call that first starts
                            // the service the binder is still null and this update is skipped.
                            // Later calls reach the service once the connection has arrived.
                            if (binder != null)
                                binder.getService().updateNotification(new JSONObject((String) call.arguments()));
                        } catch (JSONException e) {
                            Log.e(e.toString(), "");
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.toString(), "");
                }
                result.success(true);
                break;
            default:
                // Unknown method names get a fixed error reply, so the Dart call fails instead of
                // going unanswered.
                result.error("错误码", "错误信息", "错误详情");
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    public void setDoNotDisturb(boolean open, boolean request) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);// 6.0才用的到
        // setInterruptionFilter throws a SecurityException without policy access, hence this
        // check; when request is false, a missing grant is silently ignored.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            int flag;
            if (open) {
                // 最高权限，只允许闹钟
                flag = NotificationManager.INTERRUPTION_FILTER_ALARMS;
            } else {
                // 正常、关闭
                flag = NotificationManager.INTERRUPTION_FILTER_ALL;
            }
            try {
                notificationManager.setInterruptionFilter(flag);
            } catch (NullPointerException ignored) {
            }
        } else {
            if (request) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PageManger.getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ForegroundNotificationChannel");
        channel.setMethodCallHandler(this::handleCall);

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only unbinds; the service was started as well as bound, so it keeps running until finish
        // stops it.
        if (bound) activity.unbindService(connection);
    }
}
