/*
 * Implements HairstyleCallbackAlt for a String result: the string is placed at the front of the
 * stored list on success, and the wrapError list is sent on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleStringReplyAlt implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringReplyAlt(ArrayList list,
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
        // Each call adds one element at index 0, so [x] becomes ["s", x] before the same list is
        // passed to reply.
        list.add(0, result);
        reply.reply(list);
    }
}
