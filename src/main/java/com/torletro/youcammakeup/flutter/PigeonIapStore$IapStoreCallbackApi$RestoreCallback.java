package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

/**
 * Replies to a restore call. On success, index 0 holds the SubscriptionStatus.
 */
public class PigeonIapStore$IapStoreCallbackApi$RestoreCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.SubscriptionStatus> {
    public final ArrayList list;
    public final cw.BasicMessageChannel.Reply reply;

    public PigeonIapStore$IapStoreCallbackApi$RestoreCallback(ArrayList list, cw.BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        // Flutter reads a reply of three elements as an error and a reply of one element as a
        // result.
        ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
        reply.reply(errorList);
    }

    @Override
    public void onSuccess(PigeonIapStore.SubscriptionStatus subscriptionStatus) {
        list.add(0, subscriptionStatus);
        reply.reply(list);
    }
}
