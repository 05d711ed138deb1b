/*
 * Implements HairstyleCallbackAlt for a String result: onSuccess puts the string first in the
 * stored list and replies, and onError replies with the PigeonAIHairstyle.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleStringNoErrorReply implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringNoErrorReply(ArrayList list,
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
    public void onSuccess(final String result){
        // Earlier entries shift right by one, so a list holding [x] is sent as ["ok", x]; a null
        // string still fills index 0.
        list.add(0, result);
        reply.reply(list);
    }
}
