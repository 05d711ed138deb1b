/*
 * Returns a PigeonAIClothing map of String keys to arbitrary values through the reply, or the
 * wrapped error on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;
import java.util.Map;

public class ClothingObjectMapResult
    implements PigeonAIClothing.Result<Map<String, Object>> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingObjectMapResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Map<String, Object> result) {
    // The map becomes one element at index 0, not merged per entry.
    list.add(0, result);
    reply.reply(list);
  }
}
