package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data classes exchanged with the in-app store pages; each extends Model, so public field names
 * are the wire keys.
 */
public class IAPStruct {

    public static final class TrialDay extends Model {
        public Integer trialDay;

        public Integer getTrialDay() {
            // Missing trialDay reads as 0, so callers never unbox null.
            return trialDay == null ? 0 : trialDay;
        }
    }

    public static final class BCEventAppRequest extends Model {
        public String eid;
        public Model payload;
    }

    public static final class BCEventItemInfoRequest extends Model {
        public String eid;
        public List<PayloadItemInfo> payload;
    }

    /**
     * Item state sent for one item; null or empty guid and download become "" so the payload never
     * carries null strings.
     */
    public static final class PayloadItemInfo extends Model {
        public String guid;
        public boolean purchase;
        public String download;

        public PayloadItemInfo(String guid, String download, boolean purchase) {
            // TextUtils.isEmpty covers both null and "", so either becomes "".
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
         * Package-private constructor, so only code in this package builds preview info; a null
         * title is stored as "".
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
         * No null normalisation here, unlike the other payloads: pid, price and amount are stored
         * exactly as given.
         */
        public PayloadIapInfo(String pid, String price, String priceAmount, boolean purchase) {
            this.pid = pid;
            this.price= price;
            this.purchase = purchase;
            this.amount =priceAmount;
        }
    }

    public static final class IapInfoRequest extends Model {
        public String eid;
        public List<PayloadIapInfo> payload;
    }

    public static final class IapItem extends Model {
        public String pid;

        /**
         * No-arg constructor leaves pid null.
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

        public PayloadIapState(boolean subscribed, boolean pro) {
            this.subscribed = subscribed;
            this.pro = pro;
        }
    }

    public static final class PidList extends Model {
        public ArrayList<IapItem> pids;

        /**
         * Starts with an empty list rather than null, so callers can add to it right away.
         */
        public PidList() {
            pids = new ArrayList<>();
        }

        /**
         * Keeps the given list reference as is; null is accepted and stays null.
         */
        public PidList(ArrayList<IapItem> pids) {
            this.pids = pids;
        }
    }

    public static final class PayloadIapPurchase extends Model {
        public IapPurchase purchase;
        public PidList restore;
        public PayloadIapState iapState;

        /**
         * Leaves all three parts null; the other constructor sets each one.
         */
        public PayloadIapPurchase() {
        }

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
         * Both guid and status fall back to "" when null or empty.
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
        /**
         * The only numeric field here; every other attribute is a String or boolean.
         */
        public int osversion;
    }

    public static final class TemplateVerList extends Model {
        public String type;
        public float ver;

        public TemplateVerList(String type, float ver) {
            this.type = type;
            this.ver = ver;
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
         * Whole numbers only, so a fractional interval cannot be expressed in pollMins.
         */
        public int pollMins;
        public String perfectcorpdomain;
        public String perfectcorptestbeddomain;
        public String feedbackdomain;
        public String feedbacktestbeddomain;
        public String amazonCDNDomain;

        public String sendFeedback;

        public int adHours;

        /**
         * allowNotifyStartHour and allowNotifyEndHour are whole hours; nothing here checks their
         * range or order.
         */
        public int allowNotifyStartHour;

        public int allowNotifyEndHour;
    }

    @SuppressWarnings("unused")
    public static final class DownloadItemResponse extends Model {
        public String eid;
        public String type;
        public IAPWebStoreHelper.ItemMetaData item;
    }

    @SuppressWarnings("unused")
    public static final class UseItemResponse extends Model {
        public String eid;
        public String type;
        public String guid;
        public IAPWebStoreHelper.SubItemInfo subItem;
    }

    @SuppressWarnings("unused")
    public static final class FreeTryResponse extends Model {
        public String eid;
        public String itemGUID;
        public IAPWebStoreHelper.ItemMetaData item;
    }


    public static final class PayloadPreviewInfoRequest extends Model {
        public String eid;
        public PayloadDeeplinkPreviewInfo payload;
    }

    public static final class PayloadPreviewInfo extends Model {
        /**
         * Holds only the index, unlike PayloadDeeplinkPreviewInfo, which also carries a title and
         * item count.
         */
        public int selectedIndex;
        public PayloadPreviewInfo(int index) {
            this.selectedIndex = index;
        }
    }

}
