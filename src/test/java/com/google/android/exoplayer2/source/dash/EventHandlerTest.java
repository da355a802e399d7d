/*
 * Robolectric tests that feed hand-built emsg samples into the output of an e_2 handler and check,
 * through the listener's two callbacks, which publish times are reported and how many refreshes
 * are asked for. Each handler is made from a c_2 with a dynamic flag and a publish time in ms. q
 * swaps in a new c_2, and the output's h and j calls are checked against the expected booleans.
 */
package com.google.android.exoplayer2.source.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k4.c0_2;
import k4.p0_2;
import s3.f_2;
import u3.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {
    static final String SCHEME = "urn:mpeg:dash:event:2012";
    /**
     * Filled by the listener's b and counted by its a; JUnit makes a new instance for each test,
     * so both start empty, but every handler made in one test shares them.
     */
    final List<Long> expired = new ArrayList<>();
    int refreshes;

    e_2 handler(boolean dynamic, long publishTimeMs) {
        return new e_2(new c_2(dynamic, publishTimeMs), new e_2.b_2() {
            public void b(long expiredPublishTimeMs) {
                expired.add(expiredPublishTimeMs);
            }

            public void a() {
                refreshes++;
            }
        }, null);
    }

    /** Writes one emsg sample at the time (us) to the track output and lets its message through. */
    static void feed(e_2.c_2 output, long timeUs, String scheme, String value, String data) {
        byte[] s = scheme.getBytes(), v = value.getBytes(), d = data.getBytes();
        // The 30 fixed bytes are size, type and version-and-flags (4 each), two 0 terminators, and
        // two longs that fill the decoder's 16 bytes; e.g. SCHEME, "1" and a 20-byte date make a
        // 75-byte box.
        ByteBuffer box = ByteBuffer.allocate(30 + s.length + v.length + d.length);
        box.putInt(box.capacity()).putInt(0x656d7367).putInt(0).put(s).put((byte) 0).put(v).put((byte) 0).putLong(1000).putLong(7).put(d);
        output.d(new c0_2(box.array()), box.capacity());
        output.c(timeUs, 1, box.capacity(), 0, null);
        // Runs any work queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long ms(String dateTime) throws Exception {
        return p0_2.H0(dateTime);
    }

    @Test
    public void expiredPublishTimeAsksForOneRefreshUntilANewManifest() throws Exception {
        e_2 handler = handler(true, ms("2024-01-01T00:00:00Z"));
        e_2.c_2 output = handler.k();
        feed(output, 4_000_000, SCHEME, "1", "2024-01-01T00:00:10Z");
        output.i(new f_2(0, 5_000_000));
        assertFalse("the event came after the load started", output.h(4_000_000));
        assertTrue(output.h(5_000_000));
        // A second h at the same time still returns true but adds no entry and no refresh.
        assertTrue(output.h(5_000_000));
        assertEquals(Collections.singletonList(ms("2024-01-01T00:00:10Z")), expired);
        assertEquals(1, refreshes);

        // The new publish time, 00:00:10.001, is 1 ms after the event's 00:00:10.
        handler.q(new c_2(true, ms("2024-01-01T00:00:10.001Z")));
        assertFalse("a new manifest clears the request and drops older entries", output.h(5_000_000));
        handler.o();
        feed(output, 1, SCHEME, "2", "2024-01-01T01:00:00Z");
        assertFalse("messages after release are ignored", output.h(5_000_000));
    }

    @Test
    public void onlyTrackedEventsOfADynamicManifestCountAndTheEarliestSampleWins() throws Exception {
        e_2 handler = handler(true, 0);
        e_2.c_2 output = handler.k();
        feed(output, 1, "urn:other", "1", "2024-01-01T00:00:10Z");
        feed(output, 1, SCHEME, "4", "2024-01-01T00:00:10Z");
        feed(output, 1, SCHEME, "3", "not a time");
        // Neither the other scheme, value "4", nor data that is not a time counts, even at the
        // largest time.
        assertFalse(output.h(Long.MAX_VALUE));
        feed(output, 4_000_000, SCHEME, "3", "2024-01-01T00:00:10+01:00");
        feed(output, 3_000_000, SCHEME, "2", "2024-01-01T00:00:10+01:00");
        feed(output, 6_000_000, SCHEME, "2", "2024-01-01T00:00:10+01:00");
        // Of the samples at 4.0 s, 3.0 s and 6.0 s, only the 3.0 s one lies before 3.5 s;
        // 00:00:10+01:00 is 23:00:10Z on the day before.
        assertTrue(output.h(3_500_000));
        assertEquals(Collections.singletonList(ms("2023-12-31T23:00:10Z")), expired);
        assertEquals("no chunk loaded, no refresh request", 0, refreshes);

        e_2 fixed = handler(false, 0);
        feed(fixed.k(), 1, SCHEME, "1", "2024-01-01T00:00:10Z");
        assertFalse("a static manifest never refreshes", fixed.k().h(Long.MAX_VALUE));
    }

    @Test
    public void chunksAfterTheLargestLoadedAskOncePerBatch() {
        e_2 handler = handler(true, 0);
        e_2.c_2 output = handler.k();
        assertFalse("before any chunk", output.j(new f_2(0, 1)));
        // With i at 0 to 8_000, j on a range starting at 8_000 is false and on one starting at
        // 9_000 is true; the repeated call adds no refresh.
        output.i(new f_2(0, 8_000));
        assertFalse(output.j(new f_2(8_000, 9_000)));
        assertTrue(output.j(new f_2(9_000, 10_000)));
        assertTrue(output.j(new f_2(9_000, 10_000)));
        assertEquals(1, refreshes);
        handler.q(new c_2(true, 0));
        assertTrue(output.j(new f_2(9_000, 10_000)));
        assertEquals("no chunk loaded since the last request", 1, refreshes);
        // A new i followed by a new manifest lets the next j ask again, which makes two refreshes.
        output.i(new f_2(8_000, 9_000));
        handler.q(new c_2(true, 0));
        assertTrue(output.j(new f_2(10_000, 11_000)));
        assertEquals(2, refreshes);
    }
}
