package app.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fallback configuration of every host, filled from the JSON that the push client receives.
 */
public class CacheRegistry {
    /**
     * One registry for the process; every caller shares its hosts.
     */
    private static final CacheRegistry instance = new CacheRegistry();
    private final HashMap<String, HostConfig> hosts = new HashMap<>();
    /** host -> when a request last went to one of its fallbacks */
    final HashMap<String, Long> lastUsed = new HashMap<>();

    public static CacheRegistry getInstance() {
        return instance;
    }

    /**
     * Merges one host's configuration ({"host", "fbs"}) into the registry, then prunes it.
     */
    public synchronized void update(JSONObject json, boolean isMasterRegion) throws JSONException {
        HostConfig config = new HostConfig().fromJson(json);
        HostConfig known = hosts.get(config.getHost());
        if (known == null) {
            hosts.put(config.getHost(), config);
            known = config;
        } else {
            for (CacheEntry entry : config.getEndpoints()) {
                known.addOrReplace(entry);
            }
        }
        // Runs on both paths, so even a host's first config is pruned before findEntry can see it.
        known.prune(isMasterRegion);
    }

    public synchronized JSONArray toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (HostConfig config : hosts.values()) {
            array.put(config.toJson());
        }
        return array;
    }

    /**
     * The active entry of the URL's host, or null.
     */
    public CacheEntry findEntry(String url) throws MalformedURLException {
        HostConfig config;
        synchronized (this) {
            // A malformed URL throws here. An unknown host leaves config null, so null is
            // returned.
            config = hosts.get(new URL(url).getHost());
        }
        return config == null ? null : config.findActive();
    }

    public synchronized void markUsed(String host) {
        // Keyed by host name only; a later call overwrites the earlier time.
        lastUsed.put(host, System.currentTimeMillis());
    }
}
