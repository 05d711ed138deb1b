/*
 * Checks the query fragment UMAExtraData builds per request: the new-user flag, the active-period
 * mask, the session id and index, and the form-encoded vendor string. It also checks that a clock
 * set back sends no activity but still stores the new time.
 */
package com.torletro.uma;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class UMAExtraDataTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // PfCommon gets the application context before UMAExtraData is used.
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstRequestMarksANewUserAndLaterOnesTheNewPeriods() {
        UMAExtraData data = new UMAExtraData(RuntimeEnvironment.getApplication(), "a b");
        long monday = 1723420800000L + 10 * 3600_000L; // 2024-08-12 10:00 UTC, a Monday

        // First request: new_user=1 and mask 15, all four period bits; session_id is now in
        // seconds and the index starts at 0.
        assertEquals("&new_user=1&qmwd_active_user=15&session_id=" + monday / 1000 + "&session_id_idx=0",
                data.formatTimestamp(monday));
        // An hour later no period has begun, so the mask is 0; the session id stays that of the
        // first call while the index counts up.
        assertEquals("&qmwd_active_user=0&session_id=" + monday / 1000 + "&session_id_idx=1",
                data.formatTimestamp(monday + 3600_000L));
        // A day later only the daily bit, 1, is set; the session id is still unchanged.
        assertEquals("&qmwd_active_user=1&session_id=" + monday / 1000 + "&session_id_idx=2",
                data.formatTimestamp(monday + DAY));
        // The vendor string is form-encoded, so its space becomes +.
        assertEquals("&vendor_info=a+b", data.getEncoding());
    }

    @Test
    public void clockSetBackSendsNoActivityButStoresTheNewTime() {
        UMAExtraData data = new UMAExtraData(RuntimeEnvironment.getApplication(), null);
        // Last seen on day 10 while now is day 5: the clock has gone back.
        data.setLastSeenMillis(10 * DAY);

        // Not even a zero mask is sent in this case.
        assertEquals("", data.getActiveUserParams(5 * DAY));
        data.formatTimestamp(5 * DAY);
        // formatTimestamp still stores the earlier time as the new last-seen value.
        assertEquals(5 * DAY, data.getLastSeenMillis());
    }
}
