/*
 * Returns a Long hairstyle result over a BasicMessageChannel: onSuccess prepends it to the stored
 * list and replies, and onError replies with the PigeonAIHairstyle.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleLongReply implements PigeonAIHairstyle.HairstyleCallback<Long> {
    public HairstyleLongReply(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Long result){
        // Each onSuccess call inserts one more element at index 0 and sends the same list object
        // again.
        list.add(0, result);
        reply.reply(list);
    }
}
