package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.List;

/**
 * Result2 callback for a List<String>. The list goes in as one element at index 0 of results; its
 * items are not spread out.
 */
public class ListReplyHandler implements PigeonBeautyAgent.Result2<List<String>> {
    public final ArrayList results;
    public final cw.a_2.e_2 reply;

    public ListReplyHandler(ArrayList results, cw.a_2.e_2 reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.a(errorList);
    }

    @Override
    public void onSuccess(List<String> result) {
        // Insertion at 0 shifts existing elements right, so each extra call adds an entry. Errors
        // send only wrapError's list.
        this.results.add(0, result);
        this.reply.a(this.results);
    }
}
