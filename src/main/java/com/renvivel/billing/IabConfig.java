/*
 * Keeps a local record of in-app purchases in a text file and feeds it back into a billing
 * Inventory, along with placeholder product details for test runs. recordPurchase and
 * addFakePurchase append to the PurchasedInfo list from loadPurchasedInfo and rewrite the whole
 * file through writeFile. addPurchasesToInventory reads that list back. All state is static: the
 * file path is fixed at class load, testMode prefixes log lines, and one FileLogger is created on
 * first use and then shared.
 */
package com.renvivel.billing;

import android.media.MediaScannerConnection;

import app.context.AppGlobals;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import app.resources2.FileLogger;

import java.nio.charset.StandardCharsets;

public class IabConfig {
    /**
     * Computed once during class initialization, so the application context must be reachable
     * before IabConfig is first used. If building the path throws, it stays null.
     */
    public static String cachedFilePath = computeFilePath();

    public static boolean testMode = false;

    public static FileLogger logger;

    /**
     * The second null check inside the lock on FileLogger.class stops two threads that both saw
     * null from each creating a logger.
     */
    public static FileLogger getLogger() {
        if (logger == null) {
            synchronized(FileLogger.class) {
                if (logger == null) {
                    logger = new FileLogger("IapLog");
                }
            }
        }
        return logger;
    }

    /**
     * testMode is read on each call, so switching it only affects later lines. This variant writes
     * through logHistory, while logWithCode writes through log.
     */
    public static void logInfo(String message) {
        String finalMessage = testMode ? ("[Test Mode] " + message) : message;
        getLogger().logHistory(finalMessage);
    }

    /**
     * Example: code 3 and message "ok" with testMode on logs "[3][Test Mode] ok", with the code
     * placed before the test-mode prefix.
     */
    public static void logWithCode(int code, String message) {
        String finalMessage = testMode ? ("[Test Mode] " + message) : message;
        getLogger().log("[" + code + "]" + finalMessage);
    }

    /**
     * Returns the file as UTF-8 text sized by available() and filled by one read call. It returns
     * null when the file does not exist or reading throws.
     */
    public static String readFileText() {
        String text = null;
        File file = new File(cachedFilePath);
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(cachedFilePath)) {
                byte[] bytes = new byte[fileInputStream.available()];
                fileInputStream.read(bytes);
                text = new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                Log.errorWithThrowable(" IabConfig", "readFile", e);
            }
        }
        return text;
    }

    /**
     * Any earlier contents are replaced, since the FileWriter is opened with append set to false,
     * and missing parent folders are created first. The media scan in finally runs whether or not
     * the write succeeded.
     */
    public static void writeFile(String text) {
        try {
            File file = new File(cachedFilePath);
            if(file.getParentFile() != null) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
            }
            try (FileWriter fileWriter = new FileWriter(file, false)) {
                fileWriter.write(text);
            } catch (Exception e) {
                Log.errorWithThrowable(" IabConfig", "FileWriter exception", e);
            }
        } catch (Exception e) {
            Log.errorWithThrowable(" IabConfig", "writeFile", e);
        } finally {
            MediaScannerConnection.scanFile(AppGlobals.getContext(),
                    new String[] { cachedFilePath }, null, null);
        }
    }

    /**
     * Appends /developer/purchased.txt to the app's external files folder. Any exception while
     * building the path leaves the result null.
     */
    public static String computeFilePath() {
        String filePath = null;
        try {
            String rootPath = AppGlobals.getContext().getExternalFilesDir(null) + "/developer";
            filePath = rootPath + "/purchased.txt";
        } catch (Exception e) {
        }
        return filePath;
    }

    /**
     * A delete that returns false, such as when the file does not exist, is logged. Nothing is
     * thrown to the caller.
     */
    public static void deleteCachedFile() {
        try {
            File file = new File(cachedFilePath);
            if (!file.delete()) {
                Log.error(" IabConfig", "deleteCachedFile fail");
            }
        } catch (Exception e) {
            Log.errorWithThrowable(" IabConfig", "deleteCachedFile", e);
        }
    }

    /**
     * Each product ID with no details gets placeholder in-app details; price_amount_micros
     * 999000000 is 999 × 1,000,000, matching "$999.00". IDs that already have details are passed
     * to addSkuDetails as they are. An exception on any ID ends the loop silently, so the
     * remaining IDs get nothing.
     */
    public static void addTestSkuDetails(ArrayList<String> productIds, Inventory inventory) {
        try {
            for (String productId : productIds) {
                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                if (skuDetails == null) {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("productId", productId);
                    jsonObject.putOpt("type", "inapp");
                    jsonObject.putOpt("price", "$999.00");
                    jsonObject.putOpt("price_amount_micros", "999000000");
                    jsonObject.putOpt("price_currency_code", "TWD");
                    jsonObject.putOpt("title", "[TestMode]" + " " + "Snapshot Studio purchase title");
                    jsonObject.putOpt("description", "[TestMode]" + " " + "Snapshot Studio purchase subscription");
                    skuDetails = new SkuDetails("inapp", jsonObject.toString());
                }
                inventory.addSkuDetails(skuDetails);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds a subs purchase with purchaseState 0, the current time and a fixed signature, then
     * hands it to recordPurchase, which keeps only the first record per product ID. Any Throwable
     * is dropped.
     */
    public static void addFakePurchase(String productId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("orderId", "fake_order_id");
            jsonObject.putOpt("packageName", AppGlobals.getContext().getPackageName());
            jsonObject.putOpt("productId", productId);
            jsonObject.putOpt("purchaseTime", System.currentTimeMillis());
            jsonObject.putOpt("purchaseState", 0);
            jsonObject.putOpt("token", "fake_token");

            Purchase purchase = new Purchase("subs", jsonObject.toString(), "fake_signature");
            recordPurchase(productId, purchase);
        } catch (Throwable throwable) {
        }
    }

    /**
     * The first six field names match the JSON keys that addFakePurchase writes. itemType and
     * signature are not in that JSON, so recordPurchase sets them from the Purchase object.
     */
    public static class Info extends Model {
        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public int purchaseState;
        public String token;

        public String itemType; // subs or inapp
        public String signature;
    }

    public static class PurchasedInfo extends Model {
        public ArrayList<Info> infoList = new ArrayList<>();
    }

    /**
     * Skips stored products that already have a purchase in the inventory. Each Purchase is
     * rebuilt from the Info's toString() text, item type and signature. Any exception, including a
     * null from loadPurchasedInfo, stops the loop silently.
     */
    public static void addPurchasesToInventory(Inventory inventory) {
        try {
            PurchasedInfo purchasedInfo = loadPurchasedInfo();
            for (Info info : purchasedInfo.infoList) {
                if (inventory.getPurchase(info.productId) != null) {
                    continue;
                }
                inventory.addPurchase(
                        new Purchase(info.itemType,
                                info.toString(),
                                info.signature));
            }
        } catch (Exception exception) {
            // ignore exception
        }
    }

    /**
     * A product ID already present in the file ends the call, so the first record wins. Otherwise
     * the original JSON is parsed into an Info, the item type and signature are added, and the
     * whole list is rewritten. A parse failure or null result is logged and nothing is written.
     */
    public static void recordPurchase(String productId, Purchase purchase) {
        PurchasedInfo purchasedInfo;
        purchasedInfo = loadPurchasedInfo();
        if (purchasedInfo == null) {
            return;
        }
        for (Info info : purchasedInfo.infoList) {
            if (info.productId.equals(productId)) {
                // Setting the list to null serves as the found flag, so the check after the loop
                // ends the call for a duplicate.
                purchasedInfo = null;
                break;
            }
        }
        if (purchasedInfo == null) {
            return;
        }
        try {
            Info info = Model.parseModel(Info.class, purchase.getOriginalJson());
            Objects.requireNonNull(info);
            info.itemType = purchase.getItemType();
            info.signature = purchase.getSignature();
            purchasedInfo.infoList.add(info);
            writeFile(purchasedInfo.toString());
        } catch (Exception e) {
            Log.errorWithThrowable(" IabConfig", "setPurchased", e);
        }
    }


    /**
     * If reading or parsing throws, this returns a new PurchasedInfo with an empty list. A null
     * from parseModel is passed through unchanged, and recordPurchase checks for it.
     */
    public static PurchasedInfo loadPurchasedInfo() {
        PurchasedInfo purchasedInfo = null;
        try {
            String fileText = readFileText();
            purchasedInfo = Model.parseModel(PurchasedInfo.class, fileText);
        } catch(Exception e) {
            purchasedInfo = new PurchasedInfo();
            purchasedInfo.infoList = new ArrayList<>();
        }
        return purchasedInfo;
    }
}
