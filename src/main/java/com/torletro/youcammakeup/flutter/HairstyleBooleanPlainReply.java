/*
 * Answers a Boolean hairstyle call through the held reply: onSuccess sends the stored list with
 * the result in front, and onError sends only the wrapped error list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleBooleanPlainReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanPlainReply(ArrayList list,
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
    public void onSuccess(final Boolean result){
        // A null Boolean is still added, so it takes index 0 and the earlier entries move right by
        // one.
        list.add(0, result);
        reply.reply(list);
    }
}
