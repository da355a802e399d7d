/*
 * Decides, from the Flutter reply to a screen-state check for one app name, whether
 * StrictModeService's binder should block that app now or just schedule the next check.
 */
package com.bratezo.doing.channel.scene;

import android.content.Context;
import android.os.PowerManager;

import io.flutter.plugin.common.MethodChannel;

class ScreenStateResult implements MethodChannel.Result {
    final String name;
    /**
     * True for the check that new config starts at once rather than the schedule; it never blocks.
     */
    final boolean forced;
    final StrictModeService.StrictModeBinder binder;

    ScreenStateResult(StrictModeService.StrictModeBinder binder, String name, boolean forced) {
        this.binder = binder;
        this.name = name;
        this.forced = forced;
    }

    @Override
    public void success(Object o) {
        PowerManager powerManager = (PowerManager) binder.service.getSystemService(Context.POWER_SERVICE);
        // Blocking needs the screen on, a non-empty name not on the whitelist, monitoring on, the
        // stored isForeground flag false, a non-forced check and a reply other than "false"; every
        // other case reschedules.
        if (powerManager.isInteractive() && !binder.whitelist.contains(name) && !name.equals("")) {
            if (binder.monitoring && !binder.service.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isForeground", false) && !forced && !o.equals("false")) {
                binder.blockApp();
            } else {
                binder.scheduleNextCheck();
            }
        } else {
            binder.scheduleNextCheck();
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        binder.scheduleNextCheck();
    }

    /**
     * Schedules nothing, unlike success and error.
     */
    @Override
    public void notImplemented() {
    }
}
