package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Same as TransferVoidReply: success replies with null at index 0.
 */
public class TransferVoidReplyAlt implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidReplyAlt(ArrayList list,
                             a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(){
        // Null fills index 0 because there is no result.
        list.add(0, null);
        reply.a(list);
    }

    public final ArrayList list;
    public final a_2.e_2 reply;
}
