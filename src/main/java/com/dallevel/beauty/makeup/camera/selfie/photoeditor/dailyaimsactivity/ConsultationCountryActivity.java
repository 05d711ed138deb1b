package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import com.torletro.beautycircle.controller.fragment.CountryListFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsconsultation.ConsultationFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsconsultation.ConsultationModeUnit;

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
