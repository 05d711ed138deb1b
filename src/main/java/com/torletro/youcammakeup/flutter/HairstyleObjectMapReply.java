/*
 * Answers a hairstyle call that yields a String-to-Object map: success puts the map at the front
 * of the stored list and replies, and failure sends the wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class HairstyleObjectMapReply implements PigeonAIHairstyle.HairstyleCallback<Map<String, Object>> {
    public HairstyleObjectMapReply(ArrayList list,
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
    public void onSuccess(final Map<String, Object> result){
        // The map is added as a single element, not merged, so a list holding [x] is sent as
        // [{key=value}, x].
        list.add(0, result);
        reply.reply(list);
    }
}
