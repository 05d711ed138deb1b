package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Implements HairstyleCallbackAlt for String; success prepends the string, failure replies with
 * the wrapError list.
 */
public class HairstyleStringReply implements PigeonAIHairstyle.HairstyleCallbackAlt<String> {
    public HairstyleStringReply(ArrayList list,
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
        // Result goes to index 0; a null string is inserted unchanged.
        list.add(0, result);
        reply.a(list);
    }
}
