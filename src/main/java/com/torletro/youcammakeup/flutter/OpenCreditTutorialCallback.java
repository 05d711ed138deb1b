/*
 * Completes the openCreditTutorialPage call on the channel, replying with a single null element on
 * success or the three-element error list on failure.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class OpenCreditTutorialCallback
    implements PigeonAITextToImage.VoidCallback {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    OpenCreditTutorialCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess() {
        // The null still makes the list size one, so a void success keeps the one-element reply
        // shape rather than the three-element error shape.
        list.add(0, null);
        reply.reply(list);
    }
}
