/*
 * Sends a PigeonAIClothing String result back through the reply, prepended to the caller's list,
 * or the wrapped error on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingTitleResult
    implements PigeonAIClothing.Result<String> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingTitleResult(ArrayList list, Reply reply) {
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
    // Any prior entries shift right by one index.
    list.add(0, result);
    reply.reply(list);
  }
}
