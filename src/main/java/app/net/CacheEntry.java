package app.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One set of fallback addresses of a host, for one network ("net"), valid until "expires" (epoch
 * ms). Each try through it is recorded; three failures in a row make it unavailable.
 */
class CacheEntry {
    /**
     * Counted in a row only because recordSuccess resets failures to 0.
     */
    static final int MAX_FAILURES = 3;
    private final String host;
    private String net = "";
    private long expires;
    private final ArrayList<String> fallbacks = new ArrayList<>();
    private int failures;
    /** One line per try: url, time taken (ms), estimated size, error or "ok". */
    final ArrayList<String> tries = new ArrayList<>();

    CacheEntry(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * Adds to any fallbacks already held. A missing "net" reads as "", so matches never meets
     * null. A missing "expires" or "ips" throws JSONException.
     */
    public CacheEntry fromJson(JSONObject json) throws JSONException {
        net = json.optString("net");
        expires = json.getLong("expires");
        JSONArray ips = json.getJSONArray("ips");
        for (int i = 0; i < ips.length(); ++i) {
            fallbacks.add(ips.getString(i));
        }
        return this;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("net", net).put("expires", expires).put("ips", new JSONArray(fallbacks));
    }

    /**
     * Entries for the same network replace each other.
     */
    public boolean matches(CacheEntry other) {
        return host.equals(other.host) && net.equals(other.net);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }

    /**
     * An entry with no addresses is never valid, whatever its expiry.
     */
    public boolean isValid() {
        return !isExpired() && !fallbacks.isEmpty();
    }

    public synchronized boolean isAvailable() {
        return isValid() && failures < MAX_FAILURES;
    }

    /**
     * The request URL with its host replaced by each fallback address, in order.
     */
    public ArrayList<String> getUrls(String requestUrl) throws MalformedURLException {
        URL url = new URL(requestUrl);
        ArrayList<String> urls = new ArrayList<>();
        for (String fallback : fallbacks) {
            urls.add(new URL(url.getProtocol(), fallback, url.getPort(), url.getFile()).toString());
        }
        return urls;
    }

    public synchronized void recordSuccess(String url, long elapsed, int size) {
        failures = 0;
        tries.add(url + " " + elapsed + " " + size + " ok");
    }

    /**
     * A null error means the try got no answer at all.
     */
    public synchronized void recordAttempt(String url, long elapsed, int size, IOException error) {
        failures++;
        tries.add(url + " " + elapsed + " " + size + " " + (error == null ? "no answer" : error));
    }

    @Override
    public String toString() {
        return net + " " + fallbacks + " until " + expires + "\n";
    }
}
