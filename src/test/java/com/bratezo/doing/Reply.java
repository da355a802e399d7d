package com.bratezo.doing;

import io.flutter.plugin.common.MethodChannel;

/** Test helper: keeps what a method channel answered ("success", "error" or "notImplemented"). */
public class Reply implements MethodChannel.Result {
    public String kind;
    /**
     * Holds the last success result; error and notImplemented leave it unchanged.
     */
    public Object value;

    @Override
    public void success(Object result) {
        kind = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        kind = "error";
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }
}
