package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Success prepends the TransferResult object; onError replies with the PigeonAITransfer.wrapError
 * list.
 */
public class TransferResultReply implements PigeonAITransfer.TransferCallback<PigeonAITransfer.TransferResult> {
    public TransferResultReply(ArrayList list,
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
    public void onSuccess(final PigeonAITransfer.TransferResult result){
        // The result object is placed at index 0, shifting existing entries.
        list.add(0, result);
        reply.a(list);
    }
}
