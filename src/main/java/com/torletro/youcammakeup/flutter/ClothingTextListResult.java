/*
 * Sends a PigeonAIClothing list of Strings back through the reply, or the wrapped error on
 * failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;
import java.util.List;

public class ClothingTextListResult
    implements PigeonAIClothing.Result<List<String>> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingTextListResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(List<String> result) {
    // The string list is nested as one element at index 0, not spread into the reply.
    list.add(0, result);
    reply.reply(list);
  }
}
