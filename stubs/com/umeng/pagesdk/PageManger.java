// Stand-in for the push and analytics SDK (not to be had here): the context the SDK was started with.
package com.umeng.pagesdk;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class PageManger {
    public static Context getApplicationContext() {
        return UMConfigure.context;
    }
}
