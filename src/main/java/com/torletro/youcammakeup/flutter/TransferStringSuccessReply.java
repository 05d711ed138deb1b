package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Only onSuccess is defined: the string is prepended and the list sent.
 */
public class TransferStringSuccessReply implements PigeonAITransfer.TransferSuccessCallback<String> {
    public TransferStringSuccessReply(ArrayList list,
                               a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(final String result){
        // Index 0 gets the string, null included.
        list.add(0, result);
        reply.a(list);
    }

    public final ArrayList list;
    public final a_2.e_2 reply;
}
