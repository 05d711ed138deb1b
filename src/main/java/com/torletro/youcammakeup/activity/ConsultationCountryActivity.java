package com.torletro.youcammakeup.activity;

import com.torletro.beautycircle.controller.fragment.CountryListFragment;
import com.torletro.youcammakeup.consultation.ConsultationFragment;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;

/**
 * Country picker that lists countries through ConsultationFragment.
 */
public class ConsultationCountryActivity extends CountryPickerActivity {

    @Override
    protected CountryListFragment createCountryFragment() {
        return new ConsultationFragment();
    }

    @Override
    protected void clearCachesAndExit() {
        super.clearCachesAndExit();
        // After the base class clears its caches, the app restarts through ConsultationModeUnit.
        ConsultationModeUnit.activateBrandAndRestart(this, "", 0L);
    }
}
