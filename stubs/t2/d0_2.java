// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package t2;

import java.io.IOException;

import j4.i_2;
import k4.c0_2;

/** The track output's shorter forms, which write sample data part 0. */
public final class d0_2 {
    public static int a(e0_2 output, i_2 input, int length, boolean allowEndOfInput) throws IOException {
        return output.b(input, length, allowEndOfInput, 0);
    }

    public static void b(e0_2 output, c0_2 data, int length) {
        output.f(data, length, 0);
    }
}
