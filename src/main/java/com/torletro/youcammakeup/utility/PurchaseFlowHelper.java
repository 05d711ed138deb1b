package com.torletro.youcammakeup.utility;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.iap.PurchaseRefreshListener;

import java.util.ArrayList;

/**
 * The purchase step of a store screen: a purchase asked for while the screen waits for the sign-in
 * result (request code {@link #REQUEST_LOGIN}) is kept and runs once the screen resumes after a
 * successful sign-in; a cancelled sign-in fails it.
 */
public class PurchaseFlowHelper {
    private static final String TAG = "PurchaseFlowHelper";
    public static final int REQUEST_LOGIN = 48129;

    @Nullable
    private ArrayList pendingList;
    @Nullable
    private PurchaseRefreshListener pendingListener;
    private boolean waitingForLogin;

    /** The screen started the sign-in page; purchases wait for its result. */
    public void onLoginStarted() {
        waitingForLogin = true;
    }

    /** Runs the purchase step now, or after the sign-in the screen waits for. */
    public void startPurchase(ArrayList purchaseList, PurchaseRefreshListener listener) {
        pendingList = purchaseList;
        pendingListener = listener;
        if (!waitingForLogin) {
            resumePendingPurchase();
        }
    }

    /** The sign-in page's result: OK lets the pending purchase run, anything else fails it. */
    public void handleLoginResult(int resultCode) {
        waitingForLogin = false;
        if (resultCode != Activity.RESULT_OK) {
            PurchaseRefreshListener listener = pendingListener;
            clearPending();
            if (listener != null) {
                Log.debug(TAG, "sign-in cancelled, purchase failed");
                listener.onFailure();
            }
        }
    }

    /** Runs the pending purchase, unless the sign-in result is still awaited. */
    public void resumePendingPurchase() {
        if (waitingForLogin || pendingListener == null) {
            return;
        }
        PurchaseRefreshListener listener = pendingListener;
        Log.debug(TAG, "purchase of " + pendingList);
        clearPending();
        listener.onSuccess();
    }

    public boolean hasPendingPurchase() {
        return pendingListener != null;
    }

    private void clearPending() {
        pendingList = null;
        pendingListener = null;
    }
}
