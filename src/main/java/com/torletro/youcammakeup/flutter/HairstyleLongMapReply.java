/*
 * Answers a hairstyle call whose result is a String-to-Long map: success prepends the map to the
 * stored list and replies, and failure replies with the wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class HairstyleLongMapReply implements PigeonAIHairstyle.HairstyleCallback<Map<String, Long>> {
    public HairstyleLongMapReply(ArrayList list,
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
    public void onSuccess(final Map<String, Long> result){
        // The whole map becomes one element at index 0 and its entries are not spread out, so [x]
        // is sent as [{a=1}, x].
        list.add(0, result);
        reply.reply(list);
    }
}
