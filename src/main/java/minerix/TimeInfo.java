/*
 * Captures the current time in milliseconds and the default zone's UTC offset at that instant, and
 * formats both for events.
 */
package minerix;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Container of the current timestamp and the default time zone's offset.
 */
public final class TimeInfo {
    public final long timestamp;
    public final long tzOffset;

    public TimeInfo() {
        timestamp = System.currentTimeMillis();
        final TimeZone tz = TimeZone.getDefault();
        // The offset is taken for this exact instant, so daylight saving time is included.
        tzOffset = tz.getOffset(timestamp);
    }

    /**
     * Gets date string like "-0230", "+0800" or "+0000"
     */
    public static String formatOffset(long tzOffset) {
        char sign = tzOffset >= 0 ? '+' : '-';
        // For -9000000 ms: 9000000 / 1000 / 60 = 150 minutes, so hours = 2, minutes = 30, giving
        // "-0230".
        int offset = (int) ((Math.abs(tzOffset) / 1000) / 60);
        int hours = offset / 60;
        int minutes = offset % 60;
        return String.format(Locale.US, "%c%02d%02d", sign, hours, minutes);
    }

    public String getOffsetString() {
        return formatOffset(tzOffset);
    }

    public int getTimestampSeconds() {
        // Truncates toward zero, so 1999 ms becomes 1 second.
        return (int) (timestamp / 1000);
    }
}
