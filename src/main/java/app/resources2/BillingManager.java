/*
 * Runs in-app billing calls on an IabHelper one at a time through a first-in, first-out queue of
 * tasks. Public methods check the shared state, wrap their listener in a Task and enqueue it. A
 * task starts only at the head of the queue, and its helper callback must end with runNext, which
 * removes it and starts the next task. The constructor queues setup first, so later tasks wait for
 * the setup result, which sets state and, on failure, disposed. Results reach callers through the
 * listener interfaces, with helper response codes mapped to BillingState values.
 */
package app.resources2;

import static app.resources2.BillingState.ERROR_BILLING_UNAVAILABLE;
import static app.resources2.BillingState.ERROR_CANCELED;
import static app.resources2.BillingState.ERROR_ITEM_UNAVAILABLE;
import static app.resources2.BillingState.ERROR_NOT_STARTUP;
import static app.resources2.BillingState.ERROR_PURCHASE_ITEM_INCORRECT;
import static app.resources2.BillingState.ERROR_SAVE_PURCHASED;
import static app.resources2.BillingState.ERROR_UNKNOWN;
import static app.resources2.BillingState.STATE_NORMAL;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import app.context.PfCommon;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabHelper.OnIabPurchaseFinishedListener;
import com.android.vending.billing.util.IabHelper.QueryInventoryFinishedListener;
import com.android.vending.billing.util.IabHelper.QueryPurchaseHistoryListener;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.renvivel.billing.IabConfig;
import com.pf.common.utility.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

/**
 *
 * This class is offered for IabHelper only!
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class BillingManager extends ActivityResultHandler {
    // Tasks waiting to run, head first; the head is the task currently executing. It also serves
    // as the lock for queue changes, so enqueue and runNext never interleave.
    private final Queue<Task> pending = new LinkedList<>();
    // Created once and shared by every task; after a failed setup or a DisposeTask it has been
    // disposed.
    private final IabHelper helper;

    // Starting setup here makes SetupTask the first queue entry, and its execute runs inside the
    // constructor because the queue was empty.
    public BillingManager(@NonNull Context context, @NonNull String base64PublicKey) {
        helper = new IabHelper(context, base64PublicKey);
        enqueueSetup();
    }

    // Base of queued operations: execute starts the work, and the completion path must end with
    // runNext or the queue stalls behind this task.
    private abstract class Task {
        public abstract void execute();

        /**
         * Logs a failed result as a warning and a successful one at verbose level, both under the
         * InAppBilling tag.
         */
        public void logResult(IabResult result) {
            if (result.isFailure()) {
                Log.w("InAppBilling", " > with problem: " + result);
            } else {
                Log.v("InAppBilling", " > successfully");
            }
        }

        /**
         * Normally this task is the head, so it is removed and the new head, if any, is executed.
         * If another task is at the head, it is logged and executed again without removing
         * anything. Execution happens while the lock is held; a task that completes synchronously
         * re-enters runNext, which Java's reentrant monitor allows.
         */
        public void runNext() {
            synchronized (pending) {
                Task task = pending.peek();
                if (task == this) {
                    pending.poll();
                    task = pending.peek();
                    if (task != null) {
                        task.execute();
                    }
                } else if (task != null) {
                    Log.w("InAppBilling", "Inconsistent cache query: " + task);
                    task.execute();
                }
            }
        }
    }

    // Connects the helper; its result decides state and whether later tasks short-circuit.
    private class SetupTask extends Task implements IabHelper.OnIabSetupFinishedListener {

        @Override
        public void execute() {
            helper.startSetup(this);
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            logResult(result);
            // Response 3 maps to ERROR_BILLING_UNAVAILABLE, which the public methods then reject
            // up front; any other failure becomes ERROR_UNKNOWN. In both cases the helper is
            // disposed and disposed is set, so queued tasks fail fast and enqueue accepts no more.
            if (result.isFailure()) {
                if (3 == result.getResponse()) {
                    state = ERROR_BILLING_UNAVAILABLE;
                } else {
                    state = ERROR_UNKNOWN;
                }
                helper.dispose();
                disposed = true;
            } else {
                state = STATE_NORMAL;
            }
            IabConfig.logWithCode(helper.hashCode(), result.toString());
            // Starts the first task that was queued while setup was pending.
            runNext();
        }
    }

    // Fetches inventory for the given skus, including sku details when includeDetails is true, and
    // passes it to the wrapped listener.
    private class QueryInventoryTask extends Task implements IabHelper.QueryInventoryFinishedListener {
        private final ArrayList<String> skus;
        private final QueryInventoryFinishedListener listener;
        private final boolean includeDetails;

        public QueryInventoryTask(ArrayList<String> skus, boolean includeDetails, QueryInventoryFinishedListener listener) {
            this.skus = skus;
            this.listener = listener;
            this.includeDetails = includeDetails;
        }

        @Override
        public void execute() {
            // After a failed setup this reports response 3 without touching the disposed helper;
            // it still goes through the callback, so the queue advances.
            if (disposed) {
                IabResult result = new IabResult(3,
                        "Billing service unavailable on device.");
                onQueryInventoryFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }

            try {
                helper.queryInventoryAsync(skus, includeDetails, this);
            } catch (IllegalStateException e) {
                onQueryInventoryFinished(new IabResult(
                        -1008, e.getMessage()), null);
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logResult(result);
            // The wrapped listener runs before runNext, so the next task starts only after the
            // caller has seen this result.
            listener.onQueryInventoryFinished(result, inventory);
            runNext();
        }
    }

    // Fetches purchase history for subscriptions or for one-time items, as chosen by subs.
    private class QueryHistoryTask extends Task implements IabHelper.QueryPurchaseHistoryListener {
        private final String itemType;
        private final QueryPurchaseHistoryListener listener;

        public QueryHistoryTask(boolean subs, QueryPurchaseHistoryListener listener) {
            // subs true gives item type "subs" and false gives "inapp"; the same strings are
            // passed to the purchase and upgrade flows.
            itemType = subs ? "subs" : "inapp";
            this.listener = listener;
        }

        @Override
        public void execute() {
            if (disposed) {
                IabResult result = new IabResult(3,
                        "Billing service unavailable on device.");
                // The error paths give the listener an empty list rather than null, in line with
                // the @NonNull list parameter of the callback.
                onQueryPurchaseHistoryFinished(result, Collections.emptyList());
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }

            try {
                helper.queryPurchaseHistoryAsync(itemType, this);
            } catch (IllegalStateException e) {
                onQueryPurchaseHistoryFinished(
                        new IabResult(-1008, e.getMessage()),
                        Collections.emptyList()
                );
            }
        }


        @Override
        public void onQueryPurchaseHistoryFinished(IabResult result, @NonNull List<String> list) {
            logResult(result);
            listener.onQueryPurchaseHistoryFinished(result, list);
            runNext();
        }
    }

    // Launches a purchase for one sku or, in test mode, asks through a dialog and fabricates the
    // purchase.
    private class PurchaseTask extends Task implements IabHelper.OnIabPurchaseFinishedListener {
        /**
         * Held weakly so a queued task does not keep the activity alive; if it has been collected
         * by the time the task runs, the purchase fails with -1000.
         */
        private final WeakReference<Activity> activityRef;
        private final String sku;
        private final OnIabPurchaseFinishedListener listener;
        private final boolean subs;

        public PurchaseTask(Activity activity, String sku, OnIabPurchaseFinishedListener listener, boolean subs) {
            activityRef = new WeakReference<>(activity);
            this.sku = sku;
            this.listener = listener;
            this.subs = subs;
        }

        @Override
        public void execute() {

            if (disposed) {
                IabResult result = new IabResult(3,
                        "Billing service unavailable on device.");
                onIabPurchaseFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }

            // Test mode replaces the real flow entirely; the task finishes only when a dialog
            // button calls back.
            if (IabConfig.testMode) {
                showTestDialog();
                return;
            }

            // result stays null once the flow is launched, because the helper then reports through
            // onIabPurchaseFinished; it is set only for failures that must be reported here.
            IabResult result = null;
            try {
                Activity a = activityRef.get();
                if (a == null) {
                    result = new IabResult(-1000,
                            "Activity is required, but activity is null.");
                } else {
                    helper.launchPurchaseFlow(
                            a, sku, subs ? "subs" : "inapp", this);
                }
            } catch (Throwable e) {
                // Any Throwable thrown while launching becomes a -1008 result with its message.
                result = new IabResult(-1008, e.getMessage());
            }
            if (result != null) {
                onIabPurchaseFinished(result, null);
            }
        }

        /**
         * Without an activity the dialog cannot be shown, so the purchase ends at once with
         * response 6.
         */
        private void showTestDialog() {
            Activity a = activityRef.get();
            if (a == null) {
                onIabPurchaseFinished(new IabResult(6,
                        "[Test Mode] No activity"), null);
            } else {
                new AlertDialog.ThemedBuilder(a)
                        .setNoTitleStyle()
                        .setNegativeButton("CANCEL", this::onCancelTestPurchase)
                        .setPositiveButton("OK", this::onConfirmTestPurchase)
                        .setMessage("[Test Mode] Do you want to purchase this item?")
                        .show4();

            }
        }

        /**
         * Builds and records a fake purchase, then reports response 0 with a one-element list, so
         * deliverPurchase finds the matching sku and calls onPurchase. A JSONException or any
         * other exception reports response 6 instead.
         */
        private void onConfirmTestPurchase(DialogInterface dialogInterface, int i) {
            try {
                Purchase purchase = fakePurchase();
                IabConfig.recordPurchase(sku, purchase);
                ArrayList<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));

                onIabPurchaseFinished(new IabResult(0,
                        "[Test Mode] Purchase successfully"), purchases);
            } catch (Exception e) {
                onIabPurchaseFinished(new IabResult(6,
                        "[Test Mode] Purchase failed"), null);
            }
        }

        /**
         * Cancelling reports response 6, which deliverPurchase sends to its default branch.
         */
        private void onCancelTestPurchase(DialogInterface dialogInterface, int i) {
            onIabPurchaseFinished(new IabResult(6,
                    "[Test Mode] "), null);
        }

        /**
         * Serializes the purchase fields to JSON and wraps them in a Purchase of the item type
         * chosen by subs; for sku "gold" the order id becomes "fake_order_gold".
         */
        private Purchase fakePurchase() throws JSONException {
            String itemType = subs ? "subs" : "inapp";
            JSONObject json = new JSONObject();
            json.putOpt("orderId", "fake_order_" + sku);
            json.putOpt("packageName", PfCommon.getContext().getPackageName());
            json.putOpt("productId", sku);
            json.putOpt("purchaseTime", System.currentTimeMillis());
            json.putOpt("purchaseState", 0);
            json.putOpt("token", "fake_token");
            return new Purchase(itemType, json.toString(), "fake_signature");
        }

        /**
         * Shared completion for real and test purchases: notifies the listener, detaches the
         * helper's purchase listener, logs the result plus any purchases, then advances the queue.
         */
        @Override
        public void onIabPurchaseFinished(@NonNull IabResult result, ArrayList<Purchase> purchases) {
            logResult(result);

            listener.onIabPurchaseFinished(result, purchases);
            helper.removePurchaseListener();

            String msg = result.toString();

            if (purchases != null) {
                String details = "[Purchase] " + purchases;
                IabConfig.logInfo(details);
                msg += ", " + details;
            }
            IabConfig.logWithCode(helper.hashCode(), msg);
            runNext();
        }
    }

    // Launches the helper's upgrade flow from sku to newSku; unlike PurchaseTask it has no
    // test-mode branch.
    private class UpgradeTask extends Task implements IabHelper.OnIabPurchaseFinishedListener {
        private final WeakReference<Activity> activityRef;
        private final String sku;
        private final String newSku;
        private final OnIabPurchaseFinishedListener listener;
        private final boolean subs;

        public UpgradeTask(Activity activity, String sku, String newSku, OnIabPurchaseFinishedListener listener, boolean subs) {
            activityRef = new WeakReference<>(activity);
            this.sku = sku;
            this.newSku = newSku;
            this.listener = listener;
            this.subs = subs;
        }

        @Override
        public void execute() {

            if (disposed) {
                IabResult result = new IabResult(3,
                        "Billing service unavailable on device.");
                onIabPurchaseFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }

            // As in PurchaseTask, result is set only for a missing activity (-1000) or a thrown
            // launch error (-1008).
            IabResult result = null;
            try {
                Activity a = activityRef.get();
                if (a == null) {
                    result = new IabResult(-1000,
                            "Activity is required, but activity is null.");
                } else {
                    helper.launchUpgradeFlow(a, sku, newSku, subs ? "subs" : "inapp", this);
                }
            } catch (Throwable e) {
                result = new IabResult(-1008, e.getMessage());
            }
            if (result != null) {
                onIabPurchaseFinished(result, null);
            }
        }

        /**
         * Same completion sequence as PurchaseTask, with purchases logged under an [Upgrade] tag.
         */
        @Override
        public void onIabPurchaseFinished(@NonNull IabResult result, ArrayList<Purchase> purchases) {
            logResult(result);
            listener.onIabPurchaseFinished(result, purchases);
            helper.removePurchaseListener();

            String msg = result.toString();

            if (purchases != null) {
                String details = "[Upgrade] " + purchases;
                IabConfig.logInfo(details);
                msg += ", " + details;
            }

            IabConfig.logWithCode(helper.hashCode(), msg);

            runNext();

        }
    }

    // Consumes one purchase; no caller is notified, and the result is only logged.
    private class ConsumeTask extends Task implements IabHelper.OnConsumeFinishedListener {
        private final Purchase purchase;

        public ConsumeTask(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void execute() {
            if (disposed) {
                // The error paths pass a null purchase, so the log line carries only the result.
                onConsumeFinished(null, new IabResult(3,
                        "Billing service unavailable on device."));
                return;
            }

            try {
                helper.consumeAsync(purchase, this);
            } catch (Throwable e) {
                onConsumeFinished(null, new IabResult(-1008, e.getMessage()));
            }
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logResult(result);

            String msg = result.toString();
            if (purchase != null) {
                msg += ", [Consume] " + purchase;
            }
            IabConfig.logWithCode(helper.hashCode(), msg);

            runNext();
        }
    }

    // Fetches billing info and forwards it to the wrapped listener.
    private class BillingInfoTask extends Task implements IabHelper.GetBillingInfoListener {
        private final IabHelper.GetBillingInfoListener listener;

        public BillingInfoTask(IabHelper.GetBillingInfoListener listener) {
            this.listener = listener;
        }

        @Override
        public void execute() {
            if (disposed) {
                deliverError(new IabResult(3,
                        "Billing service unavailable on device."));
                return;
            }

            try {
                helper.getBillingInfoAsync(this);
            } catch (Throwable e) {
                deliverError(new IabResult(-1008, e.getMessage()));
            }
        }

        @Override
        public void onGetBillingInfoFinished(@NonNull BillingInfo billingInfo) {
            listener.onGetBillingInfoFinished(billingInfo);
            runNext();
        }

        /**
         * Errors are logged and then reported as a BillingInfo built with no info, whose getInfo
         * returns null; going through onGetBillingInfoFinished keeps the queue moving.
         */
        private void deliverError(IabResult result) {
            IabConfig.logWithCode(helper.hashCode(), result.toString());
            onGetBillingInfoFinished(new BillingInfo.Builder().build());
        }
    }

    // Takes the same lock that enqueue takes; the nested acquisition works because the monitor is
    // reentrant.
    private void enqueueSetup() {
        synchronized (pending) {
            enqueue(new SetupTask());
        }
    }

    private void enqueueQueryInventory(
            ArrayList<String> skus, boolean includeDetails, QueryInventoryFinishedListener listener) {
        enqueue(new QueryInventoryTask(skus, includeDetails, listener));
    }

    private void enqueueQueryHistory(boolean subs, QueryPurchaseHistoryListener listener) {
        enqueue(new QueryHistoryTask(subs, listener));
    }

    private void enqueuePurchase(@NonNull Activity activity, @NonNull String sku, OnIabPurchaseFinishedListener listener, boolean subs) {
        enqueue(new PurchaseTask(activity, sku, listener, subs));
    }

    private void enqueueUpgrade(@NonNull Activity activity, @NonNull String oldSku, @NonNull String newSku,
                                OnIabPurchaseFinishedListener listener, boolean subs) {
        enqueue(new UpgradeTask(activity, oldSku, newSku, listener, subs));
    }

    // Appends a task and starts it only if the queue was empty, that is, if the size is 1 after
    // the add; otherwise the task waits for the preceding task's runNext. A null task, or any task
    // arriving after disposed is set, is dropped without its listener being called.
    private void enqueue(Task task) {
        if (task == null) {
            return;
        }

        synchronized (pending) {
            if (disposed) {
                return;
            }

            pending.add(task);
            if (pending.size() <= 1) {
                task.execute();
            }
        }
    }

    // Acts only in IabConfig.testMode: creates an empty Inventory when the query returned none,
    // then adds recorded test purchases and test sku details for skus. Outside test mode the
    // inventory is returned unchanged.
    private Inventory applyInventoryConfig(Inventory inventory, ArrayList<String> skus) {
        if (IabConfig.testMode) {
            if (inventory == null) {
                inventory = new Inventory();
            }

            IabConfig.addPurchasesToInventory(inventory);
            IabConfig.addTestSkuDetails(skus, inventory);
        }
        return inventory;
    }


    /**
     * Retrieves billing information asynchronously.
     */
    public void getBillingInfo(@NonNull BillingInfoListener listener) {
        // Only the unavailable state fails up front; while setup is still pending the task waits
        // in the queue.
        if (ERROR_BILLING_UNAVAILABLE == state) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            IabConfig.logWithCode(helper.hashCode(), "getBillingInfoAsync filed (ERROR_BILLING_UNAVAILABLE) !!!");
            return;
        }

        // Only onSuccess is adapted into the helper listener, so errors inside the task arrive as
        // onSuccess with an empty BillingInfo rather than as onFailure.
        enqueue(new BillingInfoTask(listener::onSuccess));
    }

    /**
     * Purchases in app billing asynchronously.
     *
     * @param activity the caller
     * @param sku the product id
     * @param subs a boolean flag whether it is a subscription or not
     * @param listener listens the purchase notification
     */
    public void purchase(@NonNull Activity activity, @NonNull String sku, boolean subs, PurchaseListener listener) {
        // A null listener makes the call do nothing; no task is queued.
        if (listener == null) {
            return;
        }

        if (null == helper && ERROR_NOT_STARTUP == state) {
            listener.onFailure(ERROR_NOT_STARTUP);
            return;
        }

        // ERROR_NOT_STARTUP on its own does not block, so a purchase requested before setup
        // finishes is queued behind SetupTask.
        if (ERROR_BILLING_UNAVAILABLE == state) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            return;
        }

        // The lambda adapts the helper callback to PurchaseListener and matches against the sku
        // requested here.
        enqueuePurchase(activity, sku, (r, p) -> deliverPurchase(listener, sku, r, p), subs);
    }

    // Turns a helper result into exactly one PurchaseListener call. For a failure, any code
    // outside the three listed cases goes to the default branch; for example, response 6 from a
    // cancelled test dialog reports ERROR_UNKNOWN.
    private static void deliverPurchase
            (PurchaseListener listener, String sku, IabResult result, ArrayList<Purchase> purchases) {
        if (result.isFailure()) {
            // map IabHelper response codes to billing states
            switch (result.getResponse()) {
                case -1005:
                    listener.onFailure(ERROR_CANCELED);
                    break;
                case 4:
                    listener.onFailure(ERROR_ITEM_UNAVAILABLE);
                    break;
                case 7:
                    listener.onFailure(ERROR_SAVE_PURCHASED);
                    break;
                default:
                    listener.onFailure(ERROR_UNKNOWN);
                    break;
            }
            return;
        }

        // On success, the first purchase whose sku equals the requested one is delivered; an empty
        // list, or a list holding only other skus (for example ["b"] when "a" was requested),
        // reports ERROR_PURCHASE_ITEM_INCORRECT.
        Purchase tmp = null;
        if (!CollectionUtils.isCollectionEmpty(purchases)) {
            for (Purchase p : purchases) {
                if (sku.equals(p.getSku())) {
                    tmp = p;
                    break;
                }
            }
        }
        if (tmp == null) {
            listener.onFailure(ERROR_PURCHASE_ITEM_INCORRECT);
        } else {
            listener.onPurchase(tmp);
        }
    }

    /**
     * Upgrades in app billing asynchronously.
     *
     * @param activity the caller
     * @param oldSku the old product id
     * @param newSku the new product id
     * @param subs a boolean flag whether it is a subscription or not
     * @param listener listens the purchase notification
     */
    public void upgrade(@NonNull Activity activity, @NonNull String oldSku, @NonNull String newSku,
                        boolean subs, PurchaseListener listener) {
        if (listener == null) {
            return;
        }

        if (null == helper && ERROR_NOT_STARTUP == state) {
            listener.onFailure(ERROR_NOT_STARTUP);
            return;
        }

        if (ERROR_BILLING_UNAVAILABLE == state) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            return;
        }

        enqueueUpgrade(activity, oldSku, newSku, (r, p) -> deliverUpgrade(listener, newSku, r, p), subs);
    }

    // Same mapping as deliverPurchase, except that sku here is the new sku passed by upgrade, so a
    // list containing only the old sku reports ERROR_PURCHASE_ITEM_INCORRECT.
    private static void deliverUpgrade
            (PurchaseListener listener, String sku, IabResult result, ArrayList<Purchase> purchases) {
        if (result.isFailure()) {
            // map IabHelper response codes to billing states
            switch (result.getResponse()) {
                case -1005:
                    listener.onFailure(ERROR_CANCELED);
                    break;
                case 4:
                    listener.onFailure(ERROR_ITEM_UNAVAILABLE);
                    break;
                case 7:
                    listener.onFailure(ERROR_SAVE_PURCHASED);
                    break;
                default:
                    listener.onFailure(ERROR_UNKNOWN);
                    break;
            }
            return;
        }

        Purchase tmp = null;
        if (!CollectionUtils.isCollectionEmpty(purchases)) {
            for (Purchase p : purchases) {
                if (sku.equals(p.getSku())) {
                    tmp = p;
                    break;
                }
            }
        }
        if (tmp == null) {
            listener.onFailure(ERROR_PURCHASE_ITEM_INCORRECT);
        } else {
            listener.onPurchase(tmp);
        }
    }

    /**
     * Consumes a purchased item asynchronously.
     *
     * @param purchase the value indicates a purchased product
     */

    public void consume(Purchase purchase) {
        // There is no state check here; once disposed is set, enqueue drops the task, and
        // ConsumeTask only logs the outcome.
        enqueue(new ConsumeTask(purchase));
    }

    // Only the list reaches the caller, and the result code is dropped; the task's error paths
    // supply an empty list.
    private static void deliverSkus(SkuListener listener, IabResult result, List<String> skus) {
        listener.onSkus(skus);
    }

    /**
     * Queries purchase history asynchronously.
     *
     * @param subs a boolean flag whether it is a subscription or not
     * @param listener a callback when history query finished
     */
    public void queryPurchaseHistory(boolean subs, @NonNull SkuListener listener) {
        if (ERROR_BILLING_UNAVAILABLE == state) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            IabConfig.logWithCode(helper.hashCode(), "queryPurchaseHistoryAsync filed (ERROR_BILLING_UNAVAILABLE) !!!");
            return;
        }

        enqueueQueryHistory(subs, (r, s) -> deliverSkus(listener, r, s));

    }

    /**
     * Queries purchases asynchronously.
     *
     * @param skus a queried items
     * @param listener a callback when inventory query finished. It can by null for query purchased
     * items in background.
     */
    public void queryPurchases(@NonNull ArrayList<String> skus, boolean includeDetails, InventoryListener listener) {
        // listener may be null for a background query, in which case the result is only logged.
        if (ERROR_BILLING_UNAVAILABLE == state) {
            if (listener != null) {
                listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            }
            IabConfig.logWithCode(helper.hashCode(), "queryPurchase filed (ERROR_BILLING_UNAVAILABLE) !!!");
            return;
        }

        // Adapts the helper callback: any failure is reported as ERROR_BILLING_UNAVAILABLE, and on
        // success the test-mode adjustments are applied before onInventory.
        enqueueQueryInventory(skus, includeDetails, new QueryInventoryFinishedListener() {

            // Builds the log text: for each sku, whether it is purchased, the purchase itself, and
            // the sku details or a "Can't get detail" note; empty skus give an empty string.
            private String formatInventory(Inventory inventory, ArrayList<String> skus) {
                StringBuilder sb = new StringBuilder();
                if (!CollectionUtils.isCollectionEmpty(skus)) {
                    sb.append("\n[queryPurchase]");
                    for (String sku : skus) {
                        sb.append("\n");

                        Purchase purchase = inventory.getPurchase(sku);
                        sb.append("sku (").append(sku).append(") purchased : ")
                                .append(purchase != null).append("\n");

                        SkuDetails detail = inventory.getSkuDetails(sku);
                        if (purchase != null) {
                            sb.append(purchase).append("\n");
                        }
                        if (detail != null) {
                            sb.append(detail);
                        } else {
                            sb.append("Can't get detail. (").append(sku).append(")");
                        }
                        sb.append("\n");
                    }
                }
                return sb.toString();
            }

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("InAppBilling", "Query inventory finished.");

                String msg = result.toString();

                if (result.isFailure()) {
                    Log.d("InAppBilling", "Failed to query inventory: " + result);
                    if (listener != null) {
                        listener.onFailure(ERROR_BILLING_UNAVAILABLE);
                    }
                } else {
                    if (listener != null) {
                        // applyInventoryConfig runs only when a listener exists, so a background
                        // query logs the inventory exactly as the helper returned it.
                        inventory = applyInventoryConfig(inventory, skus);
                        listener.onInventory(inventory);
                    }
                    msg += formatInventory(inventory, skus);
                }
                // There is no runNext here, because the wrapping QueryInventoryTask advances the
                // queue after this method returns.
                IabConfig.logWithCode(helper.hashCode(), msg);
            }
        });
    }

    /**
     * Restores purchased items. This does not work yet.
     */
    public void restorePurchases(@NonNull ArrayList<Purchase> purchases) {
        // Only logs a non-empty list; nothing is sent to the helper.
        if (CollectionUtils.isCollectionEmpty(purchases)) {
            return;
        }
        IabConfig.logInfo("[Restore] " + purchases);
    }

    // Disposes the helper once the tasks queued ahead of it have finished.
    private class DisposeTask extends Task {
        @Override
        public void execute() {
            if (disposed) {
                return;
            }

            helper.dispose();
            IabConfig.logWithCode(helper.hashCode(), "Dispose!!!!!");
            runNext();
        }
    }

    // Set only by a failed setup. It is volatile because callbacks and enqueue read it; once it is
    // true, enqueue refuses new tasks and tasks already queued report response 3.
    private volatile boolean disposed = false;

    // Queues disposal behind pending work rather than disposing at once; it synchronizes on the
    // manager itself, which is a different lock from the queue lock.
    synchronized public void dispose2() {
        enqueue(new DisposeTask());
    }

    // ERROR_NOT_STARTUP until setup reports, then STATE_NORMAL, ERROR_BILLING_UNAVAILABLE or
    // ERROR_UNKNOWN; it is volatile because the setup callback writes it and the public methods
    // read it.
    private volatile int state = ERROR_NOT_STARTUP;

}
