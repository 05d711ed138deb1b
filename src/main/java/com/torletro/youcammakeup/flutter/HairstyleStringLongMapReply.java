/*
 * Answers a hairstyle call that yields a String-to-Long map: success sends the stored list with
 * the map prepended, and failure sends the list that PigeonAIHairstyle.wrapError produces.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class HairstyleStringLongMapReply implements PigeonAIHairstyle.HairstyleCallback<Map<String, Long>> {
    public HairstyleStringLongMapReply(ArrayList list,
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
        // The map occupies index 0 as one object; existing entries move right, so [x] is sent as
        // [{n=5}, x].
        list.add(0, result);
        reply.reply(list);
    }
}
