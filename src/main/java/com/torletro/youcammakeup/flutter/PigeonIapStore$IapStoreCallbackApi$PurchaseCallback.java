package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

/**
 * Replies to a purchase call. The list starts empty and receives the PurchaseResult at index 0.
 */
public class PigeonIapStore$IapStoreCallbackApi$PurchaseCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.PurchaseResult> {
    public final ArrayList list;
    public final cw.BasicMessageChannel.Reply reply;

    public PigeonIapStore$IapStoreCallbackApi$PurchaseCallback(ArrayList list, cw.BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        // Errors use a new list from wrapError, so the shared list stays unused on the error path.
        ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
        reply.reply(errorList);
    }

    @Override
    public void onSuccess(PigeonIapStore.PurchaseResult purchaseResult) {
        list.add(0, purchaseResult);
        reply.reply(list);
    }
}
