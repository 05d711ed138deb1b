package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with [credit total] on success or with the wrapped error list. Calling this twice would
 * send two replies.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$LongReply implements PigeonVideoEnhance.ResultCallback<Long> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$LongReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(Long result) {
    list.add(0, result);
    reply.reply(list);
  }
}
