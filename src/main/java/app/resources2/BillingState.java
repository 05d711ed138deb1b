/*
 * Integer codes that BillingManager uses for its own state and for failures reported to listeners.
 * They are not the helper's response codes, which BillingManager maps onto them: for example,
 * helper response 4 becomes ERROR_ITEM_UNAVAILABLE, 8.
 */
package app.resources2;

/**
 * Defined all states for BillingManager.
 */
public class BillingState {
    public static final int STATE_NORMAL = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SAVE_PURCHASED = 2;
    public static final int ERROR_NOT_STARTUP = 3;
    public static final int ERROR_BILLING_UNAVAILABLE = 4;
    public static final int ERROR_CANCELED = 5;
    public static final int ERROR_NOT_PURCHASED = 6;
    public static final int ERROR_PURCHASE_ITEM_INCORRECT = 7;
    public static final int ERROR_ITEM_UNAVAILABLE = 8;
}
