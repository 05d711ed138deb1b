/*
 * Passes a String from PigeonAIClothing to the channel reply, or the wrapped error if the call
 * fails.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingNameResult
    implements PigeonAIClothing.NullableResult<String> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingNameResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(String result) {
    // ArrayList accepts null, so a null name still occupies index 0.
    list.add(0, result);
    reply.reply(list);
  }
}
