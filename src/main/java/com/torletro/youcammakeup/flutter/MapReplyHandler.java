/*
 * Answers a channel call with a string-keyed map. Success prepends the map to the results list
 * held by reference and replies with it. Failure replies with PigeonBeautyAgent.wrapError's
 * output.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.Map;
import app.channel.BasicMessageChannel;

public class MapReplyHandler implements PigeonBeautyAgent.Result2<Map<String, Object>> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public MapReplyHandler(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
        // The map is nested as one element at index 0, so results [] becomes [{k=v}] and entries
        // are not merged into the list.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
