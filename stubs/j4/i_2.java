// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package j4;

import java.io.IOException;

/** A source of bytes that the sample queue reads from. */
public interface i_2 {
    /** Reads up to length bytes into buffer at offset; -1 at the end of the input. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
