/*
 * Defines model types for purchase records: a PurchaseInfo holds a list of entries, each with a
 * SKU id and a purchase time.
 */
package com.torletro.beautycircle.utility.iab;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class IAPInfo {

    private static final Object lock = new Object();

    public static class PurchaseInfo extends Model {

        public ArrayList<Info> purchaseList;

        public static class Info extends Model {
            public String skuId;
            public long purchaseTime;
        }
    }
}
