/*
 * Caches whether the device is connected and fetches a URL's body over HTTP. The first
 * isNetworkAvailable call registers a default-network callback, reads the connection state once
 * and reuses it until notifyNetworkChanged clears it, so the next call reads it again. fetchUrl
 * does not use that state.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.Logger;

/**
 * Network state, kept until NetworkChangeCallback reports a change, and plain HTTP GETs.
 */
public final class NetworkUtils {
    /**
     * Null means not yet known, so the next isNetworkAvailable call reads ConnectivityManager.
     */
    private static Boolean available;
    private static NetworkChangeCallback callback;

    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback is static, so it is registered once per process.
        if (callback == null) {
            callback = new NetworkChangeCallback();
            manager.registerDefaultNetworkCallback(callback);
        }
        if (available == null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            available = info != null && info.isConnected();
        }
        return available;
    }

    public static synchronized void notifyNetworkChanged() {
        // Cleared under the same lock that isNetworkAvailable takes to read and fill it.
        available = null;
    }

    /**
     * Returns the body of a 200 answer; null for any other status or when the request fails.
     */
    public static String fetchUrl(Context context, URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Ten seconds each for connecting and for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Logger.debug("fetch " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a status other than 200.
            if (connection != null) connection.disconnect();
        }
    }
}
