/*
 * Implements HairstyleCallbackAlt for a String-to-Object map result: success sends the stored list
 * with the map at the front, and failure sends the wrapped error list instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class HairstyleStringObjectMapReply implements PigeonAIHairstyle.HairstyleCallbackAlt<Map<String, Object>> {
    public HairstyleStringObjectMapReply(ArrayList list,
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
        // The map is one element at index 0, so [x] is sent as [{k=v}, x]; its entries are not
        // copied into the outer list.
        list.add(0, result);
        reply.reply(list);
    }
}
