package app.net;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * Sends one request for SendHelper. The mode picks how SendHelper estimates a request's size: 1
 * for a plain URL, 2 for one with parameters.
 */
public abstract class RequestBuilder {
    /**
     * Fixed per builder; SendHelper reads it through getMode.
     */
    private final int mode;

    protected RequestBuilder(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Whether a request may go out now; false stops SendHelper's tries.
     */
    public boolean shouldSend(Context context, String url, List<NameValuePair> params) {
        // By default only the network state decides; url and params are not looked at.
        return NetworkUtils.isNetworkAvailable(context);
    }

    public abstract String requestUrl(Context context, String requestUrl, List<NameValuePair> params) throws IOException;
}
