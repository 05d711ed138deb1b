/*
 * Defines data holders for in-app purchase and store messages, each a Model subclass with public
 * fields. Request wrappers pair an event id string eid with a payload object or list. The payload
 * classes carry purchase state, item info, preview data and device info. Some constructors turn
 * null or empty strings into "" so those fields are never null, while others store whatever they
 * receive, null included. Nested types build on each other: a purchase payload holds a purchase, a
 * restore list and an IAP state, and a state holds items that list purchase ids.
 */
package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;
import androidx.annotation.Nullable;

public class IAPStruct {

    public static final class TrialDay extends Model {
        public Integer trialDay;

        /**
         * This avoids unboxing a null Integer, so an unset trial day reads as 0.
         */
        public Integer getTrialDayOrZero() {
            return trialDay == null ? 0 : trialDay;
        }

    }

    public static final class BCEventAppRequest extends Model {
        public String eid;
        /**
         * payload is typed as the base Model, so any payload class in this file can be sent in it.
         */
        public Model payload;
    }

    public static final class BCEventItemInfoRequest extends Model {
        public String eid;
        public List<PayloadItemInfo> payload;
    }

    public static final class PayloadItemInfo extends Model {
        public String guid;
        public boolean purchase;
        public String download;

        /**
         * A null or empty guid or download becomes "", so these fields are never null; purchase is
         * kept as given.
         */
        public PayloadItemInfo(String guid, String download, boolean purchase) {
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.download = TextUtils.isEmpty(download) ? "" : download;
            this.purchase = purchase;

        }
    }

    public static final class PayloadDeeplinkPreviewInfo extends Model {
        public String contentTitle;
        public int itemSize;
        public int selectedIndex;

        /**
         * The constructor is package-private, so only this package builds these objects; a null or
         * empty title becomes "".
         */
        PayloadDeeplinkPreviewInfo(String contentTitle, int itemSize, int selectedIndex) {
            this.contentTitle = TextUtils.isEmpty(contentTitle) ? "" : contentTitle;
            this.itemSize = itemSize;
            this.selectedIndex = selectedIndex;
        }
    }



    public static final class PayloadIapInfo extends Model {
        public String pid;
        public boolean purchase;
        public String price;
        public String amount;

        /**
         * In this short form, months, canTrial, the discount strings and the float values keep
         * their defaults (0, false, null). The priceAmount argument fills amount.
         */
        public PayloadIapInfo(String pid, String price, String priceAmount, boolean purchase) {
            this.pid = pid;
            this.price= price;
            this.purchase = purchase;
            this.amount =priceAmount;
        }
        public int months;
        public boolean canTrial;
        public String discount;
        public String discountPrice;
        public float priceValue;
        public float amountValue;
        public float discountPriceValue;

        /**
         * The full form fills every field, including the float values stored beside their display
         * strings.
         */
        public PayloadIapInfo(String pid, String price, String amount, boolean purchase, boolean canTrial, String discount, String discountPrice, float priceValue, float amountValue, float discountPriceValue, int months) {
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

    public static final class IapInfoRequest extends Model {
        public String eid;
        public List<PayloadIapInfo> payload;
    }

    public static final class IapItem extends Model {
        public String pid;

        /**
         * The no-argument form leaves pid null.
         */
        public IapItem() {

        }

        public IapItem(String productId) {
            this.pid = productId;
        }
    }

    public static final class SubscribedList extends Model {
        public ArrayList<IapItem> subscribe;
    }

    public static final class ProList extends Model {
        public ArrayList<IapItem> pro;
    }

    public static final class PayloadIapState extends Model {
        public boolean subscribed;
        public boolean pro;

        /**
         * planType and items stay null in this form.
         */
        public PayloadIapState(boolean subscribed, boolean pro) {
            this.subscribed = subscribed;
            this.pro = pro;
        }

        public String planType;

        public List<IAPStruct.IapStateItem> items;

        /**
         * planType is "pro" when subscribed is true and null otherwise, regardless of pro. For
         * example, (true, false, items) gives planType "pro".
         */
        public PayloadIapState(boolean subscribed, boolean pro, List<IAPStruct.IapStateItem> items) {
            this.subscribed = subscribed;
            this.pro = pro;
            this.planType = subscribed ? "pro" : null;
            this.items = items;
        }
    }

    public static final class PidList extends Model {
        public ArrayList<IapItem> pids;

        /**
         * The default form starts with an empty list, so items can be added at once. The other
         * form stores the given list as is, which may be null.
         */
        public PidList() {
            pids = new ArrayList<>();
        }

        public PidList(ArrayList<IapItem> pids) {
            this.pids = pids;
        }
    }

    public static final class PayloadIapPurchase extends Model {
        public IapPurchase purchase;
        public PidList restore;
        public PayloadIapState iapState;

        public PayloadIapPurchase() {
        }

        /**
         * The purchase, restore and state parts are stored as given, and any of them may be null.
         */
        public PayloadIapPurchase(IapPurchase purchase, PidList restore, PayloadIapState iapState) {
            this.iapState = iapState;
            this.restore = restore;
            this.purchase = purchase;
        }
    }

    public static final class PayloadIapRestore extends Model {
        public ArrayList<IapItem> pids;
        public PayloadIapState iapState;

        public PayloadIapRestore() {
        }

        public PayloadIapRestore(ArrayList<IapItem> pids, PayloadIapState iapState) {
            this.pids = pids;
            this.iapState = iapState;
        }
    }

    public static final class IapPurchase extends Model {
        public String pid;
        public String status;

        public IapPurchase() {

        }

        public IapPurchase(String pid, String status) {
            this.pid = pid;
            this.status = status;
        }
    }

    public static final class PayloadDownload extends Model {
        public String guid;
        public String status;

        /**
         * A null or empty guid or status becomes "".
         */
        public PayloadDownload(String guid, String status) {
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.status = TextUtils.isEmpty(status) ? "" : status;
        }
    }

    public static final class PayloadAppInfo extends Model {
        public InitObject initObj;
        public AppInfo appInfo;
    }

    /**
     * Fields are set by the caller. Only support_func_for_credit starts as an empty list; the rest
     * start null, false or 0.
     */
    public static final class AppInfo extends Model {

        public String sr;
        public boolean hd;
        public boolean iap;
        public boolean videoRecord;
        public String timezone;
        public String model;
        public String product;
        public String versiontype;
        public String version;
        public String subscribeVer;
        public String lang;
        public String templateVer;
        public String country;
        public String appversion;
        public String hwid;
        public String platform;
        public String adUnitContetVer;
        public String resolution;
        public String buildType;


        public String umaId;
        public String phoneid;
        public String vendor;
        public int osversion;
        public ArrayList<String> support_func_for_credit = new ArrayList<>();
        public String support_func;
        /**
         * A Long, so this can stay null when unset.
         */
        public Long iap_newbie_time;
        public boolean full_webview;
        public IAPStruct.Store store;
        public int iap_retain_days;
        public String build_in_color;
        public IAPStruct.CreditInfo credit_info;
        public boolean appReviewing;
        public IAPStruct.AbTest ab_test;
    }

    public static final class TemplateVerList extends Model {
        public String type;
        public float ver;

        /**
         * The two-argument form leaves categoryVer at 0 and categoryType null. The three-argument
         * form sets categoryVer but still leaves categoryType null.
         */
        public TemplateVerList(String type, float ver) {
            this.type = type;
            this.ver = ver;
        }
        public float categoryVer;
        public String categoryType;

        public TemplateVerList(String type, float ver, float categoryVer, String categoryType) {
            this.type = type;
            this.ver = ver;
            this.categoryVer = categoryVer;
            this.categoryType = categoryType;
        }

        public TemplateVerList(String type, float ver, float categoryVer) {
            this.type = type;
            this.ver = ver;
            this.categoryVer = categoryVer;
        }
    }

    public static final class InitObject extends Model {
        public String status;
        public String appVersion;
        public String heServerDomain;
        public String adDomain;
        public String countryCode;
        public String testbeddomain;
        public String adTestbedDomain;
        public String productiondomain;

        /**
         * pollMins, adHours and the notify start and end hours are ints, so they read 0 when
         * unset.
         */
        public int pollMins;
        public String perfectcorpdomain;
        public String perfectcorptestbeddomain;
        public String feedbackdomain;
        public String feedbacktestbeddomain;
        public String amazonCDNDomain;

        public String sendFeedback;

        public int adHours;

        public int allowNotifyStartHour;

        public int allowNotifyEndHour;
    }

    @SuppressWarnings("unused")
    public static final class DownloadItemResponse extends Model {
        public String eid;
        public String type;
        public String item;
        public String category;
        public String itemGUID;
        public String itemType;
    }

    @SuppressWarnings("unused")
    public static final class UseItemResponse extends Model {
        public String eid;
        public String type;
        public String guid;
        public IAPWebStoreHelper.SubItemInfo subItem;
        public IAPWebStoreHelper.ItemMetaData item;
        public String mode;
        public String category;
    }

    @SuppressWarnings("unused")
    public static final class FreeTryResponse extends Model {
        public String eid;
        public String itemGUID;
        public IAPWebStoreHelper.ItemMetaData item;
        public String type;
        public String mode;
        public List<IAPWebStoreHelper.ItemMetaData> itemList;
        public String sourceType;

        /**
         * eid, type and mode are copied. guid is read from item, so item must be non-null before
         * this call. itemGUID is wrapped in a new SubItemInfo, and category stays unset on the
         * result.
         */
        public IAPStruct.UseItemResponse toUseItemResponse() {
            IAPStruct.UseItemResponse useItem = new IAPStruct.UseItemResponse();
            useItem.eid = eid;
            useItem.type = type;
            useItem.guid = item.guid;
            useItem.item = item;
            useItem.mode = mode;
            useItem.subItem = new IAPWebStoreHelper.SubItemInfo();
            useItem.subItem.itemGUID = itemGUID;
            return useItem;
        }
    }


    public static final class PayloadPreviewInfoRequest extends Model {
        public String eid;
        public PayloadDeeplinkPreviewInfo payload;
    }

    public static final class PayloadPreviewInfo extends Model {
        public int selectedIndex;
        /** Starts at the first item; callers then set the fields they send. */
        public PayloadPreviewInfo() {
        }

        /**
         * Sets the selected index directly; the no-argument form keeps it at 0.
         */
        public PayloadPreviewInfo(int index) {
            this.selectedIndex = index;
        }
        public String type;
        public String thumbnail;
        public String guid;
        public List<IAPStruct.PreviewInfoItem> itemList;
        public int itemSize;
        public int limit_times;
        public String contentTitle;
        public String backAction;
        public String sourceType;
        public String group;
    }

    public static final class AbTest extends Model {
        public IAPStruct.IapPrice iap_price;

        public AbTest(IAPStruct.IapPrice iap_price) {
            this.iap_price = iap_price;
        }
    }

    public static final class CreditInfo extends Model {
        public int user_credits;
        public List<IAPStruct.RenewConfig> renew_config;
    }

    public static final class DownloadPreviewItem extends Model {
        public String eid;
        public IAPStruct.PreviewInfoItem item;
    }

    public static final class EventSendMinerix extends Model {
        public String status;

        public EventSendMinerix(String status) {
            this.status = status;
        }
    }

    public static final class IapPrice extends Model {
        public String case_id;

        public IapPrice(String case_id) {
            this.case_id = case_id;
        }
    }

    public static final class IapStateItem extends Model {
        public List<IAPStruct.PurchaseId> purchaseIds;
        /**
         * The annotation maps this field to the name package, which Java can't use as an
         * identifier.
         */
        @Model.ReservedWord(replaceName = "package")
        public String packageName;
        public boolean highlight;
    }

    public static final class PayloadPurchase extends Model {
        public String tid;
        public String pid;
        public String status;

        /**
         * A null or empty tid, pid or status becomes "".
         */
        public PayloadPurchase(String tid, String pid, String status) {
            this.tid = TextUtils.isEmpty(tid) ? "" : tid;
            this.pid = TextUtils.isEmpty(pid) ? "" : pid;
            this.status = TextUtils.isEmpty(status) ? "" : status;
        }
    }

    public static final class PreviewInfoItem extends Model {
        public String type;
        public String guid;
        public String thumbnail;
        public String download;
        public List<String> thumbnails;
    }

    public static final class PromoteOrFreeTryPackOrder extends Model {
        public ArrayList<String> list;
    }

    public static final class PurchaseId extends Model {
        public String id;
        public String planType;
        public boolean canTrial;
        /**
         * Held as a string here, unlike the Integer in TrialDay.
         */
        public String freeTrialday;
        public boolean main;
        public String expiredHours;// The unit is the hour
    }

    public static final class RenewConfig extends Model {
        /**
         * planType and the Integer amounts are marked Nullable, so unboxing them requires a null
         * check first.
         */
        @Nullable
        public String planType;
        @Nullable
        public Integer amount;
        @Nullable
        public Integer discount;
        public String frequency;
        @Nullable
        public Integer monthly_amount;
        @Nullable
        public Integer yearly_amount;
    }

    public static final class Store extends Model {
        public ArrayList<String> tab_blacklist; // store.tab_blacklist
    }

    public static final class WebEventAppRequest extends Model {
        public String eid;
        /**
         * Unlike the other request wrappers, the payload here is a single boolean.
         */
        public boolean payload;
    }

}
