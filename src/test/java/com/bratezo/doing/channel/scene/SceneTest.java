/*
 * Robolectric tests that play the Dart side of MainActivity's channels: each test sends channel
 * calls through the messenger of the launched activity, runs the main looper, then checks the
 * notifications, services, interruption filter and started activities that result. Calls the app
 * makes to Dart reach a handler for "methodChannel" that replies with whatever the answer field
 * holds at that moment, so a test steers the app by changing answer between steps. Services are
 * built by hand and bound into the shadow application, so the plugin reaches the same instance
 * that the test inspects.
 */
package com.bratezo.doing.channel.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bratezo.doing.MainActivity;
import com.bratezo.doing.MainActivityTest;
import com.bratezo.doing.Reply;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    Application app;
    ActivityController<MainActivity> activity;
    BinaryMessenger messenger;
    /** What Dart answers to the app's calls on methodChannel. */
    Object answer;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        activity = MainActivityTest.launch(null);
        messenger = MainActivityTest.dart(activity);
        // The lambda reads answer when each call arrives, not when it is registered, so later
        // assignments change what the app gets; until one is made it replies null.
        messenger.dart.put("methodChannel", (call, result) -> result.success(answer));
    }

    /** The service Android would create for the plugin's start and bind. */
    <S extends Service> S service(Class<S> type) {
        S service = Robolectric.buildService(type).create().get();
        // Makes a bindService for this class return this service's own binder, which joins the
        // plugin to the instance that is returned here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity.get(), type), new ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** Sends a Dart call and tells how the app answered it. */
    String call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.callApp(channel, method, arguments, reply);
        // Runs the work the call queued on the main looper, so the reply and its side effects are
        // in place before kind is read and compared with "success".
        shadowOf(Looper.getMainLooper()).idle();
        return reply.kind;
    }

    /**
     * ongoing goes in as the string "true" or "false", not as a JSON boolean; the tests expect the
     * notification's android.title to equal contentTitle, e.g. payload("true", "ticked") gives the
     * title "ticked", not "Focus".
     */
    static String payload(String ongoing, String title) throws Exception {
        return new JSONObject().put("ongoing", ongoing).put("color", "#FF5722").put("max", 100).put("progress", 40)
                .put("title", "Focus").put("contentTitle", title).put("subText", "25:00").toString();
    }

    @Test
    public void focusNotificationRunsTicksAndStops() throws Exception {
        ForegroundNotificationService service = service(ForegroundNotificationService.class);
        assertEquals("success", call("ForegroundNotificationChannel", "start", null));
        assertEquals(ForegroundNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Two start commands with ids 1 and 2 make a repeated start; answer is set only after
        // them, so from here on Dart returns the "ticked" payload.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(null, 0, 2);
        answer = payload("true", "ticked");
        // Waits 3.3 s of wall-clock time and then runs the main looper; after that the foreground
        // notification is expected to show the answered title.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ticked", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals("a second start adds no second loop", 1, messenger.toDart.size());

        call("ForegroundNotificationChannel", "transmitNotificationData", payload("true", "updated"));
        assertEquals("updated", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));

        assertEquals("success", call("ForegroundNotificationChannel", "finish", null));
        assertEquals(ForegroundNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The recorded stop does not reach this instance, so its onDestroy is called directly.
        service.onDestroy();
        assertFalse("the tick loop ends with the service", service.running);

        // Sets the flag again by hand and answers with an empty JSON object; one more tick is then
        // expected to end the loop and make the service stop itself.
        service.running = true;
        answer = "{}";
        service.scheduleTick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.running);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notOngoingPayloadPostsNotificationTwo() throws Exception {
        call("ForegroundNotificationChannel", "transmitNotificationData", payload("false", "Mode changed"));
        NotificationManager manager = activity.get().getSystemService(NotificationManager.class);
        // A payload with ongoing "false" is expected as notification id 2 on the
        // NotificationManager, with its channel created, and not as the service's foreground
        // notification.
        assertEquals("Mode changed", shadowOf(manager).getNotification(2).extras.getString("android.title"));
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getNotification(2).getChannelId()));
    }

    @Test
    public void doNotDisturbSetsTheFilterOrOpensTheAccessSettings() {
        NotificationManager manager = activity.get().getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationPolicyAccessGranted(true);
        // The argument only matters without policy access: with access granted, dndOn sets the
        // alarms-only filter and dndOff restores ALL.
        assertEquals("success", call("ForegroundNotificationChannel", "dndOn", "false"));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, manager.getCurrentInterruptionFilter());
        call("ForegroundNotificationChannel", "dndOff", "false");
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, manager.getCurrentInterruptionFilter());

        shadowOf(manager).setNotificationPolicyAccessGranted(false);
        call("ForegroundNotificationChannel", "dndOn", "false");
        // Without access, "false" opens nothing and "true" opens the policy access settings;
        // getNextStartedActivity takes each started Intent off the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
        call("ForegroundNotificationChannel", "dndOn", "true");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Usage events carry the wall clock's time: one a millisecond after the last check and before the next. */
    static void resumed(Service service, String packageName) throws InterruptedException {
        // After 2 ms of sleep, an event stamped now minus 1 falls at least 1 ms after a check that
        // ran just before this call: a check at t gives an event at t+1 or later.
        Thread.sleep(2);
        shadowOf(service.getSystemService(UsageStatsManager.class)).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /** Puts the package in front, waits for the next check and tells whether the app was brought back. */
    boolean inFront(StrictModeService service, String packageName) throws InterruptedException {
        resumed(service, packageName);
        // One second on the looper clock lets the next check run; only a MainActivity start
        // counts, and taking it off the queue keeps it out of the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void strictModeBringsTheAppBackOnlyOverAnAppNotOnTheWhitelistWhileMonitoring() throws Exception {
        StrictModeService service = service(StrictModeService.class);
        answer = "true";
        // With the activity paused and Dart answering "true", a non-whitelisted app in front is
        // expected to bring MainActivity back.
        activity.pause();
        resumed(service, "com.game");
        call("StrictModeChannel", "transmitStrictModeData", "{\"monitor\":\"true\",\"whitelist\":[\"com.notes\"]}");
        assertNull("the forced check never blocks", shadowOf(app).getNextStartedActivity());
        assertEquals("Dart is asked about the app in front", "methodChannel screenState com.game", messenger.toDart.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // com.notes is on the whitelist and com.game is not; each later step removes one
        // condition: Dart answering false, the activity resumed, then monitoring turned off by
        // modeChange.
        assertFalse(inFront(service, "com.notes"));
        assertTrue(inFront(service, "com.game"));
        answer = "false";
        assertFalse(inFront(service, "com.game"));
        answer = "true";
        activity.resume();
        assertFalse(inFront(service, "com.game"));
        activity.pause();
        call("StrictModeChannel", "modeChange", "{\"monitor\":\"false\"}");
        assertFalse(inFront(service, "com.game"));
        call("StrictModeChannel", "modeChange", "{\"monitor\":\"true\"}");
        assertTrue(inFront(service, "com.game"));

        call("StrictModeChannel", "finish", null);
        // After finish the number of calls sent to Dart must stay the same, so no later check asks
        // about screenState.
        int asked = messenger.toDart.size();
        assertFalse(inFront(service, "com.game"));
        assertEquals(asked, messenger.toDart.size());
    }
}
