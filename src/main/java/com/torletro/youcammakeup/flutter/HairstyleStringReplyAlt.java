package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * HairstyleCallbackAlt for String; success prepends the string, failure replies with the wrapError
 * list.
 */
public class HairstyleStringReplyAlt implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringReplyAlt(ArrayList list,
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
        // Index 0 takes the result, and the mutated list is sent as the reply.
        list.add(0, result);
        reply.a(list);
    }
}
