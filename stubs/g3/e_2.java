// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package g3;

import java.nio.ByteBuffer;

/** A buffer that one sample is read into: data, and e, the sample's time (us). */
public class e_2 {
    public ByteBuffer data = ByteBuffer.allocate(0);
    public long e;

    /** Clears the buffer for the next sample. */
    public void k() {
        data.clear();
        e = 0;
    }

    /** Makes the written sample readable from its start. */
    public void w() {
        data.flip();
    }
}
