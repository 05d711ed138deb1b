/*
 * Answers a Boolean hairstyle call over a BasicMessageChannel: success replies with the stored
 * list with the result first, and failure replies with the PigeonAIHairstyle.wrapError list
 * instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleBooleanNoErrorReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanNoErrorReply(ArrayList list,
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
        // Adding at index 0 pushes earlier entries right, so a list holding [x] is sent as [true,
        // x].
        list.add(0, result);
        reply.reply(list);
    }
}
