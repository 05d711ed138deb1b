package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with [flag] on success or with the wrapped three-element error list. Call exactly once
 * per request.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$BooleanReply implements PigeonVideoEnhance.ResultCallback<Boolean> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$BooleanReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(Boolean result) {
    list.add(0, result);
    reply.reply(list);
  }
}
