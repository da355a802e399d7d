// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package q3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j4.i_2;
import k4.c0_2;
import o2.s1_2;
import o2.t1_2;
import t2.e0_2;

/**
 * A sample queue: keeps the bytes written to it and, as each sample is committed, its bytes and
 * time, and hands the samples back in order.
 */
public final class p0_2 {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<Long> times = new ArrayList<>();
    private final List<byte[]> samples = new ArrayList<>();
    private int readIndex;
    private s1_2 format;

    public static p0_2 l(j4.b_2 allocator) {
        return new p0_2();
    }

    public void a(s1_2 format) {
        this.format = format;
    }

    /** Sample data from a byte array. */
    public void d(c0_2 data, int length) {
        byte[] bytes = new byte[length];
        data.readBytes(bytes, 0, length);
        pending.write(bytes, 0, length);
    }

    /** Sample data from an input: the count read, or -1 at its end when that is allowed. */
    public int e(i_2 input, int length, boolean allowEndOfInput) throws IOException {
        byte[] bytes = new byte[length];
        int read = input.read(bytes, 0, length);
        if (read == -1) {
            if (allowEndOfInput) return -1;
            throw new java.io.EOFException();
        }
        pending.write(bytes, 0, read);
        return read;
    }

    /** Commits a sample: the size bytes that end offset bytes before the last byte written. */
    public void c(long timeUs, int flags, int size, int offset, e0_2.a_2 cryptoData) {
        byte[] all = pending.toByteArray();
        int end = all.length - offset;
        times.add(timeUs);
        samples.add(Arrays.copyOfRange(all, end - size, end));
        pending.reset();
        pending.write(all, end, offset);
    }

    /** Whether a sample is waiting to be read. */
    public boolean K(boolean loadingFinished) {
        return readIndex < samples.size();
    }

    /** Reads the next sample into the buffer: -4 when one was read, -3 when none is waiting. */
    public int S(t1_2 formatHolder, g3.e_2 buffer, int readFlags, boolean loadingFinished) {
        if (!K(loadingFinished)) return -3;
        byte[] sample = samples.get(readIndex);
        if (buffer.data.capacity() < sample.length) buffer.data = ByteBuffer.allocate(sample.length);
        buffer.data.put(sample);
        buffer.e = times.get(readIndex++);
        return -4;
    }

    /** Drops the samples already read. */
    public void s() {
        samples.subList(0, readIndex).clear();
        times.subList(0, readIndex).clear();
        readIndex = 0;
    }

    public void T() {
        s();
        samples.clear();
        times.clear();
        pending.reset();
    }
}
