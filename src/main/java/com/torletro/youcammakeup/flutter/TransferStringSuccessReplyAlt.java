package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Only onSuccess is defined; the string is prepended and the list sent.
 */
public class TransferStringSuccessReplyAlt implements PigeonAITransfer.TransferSuccessCallback<String> {
    public TransferStringSuccessReplyAlt(ArrayList list,
                                      a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final a_2.e_2 reply;

    @Override
    public void onSuccess(final String result){
        // The string goes to index 0 before reply.a gets the list.
        list.add(0, result);
        reply.a(list);
    }
}
