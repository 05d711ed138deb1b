/*
 * Holds account credit data in plain classes with public fields and no behaviour. The top-level
 * Credit carries boxed counters and a next Redeem. CreditResponse groups one Credit with lists of
 * Type, PayType and completed strings, plus a UserInfo. RedeemLogResponse groups RedeemLog entries
 * with LogType entries. Redeem and RedeemLog both hold a RedeemInfo.
 */
package com.renvivel.model.network.account;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.ArrayList;

@FieldsAreNullableByDefault
public class Credit extends Model {
    /**
     * These fields are boxed, so each counter can be null when absent instead of falling back to
     * zero or false.
     */
    public Long credit;
    public Long level;
    public Long point;
    public Boolean transferPoint;
    public Long timeLimitCoin;
    public Long prevTarget;
    public Long nextTarget;
    public Redeem nextRedeem;

    public static class Type extends Model {
        public String codeName;
        public String group;
        public String title;
        public String desc;
        /**
         * Here the icon is a Uri, while Info.iconUrl below is a plain String.
         */
        public Uri iconUrl;
        public Long amount;
        public Long limit;
    }

    public static class PayType extends Model {
        public String type;
        public String productId;
        public Info info;
    }

    public static class Info extends Model {
        public String iconUrl;
        public Integer amount;
    }

    public static class Redeem extends Model {
        public String type;
        public RedeemInfo redeemInfo;
    }

    public static class CreditResponse extends Model {
        public Credit credit;
        public ArrayList<Type> types;
        /**
         * UserInfo has no import, so it resolves from this same package.
         */
        public UserInfo userInfo;
        public ArrayList<PayType> payTypes;
        public ArrayList<String> completed;
    }

    public static class RedeemLog extends Model {
        public String logId;
        public Long level;
        public String type;
        public RedeemInfo redeemInfo;
        /**
         * The three flags are boxed Booleans, so each can be null as well as true or false.
         */
        public Boolean claimable;
        public Boolean claimed;
        public Boolean used;
    }

    public static class RedeemInfo extends Model {
        public String code;
        public Integer amount;
    }

    public static class RedeemLogResponse extends Model {
        public ArrayList<RedeemLog> logs;
        public ArrayList<LogType> logType;
        public String descPage;
        public String seq;
    }

    public static class LogType extends Model {
        public String codeName;
        public String name;
        public String img;
    }
}
