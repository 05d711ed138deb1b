/*
 * Answers a transfer call that yields a String-to-Long map: success replies with the stored list
 * led by the map, and failure replies with the wrapped error list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class TransferMapReplyAlt implements PigeonAITransfer.TransferCallback<Map<String, Long>> {
    public TransferMapReplyAlt(ArrayList list,
                                 BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Map<String, Long> result){
        // add(0, result) keeps the map as one object at index 0, so a list holding [x] is sent as
        // [{k=3}, x].
        list.add(0, result);
        reply.reply(list);
    }
}
