package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Same as TransferLongReply: Long first on success, PigeonAITransfer.wrapError list on failure.
 */
public class TransferLongReplyAlt implements PigeonAITransfer.TransferCallback<Long> {
    public TransferLongReplyAlt(ArrayList list,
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
        // The list is changed in place before it is sent.
        list.add(0, result);
        reply.a(list);
    }
}
