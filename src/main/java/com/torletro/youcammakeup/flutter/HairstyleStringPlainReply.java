package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Plain HairstyleCallback for String; success prepends the value, failure replies with the
 * wrapError list.
 */
public class HairstyleStringPlainReply implements PigeonAIHairstyle.HairstyleCallback<String> {
    public HairstyleStringPlainReply(ArrayList list,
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
        // The string is inserted at index 0; null is inserted as is.
        list.add(0, result);
        reply.a(list);
    }
}
