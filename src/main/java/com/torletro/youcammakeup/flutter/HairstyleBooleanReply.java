/*
 * Sends a Boolean hairstyle outcome back over a BasicMessageChannel: the result goes at the front
 * of the stored list, and a failure is sent as a PigeonAIHairstyle.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleBooleanReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanReply(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // The stored list is left untouched on failure, and only the wrapped error list goes to
        // the reply.
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Boolean result){
        list.add(0, result);
        reply.reply(list);
    }
}
