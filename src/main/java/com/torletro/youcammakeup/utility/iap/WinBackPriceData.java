/*
 * Win-back prices for annual and monthly plans, each held as a string defaulting to empty and a
 * number defaulting to 0.0.
 */
package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

public class WinBackPriceData extends Model {
    public String annualDiscountedPrice = "";
    public String annualOriginalPrice = "";
    public String monthlyDiscountedPrice = "";
    public String monthlyOriginalPrice = "";
    public double annualDiscountedPriceValue;
    public double annualOriginalPriceValue;
    public double monthlyDiscountedPriceValue;
    public double monthlyOriginalPriceValue;
}
