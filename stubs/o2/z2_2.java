// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package o2;

import java.io.IOException;

/** Thrown when data can't be parsed. */
public class z2_2 extends IOException {
    public z2_2(String message) {
        super(message);
    }
}
