package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * Model for the app and device details; support_func_for_credit starts empty rather than null.
 */
public final class IAPStruct$AppInfo extends Model {
    public String model;
    public String platform;
    public String product;
    public String vendor;
    public String hwid;
    public ArrayList<String> support_func_for_credit = new ArrayList<>();

    public String phoneid;
    public String resolution;
    public String sr;
    public String support_func;

    public String version;
    public String appversion;
    public int osversion;
    public String versiontype;
    public String lang;
    public String country;
    public String timezone;
    public String umaId;
    public String templateVer;
    public String adUnitContetVer;
    public String buildType;
    /**
     * Boxed Long, so it may be null when no value is set.
     */
    public Long iap_newbie_time;
    public boolean iap;
    public boolean full_webview;
    public String subscribeVer;
    public IAPStruct$Store store;
    public int iap_retain_days;
    public String build_in_color;
    /**
     * Credit balance and renewal plans for the credit feature.
     */
    public IAPStruct$CreditInfo credit_info;
    public boolean appReviewing;
    /**
     * A/B test block; null unless assigned.
     */
    public IAPStruct$AbTest ab_test;
}
