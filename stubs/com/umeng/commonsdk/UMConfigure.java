// Stand-in for the push and analytics SDK (not to be had here): keeps the context it is started with
// and whether the analytics were started; sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static Context context;
    public static boolean started;

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.context = context.getApplicationContext();
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        preInit(context, appkey, channel);
        started = true;
    }
}
