/*
 * Runs as a foreground service that keeps an ongoing focus notification under id 10 and, from a
 * background thread, asks the Flutter side for fresh contents every three seconds. onStartCommand
 * creates the channels, posts a placeholder notification and starts the tick loop once. Each tick
 * hops to the bound activity's UI thread and invokes "tick" on MainActivity.channel;
 * TickResultHandler turns the reply into a new notification or a stop. The running flag is the
 * switch shared by the loop thread, the reply handler and onDestroy, while updateNotification lets
 * the plugin push contents directly through LocalBinder.
 */
package com.bratezo.doing.channel.scene;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.bratezo.doing.MainActivity;
import com.bratezo.doing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundNotificationService extends Service {

    private final LocalBinder binder = new LocalBinder();
    /**
     * Set through LocalBinder.setActivity. Until then it is null, so ticks are skipped and the
     * StrictModeService stop in onDestroy does nothing.
     */
    Activity activity;
    /**
     * Volatile because TickResultHandler and onDestroy write it on the main thread while the loop
     * thread reads it.
     */
    volatile boolean running = false;

    //创建通知通道
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel mChannel = new NotificationChannel("0", "专注进行中", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            mChannel.setDescription("专注进行中通知");
            mChannel.setShowBadge(false);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(mChannel);
                // scene_foreground has low importance, so updates pushed through
                // updateNotification make no sound; channel "0" has its sound removed explicitly
                // instead.
                notificationManager.createNotificationChannel(new NotificationChannel("scene_foreground", "专注进行中", NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    public void updateNotification(JSONObject data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder builder;
        // If a key is missing, the JSONException is swallowed and the current foreground
        // notification stays as it is.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(getApplicationContext(), "scene_foreground")
                        .setOngoing(true).setColor(Color.parseColor(data.getString("color"))).setProgress(data.getInt("max"), data.getInt("progress"), false)
                        .setSmallIcon(R.drawable.logo_circle)
                        .setSubText(data.getString("title")).setContentTitle(data.getString("contentTitle"))
                        .setContentText(data.getString("subText"))
                        .setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                PendingIntent.getActivity(getBaseContext(), 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setOngoing(true).setProgress(data.getInt("max"), data.getInt("progress"), false)
                        .setSmallIcon(R.drawable.logo_circle)
                        .setSubText(data.getString("title")).setContentTitle(data.getString("contentTitle")).setContentText(data.getString("subText"))
                        .setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                PendingIntent.getActivity(getBaseContext(), 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0 : PendingIntent.FLAG_IMMUTABLE)));
            }
            // Calling startForeground again with the same id 10 replaces the existing foreground
            // notification rather than adding a second one.
            startForeground(10, builder.build());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createChannel();
        Notification.Builder builder;
        // A start while the loop runs adds no second loop.
        boolean ticking = running;
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "0").setOngoing(true)
                    .setSmallIcon(R.drawable.logo_circle)
                    .setContentTitle("专注正在启动...").setSubText("").setContentText("");
        } else {
            builder = new Notification.Builder(getApplicationContext()).setOngoing(true)
                    .setSmallIcon(R.drawable.logo_circle)
                    .setContentTitle("专注正在启动...");
        }
        Notification notification = builder.setAutoCancel(false).setOnlyAlertOnce(true).build();
        // The placeholder titled as starting satisfies the startForeground requirement before any
        // data from Flutter has arrived.
        startForeground(10, notification);
        if (!ticking) new Thread(this::runTickLoop
        ).start();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    private void runTickLoop() {
        // Exits after the current sleep once running turns false, whether through onDestroy or a
        // tick reply.
        while (running) {
            try {
                // The sleep comes first, so the first tick arrives about 3 s after start. An
                // interrupt is logged and the tick still fires.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleTick();
        }
    }

    private void dispatchTick() {
        MainActivity.channel.invokeMethod("tick", "", new TickResultHandler(this));
    }

    public void scheduleTick() {
        try {
            // Flutter channel calls must run on the main thread, hence the hop. A null activity
            // throws a NullPointerException, which is caught, so that tick is simply skipped.
            activity.runOnUiThread(() -> {
                dispatchTick();
            });

        } catch (NullPointerException ignored) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "dddddd");
        running = false;
        try {
            // Also ends StrictModeService, using the activity as context; a null activity or any
            // other failure is ignored.
            activity.stopService(new Intent(activity, StrictModeService.class));
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    //Activity只能通过绑定的Binder与Service通信
    public class LocalBinder extends Binder {
        public ForegroundNotificationService getService() {
            return ForegroundNotificationService.this;
        }

        /**
         * Writes the activity onto the service instance, which is what enables ticks once the
         * plugin's connection arrives.
         */
        public void setActivity(Activity a) {
            getService().activity = a;
        }
    }
}
