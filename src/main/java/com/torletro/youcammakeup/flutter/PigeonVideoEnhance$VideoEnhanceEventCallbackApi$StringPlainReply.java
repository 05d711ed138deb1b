package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with [plan] on success or with the wrapped three-element error list. Call exactly once
 * per request.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringPlainReply implements PigeonVideoEnhance.ResultCallback<String> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringPlainReply(ArrayList list, BasicMessageChannel.Reply reply) {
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
