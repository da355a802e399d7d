// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package i3;

import java.nio.ByteBuffer;

/**
 * Decodes a sample that holds an emsg box (version 0): size, "emsg", version and flags, scheme and
 * value (each ending in a 0 byte), timescale, presentation time delta, duration and id (4 bytes
 * each), then the message data up to the box's end.
 */
public final class b_2 {
    /** The event message as metadata, or null when the sample is not an emsg box. */
    public g3.a_2 a(g3.e_2 buffer) {
        ByteBuffer data = buffer.data;
        int start = data.position();
        if (data.remaining() < 12 || data.getInt(start + 4) != 0x656d7367 || data.get(start + 8) != 0) return null;
        int end = Math.min(data.limit(), start + data.getInt(start));
        data.position(start + 12);
        String scheme = readString(data, end);
        String value = readString(data, end);
        if (scheme == null || value == null || end - data.position() < 16) return null;
        data.position(data.position() + 16);
        byte[] messageData = new byte[end - data.position()];
        data.get(messageData);
        return new g3.a_2(new a_2(scheme, value, messageData));
    }

    private static String readString(ByteBuffer data, int end) {
        for (int i = data.position(); i < end; i++) {
            if (data.get(i) == 0) {
                byte[] bytes = new byte[i - data.position()];
                data.get(bytes).get();
                return k4.p0_2.C(bytes);
            }
        }
        return null;
    }
}
