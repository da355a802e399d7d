// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package s3;

/** A loaded media chunk: g is its start time, h its end time (us). */
public class f_2 {
    public final long g;
    public final long h;

    public f_2(long startTimeUs, long endTimeUs) {
        this.g = startTimeUs;
        this.h = endTimeUs;
    }
}
