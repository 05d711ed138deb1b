/*
 * Model for churn recovery offer data: price strings paired with numeric values, a discount, the
 * last request time and a user type. The strings start empty, the numbers start at zero and
 * userStatus starts as null.
 */
package com.torletro.youcammakeup.utility.iap;

import com.torletro.youcammakeup.clflurry.YMKChurnRecoveryEvent;
import com.renvivel.model.Model;

public class SubscriptionChurnRecoveryData extends Model {
    public String purchaseId = "";
    public String price = "";
    public double priceValue;
    public String introductionPrice = "";
    public double introductionPriceValue;
    public String oneMonthPrice = "";
    public double oneMonthPriceValue;
    public String discount = "";
    public long lastRequestTime;

    public YMKChurnRecoveryEvent.UserType userStatus;
}
