/*
 * Relays a String from PigeonAIClothing back through the reply, or the wrapped error when the call
 * fails.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingLabelResult
    implements PigeonAIClothing.NullableResult<String> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingLabelResult(ArrayList list, Reply reply) {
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
    // ArrayList accepts null, so a null result is still inserted and index 0 then holds null.
    list.add(0, result);
    reply.reply(list);
  }
}
