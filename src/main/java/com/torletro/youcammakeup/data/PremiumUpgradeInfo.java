/*
 * Plain data holder extending Model: public before and after price strings, Double price values
 * and pid strings, an int discount and three before-side ints.
 */
package com.torletro.youcammakeup.data;

import com.renvivel.model.Model;

public class PremiumUpgradeInfo extends Model {
    public String sourceType;
    public String beforePrice;
    public Double beforePriceValue;
    public Double afterPriceValue;
    public String afterPrice;
    public int discount;
    public String beforePid;
    public String afterPid;
    public int beforeDuration;
    public int beforeShowTimes;
    public int beforeShowAfterDays;
}
