/*
 * Turns the gap between two timestamps into a short relative phrase, falling back to a formatted
 * date for gaps of a week or more.
 */
package chat;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Says how long before "now" a message or notification was sent ("5 minutes ago"). */
public class TimeAgoFormatter {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final Context context;

    public TimeAgoFormatter(Context context) {
        this.context = context;
    }

    /** Both times in Unix seconds or milliseconds. */
    public String format(long eventTime, long now) {
        long event = toMillis(eventTime);
        long current = toMillis(now);
        long diff = current - event;
        // A negative gap, where the event is after now, also lands here.
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        } else if (diff < 2 * DAY) {
            // Chosen by elapsed time, not by calendar day: anything from 24 to under 48 hours,
            // such as 47 hours.
            return "yesterday";
        } else if (diff < 7 * DAY) {
            // Integer division floors, so this branch yields 2 to 6 days.
            return plural(diff / DAY, "day");
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(event));
    }

    private static long toMillis(long time) {
        // Values below 100,000,000,000 are taken as seconds and scaled; e.g. 90 becomes 90,000 ms.
        // Larger values are taken as milliseconds as they are.
        return time < 100_000_000_000L ? time * 1000L : time;
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
