package com.pf.common.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {
    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDateDefault(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** Date and time of day, in the default time zone. */
    public static String formatDate(Date date) {
        return formatDateWithPattern(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** The day days after date (in the default time zone), at hour:00:00. */
    public static Date addDaysAtHour(Date date, int days, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

	/**
	 * Compares calendar days in the default time zone; a null date gives false.
	 */
	public static boolean isSameDay(Date d1, Date d2) {
		boolean result = false;
		if (d1 != null && d2 != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(d1);
			cal2.setTime(d2);
			result = (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
					(cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
		}
		return result;
	}

    public static class ElapsedTimer {
        public Date lastTime = null;

        public ElapsedTimer() {
            this.restart();
        }

        /**
         * Return elapsed milli-seconds between the creation of the current instance or the last restart and the current time.
         * Returns zero if the timer is just created.
         */
        public long getElapsedMillis() {
            // lastTime is set by the constructor, so this branch only covers the first restart
            // call.
            if (lastTime == null) {
                return 0;
            }
            return (new Date()).getTime() - lastTime.getTime();
        }

        /**
         * Re-active the timer and return the elapsed milli-seconds before this timer is restarted.
         * The initial elapsed time is zero before a timer is restarted.
         */
        public long restart() {
            // The constructor's call returns 0; later calls return the time since the previous
            // restart, e.g. 1500 after 1.5 seconds.
            long deltaMS = getElapsedMillis();
            lastTime = new Date();
            return deltaMS;
        }
    }
}
