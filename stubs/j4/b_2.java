// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package j4;

/** The player's memory allocator; this stand-in's sample queue keeps its own bytes. */
public interface b_2 {
}
