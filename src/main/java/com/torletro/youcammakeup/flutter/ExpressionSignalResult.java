/*
 * Completes a PigeonAIExpression call with no return value by replying with the caller's list or
 * the wrapped error.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionSignalResult
    implements PigeonAIExpression.VoidResult {
  public final ArrayList list;
  public final Reply reply;

  public ExpressionSignalResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess() {
    // Null is inserted at index 0 in place of a value.
    list.add(0, null);
    reply.reply(list);
  }
}
