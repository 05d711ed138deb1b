/*
 * Answers an isAlreadyTrial message with a Boolean. onSuccess inserts it at index 0 of the
 * handler's empty list and replies, while onFailure replies with the three-element list from
 * PigeonAIFaceSwap.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class TrialStatusCallback implements PigeonAIFaceSwap.ResultCallback<Boolean> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public TrialStatusCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess(Boolean result) {
    this.list.add(0, result);
    reply.reply(list);
  }
}
