/*
 * Returns a list of Strings from a hairstyle call: onSuccess nests it at the front of the stored
 * list and replies, and onError replies with the PigeonAIHairstyle.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.List;

public class HairstyleStringListReply implements PigeonAIHairstyle.HairstyleCallback<List<String>> {
    public HairstyleStringListReply(ArrayList list,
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
    public void onSuccess(final List<String> result){
        // add(0, result) nests the inner list rather than splicing it, so [x] with ["a","b"] is
        // sent as [["a","b"], x].
        list.add(0, result);
        reply.reply(list);
    }
}
