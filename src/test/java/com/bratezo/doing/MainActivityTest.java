/*
 * Robolectric tests of how MainActivity connects to Dart. launch() builds the activity through
 * setup(); dart() returns the engine's binary messenger, whose callApp sends a method call into
 * the app's channel handlers and whose toDart list records each call the app made to Dart as
 * channel, method and argument joined by spaces. The tests check that every channel answers,
 * plugins and the done-tap receiver are registered, the isForeground flag follows resume and
 * pause, a launch action reaches Dart once per start or new intent, login sets a push alias,
 * destroy notifies Dart and unregisters the receiver, and each plugin call has its effect.
 */
package com.bratezo.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.app.AppOpsManager;
import android.os.Process;
import android.provider.Settings;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import receiver.DoneReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BinaryMessenger dart(ActivityController<MainActivity> controller) {
        return controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * The action extra is only set when non-null; setup() takes the activity through create, start
     * and resume.
     */
    public static ActivityController<MainActivity> launch(String action) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (action != null) intent.putExtra("action", action);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static boolean foreground() {
        // Reads the flag the activity writes to the "data" preferences; it is false if never
        // written.
        return app().getSharedPreferences("data", 0).getBoolean("isForeground", false);
    }

    /**
     * Searches the receivers registered with the application for a DoneReceiver whose filter has
     * the widget's done action.
     */
    static boolean doneReceiverRegistered() {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof DoneReceiver && w.intentFilter.hasAction("com.bratezo.doing.widget.todo.done")) return true;
        }
        return false;
    }

    @Test
    public void launchRegistersEveryChannelAndTheReceiverAndTracksForeground() {
        ActivityController<MainActivity> controller = launch(null);
        for (String channel : new String[]{"methodChannel", "ForegroundNotificationChannel", "StrictModeChannel", "PermissionChannel",
                "WidgetChannel", "UmengChannel", "PushChannel", "ToastChannel"}) {
            Reply reply = new Reply();
            dart(controller).callApp(channel, "noSuchCall", "", reply);
            // Any reply kind, success, error or notImplemented, counts as proof that a handler is
            // set on that channel; only a null kind fails.
            assertTrue(channel, reply.kind != null);
        }
        // Seven plugins are added to the engine.
        assertEquals(7, controller.get().getFlutterEngine().getPlugins().added.size());
        assertTrue(doneReceiverRegistered());
        assertTrue(foreground());
        controller.pause();
        assertFalse(foreground());
        // A launch with no action sends nothing to Dart.
        assertEquals(Collections.emptyList(), dart(controller).toDart);
    }

    @Test
    public void launchActionReachesDartOnceAtStartAndWhenBroughtBack() {
        for (String action : new String[]{"showTodo", "addTodo", "fastStart"}) {
            ActivityController<MainActivity> controller = launch(action);
            // Pausing and resuming again must not send the action a second time.
            controller.pause().resume();
            assertEquals(Collections.singletonList("methodChannel " + action + " "), dart(controller).toDart);
            // A new intent with the action does send it again, giving two calls.
            controller.pause().newIntent(new Intent(app(), MainActivity.class).putExtra("action", action)).resume();
            assertEquals(2, dart(controller).toDart.size());
        }
    }

    @Test
    public void loginAddsTheUidAsPushAlias() {
        ActivityController<MainActivity> controller = launch(null);
        Reply reply = new Reply();
        dart(controller).callApp("methodChannel", "login", "user-42", reply);
        // The login argument becomes the push agent's alias under the type "uid".
        assertEquals("user-42", PushAgent.getInstance(app()).aliases.get("uid"));
        assertEquals("success", reply.kind);
    }

    @Test
    public void destroyTellsDartAndUnregistersTheReceiver() {
        ActivityController<MainActivity> controller = launch(null);
        BinaryMessenger messenger = dart(controller);
        controller.pause().stop().destroy();
        // Dart was told "destroy" with an empty argument, and that is the only call it got.
        assertEquals(Collections.singletonList("methodChannel destroy "), messenger.toDart);
        assertFalse(doneReceiverRegistered());
        // MainActivity.channel, the static field DoneReceiver calls through, is still set after
        // destroy.
        assertNotNull(MainActivity.channel);
    }

    @Test
    public void eachPluginDoesWhatItsNameSays() {
        ActivityController<MainActivity> controller = launch(null);
        BinaryMessenger messenger = dart(controller);
        messenger.callApp("ToastChannel", "show", "Saved", new Reply());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Reply access = new Reply();
        // The same Reply is reused; each call overwrites its value. The usage-stats app op set to
        // ignored must read false, and set to allowed must read true.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        messenger.callApp("PermissionChannel", "hasUsageAccess", null, access);
        assertEquals(false, access.value);
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        messenger.callApp("PermissionChannel", "hasUsageAccess", null, access);
        assertEquals(true, access.value);
        messenger.callApp("PermissionChannel", "requestUsageAccess", null, new Reply());
        // Asking for access starts the usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        Reply token = new Reply();
        messenger.callApp("PushChannel", "register", null, token);
        // Register answers with a non-empty token string.
        assertTrue(((String) token.value).length() > 0);

        messenger.callApp("UmengChannel", "init", null, new Reply());
        assertTrue(UMConfigure.started);
    }

    @Test
    public void appcompatStringNumbersAreTheAppsResources() throws Exception {
        // Each appcompat R$string field's int must be the id of a resource with the same entry
        // name in the app's resources.
        for (java.lang.reflect.Field field : androidx.appcompat.R$string.class.getFields()) {
            assertEquals(field.getName(), app().getResources().getResourceEntryName(field.getInt(null)));
        }
    }
}
