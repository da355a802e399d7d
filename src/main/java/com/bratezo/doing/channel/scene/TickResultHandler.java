/*
 * Handles the Flutter reply to each "tick" call from ForegroundNotificationService, turning the
 * reply JSON into a fresh foreground notification under id 10 or ending the service. An empty
 * object or any failure while building stops both the service and its tick loop, while an error
 * reply stops only the loop.
 */
package com.bratezo.doing.channel.scene;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.bratezo.doing.MainActivity;
import com.bratezo.doing.R;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

class TickResultHandler implements MethodChannel.Result {
    final ForegroundNotificationService service;

    TickResultHandler(ForegroundNotificationService service) {
        this.service = service;
    }

    @Override
    public void success(Object o) {
        Intent intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder builder;
        try {
            JSONObject data = new JSONObject((String) o);
            // An empty object ends the session. Control still continues: the first getString below
            // throws, and the catch performs the same stop a second time.
            if (data.length() == 0) {
                service.running = false;
                service.stopSelf();

            }
            // On Android 8+ the builder starts without progress, which is added below only while
            // max differs from progress. For example, max 1500 with progress 1500 shows no bar,
            // while 1500 with 300 shows one; older versions always show the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(service.getApplicationContext(), "0")
                        .setOngoing(true).setColor(Color.parseColor(data.getString("color")))
                        .setSmallIcon(R.drawable.logo_circle)
                        .setSubText(data.getString("title")).setContentTitle(data.getString("contentTitle"))
                        .setContentText(data.getString("subText"))
                        .setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                PendingIntent.getActivity(service.getBaseContext(), 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                builder = new Notification.Builder(service.getApplicationContext())
                        .setOngoing(true).setProgress(data.getInt("max"), data.getInt("progress"), false)
                        .setSmallIcon(R.drawable.logo_circle)
                        .setSubText(data.getString("title")).setContentTitle(data.getString("contentTitle"))
                        .setContentText(data.getString("subText"))
                        .setAutoCancel(false).setOnlyAlertOnce(true).setContentIntent(
                                PendingIntent.getActivity(service.getBaseContext(), 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0 : PendingIntent.FLAG_IMMUTABLE)));
            }
            if (data.getInt("max") != data.getInt("progress")) {
                builder.setProgress(data.getInt("max"), data.getInt("progress"), false);
            }
            service.startForeground(10, builder.build());
        } catch (Exception e) {
            service.running = false;
            service.stopSelf();
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Only the loop stops; the service and its last notification remain until something else
        // stops them.
        service.running = false;
    }

    /**
     * Leaves running set, so ticks keep coming.
     */
    @Override
    public void notImplemented() {

    }

}
