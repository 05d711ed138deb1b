/*
 * Sends a String hairstyle result through the held reply: onSuccess prepends it to the stored
 * list, and onError sends the PigeonAIHairstyle.wrapError list instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleStringPlainReply implements PigeonAIHairstyle.HairstyleCallback<String> {
    public HairstyleStringPlainReply(ArrayList list,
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
        // Inserting at index 0 shifts the other entries right, so a list holding [x] is sent as
        // ["s", x].
        list.add(0, result);
        reply.reply(list);
    }
}
