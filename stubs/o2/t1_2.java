// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package o2;

/** Holds a format read from the sample queue; this stand-in's queue reports no format changes. */
public final class t1_2 {
}
