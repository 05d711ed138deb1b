package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * List of pro product ids.
 */
public final class IAPStruct$ProList extends Model {
    public ArrayList<IAPStruct$IapItem> pro;
}
