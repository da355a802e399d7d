package com.bratezo.doing;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): Android, played by Robolectric, launches MainActivity with the launch action
 * given as -Daction, Dart logs in, then the app is paused and closed. The Flutter stand-in prints
 * each call that reaches Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Unset or empty -Daction means no action extra, as a plain launch; e.g. -Daction=showTodo
        // passes one.
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) intent.putExtra("action", action);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        System.out.println("MainActivity resumed; Dart calls login");
        app.get().getFlutterEngine().getDartExecutor().getBinaryMessenger().callApp("methodChannel", "login", "demo-user", new Reply());
        // Pause, stop and destroy in lifecycle order, so the destroy call reaches Dart like on a
        // device.
        app.pause().stop().destroy();
        System.out.println("MainActivity destroyed");
    }
}
