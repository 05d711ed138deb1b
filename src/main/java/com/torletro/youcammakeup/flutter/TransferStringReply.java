/*
 * Answers a String transfer call: onSuccess sends the stored list with the string first, and
 * onError sends the PigeonAITransfer.wrapError list instead.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferStringReply implements PigeonAITransfer.TransferCallback<String> {
  public TransferStringReply(ArrayList list,
                             BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  @Override
  public void onError(final Throwable error){
    ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
    reply.reply(errorList);
  }


  @Override
  public void onSuccess(final String result){
    // Inserting at index 0 pushes earlier entries right, so [x] is sent as ["id", x].
    list.add(0, result);
    reply.reply(list);
  }
}
