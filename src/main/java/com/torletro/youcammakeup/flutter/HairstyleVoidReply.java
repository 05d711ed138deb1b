/*
 * Ends a hairstyle call that returns nothing: onSuccess sends the stored list with a leading null,
 * and onError sends the wrapped error list instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleVoidReply implements PigeonAIHairstyle.HairstyleVoidCallback {
    public HairstyleVoidReply(ArrayList list,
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
    public void onSuccess(){
        // Without a value, null takes index 0 so the slot is still filled; an empty list is sent
        // as [null].
        list.add(0, null);
        reply.reply(list);
    }
}
