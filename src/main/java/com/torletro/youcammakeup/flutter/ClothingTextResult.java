/*
 * Relays a String from PigeonAIClothing through the channel reply, with wrapError's list replacing
 * it on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingTextResult
    implements PigeonAIClothing.NullableResult<String> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingTextResult(ArrayList list, Reply reply) {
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
    // Null results are inserted as well, leaving null at index 0 ahead of existing entries.
    list.add(0, result);
    reply.reply(list);
  }
}
