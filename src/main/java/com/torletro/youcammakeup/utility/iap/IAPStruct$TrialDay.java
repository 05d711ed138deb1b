package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

public final class IAPStruct$TrialDay extends Model {
    public Integer trialDay;

    /**
     * Null counts as 0.
     */
    public Integer getTrialDayOrZero() {
        return trialDay == null ? 0 : trialDay;
    }
}
