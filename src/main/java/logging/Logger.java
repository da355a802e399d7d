package logging;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The library's log: each line goes to Android's log and is kept, with its time, for the log
 * collector.
 */
public final class Logger {
    /**
     * times and lines are parallel: index i of each belongs to the same call, so both are only
     * changed together under the class lock.
     */
    private static final List<Long> times = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void debug(String message) {
        Log.d("app.net", message);
        times.add(System.currentTimeMillis());
        lines.add(message);
    }

    /**
     * The kept lines from start to end (inclusive), oldest first, each behind its time.
     */
    public static synchronized List<String> between(Date start, Date end) {
        // Times print in the device's default time zone, to the millisecond.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            // Both ends are inclusive; a line logged at exactly start or end is kept.
            if (times.get(i) >= start.getTime() && times.get(i) <= end.getTime()) {
                found.add(format.format(new Date(times.get(i))) + " " + lines.get(i));
            }
        }
        return found;
    }
}
