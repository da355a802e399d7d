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
 * the handler.
 */
public final class e_2 implements Handler.Callback {
    private final j4.b_2 allocator;
    private final Handler handler;
    private final b_2 listener;
    private u3.c_2 manifest;
    private long expiredManifestPublishTimeMs;
    private boolean chunkLoadedSinceRefresh;
    private boolean refreshPending;
    private boolean released;
    private final i3.b_2 decoder = new i3.b_2();
    // presentation time -> earliest sample time that carried an event for it
    private final TreeMap<Long, Long> eventSampleTimes = new TreeMap<>();

    private static final class EventTimes {
        public final long presentationTimeUs;
        public final long sampleTimeUs;

        public EventTimes(long sampleTimeUs, long presentationTimeUs) {
            this.sampleTimeUs = sampleTimeUs;
            this.presentationTimeUs = presentationTimeUs;
        }
    }

    public interface b_2 {
        void b(long expiredManifestPublishTimeMs);

        void a();
    }

    /**
     * Parse failures give the -9223372036854775807L marker, and handleEventMessage drops any event
     * that carries it.
     */
    private static long parsePublishTimeUs(i3.a_2 eventMessage) {
        try {
            return p0_2.H0(p0_2.C(eventMessage.e));
        } catch (z2_2 exception) {
            return -9223372036854775807L;
        }
    }

    public e_2(u3.c_2 manifest, b_2 listener, j4.b_2 allocator) {
        this.manifest = manifest;
        this.listener = listener;
        this.allocator = allocator;
        this.handler = p0_2.x(this);
    }

    /**
     * A new manifest clears the pending refresh and the expired time, then drops events that now
     * fall before manifest.h.
     */
    public void q(u3.c_2 manifest) {
        this.refreshPending = false;
        this.expiredManifestPublishTimeMs = -9223372036854775807L;
        this.manifest = manifest;
        removeEventsBeforeManifest();
    }

    /**
     * Only a manifest with d set can need a refresh. Once one is pending, the answer stays true
     * until q() installs the next manifest. Example: entries {10_000 -> 4_000}, manifest.h 9_000,
     * load start 5_000: the entry is found, 4_000 < 5_000, so expiredManifestPublishTimeMs becomes
     * 10_000 and a refresh is requested.
     */
    boolean j(long manifestLoadStartTimesUs) {
        if (!manifest.d) {
            return false;
        }
        if (this.refreshPending) {
            return true;
        }
        boolean manifestRefreshNeeded = false;
        Map.Entry<Long, Long> nextExpiredEvent = nextEventFrom(manifest.h);
        if (nextExpiredEvent != null && nextExpiredEvent.getValue().longValue() < manifestLoadStartTimesUs) {
            this.expiredManifestPublishTimeMs = nextExpiredEvent.getKey().longValue();
            notifyManifestExpired();
            manifestRefreshNeeded = true;
        }
        // requestRefresh() only notifies if a chunk finished since the last request. This method
        // still returns true either way.
        if (manifestRefreshNeeded) {
            requestRefresh();
        }
        return manifestRefreshNeeded;
    }

    public c_2 k() {
        return new c_2(this.allocator);
    }

    void m(f_2 chunk) {
        this.chunkLoadedSinceRefresh = true;
    }

    boolean n(boolean refreshNeeded) {
        if (!this.manifest.d) {
            return false;
        }
        if (this.refreshPending) {
            return true;
        }
        if (refreshNeeded) {
            requestRefresh();
            return true;
        }
        return false;
    }

    /**
     * Setting released makes handleMessage ignore messages in flight. Queued ones are removed
     * here.
     */
    public void o() {
        this.released = true;
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * A track output that keeps its own sample queue and drains it after every committed sample to
     * find event messages.
     */
    public final class c_2 implements e0_2 {
        private final g3.e_2 buffer;
        private final t1_2 formatHolder;
        private long largestQueuedTimeUs = -9223372036854775807L;
        private final q3.p0_2 sampleQueue;

        c_2(j4.b_2 allocator) {
            this.sampleQueue = q3.p0_2.l(allocator);
            this.formatHolder = new t1_2();
            this.buffer = new g3.e_2();
        }

        @Override
        public void a(s1_2 format) {
            this.sampleQueue.a(format);
        }

        @Override
        public int b(i_2 input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
            return this.sampleQueue.e(input, length, allowEndOfInput);
        }

        @Override
        public void c(long timeUs, int flags, int size, int offset, e0_2.a_2 cryptoData) {
            this.sampleQueue.c(timeUs, flags, size, offset, cryptoData);
            // Draining on each commit lets events reach the handler while the chunk is still
            // loading.
            drainEvents();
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
            this.sampleQueue.d(data, length);
        }

        public boolean h(long loadStartTimeUs) {
            return e_2.this.j(loadStartTimeUs);
        }

        public void i(f_2 chunk) {
            if (largestQueuedTimeUs == -9223372036854775807L || chunk.h > largestQueuedTimeUs) {
                largestQueuedTimeUs = chunk.h;
            }
            e_2.this.m(chunk);
        }

        /**
         * A refresh is wanted when a chunk starts after the largest h seen so far. Example:
         * largest 8_000, chunk.g 9_000 gives true. Before any chunk, the answer is always false.
         */
        public boolean j(f_2 chunk) {
            return e_2.this.n(largestQueuedTimeUs != -9223372036854775807L && largestQueuedTimeUs < chunk.g);
        }

        public void n() {
            this.sampleQueue.T();
        }

        private void drainEvents() {
            // Only the first metadata entry of each sample is checked. Samples that yield null are
            // skipped.
            while (this.sampleQueue.K(false)) {
                g3.e_2 sampleBuffer = dequeueSample();
                if (sampleBuffer != null) {
                    long timeUs = sampleBuffer.e;
                    g3.a_2 metadata = e_2.this.decoder.a(sampleBuffer);
                    if (metadata != null) {
                        i3.a_2 eventMessage = (i3.a_2) metadata.g(0);
                        if (e_2.isManifestEvent(eventMessage.a, eventMessage.b)) {
                            handleEventMessage(timeUs, eventMessage);
                        }
                    }
                }
            }
            this.sampleQueue.s();
        }

        private g3.e_2 dequeueSample() {
            // The single buffer is reused, so it is cleared before every read. Any result other
            // than -4 yields null.
            this.buffer.k();
            if (this.sampleQueue.S(this.formatHolder, this.buffer, 0, false) == -4) {
                this.buffer.w();
                return this.buffer;
            }
            return null;
        }

        private void handleEventMessage(long timeUs, i3.a_2 eventMessage) {
            long presentationTimeUs = e_2.parsePublishTimeUs(eventMessage);
            if (presentationTimeUs == -9223372036854775807L) {
                return;
            }
            sendEvent(timeUs, presentationTimeUs);
        }

        // hands the event over to the handler thread of the outer class
        private void sendEvent(long timeUs, long presentationTimeUs) {
            e_2.this.handler.sendMessage(e_2.this.handler.obtainMessage(1, new EventTimes(timeUs, presentationTimeUs)));
        }
    }

    /**
     * Returns the first entry whose key is at or after the given time, or null when none is.
     */
    private Map.Entry<Long, Long> nextEventFrom(long loadStartTimeUs) {
        return this.eventSampleTimes.ceilingEntry(Long.valueOf(loadStartTimeUs));
    }

    /**
     * On a duplicate presentation time, the smaller sample time wins. Example: (10_000, 4_000)
     * then (10_000, 3_000) keeps 3_000, and a later (10_000, 5_000) is ignored.
     */
    private void addEvent(long sampleTimeUs, long presentationTimeUs) {
        Long existingTimeUs = this.eventSampleTimes.get(Long.valueOf(presentationTimeUs));
        if (existingTimeUs == null) {
            this.eventSampleTimes.put(Long.valueOf(presentationTimeUs), Long.valueOf(sampleTimeUs));
        } else if (existingTimeUs.longValue() > sampleTimeUs) {
            this.eventSampleTimes.put(Long.valueOf(presentationTimeUs), Long.valueOf(sampleTimeUs));
        }
    }

    private void removeEventsBeforeManifest() {
        Iterator<Map.Entry<Long, Long>> it = this.eventSampleTimes.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getKey().longValue() < this.manifest.h) {
                it.remove();
            }
        }
    }

    private void notifyManifestExpired() {
        this.listener.b(this.expiredManifestPublishTimeMs);
    }

    /**
     * The listener fires at most once per batch of loaded chunks, because chunkLoadedSinceRefresh
     * is cleared here and only m(chunk) sets it again.
     */
    private void requestRefresh() {
        if (!this.chunkLoadedSinceRefresh) {
            return;
        }
        this.refreshPending = true;
        this.chunkLoadedSinceRefresh = false;
        this.listener.a();
    }

    @Override
    public boolean handleMessage(Message message) {
        // After o(), messages are consumed without effect. Other what values return false so they
        // stay unhandled.
        if (this.released) {
            return true;
        }
        if (message.what != 1) {
            return false;
        }
        EventTimes times = (EventTimes) message.obj;
        addEvent(times.sampleTimeUs, times.presentationTimeUs);
        return true;
    }

    /**
     * Only events of this DASH scheme with value 1, 2 or 3 are tracked.
     */
    private static boolean isManifestEvent(String schemeIdUri, String value) {
        return "urn:mpeg:dash:event:2012".equals(schemeIdUri) && ("1".equals(value) || "2".equals(value) || "3".equals(value));
    }
}
