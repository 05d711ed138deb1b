package com.torletro.youcammakeup.consultation;

import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;

/** The consultation's country list (ConsultationCountryActivity): the app's countries, as in the country picker. */
public class ConsultationFragment extends CountryPickerFragment {
}
