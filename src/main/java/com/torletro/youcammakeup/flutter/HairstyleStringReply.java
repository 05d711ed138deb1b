/*
 * Implements HairstyleCallbackAlt for a String: success replies with the stored list with the
 * string first, and failure replies with the list that PigeonAIHairstyle.wrapError returns.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleStringReply implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringReply(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // The stored list is not touched or sent on failure; the reply receives only the wrapped
        // error list.
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final String result){
        list.add(0, result);
        reply.reply(list);
    }
}
