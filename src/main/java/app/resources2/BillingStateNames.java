/*
 * Turns a BillingState code into the name of its constant; for example, 4 gives
 * "ERROR_BILLING_UNAVAILABLE" and 0 gives "STATE_NORMAL". Each defined code has its own case, so
 * adding a code to BillingState needs a matching case here.
 */
package app.resources2;

public class BillingStateNames {

    public static String nameOf(int state) {
        switch (state) {
            case BillingState.STATE_NORMAL:
                return "STATE_NORMAL";
            case BillingState.ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case BillingState.ERROR_SAVE_PURCHASED:
                return "ERROR_SAVE_PURCHASED";
            case BillingState.ERROR_NOT_STARTUP:
                return "ERROR_NOT_STARTUP";
            case BillingState.ERROR_BILLING_UNAVAILABLE:
                return "ERROR_BILLING_UNAVAILABLE";
            case BillingState.ERROR_CANCELED:
                return "ERROR_CANCELED";
            case BillingState.ERROR_NOT_PURCHASED:
                return "ERROR_NOT_PURCHASED";
            case BillingState.ERROR_PURCHASE_ITEM_INCORRECT:
                return "ERROR_PURCHASE_ITEM_INCORRECT";
            case BillingState.ERROR_ITEM_UNAVAILABLE:
                return "ERROR_ITEM_UNAVAILABLE";
            // Values outside the defined codes fall back to their decimal text, so 42 gives "42"
            // and no input yields null.
            default:
                return Integer.toString(state);
        }
    }

}
