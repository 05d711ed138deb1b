package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * List of subscribed product ids.
 */
public final class IAPStruct$SubscribedList extends Model {
    public ArrayList<IAPStruct$IapItem> subscribe;
}
