/*
 * Returns the Long credit total from getUserTotalCredit to the channel as a one-element list, or
 * the wrapError list on failure.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class UserTotalCreditCallback
    implements PigeonAITextToImage.ResultCallback<Long> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    UserTotalCreditCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Long result) {
        // A total of 0 is sent as [0], a normal success; only onError produces the three-element
        // list.
        list.add(0, result);
        reply.reply(list);
    }
}
