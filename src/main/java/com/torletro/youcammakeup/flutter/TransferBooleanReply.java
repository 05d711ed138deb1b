package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Transfer Boolean callback; success prepends the value, failure sends the
 * PigeonAITransfer.wrapError list.
 */
public class TransferBooleanReply implements PigeonAITransfer.TransferCallback<Boolean> {
    public TransferBooleanReply(ArrayList list,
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
    public void onSuccess(final Boolean result){
        // A boxed Boolean, so a null result is inserted unchanged.
        list.add(0, result);
        reply.a(list);
    }
}
