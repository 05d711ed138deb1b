package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Has only onSuccess; it replies with null at index 0.
 */
public class TransferVoidSuccessReply implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidSuccessReply(ArrayList list,
                                    a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess() {
        // Null holds index 0 because there is no result value.
        list.add(0, null);
        reply.a(list);
    }

    public final ArrayList list;
    public final a_2.e_2 reply;
}
