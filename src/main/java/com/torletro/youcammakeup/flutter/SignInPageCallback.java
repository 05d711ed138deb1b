/*
 * Replies to openSignInPage with the Boolean outcome in a one-element list, or with the wrapError
 * list when the sign-in call fails.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class SignInPageCallback
    implements PigeonAITextToImage.ResultCallback<Boolean> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    SignInPageCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Boolean result) {
        // A false result is still a success reply, [false], and is distinct from the three-element
        // error shape.
        list.add(0, result);
        reply.reply(list);
    }
}
