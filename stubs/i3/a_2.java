// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package i3;

/** An event message: a is its scheme, b its value, e its data. */
public final class a_2 {
    public final String a;
    public final String b;
    public final byte[] e;

    public a_2(String schemeIdUri, String value, byte[] messageData) {
        this.a = schemeIdUri;
        this.b = value;
        this.e = messageData;
    }
}
