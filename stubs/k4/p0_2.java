// Stand-in for the DASH player that e_2 is compiled against (its class names are shortened, and no
// served package holds them): a small working replacement with the members e_2 needs.
package k4;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

import o2.z2_2;

/** The player's utilities. */
public final class p0_2 {
    /** An xs:dateTime to epoch ms; without a zone the time is UTC. */
    public static long H0(String value) throws z2_2 {
        try {
            TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parseBest(value, OffsetDateTime::from, LocalDateTime::from);
            return time instanceof OffsetDateTime ? ((OffsetDateTime) time).toInstant().toEpochMilli()
                    : ((LocalDateTime) time).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new z2_2("not an xs:dateTime: " + value);
        }
    }

    public static String C(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A Handler on this thread's looper. */
    public static Handler x(Handler.Callback callback) {
        return new Handler(Looper.myLooper(), callback);
    }
}
