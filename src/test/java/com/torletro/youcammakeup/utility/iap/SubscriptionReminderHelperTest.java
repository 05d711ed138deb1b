package com.torletro.youcammakeup.utility.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionReminderHelperTest {

    private static final long NOW = 1_700_000_000_000L;
    private static final long DAY = SubscriptionReminderHelper.ONE_DAY_MILLIS;

    private static SubscriptionReminderBucket bucket(boolean autoRenewing, long leftMillis, boolean trial, Boolean yearly) {
        return SubscriptionReminderHelper.buildPayloadForState(true, autoRenewing, NOW + leftMillis, trial, yearly, NOW).bucket;
    }

    @Test
    public void aCancelledPlanIsRemindedOnlyInItsLastDays() {
        // resolveCurrentPayload's rule for the settings and editor reminders: a renewing plan has no countdown, a
        // cancelled trial is reminded every day, a yearly (or unknown) plan in its last 14 days, a monthly one in its
        // last 9; part of a day counts as a day.
        assertEquals(SubscriptionReminderBucket.active_pro_normal, bucket(true, 3 * DAY, false, true));
        assertEquals(SubscriptionReminderBucket.active_trial_cancel, bucket(false, 30 * DAY, true, false));
        assertEquals(SubscriptionReminderBucket.active_year_cancel, bucket(false, 14 * DAY, false, true));
        assertEquals(SubscriptionReminderBucket.ineligible, bucket(false, 14 * DAY + 1, false, true));
        assertEquals(SubscriptionReminderBucket.active_year_cancel, bucket(false, 14 * DAY, false, null));
        assertEquals(SubscriptionReminderBucket.active_month_cancel, bucket(false, 9 * DAY, false, false));
        assertEquals(SubscriptionReminderBucket.ineligible, bucket(false, 9 * DAY + 1, false, false));
        assertEquals(SubscriptionReminderBucket.ineligible, bucket(false, 0, true, null));
        assertEquals(3, SubscriptionReminderHelper.buildPayloadForState(true, false, NOW + 2 * DAY + 1, true, null, NOW).daysRemaining);
    }

    @Test
    public void anUnpaidUserIsRemindedOfNothing() {
        assertEquals(SubscriptionReminderBucket.ineligible, SubscriptionReminderHelper.getSettingsReminderPayload().bucket);
        assertEquals(SubscriptionReminderBucket.ineligible, SubscriptionReminderHelper.getEditorReminderPayload().bucket);
        assertFalse(SubscriptionReminderHelper.isRenewalReminderDue());
    }
}
