package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Transfer Long callback; errors go through PigeonAITransfer.wrapError, not the hairstyle one.
 */
public class TransferLongReply implements PigeonAITransfer.TransferCallback<Long> {
    public TransferLongReply(ArrayList list,
                              a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final a_2.e_2 reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
        reply.a(errorList);
    }


    @Override
    public void onSuccess(final Long result){
        // Index 0 holds the Long; prior entries shift right.
        list.add(0, result);
        reply.a(list);
    }
}
