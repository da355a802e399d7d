package com.google.android.exoplayer2.source.dash;

import android.os.Handler;
import android.os.Message;

import j4.i_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import k4.c0_2;
import k4.p0_2;

import o2.s1_2;
import o2.t1_2;
import o2.z2_2;

import s3.f_2;

import t2.d0_2;
import t2.e0_2;

/**
 * Tracks, for each event presentation time, the earliest sample time that carried it, and uses
 * that to decide when a dynamic manifest must be refreshed. Map updates arrive as messages on
 * handler d.
 */
public final class e_2 implements Handler.Callback {
    private final j4.b_2 a;
    private final Handler d;
    private final b_2 b;
    private u3.c_2 f;
    private long g;
    private boolean h;
    private boolean i;
    private boolean j;
    private final i3.b_2 c = new i3.b_2();
    // presentation time -> earliest sample time that carried an event for it
    private final TreeMap<Long, Long> e = new TreeMap<>();

    private static final class a_2 {
        public final long b;
        public final long a;

        public a_2(long sampleTimeUs, long presentationTimeUs) {
            this.a = sampleTimeUs;
            this.b = presentationTimeUs;
        }
    }

    public interface b_2 {
        void b(long seekTimeUs);

        void a();
    }

    /**
     * Parse failures map to the -9223372036854775807L marker, and m(long, ...) drops any event
     * that carries it.
     */
    private static long f(i3.a_2 eventMessage) {
        try {
            return p0_2.H0(p0_2.C(eventMessage.e));
        } catch (z2_2 exception) {
            return -9223372036854775807L;
        }
    }

    public e_2(u3.c_2 manifest, b_2 listener, j4.b_2 allocator) {
        this.f = manifest;
        this.b = listener;
        this.a = allocator;
        this.d = p0_2.x(this);
    }

    /**
     * A new manifest clears the pending refresh and the expired time, then drops events that now
     * fall before manifest.h.
     */
    public void q(u3.c_2 manifest) {
        this.i = false;
        this.g = -9223372036854775807L;
        this.f = manifest;
        p();
    }

    /**
     * Only a manifest with d set can need a refresh. Once one is pending, the answer stays true
     * until q() installs the next manifest. Example: entries {10_000 -> 4_000}, manifest.h 9_000,
     * load start 5_000: the entry is found, 4_000 < 5_000, so g becomes 10_000 and a refresh is
     * requested.
     */
    boolean j(long manifestLoadStartTimesUs) {
        u3.c_2 manifest = this.f;
        if (!manifest.d) {
            return false;
        }
        if (this.i) {
            return true;
        }
        boolean manifestRefreshNeeded = false;
        Map.Entry<Long, Long> nextExpiredEvent = e(manifest.h);
        if (nextExpiredEvent != null && nextExpiredEvent.getValue().longValue() < manifestLoadStartTimesUs) {
            this.g = nextExpiredEvent.getKey().longValue();
            l();
            manifestRefreshNeeded = true;
        }
        // i() only notifies if a chunk finished since the last request. This method still returns
        // true either way.
        if (manifestRefreshNeeded) {
            i();
        }
        return manifestRefreshNeeded;
    }

    public c_2 k() {
        return new c_2(this.a);
    }

    void m(f_2 chunk) {
        this.h = true;
    }

    boolean n(boolean refreshNeeded) {
        if (!this.f.d) {
            return false;
        }
        if (this.i) {
            return true;
        }
        if (refreshNeeded) {
            i();
            return true;
        }
        return false;
    }

    /**
     * Setting j makes handleMessage ignore messages already in flight. Queued ones are removed
     * here.
     */
    public void o() {
        this.j = true;
        this.d.removeCallbacksAndMessages(null);
    }

    /**
     * A track output that keeps its own sample queue and drains it after every committed sample to
     * find event messages.
     */
    public final class c_2 implements e0_2 {
        private final g3.e_2 c;
        private final t1_2 b;
        private long d = -9223372036854775807L;
        private final q3.p0_2 a;

        c_2(j4.b_2 allocator) {
            this.a = q3.p0_2.l(allocator);
            this.b = new t1_2();
            this.c = new g3.e_2();
        }

        @Override
        public void a(s1_2 format) {
            this.a.a(format);
        }

        @Override
        public int b(i_2 input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
            return this.a.e(input, length, allowEndOfInput);
        }

        @Override
        public void c(long timeUs, int flags, int size, int offset, e0_2.a_2 cryptoData) {
            this.a.c(timeUs, flags, size, offset, cryptoData);
            // Draining on each commit lets events reach the handler while the chunk is still
            // loading.
            l();
        }

        @Override
        public void d(c0_2 data, int length) {
            d0_2.b(this, data, length);
        }

        @Override
        public int e(i_2 input, int length, boolean allowEndOfInput) throws IOException {
            return d0_2.a(this, input, length, allowEndOfInput);
        }

        @Override
        public void f(c0_2 data, int length, int sampleDataPart) {
            this.a.d(data, length);
        }

        public boolean h(long loadStartTimeUs) {
            return e_2.this.j(loadStartTimeUs);
        }

        public void i(f_2 chunk) {
            long largestQueuedTimeUs = this.d;
            if (largestQueuedTimeUs == -9223372036854775807L || chunk.h > largestQueuedTimeUs) {
                this.d = chunk.h;
            }
            e_2.this.m(chunk);
        }

        /**
         * A refresh is wanted when a chunk starts after the largest h seen so far. Example:
         * largest 8_000, chunk.g 9_000 gives true. Before any chunk, the answer is always false.
         */
        public boolean j(f_2 chunk) {
            long largestQueuedTimeUs = this.d;
            return e_2.this.n(largestQueuedTimeUs != -9223372036854775807L && largestQueuedTimeUs < chunk.g);
        }

        public void n() {
            this.a.T();
        }

        private void l() {
            // Only the first metadata entry of each sample is checked. Samples that yield null are
            // skipped.
            while (this.a.K(false)) {
                g3.e_2 sampleBuffer = g();
                if (sampleBuffer != null) {
                    long timeUs = sampleBuffer.e;
                    g3.a_2 metadata = e_2.this.c.a(sampleBuffer);
                    if (metadata != null) {
                        i3.a_2 eventMessage = (i3.a_2) metadata.g(0);
                        if (e_2.h(eventMessage.a, eventMessage.b)) {
                            m(timeUs, eventMessage);
                        }
                    }
                }
            }
            this.a.s();
        }

        private g3.e_2 g() {
            // The single buffer c is reused, so it is cleared before every read. Any result other
            // than -4 yields null.
            this.c.k();
            if (this.a.S(this.b, this.c, 0, false) == -4) {
                this.c.w();
                return this.c;
            }
            return null;
        }

        private void m(long timeUs, i3.a_2 eventMessage) {
            long presentationTimeUs = e_2.f(eventMessage);
            if (presentationTimeUs == -9223372036854775807L) {
                return;
            }
            k(timeUs, presentationTimeUs);
        }

        // hands the event over to the handler thread of the outer class
        private void k(long timeUs, long presentationTimeUs) {
            e_2.this.d.sendMessage(e_2.this.d.obtainMessage(1, new e_2.a_2(timeUs, presentationTimeUs)));
        }
    }

    /**
     * Returns the first entry whose key is at or after the given time, or null when none is.
     */
    private Map.Entry<Long, Long> e(long loadStartTimeUs) {
        return this.e.ceilingEntry(Long.valueOf(loadStartTimeUs));
    }

    /**
     * On a duplicate presentation time, the smaller sample time wins. Example: (10_000, 4_000)
     * then (10_000, 3_000) keeps 3_000, and a later (10_000, 5_000) is ignored.
     */
    private void g(long sampleTimeUs, long presentationTimeUs) {
        Long existingTimeUs = this.e.get(Long.valueOf(presentationTimeUs));
        if (existingTimeUs == null) {
            this.e.put(Long.valueOf(presentationTimeUs), Long.valueOf(sampleTimeUs));
        } else if (existingTimeUs.longValue() > sampleTimeUs) {
            this.e.put(Long.valueOf(presentationTimeUs), Long.valueOf(sampleTimeUs));
        }
    }

    private void p() {
        Iterator<Map.Entry<Long, Long>> it = this.e.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getKey().longValue() < this.f.h) {
                it.remove();
            }
        }
    }

    private void l() {
        this.b.b(this.g);
    }

    /**
     * The listener fires at most once per batch of loaded chunks, because h is cleared here and
     * only m(chunk) sets it again.
     */
    private void i() {
        if (!this.h) {
            return;
        }
        this.i = true;
        this.h = false;
        this.b.a();
    }

    @Override
    public boolean handleMessage(Message message) {
        // After o(), messages are consumed without effect. Other what values return false so they
        // stay unhandled.
        if (this.j) {
            return true;
        }
        if (message.what != 1) {
            return false;
        }
        a_2 eventMessage = (a_2) message.obj;
        g(eventMessage.a, eventMessage.b);
        return true;
    }

    /**
     * Only events of this DASH scheme with value 1, 2 or 3 are tracked.
     */
    private static boolean h(String schemeIdUri, String value) {
        return "urn:mpeg:dash:event:2012".equals(schemeIdUri) && ("1".equals(value) || "2".equals(value) || "3".equals(value));
    }
}
