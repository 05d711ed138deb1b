/*
 * Checks which periods (day, week, month, quarter) count a returning user as newly active, given
 * the UTC times of now and of the last visit, and that a last visit after now is refused.
 */
package com.torletro.uma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Calendar;
import java.util.EnumSet;

import org.junit.Test;

public class UMAActiveUserTest {
    /**
     * Builds epoch millis from the class's own UTC calendar; clear() first zeroes every field, so
     * minutes, seconds and millis are 0. Months use Calendar's zero-based constants.
     */
    private static long utc(int year, int month, int day, int hour) {
        Calendar c = UMAActiveUser.utcCalendar();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void userLastSeenLastMonthCountsForTheNewDayWeekAndMonthOnly() {
        // Thursday 2024-08-15; last seen 2024-07-20, inside the same quarter.
        int mask = UMAActiveUser.getActiveMask(utc(2024, Calendar.AUGUST, 15, 10), utc(2024, Calendar.JULY, 20, 10));
        assertEquals(UMAActiveUser.toMask(EnumSet.of(UMAActiveUser.Period.DAILY, UMAActiveUser.Period.WEEKLY,
                UMAActiveUser.Period.MONTHLY)), mask);
    }

    @Test
    public void weekStartingLastMonthLeavesTheNewMonthAndQuarterStartsInPlace() {
        // Tuesday 2024-10-01: its week began on Sunday 2024-09-29; last seen 2024-09-15.
        int mask = UMAActiveUser.getActiveMask(utc(2024, Calendar.OCTOBER, 1, 10), utc(2024, Calendar.SEPTEMBER, 15, 10));
        assertEquals(UMAActiveUser.ALL_PERIODS, mask);
    }

    @Test
    public void seenAfterNowIsRefused() {
        // A last-seen time of 2000 after a now of 1000 throws rather than giving a mask.
        assertThrows(IllegalArgumentException.class, () -> UMAActiveUser.getActiveMask(1000L, 2000L));
    }
}
