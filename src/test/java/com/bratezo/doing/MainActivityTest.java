package com.bratezo.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

import receiver.DoneReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BinaryMessenger dart(ActivityController<MainActivity> controller) {
        return controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    static ActivityController<MainActivity> launch(String action) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (action != null) intent.putExtra("action", action);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static boolean foreground() {
        return app().getSharedPreferences("data", 0).getBoolean("isForeground", false);
    }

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
            assertTrue(channel, channel.equals("methodChannel") ? reply.kind == null : reply.kind != null);
        }
        assertEquals(7, controller.get().getFlutterEngine().getPlugins().added.size());
        assertTrue(doneReceiverRegistered());
        assertTrue(foreground());
        controller.pause();
        assertFalse(foreground());
        assertEquals(Collections.emptyList(), dart(controller).toDart);
    }

    @Test
    public void launchActionReachesDartOnceAtStartAndWhenBroughtBack() {
        for (String action : new String[]{"showTodo", "addTodo", "fastStart"}) {
            ActivityController<MainActivity> controller = launch(action);
            controller.pause().resume();
            assertEquals(Collections.singletonList("methodChannel " + action + " "), dart(controller).toDart);
            controller.pause().newIntent(new Intent(app(), MainActivity.class).putExtra("action", action)).resume();
            assertEquals(2, dart(controller).toDart.size());
        }
    }

    @Test
    public void loginAddsTheUidAsPushAlias() {
        ActivityController<MainActivity> controller = launch(null);
        dart(controller).callApp("methodChannel", "login", "user-42", new Reply());
        assertEquals("user-42", PushAgent.getInstance(app()).aliases.get("uid"));
    }

    @Test
    public void destroyTellsDartAndUnregistersTheReceiver() {
        ActivityController<MainActivity> controller = launch(null);
        BinaryMessenger messenger = dart(controller);
        controller.pause().stop().destroy();
        assertEquals(Collections.singletonList("methodChannel destroy "), messenger.toDart);
        assertFalse(doneReceiverRegistered());
        assertNotNull(MainActivity.channel);
    }
}
