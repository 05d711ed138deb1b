/*
 * Sends a Long hairstyle outcome through the held reply: the result goes first in the stored list
 * on success, and the wrapped error list is sent on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleLongReplyAlt implements PigeonAIHairstyle.HairstyleCallback<Long> {
    public HairstyleLongReplyAlt(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // The error path builds a separate list, so entries already in the stored list are not
        // sent.
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Long result){
        list.add(0, result);
        reply.reply(list);
    }
}
