package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Void transfer callback: success replies with null at index 0.
 */
public class TransferVoidReply implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidReply(ArrayList list,
                              a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(){
        // Null fills index 0 since onSuccess takes no value.
        list.add(0, null);
        reply.a(list);
    }

    public final ArrayList list;
    public final a_2.e_2 reply;
}
