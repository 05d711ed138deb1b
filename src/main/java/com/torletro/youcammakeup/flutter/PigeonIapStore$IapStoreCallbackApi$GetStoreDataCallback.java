package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;

/**
 * Replies to a getStoreData call with the shared list, which holds the result at index 0 on
 * success.
 */
public class PigeonIapStore$IapStoreCallbackApi$GetStoreDataCallback implements PigeonIapStore.ResultCallback<PigeonIapStore.StoreInfo> {
    public final ArrayList list;
    public final cw.BasicMessageChannel.Reply reply;

    public PigeonIapStore$IapStoreCallbackApi$GetStoreDataCallback(ArrayList list, cw.BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonIapStore.wrapError(error);
        reply.reply(errorList);
    }

    @Override
    public void onSuccess(PigeonIapStore.StoreInfo storeInfo) {
        // Inserted at index 0 so the reply has the success layout of one element. A second
        // onSuccess call would add a second element and reply again.
        list.add(0, storeInfo);
        reply.reply(list);
    }
}
