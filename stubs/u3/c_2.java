// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package u3;

/** A DASH manifest: d tells whether it is dynamic, h is its publish time (ms). */
public class c_2 {
    public final boolean d;
    public final long h;

    public c_2(boolean dynamic, long publishTimeMs) {
        this.d = dynamic;
        this.h = publishTimeMs;
    }
}
