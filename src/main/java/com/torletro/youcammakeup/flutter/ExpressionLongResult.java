/*
 * Carries a PigeonAIExpression Long to the channel reply, placing it first in the caller's list,
 * or sends the wrapped error.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionLongResult
    implements PigeonAIExpression.Result<Long> {
  public final ArrayList list;
  public final Reply reply;

  public ExpressionLongResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Long result) {
    // Existing list entries move up by one index.
    list.add(0, result);
    reply.reply(list);
  }
}
