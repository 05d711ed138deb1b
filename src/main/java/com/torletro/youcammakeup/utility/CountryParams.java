package com.torletro.youcammakeup.utility;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.beautycircle.model.Country;

import country.CountryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The countries the consultation settings page may apply (ConsultationSettingActivity). */
public final class CountryParams {
    private CountryParams() {
    }

    /** The app's countries, each shown in the app's locale. */
    public static ListenableFuture<List<Country>> fetchCountries() {
        List<Country> countries = new ArrayList<>();
        for (CountryInfo info : CountryInfo.COUNTRIES) {
            countries.add(new Country(new Locale(info.getLanguageCode(), info.getCountryCode()), LocaleUtils.getLocale()));
        }
        return Futures.immediateFuture(countries);
    }
}
