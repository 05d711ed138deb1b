package com.torletro.uma;

import androidx.annotation.VisibleForTesting;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class UMAActiveUser
{
    /**
     * Bitmask with one bit set per Period, so it has 4 bits set (15). A new user reports this,
     * meaning active in every period.
     */
    public static final int ALL_PERIODS = toMask(EnumSet.allOf(Period.class));

    @VisibleForTesting
    @SuppressWarnings("CheckReturnValue")
    public enum Period
    {
        /**
         * Constant order matters: getActivePeriods truncates one shared calendar in ordinal order
         * (the week on a copy of it), so each later period builds on the earlier truncations.
         */
        DAILY()
        {
            @Override
            public void truncate(Calendar c)
            {
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
            }
        },
        WEEKLY()
        {
            @Override
            public void truncate(Calendar c)
            {
                // Only moves to Sunday of the current week. The time of day is already zeroed
                // because DAILY ran first on the same calendar.
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
        },
        MONTHLY()
        {
            @Override
            public void truncate(Calendar c)
            {
                // Relies on DAILY having zeroed the time.
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
        },
        QUARTERLY()
        {
            @Override
            public void truncate(Calendar c)
            {
                c.set(Calendar.MONTH, getQuarterStartMonth(c));
            }

            private int getQuarterStartMonth(Calendar c)
            {
                // Integer division maps months 0-11 to 0, 3, 6, 9. For example, August (7) gives
                // 6, which is July.
                return ((c.get(Calendar.MONTH) / 3) * 3);
            }
        }; ;

        public abstract void truncate(Calendar c);

        /**
         * Mutates now in place. The result is true when the last-seen time falls before the start
         * of the current period, meaning this is the first activity in the period.
         */
        public final boolean isActiveSince(Calendar now, long seen)
        {
            truncate(now);
            return seen < now.getTimeInMillis();
        }

        public final int bit()
        {
            // Bit position follows declaration order, so reordering the constants changes every
            // reported mask.
            return 1 << this.ordinal();
        }
    }

    @VisibleForTesting
    public static Set<Period> getActivePeriods(long now, long seen)
    {
        // A seen time later than now would make every period look inactive, so the input is
        // rejected instead.
        if (now < seen) {
            throw new IllegalArgumentException("now < seen");
        }
        // Periods are cut in UTC, so boundaries fall at UTC midnight whatever the device zone is.
        Calendar utc = utcCalendar();
        utc.setTimeInMillis(now);

        // truncations accumulate on the same calendar, from the shortest period to the longest;
        // the week step runs on a copy so it cannot move the calendar into another month
        Set<Period> activePeriods = EnumSet.noneOf(Period.class);
        for (Period period : Period.values()) {
            if (period.isActiveSince(period == Period.WEEKLY ? (Calendar) utc.clone() : utc, seen)) {
                activePeriods.add(period);
            }
        }
        return activePeriods;
    }

    public static int getActiveMask(long now, long seen)
    {
        return toMask(getActivePeriods(now, seen));
    }

    @VisibleForTesting
    public static int toMask(Set<Period> periods)
    {
        int mask = 0;
        for (Period p : periods) {
            mask |= p.bit();
        }
        return mask;
    }

    @VisibleForTesting
    public static Calendar utcCalendar()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
    }
}
