// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package o2;

/** A track's format; the sample queue only keeps it. */
public final class s1_2 {
}
