// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package k4;

/** Bytes read from a position on. */
public final class c0_2 {
    private final byte[] data;
    private int position;

    public c0_2(byte[] data) {
        this.data = data;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
