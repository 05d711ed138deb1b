/*
 * Turns the asynchronous face-detection callback into a channel reply. handleOnFaceDetection
 * passes in an empty list and the channel reply. onSuccess sends that list as [result]. onError
 * ignores the list and sends the [code, message, details] list built by
 * PigeonBingSearch.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class BingSearchFaceDetectionResult implements PigeonBingSearch.Result2<PigeonBingSearch.SearchResult> {
    private final BasicMessageChannel.Reply reply;
    private final ArrayList list;

    public BingSearchFaceDetectionResult(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onSuccess(PigeonBingSearch.SearchResult result) {
        list.add(0, result);
        reply.reply(list);
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBingSearch.wrapError(error);
        reply.reply(errorList);
    }
}
