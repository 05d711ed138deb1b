/*
 * Holds in-app credit data in plain classes. IAPCreditResponse gathers a credit record, types, pay
 * types and completed names, plus a map of CoinDetail by key. ConsumableResponse pairs an eid with
 * a list of ConsumableInfo. Both consumable classes have an all-field constructor and an empty
 * one.
 */
package com.renvivel.model.network.iap.credit;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FieldsAreNullableByDefault
public class IAPCredit extends Model {
    public Long credit;
    public Long level;
    public Long point;

    public static class IAPCreditResponse extends Model {
        /**
         * The nested credit is this outer IAPCredit type, not account Credit.
         */
        public IAPCredit credit;
        public ArrayList<Type> types;
        public ArrayList<PayType> payTypes;
        public ArrayList<String> completed;
        /**
         * The map is final and starts empty, so it is never null on a built instance. Callers fill
         * it rather than replace it, and a lookup of a missing key returns null.
         */
        public final Map<String, CoinDetail> coinDetails = new HashMap<>();
    }

    public static class ConsumableResponse extends Model {
        public String eid;
        public List<ConsumableInfo> payload;

        /**
         * Stores the given list reference directly, so later changes to the caller's list show
         * through payload.
         */
        public ConsumableResponse(String eid, List<ConsumableInfo> payload) {
            this.eid = eid;
            this.payload = payload;
        }

        public ConsumableResponse() {
        }
    }

    public static class CoinDetail extends Model {
        public String price;
        public String title;
    }

    /**
     * These types mirror the nested types of account Credit field for field, but they are distinct
     * classes and not interchangeable.
     */
    public static class Info extends Model {
        public String iconUrl;
        public Integer amount;
    }

    public static class PayType extends Model {
        public String type;
        public String productId;
        public Info info;
    }

    public static class Type extends Model {
        public String codeName;
        public String group;
        public String title;
        public String desc;
        public Uri iconUrl;
        public Long amount;
        public Long limit;
    }

    public static class ConsumableInfo extends Model {
        public String pid;
        /**
         * packNumber is a primitive int, so the empty constructor leaves it at 0 while the other
         * fields stay null.
         */
        public int packNumber;
        public String price;
        public Float priceValue;
        public String unitPrice;
        public Float unitPriceValue;

        /**
         * The float arguments are autoboxed into the Float fields, so after this constructor
         * priceValue and unitPriceValue are never null.
         */
        public ConsumableInfo(String pid, int packNumber, String price, float priceValue, String unitPrice, float unitPriceValue) {
            this.pid = pid;
            this.packNumber = packNumber;
            this.price = price;
            this.priceValue = priceValue;
            this.unitPrice = unitPrice;
            this.unitPriceValue = unitPriceValue;
        }

        public ConsumableInfo() {
        }
    }
}
