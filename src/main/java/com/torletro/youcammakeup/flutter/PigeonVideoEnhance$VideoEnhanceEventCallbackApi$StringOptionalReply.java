package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with [result], which may be null, or with the wrapped error list. Exactly one call
 * completes the request.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringOptionalReply implements PigeonVideoEnhance.NullableResultCallback<String> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringOptionalReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(String result) {
    list.add(0, result);
    reply.reply(list);
  }
}
