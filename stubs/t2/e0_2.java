// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package t2;

import java.io.IOException;

import j4.i_2;
import k4.c0_2;
import o2.s1_2;

/** A track output: format, sample data and sample metadata are written to it. */
public interface e0_2 {
    void a(s1_2 format);

    int b(i_2 input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException;

    void c(long timeUs, int flags, int size, int offset, a_2 cryptoData);

    void d(c0_2 data, int length);

    int e(i_2 input, int length, boolean allowEndOfInput) throws IOException;

    void f(c0_2 data, int length, int sampleDataPart);

    /** Encryption data of a sample; none here. */
    final class a_2 {
    }
}
