// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package g3;

/** Metadata: the entries decoded from one sample. */
public final class a_2 {
    private final Object[] entries;

    public a_2(Object... entries) {
        this.entries = entries;
    }

    public Object g(int index) {
        return entries[index];
    }
}
