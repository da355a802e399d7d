package com.bratezo.doing.channel.scene;

import android.app.Activity;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bratezo.doing.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * While strict mode runs, checks every second which app is in front, asks Flutter through
 * ScreenStateResult and brings the app back over an app that is not on the whitelist.
 */
public class StrictModeService extends Service {

    private final StrictModeBinder binder = new StrictModeBinder();
    /**
     * Main-looper handler, so checks, and with them the channel call, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The package last seen coming to the front; usage events are read from lastQuery on.
     */
    private String front = "";
    /**
     * 0 makes the first check read usage events from the epoch up to now.
     */
    private long lastQuery = 0;

    /**
     * Reads the usage events since the last check; needs usage access (PermissionPlugin).
     */
    private void check(boolean forced) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Moving lastQuery to now makes each check read only the events since the previous one.
        UsageEvents events = usageStatsManager.queryEvents(lastQuery, now);
        lastQuery = now;
        UsageEvents.Event event = new UsageEvents.Event();
        // queryEvents may return null, e.g. without usage access; then front stays as it was.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // Only the last ACTIVITY_RESUMED in the window counts. With none, the previous front
            // package is kept.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                front = event.getPackageName();
            }
        }
        // MainActivity.channel must be set before the first check.
        MainActivity.channel.invokeMethod("screenState", front, new ScreenStateResult(binder, front, forced));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clears pending checks so none runs after the service is gone.
        binder.stop();
        super.onDestroy();
    }

    public class StrictModeBinder extends Binder {
        final StrictModeService service = StrictModeService.this;
        final Set<String> whitelist = new HashSet<>();
        boolean monitoring = false;
        boolean running = false;
        Activity activity;

        public void setActivity(Activity a) {
            activity = a;
        }

        /**
         * Takes "monitor" ("true"/"false") and "whitelist" (package names), then runs a forced
         * check: a check made at once on new config rather than by the schedule, which never
         * blocks and only starts the schedule.
         */
        public void setConfig(JSONObject config) {
            try {
                monitoring = config.getString("monitor").equals("true");
                JSONArray packages = config.getJSONArray("whitelist");
                // Cleared only after "monitor" and the whitelist array are read, so a config
                // missing either keeps the old whitelist.
                whitelist.clear();
                for (int i = 0; i < packages.length(); ++i) {
                    whitelist.add(packages.getString(i));
                }
            } catch (JSONException e) {
                // A bad config is only logged; the check below still runs with whatever was set.
                Log.e("error", e.toString());
            }
            // Clears pending checks first, so a new config never leaves two schedules running.
            stop();
            running = true;
            check(true);
        }

        public void setMonitoring(boolean m) {
            monitoring = m;
        }

        public void stop() {
            running = false;
            // With null, every pending post of this handler is dropped, not just checks.
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Brings the app back in front, then keeps checking.
         */
        public void blockApp() {
            // NEW_TASK lets the start work from outside the activity's task. activity must be set
            // before the first block.
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            scheduleNextCheck();
        }

        public void scheduleNextCheck() {
            // Once a second while running; stop clears running and any check still pending.
            if (running) handler.postDelayed(() -> check(false), 1000);
        }
    }
}
