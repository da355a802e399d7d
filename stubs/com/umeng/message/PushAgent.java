// Stand-in for the push SDK (no push service here): keeps the aliases it is given and registers the
// device with a token made on the device; nothing is sent anywhere.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    /** alias type -> alias */
    public final Map<String, String> aliases = new HashMap<>();
    private String deviceToken;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void addAlias(String alias, String type, AliasCallback callback) {
        aliases.put(type, alias);
        // Always succeeds here; the real SDK reports its server's answer later.
        callback.onMessage(true, "");
    }

    public void register(RegisterCallback callback) {
        if (deviceToken == null) deviceToken = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(deviceToken);
    }

    public interface AliasCallback {
        void onMessage(boolean isSuccess, String message);
    }

    public interface RegisterCallback {
        void onSuccess(String deviceToken);
    }
}
