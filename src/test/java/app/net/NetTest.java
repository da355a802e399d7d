/*
 * Robolectric tests for the networking package: the coded message classes round-trip and refuse
 * broken bytes, ByteArrayReader reads only its slice, reports that pass EventReporter's rules
 * reach UploadManager's listener through its TaskQueue, HostConfig keeps, replaces and prunes
 * cache entries, SendHelper tries cached addresses before the request URL and records each try,
 * and LogCacheManager writes line-limited files. Queued work runs on a Looper, so each test idles
 * that looper before it asserts. UploadManager and CacheRegistry come from getInstance(), and the
 * upload test resets the listener, timings and pending data it touched.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import event.BaseEvent;
import event.LogEvent;
import event.StatEvent;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import logging.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * One hour in milliseconds; entries set to expire at now + HOUR stay unexpired for the whole
     * test.
     */
    static final long HOUR = 3600_000L;

    Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void codedMessagesRoundTripWithUnsetFieldsUnset() {
        // setNote("") still counts as set: the has-flags record that a setter was called, not that
        // the value is non-empty, so back.hasNote() is true while target, content and detail,
        // never set, read false.
        TrackingMessage tracking = new TrackingMessage().setSource("src").setTitle("héllo").setNote("");
        TrackingMessage back = (TrackingMessage) new TrackingMessage().mergeFrom(tracking.toByteArray());
        assertEquals(Arrays.asList(true, false, true, false, false, true), Arrays.asList(back.hasSource(), back.hasTarget(), back.hasTitle(), back.hasContent(), back.hasDetail(), back.hasNote()));
        assertEquals("héllo", back.getTitle());
        // An unset string field reads back as the empty string, not null.
        assertEquals("", back.getTarget());

        // A message nested as payload round-trips together with its enum type.
        NetworkStatsMessage stats = NetworkStatsMessage.parseFrom(new NetworkStatsMessage().setType(MessageType.MOBILE).setPayload(tracking).toByteArray());
        assertEquals(MessageType.MOBILE, stats.getType());
        assertEquals("src", stats.getPayload().getSource());
        // With no setType call, the parsed message reports hasType() false rather than a default
        // type.
        assertFalse(NetworkStatsMessage.parseFrom(new NetworkStatsMessage().setPayload(tracking).toByteArray()).hasType());
        // changed is encoded once and then given a payload, which checks that a later toByteArray
        // includes fields set after an earlier encoding.
        NetworkStatsMessage changed = new NetworkStatsMessage().setType(MessageType.WIFI);
        changed.toByteArray();
        changed = NetworkStatsMessage.parseFrom(changed.setPayload(new TrackingMessage().setTitle("second")).toByteArray());
        assertEquals("second", changed.getPayload().getTitle());
        byte[] minusOne = {8, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1};
        // An enum number the message does not know parses as UNKNOWN instead of throwing.
        assertEquals(MessageType.UNKNOWN, NetworkStatsMessage.parseFrom(minusOne).getType());
        assertEquals(MessageType.WIFI, NetworkStatsMessage.parseFrom(new byte[]{8, 1}).getType());
        // No field set gives an encoding of zero bytes.
        assertEquals(0, new TrackingMessage().toByteArray().length);
    }

    @Test
    public void unknownFieldsAreSkippedAndBrokenInputIsRefused() {
        byte[] known = new TrackingMessage().setTarget("t").toByteArray();
        // field 9 varint 300, field 10 fixed64, field 11 bytes "ab", field 12 fixed32, then field 2
        byte[] withUnknown = new byte[]{72, (byte) 0xAC, 2, 81, 1, 2, 3, 4, 5, 6, 7, 8, 90, 2, 'a', 'b', 101, 1, 2, 3, 4, known[0], known[1], known[2]};
        // Parsing must skip each unknown field by its wire type and still land on field 2.
        assertEquals("t", ((TrackingMessage) new TrackingMessage().mergeFrom(withUnknown)).getTarget());
        // Each truncated or malformed input must throw InvalidMessageException. fail() throws
        // AssertionError, an Error, so it passes through the Exception catch and ends the test if
        // a broken input is accepted.
        for (byte[] broken : new byte[][]{{10, 5, 'a'}, {0}, {100}, {(byte) 0x80}}) {
            try {
                new TrackingMessage().mergeFrom(broken);
                fail(Arrays.toString(broken));
            } catch (Exception e) {
                assertTrue(e instanceof InvalidMessageException);
            }
        }
    }

    @Test
    public void byteReaderReadsItsSliceAndPingAndStreamErrorEncode() {
        ByteArrayReader reader = new ByteArrayReader();
        // reset(array, 2, 4) exposes only bytes 2 to 5: the first read of 3 gives {2, 3, 4}, the
        // next read asks for 8 but gets the 1 byte left, and a read at the end returns 0, not -1.
        reader.reset(new byte[]{0, 1, 2, 3, 4, 5, 6}, 2, 4);
        byte[] dst = new byte[8];
        assertEquals(3, reader.read(dst, 0, 3));
        assertArrayEquals(new byte[]{2, 3, 4}, Arrays.copyOf(dst, 3));
        assertEquals(1, reader.read(dst, 0, 8));
        assertEquals(0, reader.read(dst, 0, 8));
        // wrap uses the whole array {9, 8}; skipping 1 leaves 1 byte.
        reader.wrap(new byte[]{9, 8});
        reader.skip(1);
        assertEquals(1, reader.remaining());

        PingCommand ping = new PingCommand();
        // A ping has no body: its length is 0 and encoding leaves the buffer position at 0.
        assertEquals(0, ping.getEncodedLength());
        assertEquals(0, ping.encode(ByteBuffer.allocate(16)).position());
        assertEquals("stream:error (gone)", new StreamError("gone").toString());
    }

    /** Waits until the uploader's queue has run what was queued. */
    static void drain(TaskQueue queue) {
        // Runs, on the test thread, every task already posted to the queue's looper, so asserts
        // made after drain see their effects.
        shadowOf(queue.handler.getLooper()).idle();
    }

    @Test
    public void reportsThatTheRulesKeepReachTheUploadListener() {
        UploadManager uploader = UploadManager.getInstance();
        List<BaseEvent> uploaded = new ArrayList<>();
        // The listener receives the pending list itself and copies out and clears it while holding
        // the list's lock.
        uploader.listener = data -> {
            synchronized (data) {
                uploaded.addAll(data);
                data.clear();
            }
        };
        EventReporter reporter = EventReporter.getInstance(app());
        // Seven reports go in and three events come out: one StatEvent, so the stat with value 0
        // and the one with key -1 are dropped, the LogEvent for the intent carrying messageId m1,
        // and one more LogEvent whose code is 5002.
        reporter.reportStat("src", 7, 3, 0);
        reporter.reportStat("src", 7, 0, 0);
        reporter.reportStat("src", -1, 3, 0);
        reporter.reportFromIntent("src", new Intent().putExtra("messageId", "m1").putExtra("eventMessageType", 2), 200, "shown");
        reporter.reportFromIntent("src", new Intent().putExtra("eventMessageType", 2), 200, "no id");
        reporter.reportNotice("src", "", "m2", "no type");
        reporter.reportStatus("src", "1", "m3", "clicked");
        drain(uploader.queue);
        assertEquals(3, uploaded.size());
        StatEvent stat = (StatEvent) uploaded.get(0);
        // The reporter stamps each event with the source it was given and the version string.
        assertEquals(Arrays.asList(7L, 3L, "src", "5_6_2-C"), Arrays.asList((long) stat.keyId, stat.value, stat.getSource(), stat.getVersion()));
        LogEvent shown = (LogEvent) uploaded.get(1);
        // The eventMessageType extra, put as the int 2, arrives on the event as the string "2".
        assertEquals(Arrays.asList("2", "m1", 200), Arrays.asList(shown.messageType, shown.messageId, shown.code));
        assertEquals(5002, ((LogEvent) uploaded.get(2)).code);
        // An "upload_time" timing is recorded when a listener took the data.
        assertTrue(uploader.timings.containsKey("upload_time"));

        uploader.listener = null;
        uploader.timings.clear();
        reporter.reportStat("src", 1, 1, 1);
        drain(uploader.queue);
        // With no listener the queued stat is not handed over, and no timing is recorded.
        assertTrue("no listener, no timing", uploader.timings.isEmpty());
        // Clears what the listener-less run left pending, so it cannot reach a later test through
        // the same getInstance() uploader.
        uploader.pendingData.clear();
    }

    @Test
    public void taskQueueRunsOrCancelsATaskByItsId() {
        TaskQueue queue = new TaskQueue();
        // Pausing the looper keeps each added task from running, so all three adds are seen before
        // any task runs.
        shadowOf(queue.handler.getLooper()).pause();
        List<String> ran = new ArrayList<>();
        for (String id : new String[]{"a", "b", "a"}) {
            queue.add(new TaskQueue.RunnableTask() {
                public String getJobId() {
                    return id;
                }

                public void run() {
                    ran.add(id);
                }
            });
        }
        // The second task with id a, added while the first is pending, leaves a single map entry
        // for a, so three adds give two entries.
        assertEquals(2, queue.tasks.size());
        queue.cancel("b");
        assertFalse(queue.tasks.containsKey("b"));
        drain(queue);
        // b was cancelled before it ran and a ran once, not twice; finished tasks are removed from
        // the map.
        assertEquals(Collections.singletonList("a"), ran);
        assertTrue(queue.tasks.isEmpty());
    }

    /**
     * Builds one host's JSON: host "localhost" with a single fbs entry holding net, expires and
     * the ips array, which is empty when no ips are given.
     */
    static JSONObject host(String net, long expires, String... ips) throws Exception {
        return new JSONObject().put("host", "localhost").put("fbs", new org.json.JSONArray().put(
                new JSONObject().put("net", net).put("expires", expires).put("ips", new org.json.JSONArray(Arrays.asList(ips)))));
    }

    @Test
    public void hostConfigKeepsReplacesAndPrunesEntries() throws Exception {
        long now = System.currentTimeMillis();
        HostConfig config = new HostConfig().fromJson(host("wifi", now + HOUR, "10.0.0.1"));
        config.addOrReplace(new CacheEntry("localhost").fromJson(host("mobile", now + HOUR, "10.0.0.2").getJSONArray("fbs").getJSONObject(0)));
        config.addOrReplace(new CacheEntry("localhost").fromJson(host("wifi", now + HOUR, "10.0.0.3").getJSONArray("fbs").getJSONObject(0)));
        assertEquals("[wifi [10.0.0.3], mobile [10.0.0.2]]", summary(config));
        // toJson then fromJson keeps the entries and their order.
        assertEquals(summary(config), summary(new HostConfig().fromJson(config.toJson())));
        assertEquals("the last available entry wins", "mobile", config.findActive().toJson().getString("net"));

        // lte expired one millisecond ago, and the next line replaces wifi with an entry that has
        // no addresses.
        config.addOrReplace(new CacheEntry("localhost").fromJson(host("lte", now - 1, "10.0.0.4").getJSONArray("fbs").getJSONObject(0)));
        config.addOrReplace(new CacheEntry("localhost").fromJson(host("wifi", now + HOUR).getJSONArray("fbs").getJSONObject(0)));
        config.prune(true);
        assertEquals("master region drops only the expired", "[wifi [], mobile [10.0.0.2]]", summary(config));
        // prune(false) also drops wifi, whose address list is empty, leaving only mobile.
        config.prune(false);
        assertEquals("[mobile [10.0.0.2]]", summary(config));
        try {
            // An empty host name is refused with IllegalArgumentException.
            new HostConfig("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    static String summary(HostConfig config) throws Exception {
        List<String> parts = new ArrayList<>();
        for (CacheEntry e : config.getEndpoints()) parts.add(e.toJson().getString("net") + " " + e.toJson().getJSONArray("ips").toString().replace("\"", ""));
        return parts.toString();
    }

    @Test
    public void sendRequestTriesCachedFallbacksFirstAndRecordsEachTry() throws Exception {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network the request returns null without reaching any server.
        assertNull("offline", SendHelper.sendRequest(app(), "http://localhost:1/x", null));

        // Port 0 lets the system pick a free port. The handler records each request URI and
        // replies "hello " plus the query, which is "hello null" without one, with status 404 for
        // /missing and 200 otherwise.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = new ArrayList<>();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = ("hello " + exchange.getRequestURI().getQuery()).getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Wi-Fi is marked connected and every registered network callback is told a network is
            // available, so code watching connectivity sees the change.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) callback.onAvailable(null);
            String url = "http://localhost:" + server.getAddress().getPort() + "/q";
            CacheRegistry.getInstance().update(host("wifi", System.currentTimeMillis() + HOUR, "127.0.0.2", "127.0.0.1"), false);
            // The name-value pair list becomes the query a=1.
            assertEquals("hello a=1", SendHelper.sendRequest(app(), url, Collections.singletonList(new NameValuePair("a", "1"))));
            CacheEntry entry = CacheRegistry.getInstance().findEntry(url);
            assertEquals(2, entry.tries.size());
            assertTrue(entry.tries.get(0), entry.tries.get(0).startsWith("http://127.0.0.2:"));
            assertTrue(entry.tries.get(1), entry.tries.get(1).startsWith("http://127.0.0.1:") && entry.tries.get(1).endsWith(" ok"));
            assertTrue(CacheRegistry.getInstance().lastUsed.containsKey("localhost"));

            // The 404 for /missing makes the request return null.
            assertNull(SendHelper.sendRequest(app(), url.replace("/q", "/missing"), null));
            assertEquals("the request URL itself comes last", Arrays.asList("/q?a=1", "/missing", "/missing"), asked);
            assertFalse("three failures in a row", entry.isAvailable());
            // With the entry unavailable the request goes to the URL itself; no pairs gives no
            // query, hence "hello null".
            assertEquals("hello null", SendHelper.sendRequest(app(), url, null));
            assertEquals("an unavailable entry is passed over", 5, entry.tries.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logCollectorWritesLimitedFilesAndDrainsItsQueue() throws Exception {
        // External storage is marked mounted so the collector can write its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Date start = new Date();
        // Five lines are logged; end is set one millisecond ahead so the last line's time falls
        // inside the inclusive window.
        for (int i = 0; i < 5; i++) Logger.debug("line " + i);
        Date end = new Date(System.currentTimeMillis() + 1);
        LogCacheManager collector = new LogCacheManager(app());
        collector.collect(2, start, end, "tag", "label", true);
        // The second window starts after the five lines were logged, yet it still adds an entry,
        // as the count of 2 shows.
        collector.collect(10, end, new Date(end.getTime() + 1), "empty", "label", false);
        shadowOf(collector.handler.getLooper()).idle();
        assertEquals(2, collector.getEntries().size());
        File file = collector.getEntries().get(0).file;
        assertEquals(".logcache", file.getParentFile().getName());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Each written line is the log time followed by a space and the message.
        assertTrue(lines.get(1), lines.get(1).endsWith(" line 4"));

        // With storage unmounted, the two further requests add no entry, but idling still runs
        // both so the queue is left empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        collector.collect(2, start, end, "tag", "label", true);
        collector.collect(2, start, end, "tag", "label", true);
        shadowOf(collector.handler.getLooper()).idle();
        assertEquals("nothing written, queue drained", 2, collector.getEntries().size());
    }
}
