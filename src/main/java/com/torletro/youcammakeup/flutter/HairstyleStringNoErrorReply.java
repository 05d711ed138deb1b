package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * HairstyleCallbackAlt for String; despite the name, onError still replies with the wrapError
 * list.
 */
public class HairstyleStringNoErrorReply implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringNoErrorReply(ArrayList list,
                              a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final a_2.e_2 reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.a(errorList);
    }


    @Override
    public void onSuccess(final String result){
        // The string goes to index 0 before the list is sent.
        list.add(0, result);
        reply.a(list);
    }
}
