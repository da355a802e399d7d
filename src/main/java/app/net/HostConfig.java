/*
 * Holds one host and an ordered list of its CacheEntry endpoints. It supports JSON round-tripping,
 * lookup of a usable entry, insert-or-replace and pruning. The reading and mutating methods
 * synchronize on the instance, but getEndpoints hands out the list itself.
 */
package app.net;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个host及其对应的配置列表
 */
class HostConfig {
    private String host;
    private final ArrayList<CacheEntry> endpoints = new ArrayList<>();

    public HostConfig() {
    }

    public HostConfig(String host) {
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("the host is empty");
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public ArrayList<CacheEntry> getEndpoints() {
        return endpoints;
    }

    /**
     * Scans from the end, so later-added entries win. The chosen entry's host is recorded with
     * CacheRegistry, and null means no entry is available.
     */
    public synchronized CacheEntry findActive() {
        for (int i = endpoints.size() - 1; i >= 0; --i) {
            CacheEntry e = endpoints.get(i);
            if (e.isAvailable()) {
                CacheRegistry.getInstance().markUsed(e.getHost());
                return e;
            }
        }
        return null;
    }

    /**
     * Entries are appended to the current list, and each is constructed with the host just read.
     */
    public synchronized HostConfig fromJson(JSONObject json) throws JSONException {
        host = json.getString("host");
        JSONArray fbs = json.getJSONArray("fbs");
        for (int i = 0; i < fbs.length(); ++i) {
            JSONObject fb = fbs.getJSONObject(i);
            endpoints.add(new CacheEntry(host).fromJson(fb));
        }
        return this;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("host", host);
        JSONArray fbs = new JSONArray();
        for (CacheEntry e : endpoints) {
            fbs.put(e.toJson());
        }
        obj.put("fbs", fbs);
        return obj;
    }

    /**
     * 增加或更新配置
     */
    public synchronized void addOrReplace(CacheEntry ep) {
        // After the loop, i equals the size only when no entry matched. With three entries and no
        // match, i ends at 3 and ep is appended.
        int i = 0;
        while (i < endpoints.size()) {
            CacheEntry e = endpoints.get(i);
            if (e.matches(ep)) {
                endpoints.set(i, ep);
                break;
            }
            ++i;
        }
        if (i >= endpoints.size()) {//新配置
            endpoints.add(ep);
        }
    }

    /**
     * 移除过期或无效的配置
     */
    public synchronized void prune(boolean isMasterRegion) {
        // Iterating backwards keeps the indices of unvisited entries stable when one is removed. A
        // master region drops only expired entries; otherwise any entry that is not valid is
        // dropped.
        for (int i = endpoints.size() - 1; i >= 0; --i) {
            CacheEntry e = endpoints.get(i);
            if (isMasterRegion) {
                if (e.isExpired()) {
                    endpoints.remove(i);
                }
            } else {
                if (e.isValid()) {
                    continue;
                }
                endpoints.remove(i);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(host).append("\n");
        for (CacheEntry e : endpoints) {
            sb.append(e);
        }
        return sb.toString();
    }
}
