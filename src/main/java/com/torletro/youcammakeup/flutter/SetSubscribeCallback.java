/*
 * Completes a pending setSubscribe message. Success replies with the handler's list holding a
 * single null, since setSubscribe has no result, and failure replies with the three entries from
 * PigeonAIFaceSwap.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class SetSubscribeCallback implements PigeonAIFaceSwap.VoidCallback {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public SetSubscribeCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess() {
    this.list.add(0, null);
    reply.reply(this.list);
  }
}
