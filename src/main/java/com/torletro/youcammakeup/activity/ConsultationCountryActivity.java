/*
 * Country picker that shows a `ConsultationFragment` instead of the default fragment. After the
 * picker closes, it calls `ConsultationModeUnit.activateBrandAndRestart` with this activity.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.torletro.youcammakeup.consultation.ConsultationFragment;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;

public class ConsultationCountryActivity extends CountryPickerActivity {

    @Override
    public CountryPickerFragment createCountryFragment() {
        return new ConsultationFragment();
    }

    @Override
    public void closePicker() {
        super.closePicker();
        ConsultationModeUnit.activateBrandAndRestart(this, "", 0L);
    }
}
