/*
 * Returns the locale tag of the current locale as an id.
 */
package com.pf.common.utility;

public final class IdProvider {

    public IdProvider() { }
    public static String getId() {

        return LocaleTags.getLocaleTagFor(LocaleDefaults.getCurrentLocale());
    }


}
