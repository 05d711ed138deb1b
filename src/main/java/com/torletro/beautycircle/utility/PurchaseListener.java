package com.torletro.beautycircle.utility;

import android.os.Bundle;

/** A live shopping screen that opens its purchase panel for the product the parameters name. */
public interface PurchaseListener {
    void showPurchaseDialog(Bundle parameters);
}
