package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * Ordered list of pack ids.
 */
public final class IAPStruct$PromoteOrFreeTryPackOrder extends Model {
    public ArrayList<String> list;
}
