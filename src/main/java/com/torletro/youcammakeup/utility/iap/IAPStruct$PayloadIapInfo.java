package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

/**
 * Store price entry; the string fields hold display text and the Value fields hold numbers.
 */
public final class IAPStruct$PayloadIapInfo extends Model {
    public String pid;
    public String price;
    public String amount;
    public boolean purchase;
    public int months;
    public boolean canTrial;
    public String discount;
    public String discountPrice;
    public float priceValue;
    public float amountValue;
    public float discountPriceValue;

    /**
     * months is the last parameter but is set second. Keep the call sites in this order.
     */
    public IAPStruct$PayloadIapInfo(String pid, String price, String amount, boolean purchase, boolean canTrial, String discount, String discountPrice, float priceValue, float amountValue, float discountPriceValue, int months) {
        this.pid = pid;
        this.months = months;
        this.price = price;
        this.amount = amount;
        this.purchase = purchase;
        this.canTrial = canTrial;
        this.discount = discount;
        this.discountPrice = discountPrice;
        this.priceValue = priceValue;
        this.amountValue = amountValue;
        this.discountPriceValue = discountPriceValue;
    }
}
