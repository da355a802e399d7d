/*
 * Reads bytes in order from a caller-supplied array, between offset and an exclusive limit, and
 * rejects writes. reset or wrap must come first, since data starts null; read clamps the requested
 * length to remaining() and then advances through skip.
 */
package app.net;

public final class ByteArrayReader extends ByteReaderBase {
    private byte[] data;
    private int offset;
    private int limit;

    @Override
    public int getPosition() {
        return offset;
    }

    @Override
    public int read(byte[] dst, int pos, int len) {
        int avail = remaining();
        if (len > avail) len = avail;
        if (len > 0) {
            System.arraycopy(data, offset, dst, pos, len);
            skip(len);
        }
        return len;
    }

    @Override
    public void skip(int len) {
        offset += len;
    }

    @Override
    public void write(byte[] src, int pos, int len) {
        throw new UnsupportedOperationException("No writing allowed!");
    }

    @Override
    public byte[] getBuffer() {
        return data;
    }

    @Override
    public int remaining() {
        return limit - offset;
    }

    public void wrap(byte[] buf) {
        reset(buf, 0, buf.length);
    }

    public void reset(byte[] buf, int pos, int len) {
        data = buf;
        offset = pos;
        // limit is exclusive, so reset(buf, 4, 10) exposes indices 4 through 13 and remaining()
        // starts at 10.
        limit = pos + len;
    }
}
