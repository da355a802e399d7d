/*
 * Sends a request to a list of candidate URLs in order and stops at the first non-empty response.
 * With caching on, CacheRegistry supplies alternate URLs, and the matching CacheEntry records each
 * attempt's elapsed time and an estimated byte size. The size is worked out by builder mode from
 * the URL length, the parameter text and the response. UrlSender is the default builder and
 * appends parameters as a query string.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SendHelper {
    // Rough estimate of the bytes a request takes on the wire
    static int estimatePlainSize(int urlLen, int bodyLen) {
        // Example: urlLen 20 and bodyLen 3000 give (3243 / 1448) = 2, so 2 * 132 = 264, and 264 +
        // 1080 + 20 + 3000 = 4364.
        return (((bodyLen + 243) / 1448) * 132) + 1080 + urlLen + bodyLen;
    }

    static int estimateSizeWithParams(int urlLen, int totalLen, int bodyLen) {
        // Example: totalLen 1000, urlLen 20 and bodyLen 500 give (1200 / 1448) = 0, so 1000 + 20 +
        // 500 + 1011 = 2531.
        return totalLen + urlLen + bodyLen + ((((totalLen + 200) / 1448) * 132) + 1011);
    }

    static int utf8Length(String text) {
        // Null or empty text counts as zero; the result counts UTF-8 bytes, so "é" counts as 2
        // while its length() is 1.
        if (TextUtils.isEmpty(text)) return 0;
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    static int totalTextLength(List<NameValuePair> pairs) {
        int total = 0;
        for (NameValuePair pair : pairs) {
            if (!TextUtils.isEmpty(pair.getName())) {
                total += pair.getName().length();
            }
            if (!TextUtils.isEmpty(pair.getValue())) {
                total += pair.getValue().length();
            }
        }
        // Counts UTF-16 chars rather than bytes and doubles the sum: name "id" with value "42"
        // gives (2 + 2) * 2 = 8.
        return total * 2;
    }

    private static int estimateRequestSize(RequestBuilder requestBuilder, String url, List<NameValuePair> pairs, String body) {
        // Here body is the response text; mode 1 sizes from it alone, mode 2 also adds the
        // parameter text, and any other mode gives -1.
        if (requestBuilder.getMode() == 1) {
            return estimatePlainSize(url.length(), utf8Length(body));
        }
        if (requestBuilder.getMode() == 2) {
            int totalParams = totalTextLength(pairs);
            return estimateSizeWithParams(url.length(), totalParams, utf8Length(body));
        }
        return -1;
    }

    public static String sendRequest(Context context, String requestUrl, List<NameValuePair> params) {
        return sendWithRetry(context, requestUrl, params, new UrlSender(), true);
    }

    public static String sendWithRetry(Context context, String requestUrl, List<NameValuePair> params, RequestBuilder requestBuilder, boolean useCache) {
        // When offline, returns null at once and records nothing in the cache entry.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        String result = null;
        try {
            CacheEntry entry = null;
            ArrayList<String> urlList = new ArrayList<>();
            if (useCache) {
                entry = CacheRegistry.getInstance().findEntry(requestUrl);
                if (entry != null) {
                    urlList = entry.getUrls(requestUrl);
                }
            }
            // Makes sure the requested URL is tried even when the cached list lacks it, appending
            // it after the cached alternates.
            if (!urlList.contains(requestUrl)) {
                urlList.add(requestUrl);
            }
            Iterator<String> iterator = urlList.iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                // Each attempt gets a fresh copy of params, so changes made by shouldSend or
                // requestUrl for one URL do not carry into the next.
                ArrayList<NameValuePair> paramList = params != null ? new ArrayList<>(params) : null;
                long sendTime = System.currentTimeMillis();
                if (!requestBuilder.shouldSend(context, url, paramList)) {
                    // A false from shouldSend ends the whole loop, not just this URL, and result
                    // keeps whatever an earlier attempt left.
                    break;
                }
                try {
                    result = requestBuilder.requestUrl(context, url, paramList);
                    if (!TextUtils.isEmpty(result)) {
                        if (entry != null) {
                            entry.recordSuccess(url, System.currentTimeMillis() - sendTime, estimateRequestSize(requestBuilder, url, paramList, result));
                            break;
                        }
                        break;
                    } else if (entry != null) {
                        entry.recordAttempt(url, System.currentTimeMillis() - sendTime, estimateRequestSize(requestBuilder, url, paramList, result), null);
                    }
                } catch (IOException e) {
                    if (entry != null) {
                        entry.recordAttempt(url, System.currentTimeMillis() - sendTime, estimateRequestSize(requestBuilder, url, paramList, result), e);
                    }
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL abandons all remaining candidates and returns null, even if an
            // earlier attempt set result.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Mode 1 builder that fetches the URL with each pair appended as a query parameter.
     */
    public static class UrlSender extends RequestBuilder {
        public UrlSender() {
            super(1);
        }

        @Override
        public String requestUrl(Context context, String requestUrl, List<NameValuePair> params) throws MalformedURLException {
            URL url;
            if (params == null) {
                url = new URL(requestUrl);
            } else {
                Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
                for (NameValuePair pair : params) {
                    builder.appendQueryParameter(pair.getName(), pair.getValue());
                }
                url = new URL(builder.toString());
            }
            return NetworkUtils.fetchUrl(context, url);
        }
    }
}
