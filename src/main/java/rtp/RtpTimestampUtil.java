/*
 * Converts an RTP timestamp to microseconds. It scales the timestamp's distance from the first
 * timestamp by 1000000 over the last argument (RtpPcmReader passes the clock rate), then adds
 * startTimeUs.
 */
package rtp;

import com.google.android.exoplayer2.util.Util;

public class RtpTimestampUtil {
    public RtpTimestampUtil() {
    }

    public static long toSampleTimeUs(long startTimeUs, long currentTimestamp, long firstTimestamp, int timestampOffset) {
        return startTimeUs + Util.scaleLargeTimestamp(currentTimestamp - firstTimestamp, 1000000L, (long)timestampOffset);
    }
}
