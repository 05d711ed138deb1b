/*
 * Adapts a PigeonAIExpression Boolean result into one channel reply built from the supplied list
 * or from wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionFlagResult
    implements PigeonAIExpression.Result<Boolean> {
  public final ArrayList list;
  public final Reply reply;

  public ExpressionFlagResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Boolean result) {
    // The flag goes in ahead of anything the list already holds.
    list.add(0, result);
    reply.reply(list);
  }
}
