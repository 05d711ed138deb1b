package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * Store settings listing tabs to hide.
 */
public final class IAPStruct$Store extends Model {
    public ArrayList<String> tab_blacklist; // store.tab_blacklist
}
