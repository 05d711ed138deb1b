package com.torletro.beautycircle.model;

import java.util.Locale;

import country.CountryInfo;

/** A country as the Beauty Circle screens name it: a CountryInfo whose code is its locale code (e.g. en_US). */
public class Country extends CountryInfo {
    public Country(Locale languageLocale, Locale displayLocale) {
        super(languageLocale, displayLocale);
    }

    public String getCode() {
        return getLocaleCode();
    }
}
