package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;
import java.util.Map;

/**
 * Success prepends a Map of String to Object to the list; onError replies with the wrapError list.
 */
public class HairstyleObjectMapReply implements PigeonAIHairstyle.HairstyleCallback<Map<String, Object>> {
    public HairstyleObjectMapReply(ArrayList list,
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
    public void onSuccess(final Map<String, Object> result){
        // The map is inserted at index 0 as one element, not merged entry by entry.
        list.add(0, result);
        reply.a(list);
    }
}
